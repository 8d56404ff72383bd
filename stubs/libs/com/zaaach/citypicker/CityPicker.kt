// Stand-in for the CityPicker library (not served here): a dialog listing the located city, then a few others.
package com.zaaach.citypicker

import android.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity

class CityPicker private constructor(private val activity: FragmentActivity) {

    private var animation = false
    private var listener: OnPickListener? = null
    private var locatedCity: LocatedCity? = null

    fun enableAnimation(enable: Boolean): CityPicker = apply { animation = enable }

    fun setOnPickListener(listener: OnPickListener): CityPicker = apply { this.listener = listener }

    fun setLocatedCity(city: LocatedCity): CityPicker = apply { locatedCity = city }

    /** Shows the dialog; a tap reports onPick with the row's position, back or 取消 reports onCancel. */
    fun show(): AlertDialog {
        val located = locatedCity
        val cities: List<City> = listOfNotNull(located) + CITIES.filter { it.name != located?.name }
        val labels = cities.map { if (it === located) "当前定位：${it.name}" else it.name }.toTypedArray()
        // A plain AlertDialog over five fixed cities, where the CityPicker library shows a full
        // city list with search in a dialog fragment.
        val dialog = AlertDialog.Builder(activity)
            .setTitle("选择城市")
            .setItems(labels) { _, which -> listener?.onPick(which, cities[which]) }
            .setNeutralButton("重新定位") { _, _ -> listener?.onLocate() }
            .setNegativeButton("取消") { _, _ -> listener?.onCancel() }
            .setOnCancelListener { listener?.onCancel() }
            .create()
        if (animation) dialog.window?.setWindowAnimations(android.R.style.Animation_InputMethod)
        dialog.show()
        return dialog
    }

    companion object {
        private val CITIES = listOf(
            City("北京", "北京", "beijing", "010"),
            City("上海", "上海", "shanghai", "021"),
            City("广州", "广东", "guangzhou", "020"),
            City("深圳", "广东", "shenzhen", "0755"),
            City("杭州", "浙江", "hangzhou", "0571")
        )

        @JvmStatic
        fun from(activity: FragmentActivity): CityPicker = CityPicker(activity)
    }
}
