package app.obvitro

import android.os.Looper
import android.provider.Settings
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.ads.AdServiceStandIn
import java.time.Duration

/** Starts the ad stand-in; gives this test's device the ANDROID_ID every ad request carries. */
fun startAdService() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "5e0c2b7a19d4f863")
    AdServiceStandIn.start()
}

/** Runs the main looper (and its clock) until [done] holds, for at most about 5 s. */
fun waitUntil(done: () -> Boolean): Boolean {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(20)
    }
    return false
}

/** The requests to the ad stand-in under [prefix] that [action] causes, once [expected] of them came (or 5 s passed). */
fun newHits(prefix: String, expected: Int, action: () -> Unit): List<String> {
    val before = AdServiceStandIn.hits(prefix).size
    action()
    waitUntil { AdServiceStandIn.hits(prefix).size >= before + expected }
    Thread.sleep(150)
    return AdServiceStandIn.hits(prefix).drop(before)
}

/** A finger going down at (x, y) on [view] and up at (upX, upY). */
fun tap(view: View, x: Float, y: Float, upX: Float = x, upY: Float = y) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, upX, upY, 0))
    shadowOf(Looper.getMainLooper()).idle()
}
