/*
 * Checks that FunctionClickListener hands its lambda the very view that was clicked, compared by
 * identity.
 */
package app.ui.click

import android.view.View
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class FunctionClickListenerTest {
    @Test
    fun clickHandsTheClickedViewToTheLambda() {
        var clicked: View? = null
        val v = View(RuntimeEnvironment.getApplication()).apply { setOnClickListener(FunctionClickListener { clicked = it }) }
        v.performClick()
        assertSame(v, clicked)
    }
}
