/*
 * Test helpers that wait for AppScope to settle, reset private fields of Kotlin objects and
 * capture what an OkHttp interceptor sends.
 */
package app.account

import app.giveTheDeviceAnAndroidId
import app.waitUntil
import app.coroutine.AppScope
import kotlinx.coroutines.job
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.util.concurrent.TimeUnit

/** Waits for the app's background work (AppScope's jobs, such as the city list load). */
fun awaitAppScope() = check(waitUntil { AppScope.coroutineContext.job.children.none() })

/** Resets a Kotlin object's private state, which one JVM keeps across tests. */
fun setStatic(owner: Class<*>, name: String, value: Any?) =
    owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

/** What a call through [interceptor] sends, as this test's MockWebServer got it. */
fun sentThrough(interceptor: Interceptor): RecordedRequest = MockWebServer().use { server ->
    giveTheDeviceAnAndroidId()
    // One empty answer is queued so the call has something to read.
    server.enqueue(MockResponse())
    // Only the given interceptor is added, so any header beyond OkHttp's own comes from it.
    OkHttpClient.Builder().addInterceptor(interceptor).build()
        .newCall(Request.Builder().url(server.url("/")).build()).execute().close()
    // Waits up to 5 seconds for the request; if none arrives, the !! fails the test.
    server.takeRequest(5, TimeUnit.SECONDS)!!
}
