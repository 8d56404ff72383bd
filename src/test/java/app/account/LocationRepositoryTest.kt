/*
 * Tests LocationRepository against the real application. It covers client setup and restoring the
 * saved city on start, how a location fix is posted, kept and sent as request headers, and picking
 * a located city from the city label's dialog on MainActivity. The singletons outlive each test,
 * so tests first wait for AppScope and reset the fields they rely on.
 */
package app.account

import android.app.AlertDialog
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.Observer
import app.waitUntil
import app.net.api.ApiHeaders
import app.net.api.HeaderInterceptor
import app.view.ext.PreferenceUtils
import cn.briletia.gumpert.blacklord.event.LocationChangedEvent
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.common.utils.city.CityFactory
import cn.briletia.gumpert.duoduo.DuoduoApplication
import cn.briletia.gumpert.duoduo.R
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode
import com.amap.api.location.AMapLocationClientOption.AMapLocationPurpose
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LocationRepositoryTest {

    /**
     * A fix in the given city, with fixed province, city code and coordinates.
     */
    private fun fix(city: String) = AMapLocation("gps").apply {
        this.city = city; province = "浙江省"; cityCode = "0571"; latitude = 30.274084; longitude = 120.15507
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Reads every field of owner whose type fits type, after making it accessible; null values
     * stay in the list.
     */
    private fun fieldsOf(owner: Any, type: Class<*>) = owner.javaClass.declaredFields
        .filter { type.isAssignableFrom(it.type) }.map { it.isAccessible = true; it.get(owner) }

    @Test
    fun aFirstStartSetsUpTheClientAndRestoresTheSavedCityOnceTheListIsLoaded() {
        val app = RuntimeEnvironment.getApplication() as DuoduoApplication
        // Earlier background work must end first, or it could refill what the next lines clear.
        awaitAppScope()
        // a first start of the process: no city loaded, none set
        (CityFactory.allCities as ArrayList<*>).clear()
        setStatic(LocationRepository::class.java, "currentCity", null)
        app.initMainProcess()
        // Exactly one field of the repository holds a client.
        val client = fieldsOf(LocationRepository, AMapLocationClient::class.java).single()!!
        // The option sits one object down: it is searched for in the fields of each object that
        // the client's fields hold.
        val options = fieldsOf(client, Any::class.java).filterNotNull().flatMap { fieldsOf(it, AMapLocationClientOption::class.java) }
        assertTrue(options.any {
            it is AMapLocationClientOption && it.locationPurpose == AMapLocationPurpose.SignIn &&
                it.locationMode == AMapLocationMode.Hight_Accuracy && it.isOnceLocation && it.isNeedAddress
        })
        // Waits for the city list load that initMainProcess started.
        awaitAppScope()
        // Once the list is loaded, a current city is set, here with id 110100.
        assertEquals(110100, LocationRepository.getCityCopy()?.id)
        PreferenceUtils.put(app, LocationRepository.CURRENT_CITY_PREF_KEY, "上海")
        // The assertion follows without any wait, so with the list loaded the saved city "上海" is
        // applied at once.
        LocationRepository.startLocating()
        assertEquals(310100, LocationRepository.getCityCopy()?.id)
    }

    @Test
    fun aFixIsKeptPostedAndItsPositionSent() {
        val events = ArrayList<LocationChangedEvent>()
        val observer = Observer<LocationChangedEvent> { events += it }
        LiveEventBus.get(LocationChangedEvent::class.java).observeForever(observer)
        val fix = fix("杭州市")
        LocationRepository.onLocationChanged(fix)
        // waitUntil runs the main looper until the event arrives.
        waitUntil { events.isNotEmpty() }
        LiveEventBus.get(LocationChangedEvent::class.java).removeObserver(observer)
        // The same object is both posted and kept.
        assertSame(fix, events.single().location)
        assertSame(fix, LocationRepository.getLastLocation())
        val sent = sentThrough(HeaderInterceptor())
        // The doubles appear as their plain decimal text.
        assertEquals("30.274084", sent.getHeader(ApiHeaders.LATITUDE))
        assertEquals("120.15507", sent.getHeader(ApiHeaders.LONGITUDE))
    }

    @Test
    fun theCardPagePicksAKnownCityAndIgnoresAnUnknownOne() {
        awaitAppScope()
        // With no fix kept, tapping the label opens no dialog.
        setStatic(LocationRepository::class.java, "lastLocation", null)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val label = activity.findViewById<TextView>(R.id.tv_city)
        assertEquals("北京", label.text.toString())
        label.performClick()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        // Feeds in a fix, picks the located entry, then checks that the label, the saved
        // preference and the CITY_ID header agree.
        fun pickLocated(city: String, shown: String, labelAfter: String, idAfter: String) {
            LocationRepository.onLocationChanged(fix(city))
            label.performClick()
            idle()
            val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
            // The dialog's first item names the located city.
            assertEquals("当前定位：$shown", dialog.listView.adapter.getItem(0))
            shadowOf(dialog).clickOnItem(0)
            idle()
            assertEquals(labelAfter, label.text.toString())
            assertEquals(labelAfter, PreferenceUtils.get(activity, LocationRepository.CURRENT_CITY_PREF_KEY, ""))
            assertEquals(idAfter, sentThrough(HeaderInterceptor()).getHeader(ApiHeaders.CITY_ID))
        }
        // every 市 is dropped from the located name
        pickLocated("市杭州市", "杭州", "杭州", "330100")
        // A city missing from the list still appears in the dialog, but picking it changes
        // nothing: the label, preference and id stay on the previous pick.
        pickLocated("火星市", "火星", "杭州", "330100")
    }
}
