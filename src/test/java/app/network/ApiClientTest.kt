/*
 * Checks ApiClient's hook order and its offline cache. configureClient must see the builder
 * already carrying the defaults: one logging interceptor at BASIC and a 10 s connect timeout. The
 * subclass then adds a cache and the two cache interceptors. One network response is rewritten so
 * it can be cached, and later served with no network at all.
 */
package app.network

import android.net.ConnectivityManager
import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import okhttp3.mockwebserver.*
import org.junit.Assert.*
import org.junit.*
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import retrofit2.Call
import retrofit2.http.*

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    // The temporary folder holds the OkHttp cache directory and is removed after the test.
    @get:Rule val tmp = TemporaryFolder()

    interface Api {
        @GET("{p}") fun get(@Path("p") p: String): Call<Map<String, Int>>
    }

    @Test
    fun subclassConfiguresAfterDefaultsAndCacheServesOffline() {
        val defaults = mutableListOf<Any>()
        val client = object : ApiClient() {
            override fun configureClient(builder: OkHttpClient.Builder) {
                defaults.addAll(builder.interceptors().map { (it as HttpLoggingInterceptor).level })
                // build() is called here only to read the timeout already set on the builder.
                defaults.add(builder.build().connectTimeoutMillis)
                // 1 shl 20 is 1,048,576 bytes of cache.
                builder.cache(Cache(tmp.root, 1 shl 20))
                    .addInterceptor(OfflineCacheInterceptor())
                    .addNetworkInterceptor(OnlineCacheInterceptor())
            }
        }
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("{\"n\":1}").addHeader("Cache-Control", "no-store").addHeader("Pragma", "no-cache"))
            val api = client.createService(Api::class.java, server.url("/").toString())
            // The defaults were recorded while createService built the client, before any request
            // was made.
            assertEquals(listOf(HttpLoggingInterceptor.Level.BASIC, 10_000), defaults)

            val online = api.get("a").execute()
            assertEquals(mapOf("n" to 1), online.body())
            assertEquals(listOf("public, max-age=60", null), listOf(online.headers()["Cache-Control"], online.headers()["Pragma"]))

            // With no active network, OfflineCacheInterceptor has requests answered from the
            // cache.
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            val offline = api.get("a").execute()
            assertEquals(mapOf("n" to 1), offline.body())
            // A null networkResponse shows the body came from the cache.
            assertNull(offline.raw().networkResponse)
            // A path never fetched online has nothing cached, so it gets 504.
            assertEquals(504, api.get("b").execute().code())
            // Only the first request ever reached the server.
            assertEquals(1, server.requestCount)
        }
    }
}
