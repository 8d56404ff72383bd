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

    @SuppressLint("MissingPermission")
    private fun buildCommonParams(): RequestBody {
        val builder = FormBody.Builder()
        builder.add("req_id", UUID.randomUUID().toString())
            .add("version", "3.0")
            .add("user_agent", AdsApi.SdkConfig.appId)
            .add("android_id", PackageUtils.getAndroidId(BaseApplication.CONTEXT))
            .add("oaid", OaidManager.getOaid())
            .add("ip", "")
            .add("city_id", "1")
            .add("app_name", PackageUtils.getAppPackageName(BaseApplication.CONTEXT))
            .add("app_version", PackageUtils.getVersionName(BaseApplication.CONTEXT))
            .add("app_package", PackageUtils.getAppPackageName(BaseApplication.CONTEXT))
            .add("mac", PackageUtils.getMacAddress(BaseApplication.CONTEXT))
            .add("model", Build.MODEL)
            .add("brand", Build.BRAND)
            .add("imsi", PackageUtils.getImsi(BaseApplication.CONTEXT))
            .add("imei", PackageUtils.getImei(BaseApplication.CONTEXT))
            .add("os_type", "android")
            .add("os_version", Build.VERSION.RELEASE)
            .add("device_width", "${DisplayUtils.getScreenWidth(BaseApplication.CONTEXT)}")
            .add("device_height", "${DisplayUtils.getScreenHeight(BaseApplication.CONTEXT)}")
            .add("dpi", "${DisplayUtils.getDensityDpi(BaseApplication.CONTEXT)}")
            .add("density", "${DisplayUtils.getDensity(BaseApplication.CONTEXT)}")
            .add("network", NetUtil.operatorCode)
            .add("connection_type", NetUtil.netWorkType.value)
            .add(
                "appstore_version",
                "${PackageUtils.getAppstoreVersionCode(BaseApplication.CONTEXT)}"
            )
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
            builder.add("longitude", location.longitude.toString())
                .add("latitude", location.latitude.toString())
        }
        return builder.build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        //构造新请求，添加公共参数
        val originalRequest = chain.request()
        val currentTimeMillis = System.currentTimeMillis()
        val pDateStr = AuthHelper.formatGmtDate(currentTimeMillis)
        val formBody = buildCommonParams()
        val newRequest = originalRequest.newBuilder()
            .post(formBody)
            .addHeader("P-Date", pDateStr)
            .addHeader("Content-Type", "application/json")
            .build()
        val authorization =
            AuthHelper.buildAuthorization(
                newRequest,
                pDateStr,
                AdsApi.SdkConfig.appKey,
                AdsApi.SdkConfig.appSecret
            )
        return chain.proceed(
            newRequest.newBuilder().addHeader("X-Satel-Authorization", authorization).build()
        )
    }
}
