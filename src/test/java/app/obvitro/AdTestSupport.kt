/*
 * Helpers for ad tests: start AdServiceStandIn with an ANDROID_ID set, collect the requests a step
 * causes, and simulate taps.
 */
package app.obvitro

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.giveTheDeviceAnAndroidId
import app.waitUntil
import org.robolectric.Shadows.shadowOf
import stubs.ads.AdServiceStandIn

/** Starts the ad stand-in; gives this test's device the ANDROID_ID every ad request carries. */
fun startAdService() {
    giveTheDeviceAnAndroidId()
    AdServiceStandIn.start()
}

/** The requests to the ad stand-in under [prefix] that [action] causes, once [expected] of them came (or 5 s passed). */
fun newHits(prefix: String, expected: Int, action: () -> Unit): List<String> {
    // Hits already present before the action are skipped, so only the ones it causes are returned.
    val before = AdServiceStandIn.hits(prefix).size
    action()
    // The result of waitUntil is ignored; after the timeout, whatever arrived is returned and left
    // for the caller to assert on.
    waitUntil { AdServiceStandIn.hits(prefix).size >= before + expected }
    // The extra pause lets unexpected additional hits arrive, so a test asserting an exact list,
    // or expected 0, also catches extras.
    Thread.sleep(150)
    return AdServiceStandIn.hits(prefix).drop(before)
}

/** A finger going down at (x, y) on [view] and up at (upX, upY). */
fun tap(view: View, x: Float, y: Float, upX: Float = x, upY: Float = y) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
    // Down and up share the same downTime, with up 40 ms later; the up position may differ from
    // the down one to model a drag.
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, upX, upY, 0))
    // Idling the main looper runs the callbacks that the touch events posted.
    shadowOf(Looper.getMainLooper()).idle()
}
