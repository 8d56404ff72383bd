package app.network

import app.base.BaseApplication
import app.device.info.Logger
import cn.briletia.gumpert.common.utils.NetUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import n.e_2
import n.g0
import n.z

class OfflineCacheInterceptor : z {
    
    @Throws(IOException::class)
    override fun a(chain: z.a_2): g0 {
        var request = chain.S()
        // Only without a network is the request's cache control replaced; 2419200 seconds equals
        // 28 days.
        if (!NetUtil.isNetworkAvailable(BaseApplication.CONTEXT)) {
            val cacheControl = e_2.a_2()
                .j()
                .e(2419200, TimeUnit.SECONDS)
                .a()
            request = request.n()
                .c(cacheControl)
                .b()
            Logger.infoTagged("NetCacheInterceptor", "intercept:no network ")
        }
        return chain.f(request)
    }
}
