package app.network

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import app.device.info.Logger
import n.c0
import okhttp3.logging.HttpLoggingInterceptor
import q.s

abstract class ApiClient {
    
    companion object {
        const val TIMEOUT_SECONDS = 10
    }
    
    class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            try {
                // On a decoding failure the raw message is logged instead.
                val text = URLDecoder.decode(message, "utf-8")
                Logger.debugTagged("OKHttp", text)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                Logger.debugTagged("OKHttp", message)
            }
        }
    }
    
    /**
     * A new client is built on every access, so each createService call gets its own instance.
     */
    private val client: c0
        get() {
            val b = c0.a_2()
            val logging = HttpLoggingInterceptor(
                HttpLogger()
            )
            logging.e(HttpLoggingInterceptor.Level.BASIC)
            b.c(logging).k(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            // Runs after the defaults, so subclasses can add to or override them.
            configureClient(b)
            return b.f()
    
        }
    
    /**
     * 重新配置Client,需要在此方法里面配置OkhttpClient
     *
     * @param builder 客户端的Builder
     */
    abstract fun configureClient(builder: c0.a_2)
    
    fun <S> createService(
        serviceClass: Class<S>,
        baseUrl: String
    ): S {
        val retrofit = s.b()
            .j(client)
            .b(q.x.a.a_2.f())
            .c(baseUrl)
            .f()
        return retrofit.g(serviceClass)
    }
}
