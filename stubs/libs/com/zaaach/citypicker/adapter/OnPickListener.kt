// Stand-in for the CityPicker library (not served here): what the picker reports.
package com.zaaach.citypicker.adapter

import com.zaaach.citypicker.model.City

interface OnPickListener {
    fun onPick(position: Int, data: City)

    fun onLocate()

    fun onCancel()
}
