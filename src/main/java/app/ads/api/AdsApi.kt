package app.ads.api

import cn.briletia.gumpert.advertisment.model.bean.ObviTroApiResponse
import q.y.o_2
import q.y.y

interface AdsApi {

    companion object SdkConfig {
        var appId: String = ""
        var authToken: String = "YOUR_AUTH_TOKEN"
        var appKey: String = ""
        var appSecret: String = ""
    }

    //获取广告列表
    @o_2
    suspend fun fetchAds(@y url: String): ObviTroApiResponse?
}
