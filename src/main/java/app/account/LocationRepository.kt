package app.account

import app.base.BaseApplication
import app.view.ext.PreferenceUtils
import cn.briletia.gumpert.blacklord.event.LocationChangedEvent
import cn.briletia.gumpert.blacklord.event.SelectedCityChangedEvent
import cn.briletia.gumpert.common.model.WeicheCity
import cn.briletia.gumpert.common.utils.city.CityFactory
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.jeremyliao.liveeventbus.LiveEventBus
import androidx.fragment.app.FragmentActivity
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener

object LocationRepository : AMapLocationListener {

    const val CURRENT_CITY_PREF_KEY = "prefs_current_city"
    private var locationClient: AMapLocationClient? = null
    private var currentCity: WeicheCity? = null
    private var lastLocation: AMapLocation? = null

    // Drops the "市" (city) suffix from the located city name.
    private fun extractCityName(location: AMapLocation): String {
        // Every "市" is removed, not only a trailing one, so "北京市" becomes "北京".
        return location.city.replace("市", "")
    }

    /**
     * This is the location client's callback. It keeps the newest fix for getLastLocation and the
     * picker, then broadcasts it.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation) {
        lastLocation = aMapLocation
        LiveEventBus.get(LocationChangedEvent::class.java).post(LocationChangedEvent(aMapLocation))
    }

    /**
     * While no city is set, looks up the saved city (北京 when none is saved) again, as CityFactory
     * may still have been loading when startLocating ran; null while CityFactory has no such city.
     */
    fun getCityCopy(): WeicheCity? {
        if (currentCity == null) currentCity = savedCity()
        return currentCity?.let {
            WeicheCity(it)
        }
    }

    fun getLastLocation(): AMapLocation? {
        return lastLocation
    }

    private fun savedCity() = CityFactory.getCityByName(PreferenceUtils.get(BaseApplication.CONTEXT,CURRENT_CITY_PREF_KEY,"北京") as String)

    fun startLocating() {
        locationClient = AMapLocationClient(BaseApplication.CONTEXT)
        val option = AMapLocationClientOption()
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setOnceLocation(true)
        option.setNeedAddress(true)
        locationClient?.setLocationOption(option)

        locationClient?.setLocationListener(this)
        locationClient?.startLocation()

        // Falls back to "北京" when nothing is saved. currentCity stays null if CityFactory finds no
        // city for the name (yet); getCityCopy looks it up again.
        currentCity = savedCity()
    }

    fun refreshLocation() {
        // startLocating runs when no client exists yet.
        locationClient?.startLocation()
            ?: startLocating()
    }

    fun showCityPicker(activity: FragmentActivity) {
        val selector = com.zaaach.citypicker.CityPicker.from(activity).enableAnimation(true).setOnPickListener(CityPickListener())
        // Until the first location arrives, nothing is shown.
        lastLocation?.let {
            selector.setLocatedCity(com.zaaach.citypicker.model.LocatedCity(extractCityName(it), it.province, it.cityCode))
            selector.show()
        }

    }

    class CityPickListener : com.zaaach.citypicker.adapter.OnPickListener {
        override fun onPick(position: Int, data: com.zaaach.citypicker.model.City) {
            // A name CityFactory cannot resolve is ignored, with no preference write and no event.
            CityFactory.getCityByName(data.name)?.let {
                PreferenceUtils.put(BaseApplication.CONTEXT,CURRENT_CITY_PREF_KEY, it.city)
                currentCity = it
                LiveEventBus.get(SelectedCityChangedEvent::class.java).post(SelectedCityChangedEvent(it))

            }
        }

        override fun onLocate() {}

        override fun onCancel() {}

    }
}
