/*
 * Exercises view extension functions: visibility setters, a click counter kept in shared top-level
 * state, bitmap capture, layout callbacks and delayed posting. The activity is built per test
 * instance and hosts the view whose delayed actions run on the main looper. onClickN keeps its
 * count and last click time in clickCount and lastClickTime, which the test resets and shifts by
 * hand.
 */
package app.view.ext

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ViewExtTest {
    private val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    fun visibilityHelpersSetAndReadTheState() {
        val v = View(a)
        // The second flag of changeVisible and the false passed to reverseVisibility choose
        // INVISIBLE over GONE, while setVisible(false) and setGone(true) give GONE.
        val states = listOf<View.() -> Unit>({ setVisible(false) }, { setVisible(true) }, { changeVisible(false, false) }, { reverseVisibility() },
            { reverseVisibility(false) }, { setGone(true) }, { setInvisible(false) }, { invisible() }).map { v.it(); v.visibility }
        assertEquals(listOf(View.GONE, 0, View.INVISIBLE, 0, View.INVISIBLE, View.GONE, 0, View.INVISIBLE), states)
        assertEquals(listOf(true, false, false), listOf(v.isInvisible(), v.isVisible(), v.isGone()))
    }

    @Test
    fun onClickNFiresOnTheNthQuickClickAndAGapStartsANewRun() {
        // Reset here because the counter is shared state that an earlier test may have left
        // nonzero.
        clickCount = 0
        lastClickTime = 0
        var fired = 0
        val v = View(a).apply { onClickN(3) { fired++ } }
        repeat(2) { v.performClick() }
        // Moving the last click 2 s into the past makes the next click start a new run. The third
        // and fourth clicks therefore count 1 and 2 again, and nothing fires.
        lastClickTime -= 2000
        repeat(2) { v.performClick() }
        assertEquals(0, fired)
        // The fifth click is the third in the new run, so the action fires once and both the
        // counter and the time go back to 0.
        v.performClick()
        assertEquals(listOf(1, 0, 0), listOf(fired, clickCount, lastClickTime.toInt()))
    }

    @Test
    fun toBitmapLayoutCallbacksAndDelayedActions() {
        val bitmap = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888)
        // For an ImageView holding a BitmapDrawable, the drawable's own bitmap comes back,
        // untouched by the 0.5 scale.
        assertSame(bitmap, ImageView(a).apply { setImageDrawable(BitmapDrawable(resources, bitmap)) }.toBitmap(0.5f))
        val v = View(a).apply { layout(0, 0, 201, 100) }
        // Other views are drawn scaled: 201 × 0.5 = 100.5 truncates to 100, and 100 × 0.5 gives
        // 50.
        assertEquals(listOf(100, 50), v.toBitmap(0.5f)!!.let { listOf(it.width, it.height) })

        var measured = 0
        var laidOut = 0
        val w = View(a).apply { afterMeasured { measured++ }; doOnGlobalLayout { laidOut++ } }
        // Before any measure, afterMeasured has not run, while doOnGlobalLayout ran on the first
        // layout pass.
        w.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(listOf(0, 1), listOf(measured, laidOut))
        w.measure(View.MeasureSpec.makeMeasureSpec(5, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5, View.MeasureSpec.EXACTLY))
        // After measuring, afterMeasured runs once, and neither callback runs again on later
        // passes.
        repeat(2) { w.viewTreeObserver.dispatchOnGlobalLayout() }
        assertEquals(listOf(1, 1), listOf(measured, laidOut))

        a.setContentView(v)
        val ran = mutableListOf<Int>()
        v.postDelayedAction(100) { ran += 1 }
        // postDelayedAction returns the runnable it posted, so removeCallbacks cancels only the
        // second action.
        v.removeCallbacks(v.postDelayedAction(100) { ran += 2 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99))
        assertEquals(0, ran.size)
        // The remaining action runs at the full 100 ms, not at 99.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf(1), ran)
    }
}
