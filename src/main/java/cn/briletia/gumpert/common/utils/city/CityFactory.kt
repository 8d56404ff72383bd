/*
 * Loads a city table from a raw resource on an IO coroutine into an in-memory list and answers
 * lookups by id or name. initAllCities must run first, and it returns before parsing ends. Each
 * resource line holds seven comma fields: id, name, pinyin, province, province pinyin, longitude,
 * latitude.
 */
package cn.briletia.gumpert.common.utils.city

import android.content.Context
import app.device.info.readStreamToString
import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.model.WeicheCity
import app.coroutine.AppScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object CityFactory {
    /**
     * Filled asynchronously by initAllCities. Lookups made before loading ends see an empty or
     * partial list. Lookups and each add hold this object's lock, so a lookup never meets an add.
     */
    private var mAllCities = ArrayList<WeicheCity>()

    /**
     * Returns the live list rather than a copy; the lock covers only this getter, not a caller's
     * later iteration.
     */
    val allCities: List<WeicheCity>?
        @Synchronized get() = mAllCities

    @Synchronized
    fun getCityById(cityId: Int): WeicheCity? {
        // Linear scan returning the first match, or null if absent or not yet loaded.
        for (city in allCities!!) {
            if (city.id == cityId) {
                return city
            }
        }
        return null
    }

    @Synchronized
    fun getCityByName(cityName: String?): WeicheCity? {
        if (cityName == null) return null
        for (city in allCities!!) {
            if (city.city == cityName) {
                return city
            }
        }
        return null
    }

    @Synchronized
    fun initAllCities(context: Context) {
        // The method's lock is held only while launching; parsing runs later on an IO thread, so
        // the per-add block is what guards the list. A second call appends a duplicate set of
        // cities, and lookups still return the first match.
        AppScope.launch(Dispatchers.IO) {
            val iStream = context.resources.openRawResource(R.raw.citylist)

            // 转换成字符流
            val s = readStreamToString(iStream)
            try {
                iStream.close()
            } catch (e: Exception) {
            }
            val lines =
                s.split("\r\n".toRegex()).toTypedArray()
            for (line in lines) {
                val para =
                    line.split(",".toRegex()).toTypedArray()
                val cityId = para[0].toInt()
                val longitude = para[5].toDouble()
                val latitude = para[6].toDouble()
                val city = WeicheCity(cityId, para[1], null)
                city.cityPinyin = para[2]
                city.province = para[3]
                city.proPinyin = para[4]
                city.longitude = longitude
                city.latitude = latitude
                synchronized(this@CityFactory) { mAllCities.add(city) }
            }
        }
    }
}
