package app.account

import app.device.base.application.BaseApplication
import app.device.info.storage.prefs.PreferenceUtils
import cn.briletia.gumpert.blacklord.event.LocationChangedEvent
import cn.briletia.gumpert.blacklord.event.SelectedCityChangedEvent
import cn.briletia.gumpert.common.model.WeicheCity
import cn.briletia.gumpert.common.utils.city.CityFactory
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClientOption
import com.jeremyliao.liveeventbus.LiveEventBus
import g.n.a.c
import j.b.a.b.a_2
import j.b.a.b.b

object LocationRepository : b {

    const val CURRENT_CITY_PREF_KEY = "prefs_current_city"
    private var locationClient: a_2? = null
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
    override fun a(aMapLocation: AMapLocation) {
        lastLocation = aMapLocation
        LiveEventBus.get(LocationChangedEvent::class.java).post(LocationChangedEvent(aMapLocation))
    }

    /**
     * Returns null until startLocating or a city pick has set the city.
     */
    fun getCityCopy(): WeicheCity? {
        return currentCity?.let {
            WeicheCity(it)
        }
    }

    fun getLastLocation(): AMapLocation? {
        return lastLocation
    }

    fun startLocating() {
        locationClient = a_2(BaseApplication.CONTEXT)
        val option = AMapLocationClientOption()
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.R(true)
        option.N(true)
        locationClient?.j(option)

        locationClient?.i(this)
        locationClient?.m()

        // Falls back to "北京" when nothing is saved. currentCity stays null if CityFactory finds no
        // city for the name.
        currentCity = CityFactory.getCityByName(PreferenceUtils.get(BaseApplication.CONTEXT,CURRENT_CITY_PREF_KEY,"北京") as String)
    }

    fun refreshLocation() {
        // startLocating runs when no client exists yet, or when m() yields null.
        locationClient?.m()
            ?: startLocating()
    }

    fun showCityPicker(activity: c) {
        val selector = j.k.a.b.c(activity).a(true).h(CityPickListener())
        // Until the first location arrives, nothing is shown.
        lastLocation?.let {
            selector.g(j.k.a.f.d_2(extractCityName(it), it.N(), it.z()))
            selector.i()
        }

    }

    class CityPickListener : j.k.a.d.d_2 {
        override fun a(index: Int, city: j.k.a.f.a_2) {
            // A name CityFactory cannot resolve is ignored, with no preference write and no event.
            CityFactory.getCityByName(city.b())?.let {
                PreferenceUtils.put(BaseApplication.CONTEXT,CURRENT_CITY_PREF_KEY, it.city)
                currentCity = it
                LiveEventBus.get(SelectedCityChangedEvent::class.java).post(SelectedCityChangedEvent(it))

            }
        }

        override fun b() {}

        override fun onCancel() {}

    }
}
