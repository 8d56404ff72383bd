/*
 * Intercepts every outgoing ad request, replaces its body with a form of device, app and network
 * parameters, stamps a P-Date header, and then signs the rebuilt request. buildCommonParams
 * gathers the form fields from device utilities and, when permission allows, the last known
 * location. intercept builds the request in two passes, because the signature needs the final
 * method, path, date and body length, and the authorization header can only be added once those
 * are fixed.
 */
package app.ads.api

import android.Manifest
import android.annotation.SuppressLint
import android.location.Location
import android.location.LocationManager
import android.os.Build
import app.base.BaseApplication
import app.device.info.DisplayUtils
import app.device.info.PackageUtils
import app.deviceid.OaidManager
import app.view.ext.ServiceUtils
import app.view.ext.permission.PermissionUtils
import cn.briletia.gumpert.common.utils.NetUtil
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import java.util.UUID

class AuthInterceptor : Interceptor {

    /**
     * Lint cannot see the permission check done through PermissionUtils below, so the location
     * call is marked as allowed.
     */
    @SuppressLint("MissingPermission")
    private fun buildCommonParams(): RequestBody {
        val builder = FormBody.Builder()
        // A fresh UUID is drawn on each call, so no two requests share a request id.
        builder.add(ApiConstants.reqIdKey, UUID.randomUUID().toString())
            .add(ApiConstants.versionKey, ApiConstants.apiVersion)
            .add(ApiConstants.userAgentKey, AdsApi.SdkConfig.appId)
            .add(ApiConstants.androidIdKey, PackageUtils.getAndroidId(BaseApplication.CONTEXT))
            .add(ApiConstants.oaidKey, OaidManager.getOaid())
            .add(ApiConstants.ipKey, "")
            .add(ApiConstants.cityIdKey, "1")
            .add(ApiConstants.appNameKey, PackageUtils.getAppPackageName(BaseApplication.CONTEXT))
            .add(ApiConstants.appVersionKey, PackageUtils.getVersionName(BaseApplication.CONTEXT))
            .add(ApiConstants.appPackageKey, PackageUtils.getAppPackageName(BaseApplication.CONTEXT))
            .add(ApiConstants.macKey, PackageUtils.getMacAddress(BaseApplication.CONTEXT))
            .add(ApiConstants.modelKey, Build.MODEL)
            .add(ApiConstants.brandKey, Build.BRAND)
            .add(ApiConstants.imsiKey, PackageUtils.getImsi(BaseApplication.CONTEXT))
            .add(ApiConstants.imeiKey, PackageUtils.getImei(BaseApplication.CONTEXT))
            .add(ApiConstants.osTypeKey, "android")
            .add(ApiConstants.osVersionKey, Build.VERSION.RELEASE)
            .add(ApiConstants.deviceWidthKey, "${DisplayUtils.getScreenWidth(BaseApplication.CONTEXT)}")
            .add(ApiConstants.deviceHeightKey, "${DisplayUtils.getScreenHeight(BaseApplication.CONTEXT)}")
            .add(ApiConstants.dpiKey, "${DisplayUtils.getDensityDpi(BaseApplication.CONTEXT)}")
            .add(ApiConstants.densityKey, "${DisplayUtils.getDensity(BaseApplication.CONTEXT)}")
            .add(ApiConstants.networkKey, NetUtil.operatorCode)
            .add(ApiConstants.connectionTypeKey, NetUtil.netWorkType.value)
            .add(
                ApiConstants.appstoreVersionKey,
                "${PackageUtils.getAppstoreVersionCode(BaseApplication.CONTEXT)}"
            )
        // Longitude and latitude are sent only when fine location is granted and the network
        // provider returns a cached fix; otherwise both keys are left out of the form.
        var location: Location? = null
        val hasLocationPermission = PermissionUtils.hasPermission(
            BaseApplication.CONTEXT,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (hasLocationPermission) {
            val locationManager =
                ServiceUtils.getLocationManager(BaseApplication.CONTEXT)
            location = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        }
        if (location != null) {
            builder.add(ApiConstants.longitudeKey, location.longitude.toString())
                .add(ApiConstants.latitudeKey, location.latitude.toString())
        }
        return builder.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        //构造新请求，添加公共参数
        val originalRequest = chain.request()
        val currentTimeMillis = System.currentTimeMillis()
        val pDateStr = AuthHelper.formatGmtDate(currentTimeMillis)
        val formBody = buildCommonParams()
        // post() replaces whatever body and method the original request had, so only the common
        // form parameters are sent.
        val newRequest = originalRequest.newBuilder()
            .post(formBody)
            .addHeader("P-Date", pDateStr)
            .addHeader("Content-Type", "application/json")
            .build()
        // The signature is computed from newRequest rather than the original, so its method,
        // encoded path, date and body length all match what is actually sent.
        val authorization =
            AuthHelper.buildAuthorization(
                newRequest,
                pDateStr,
                AdsApi.SdkConfig.appKey,
                AdsApi.SdkConfig.appSecret
            )
        // The header goes on through a second builder because its value depends on the built
        // request; adding it leaves the body unchanged, so the signature still matches.
        return chain.proceed(
            newRequest.newBuilder().addHeader("X-Satel-Authorization", authorization).build()
        )
    }
}
