/*
 * Starts the app as a user would and prints its visible view tree. start takes the launcher
 * activity from the package manager's launch intent. It starts AdServiceStandIn and MerkavaStandIn
 * and gives the device an Android ID before building the activity. It then runs the main looper in
 * steps while real time passes, so that network answers can land, and prints the window followed
 * by any dialog fragments.
 */
package cn.briletia.gumpert.duoduo

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.giveTheDeviceAnAndroidId
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start command of the README: Robolectric, the app's Android host here, builds the
 * Application from the manifest, launches the launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest's launcher intent decides which activity starts, so no class is named here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        stubs.ads.AdServiceStandIn.start()
        stubs.merkava.MerkavaStandIn.start()
        giveTheDeviceAnAndroidId()
        val activity = Robolectric.buildActivity(launcher, launch).setup().get()
        // two seconds for the answers of the stand-ins to arrive and show
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)); Thread.sleep(40) }
        println("${app.javaClass.simpleName} started ${launcher.simpleName}; the screen shows:")
        print(activity.window.decorView, 0)
        (activity as? FragmentActivity)?.supportFragmentManager?.fragments?.filterIsInstance<DialogFragment>()
            ?.forEach { println("and over it ${it.javaClass.simpleName}:"); print(it.dialog!!.window!!.decorView, 0) }
    }

    /**
     * Prints a visible view only when it has a resource name or text, indenting two spaces per
     * level. It recurses into children even when the parent printed nothing, while a hidden view
     * cuts off its whole subtree.
     */
    private fun print(view: View, depth: Int) {
        if (view.visibility != View.VISIBLE) return
        // Ids whose top byte is zero, such as NO_ID and generated ids, have no resource entry.
        // Lookups that still fail give null.
        val id = if (view.id ushr 24 != 0) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        if (id != null || text.isNotEmpty()) println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
