/*
 * OkHttp interceptor that, when NetUtil reports no network, rewrites the request so it is answered
 * only from the cache; otherwise the request passes through unchanged.
 */
package app.network

import app.base.BaseApplication
import app.device.info.Logger
import cn.briletia.gumpert.common.utils.NetUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class OfflineCacheInterceptor : Interceptor {
    
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (!NetUtil.isNetworkAvailable(BaseApplication.CONTEXT)) {
            // Accepts cached responses up to 2419200 seconds (28 days) stale; with no usable
            // cached copy, OkHttp answers with a 504 instead of using the network.
            val cacheControl = CacheControl.Builder()
                .onlyIfCached()
                .maxStale(2419200, TimeUnit.SECONDS)
                .build()
            request = request.newBuilder()
                .cacheControl(cacheControl)
                .build()
            Logger.infoTagged("NetCacheInterceptor", "intercept:no network ")
        }
        return chain.proceed(request)
    }
}
