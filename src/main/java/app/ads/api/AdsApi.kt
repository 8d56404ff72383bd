/*
 * Declares the Retrofit call that posts to a full URL given per call to fetch the ad list, and
 * keeps in its companion the credentials and app id that the request interceptor reads.
 */
package app.ads.api

import android.webkit.WebSettings
import app.base.BaseApplication
import cn.briletia.gumpert.advertisment.model.bean.ObviTroApiResponse
import retrofit2.http.POST
import retrofit2.http.Url

interface AdsApi {

    companion object SdkConfig {
        var appId: String = ""
        var authToken: String = "YOUR_AUTH_TOKEN"
        var appKey: String = ""
        var appSecret: String = ""
        fun getUserAgent(): String = WebSettings.getDefaultUserAgent(BaseApplication.CONTEXT)
    }

    //获取广告列表
    @POST
    suspend fun fetchAds(@Url url: String): ObviTroApiResponse?
}
