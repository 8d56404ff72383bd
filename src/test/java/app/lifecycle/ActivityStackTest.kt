/*
 * Checks that ActivityStack orders activities by creation and drops them on destruction, not on
 * pause or finish.
 */
package app.lifecycle

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

// The application registers ActivityLifecycleLogger, which keeps ActivityStack.
@RunWith(RobolectricTestRunner::class)
class ActivityStackTest {
    @Test
    fun stackFollowsCreationAndDestructionAndFinishes() {
        val first = Robolectric.buildActivity(Activity::class.java).setup()
        val second = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // Pausing and resuming the first activity does not bring it back to the top; the most
        // recently created one stays there.
        first.pause().resume()
        assertSame(second.get(), ActivityStack.getTopActivity())

        ActivityStack.finishTopActivity()
        assertTrue(second.get().isFinishing)
        // finishTopActivity only marks the activity as finishing; it remains the top entry until
        // it is destroyed.
        assertSame(second.get(), ActivityStack.getTopActivity())
        second.pause().stop().destroy()
        assertSame(first.get(), ActivityStack.getTopActivity())

        ActivityStack.finishActivity(first.get())
        assertTrue(first.get().isFinishing)
        // After the first activity is finished, the top is something other than it (possibly
        // nothing).
        assertNotSame(first.get(), ActivityStack.getTopActivity())
    }
}
