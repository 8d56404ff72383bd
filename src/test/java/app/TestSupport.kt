/*
 * Helpers for Robolectric tests: a polling wait and a device id.
 */
package app

import android.os.Looper
import android.provider.Settings
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the main looper (20 ms of its clock a round) until [done] holds, for at most about 5 s. */
fun waitUntil(done: () -> Boolean): Boolean {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        // The check comes after each round, so even a condition that already holds costs one
        // round.
        if (done()) return true
        // Idling only advances the looper's clock, so the real sleep gives work on other threads
        // time to run.
        Thread.sleep(20)
    }
    return false
}

/** Robolectric's device has no ANDROID_ID, which every real device has and every request carries. */
fun giveTheDeviceAnAndroidId() {
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "3f2a9c41d07b6e58")
}
