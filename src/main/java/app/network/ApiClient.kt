/*
 * Base for Retrofit service factories. createService pairs a Gson-converting Retrofit with an
 * OkHttp client that logs request lines, has a 10-second connect timeout, and is then customised
 * by the subclass through configureClient.
 */
package app.network

import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit
import app.device.info.Logger
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

abstract class ApiClient {
    
    companion object {
        const val TIMEOUT_SECONDS = 10
    }
    
    class HttpLogger : HttpLoggingInterceptor.Logger {
        override fun log(message: String) {
            try {
                // Percent-escapes are decoded for readability, falling back to the raw message if
                // UTF-8 is reported unsupported.
                val text = URLDecoder.decode(message, "utf-8")
                Logger.debugTagged("OKHttp", text)
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                Logger.debugTagged("OKHttp", message)
            }
        }
    }
    
    /**
     * This is a getter, not a stored field, so every createService call builds a fresh client with
     * its own interceptors.
     */
    private val client: OkHttpClient
        get() {
            val b = OkHttpClient.Builder()
            val logging = HttpLoggingInterceptor(
                HttpLogger()
            )
            logging.level = HttpLoggingInterceptor.Level.BASIC
            b.addInterceptor(logging).connectTimeout(TIMEOUT_SECONDS.toLong(), TimeUnit.SECONDS)
            // Runs after logging and the timeout are set, so the subclass can override the
            // timeout, and its interceptors are added after the logger.
            configureClient(b)
            return b.build()
    
        }
    
    /**
     * 重新配置Client,需要在此方法里面配置OkhttpClient
     *
     * @param builder 客户端的Builder
     */
    abstract fun configureClient(builder: OkHttpClient.Builder)
    
    fun <S> createService(
        serviceClass: Class<S>,
        baseUrl: String
    ): S {
        val retrofit = Retrofit.Builder()
            .client(client)
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
            .baseUrl(baseUrl)
            .build()
        return retrofit.create(serviceClass)
    }
}
