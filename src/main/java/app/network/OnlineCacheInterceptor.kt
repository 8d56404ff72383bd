package app.network

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class OnlineCacheInterceptor : Interceptor {
    
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalResponse = chain.proceed(chain.request())
        // The server's cache headers are dropped so every response counts as fresh for 60 seconds.
        return originalResponse.newBuilder().removeHeader("Pragma")
            .removeHeader("Cache-Control")
            .header("Cache-Control", "public, max-age=" + 60)
            .build()
    }
}
