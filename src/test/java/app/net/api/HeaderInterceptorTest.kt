/*
 * Checks that every request sent through AccountRepository carries the session and device headers.
 * The phone operator, network, stored city, location and push token are set up first, and a
 * logged-out request is checked for an empty token and city "1". After login, a city pick and a
 * location fix, a second request must carry every header with the values given here.
 */
package app.net.api

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import app.account.LocationRepository
import app.deviceid.OaidManager
import app.view.ext.PreferenceUtils
import cn.briletia.gumpert.blacklord.model.repository.AccountRepository
import cn.briletia.gumpert.common.utils.city.CityFactory
import com.amap.api.location.AMapLocation
import com.umeng.message.PushAgent
import com.zaaach.citypicker.model.City
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.merkava.MerkavaStandIn

@RunWith(RobolectricTestRunner::class)
class HeaderInterceptorTest {

    /**
     * The SMS request is only a way to send a request; its headers are read back from what
     * MerkavaStandIn last received at that path, and the !! fails if none arrived.
     */
    private fun headersOfAnSmsRequest(mobile: String): okhttp3.Headers {
        runBlocking { AccountRepository.getSmsCaptcha(mobile, 12, "", "") }
        return MerkavaStandIn.lastRequest("api/merkava/sms")!!.headers
    }

    @Test
    fun everyRequestCarriesTheSessionAndTheDevice() {
        val app = RuntimeEnvironment.getApplication()
        startApi()
        // The SIM operator code is expected back as the NETWORK header.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimOperator("46001")
        // An active connected Wi-Fi network is expected to produce CONNECTION_TYPE "wifi".
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))
        PreferenceUtils.put(app, LocationRepository.CURRENT_CITY_PREF_KEY, "亚特兰蒂斯")
        LocationRepository.startLocating()
        // The push token arrives asynchronously, and PUSH_TOKEN is compared against it, so it must
        // exist before any request is checked.
        awaitMain("the push token") { PushAgent.getInstance(app).deviceToken != null }

        val mobile = newMobile()
        var headers = headersOfAnSmsRequest(mobile)
        assertEquals("", headers[ApiHeaders.ACCESS_TOKEN])
        // While logged out with this stored city name, the request still carries CITY_ID "1".
        assertEquals("1", headers[ApiHeaders.CITY_ID])

        val token = loginThroughApi(mobile)
        // The pick comes only after the city list has loaded, shown by a lookup of a known name
        // succeeding.
        awaitMain("the city list") { CityFactory.getCityByName("上海") != null }
        LocationRepository.CityPickListener().onPick(0, City("上海", "上海", "shanghai", "310100"))
        // The coordinates are expected back as their plain decimal strings.
        LocationRepository.onLocationChanged(AMapLocation("gps").apply { latitude = 31.2304; longitude = 121.4737 })
        headers = headersOfAnSmsRequest(newMobile())
        val metrics = app.resources.displayMetrics
        val expected = mapOf(
            ApiHeaders.ACCESS_TOKEN to token,
            ApiHeaders.ANDROID_ID to Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID),
            ApiHeaders.OAID to OaidManager.getOaid(),
            ApiHeaders.CITY_ID to "310100",
            ApiHeaders.APP_NAME to app.packageName,
            ApiHeaders.APP_PACKAGE to app.packageName,
            ApiHeaders.APP_VERSION to app.packageManager.getPackageInfo(app.packageName, 0).versionName,
            ApiHeaders.MODEL to Build.MODEL,
            ApiHeaders.BRAND to Build.BRAND,
            ApiHeaders.OS_TYPE to "android",
            ApiHeaders.OS_VERSION to Build.VERSION.RELEASE,
            ApiHeaders.DEVICE_WIDTH to metrics.widthPixels.toString(),
            ApiHeaders.DEVICE_HEIGHT to metrics.heightPixels.toString(),
            ApiHeaders.DPI to metrics.densityDpi.toString(),
            ApiHeaders.DENSITY to metrics.density.toString(),
            ApiHeaders.NETWORK to "46001",
            ApiHeaders.CONNECTION_TYPE to "wifi",
            ApiHeaders.LATITUDE to "31.2304",
            ApiHeaders.LONGITUDE to "121.4737",
            ApiHeaders.PUSH_TOKEN to PushAgent.getInstance(app).deviceToken,
        )
        // This guards against the OAID header passing as two empty strings.
        assertTrue(OaidManager.getOaid().isNotEmpty())
        // The header name is the assertion message, so a failure names the header that differed.
        expected.forEach { (name, value) -> assertEquals(name, value, headers[name]) }
    }
}
