/*
 * Rebuilds each outgoing OkHttp request with a JSON content type plus every header named in
 * ApiHeaders, then passes it down the chain. Every value is looked up fresh on each call from
 * AccountSession, LocationRepository, PackageUtils, DisplayUtils, NetUtil, OaidManager and
 * UmengManager, mostly through BaseApplication.CONTEXT. intercept does not call httpDate, which is
 * a separate helper.
 */
package app.net.api

import android.os.Build
import app.account.AccountSession
import app.account.LocationRepository
import app.base.BaseApplication
import app.device.info.DisplayUtils
import app.device.info.PackageUtils
import app.deviceid.OaidManager
import app.umeng.UmengManager
import cn.briletia.gumpert.common.utils.NetUtil
import okhttp3.Interceptor
import okhttp3.Response
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/** Adds the session and device headers to every request. */
class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder().apply {
            // Builder.header replaces any header of the same name the caller already set, so these
            // values always win over per-request ones.
            header("Content-Type", "application/json")
            header(ApiHeaders.ACCESS_TOKEN, AccountSession.userToken)
            header(ApiHeaders.ANDROID_ID, PackageUtils.getAndroidId(BaseApplication.CONTEXT))
            header(ApiHeaders.OAID, OaidManager.getOaid())
            // Falls back to city id "1" when no city copy is stored or its id is null, so the
            // header is never empty.
            header(
                ApiHeaders.CITY_ID,
                LocationRepository.getCityCopy()?.id?.toString() ?: "1"
            )
            // APP_NAME and APP_PACKAGE are both filled from getAppPackageName, so the two headers
            // carry the same value.
            header(
                ApiHeaders.APP_NAME,
                PackageUtils.getAppPackageName(BaseApplication.CONTEXT)
            )
            header(
                ApiHeaders.APP_VERSION,
                PackageUtils.getVersionName(BaseApplication.CONTEXT)
            )
            header(
                ApiHeaders.APP_PACKAGE,
                PackageUtils.getAppPackageName(BaseApplication.CONTEXT)
            )
            header(
                ApiHeaders.MAC,
                PackageUtils.getMacAddress(BaseApplication.CONTEXT)
            )
            header(ApiHeaders.MODEL, android.os.Build.MODEL)
            header(ApiHeaders.BRAND, Build.BRAND)
            header(
                ApiHeaders.IMSI,
                PackageUtils.getImsi(BaseApplication.CONTEXT)
            )
            header(
                ApiHeaders.IMEI,
                PackageUtils.getImei(BaseApplication.CONTEXT)
            )
            header(ApiHeaders.OS_TYPE, "android")
            header(ApiHeaders.OS_VERSION, Build.VERSION.RELEASE)
            header(ApiHeaders.DEVICE_WIDTH,
                DisplayUtils.getScreenWidth(BaseApplication.CONTEXT).toString())
            header(ApiHeaders.DEVICE_HEIGHT,
                DisplayUtils.getScreenHeight(BaseApplication.CONTEXT)
                    .toString()
            )
            header(ApiHeaders.DPI,
                DisplayUtils.getDensityDpi(BaseApplication.CONTEXT).toString()
            )
            header(ApiHeaders.DENSITY,
                DisplayUtils.getDensity(BaseApplication.CONTEXT).toString()
            )
            header(ApiHeaders.NETWORK,
                NetUtil.operatorCode
            )
            // Sends the value property of the current connection type, not the type's own name.
            header(ApiHeaders.CONNECTION_TYPE,
                NetUtil.netWorkType.value,
            )
            // Latitude and longitude become empty strings when no last location is known.
            // getLastLocation is called once for each header, so the two reads are separate.
            header(ApiHeaders.LATITUDE, LocationRepository.getLastLocation()?.latitude?.toString()?:"")
            header(ApiHeaders.LONGITUDE, LocationRepository.getLastLocation()?.longitude?.toString()?:"")

            header(ApiHeaders.PUSH_TOKEN,UmengManager.getDeviceToken(BaseApplication.CONTEXT))


        }.build()

        // Sends the rebuilt request and returns the response unchanged; this class does no
        // response handling.
        return chain.proceed(newRequest)
    }

    /**
     * Formats the current time as an HTTP-style date. Locale.US keeps day and month names in
     * English whatever the device locale, and the zone is forced to GMT so that the literal 'GMT'
     * suffix is accurate.
     */
    fun httpDate(): String {
        val timeStamp = System.currentTimeMillis()
        val dateFormat = SimpleDateFormat(
            "EEE, d MMM yyyy HH:mm:ss 'GMT'",
            Locale.US
        )
        dateFormat.timeZone = TimeZone.getTimeZone("GMT")
        return dateFormat.format(timeStamp)
    }
}
