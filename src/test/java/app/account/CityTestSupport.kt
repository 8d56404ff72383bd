package app.account

import android.os.Looper
import android.provider.Settings
import app.coroutine.AppScope
import kotlinx.coroutines.job
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** Runs the main looper until [done] holds, for at most about 5 s. */
fun idleUntil(done: () -> Boolean): Boolean {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** Waits for the app's background work (AppScope's jobs, such as the city list load). */
fun awaitAppScope() = check(idleUntil { AppScope.coroutineContext.job.children.none() })

/** Resets a Kotlin object's private state, which one JVM keeps across tests. */
fun setStatic(owner: Class<*>, name: String, value: Any?) =
    owner.getDeclaredField(name).apply { isAccessible = true }.set(null, value)

/** What a call through [interceptor] sends, as this test's MockWebServer got it. */
fun sentThrough(interceptor: Interceptor): RecordedRequest = MockWebServer().use { server ->
    // Robolectric's device has no ANDROID_ID; a real one always has
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9c4e2a7b01d3f865")
    server.enqueue(MockResponse())
    OkHttpClient.Builder().addInterceptor(interceptor).build()
        .newCall(Request.Builder().url(server.url("/")).build()).execute().close()
    server.takeRequest(5, TimeUnit.SECONDS)!!
}
