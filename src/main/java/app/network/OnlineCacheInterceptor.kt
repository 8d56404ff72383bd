package app.network

import java.io.IOException
import n.g0
import n.z

class OnlineCacheInterceptor : z {
    
    @Throws(IOException::class)
    override fun a(chain: z.a_2): g0 {
        val originalResponse = chain.f(chain.S())
        // The server's cache headers are dropped so every response counts as fresh for 60 seconds.
        return originalResponse.L0().D("Pragma")
            .D("Cache-Control")
            .v("Cache-Control", "public, max-age=" + 60)
            .c()
    }
}
