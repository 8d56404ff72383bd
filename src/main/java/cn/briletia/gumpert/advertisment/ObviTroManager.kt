/*
 * Loads the ads for one screen position from the ad service. It also keeps the app context and the
 * web-page opener that other ad code uses. init must run before context or getWebPageOpener are
 * read, because both are lateinit and throw when unset. Every fetchAds call builds a fresh client
 * with AuthInterceptor and works out the base address again.
 */
package cn.briletia.gumpert.advertisment

import android.content.Context
import app.ads.api.AdsApi
import app.ads.api.ApiConstants
import app.ads.api.AuthInterceptor
import app.device.info.Logger
import app.ixnotec.ObviTroConfig
import app.network.ApiClient
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAdGroup
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.consts.obvitro.ObviTroPositions
import kotlinx.coroutines.CancellationException
import okhttp3.OkHttpClient

object ObviTroManager {
    private const val TAG = "ObviTroManager"

    lateinit var context: Context

    private lateinit var webPageOpener: (url: String, title: String, isFromObviTro: Boolean) -> Unit

    fun init(context: Context, webPageOpener: (url: String, title: String, isFromObviTro: Boolean) -> Unit) {
        // Only the application context is kept, so this object holds no activity.
        this.context = context.applicationContext
        this.webPageOpener = webPageOpener
    }

    fun getWebPageOpener(): (String, String, Boolean) -> Unit = webPageOpener

    /**
     * The ad service's address is read on each call: the "duoduo.ads.host" property if set, else
     * the online or test host by Hosts' mode.
     */
    private fun adsBaseUrl(): String = System.getProperty("duoduo.ads.host")
        ?: if (Hosts.isOnlineMode()) ApiConstants.baseUrl else ApiConstants.testBaseUrl

    /**
     * Any failure, or an answer without ads, gives an empty group.
     */
    suspend fun fetchAds(position: ObviTroPositions): ObviTroAdGroup {
        return try {
            // A new client and service are created for each request, so a changed host property
            // takes effect on the next call.
            val api = AdsApiClient().createService(AdsApi::class.java, adsBaseUrl())
            api.fetchAds(ObviTroConfig.getPositionKey(position))?.data ?: ObviTroAdGroup()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "fetchAds $position failed", e)
            ObviTroAdGroup()
        }
    }

    private class AdsApiClient : ApiClient() {
        override fun configureClient(builder: OkHttpClient.Builder) {
            builder.addInterceptor(AuthInterceptor())
        }
    }
}
