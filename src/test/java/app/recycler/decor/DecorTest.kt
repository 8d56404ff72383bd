/*
 * Checks two RecyclerView helpers under an xhdpi configuration, where one dp is two pixels.
 * itemPadding adds an item decoration, and its offsets are read back through the layout manager
 * for both laid-out children. notEmpty picks one of two lambdas from a TextView's text. The list
 * is laid out at 100 by 100 so that both items exist as children before their offsets are asked
 * for.
 */
package app.recycler.decor

import android.graphics.Rect
import android.view.*
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.device.info.DisplayUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class DecorTest {
    @Test
    @Config(qualifiers = "xhdpi")
    fun itemPaddingOffsetsItemsInDpAndNotEmptyPicksABranch() {
        val app = RuntimeEnvironment.getApplication()
        // DisplayUtils.density is set to -1f before the list is built and again before its offsets
        // are computed; the expected pixels below assume the xhdpi factor of 2.
        DisplayUtils.density = -1f
        val rv = RecyclerView(app).apply {
            layoutManager = LinearLayoutManager(app)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = 2
                override fun onCreateViewHolder(parent: ViewGroup, type: Int) = object : RecyclerView.ViewHolder(View(app)) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
            }
            // The two calls stack. The expected rect reads as 4 dp (8 px) on every side from the
            // first, plus 1 dp (2 px) on top and 2 dp (4 px) below from the second, giving 8, 10,
            // 8, 12.
            itemPadding(4)
            itemPadding(1, 2)
            layout(0, 0, 100, 100)
        }
        DisplayUtils.density = -1f
        // calculateItemDecorationsForChild sums every decoration's offsets into the given Rect,
        // one Rect per child.
        val offsets = (0..1).map { i -> Rect().also { rv.layoutManager!!.calculateItemDecorationsForChild(rv.getChildAt(i), it) } }
        assertEquals(listOf(Rect(8, 10, 8, 12), Rect(8, 10, 8, 12)), offsets)

        // Each text goes on a fresh TextView, and r records which lambda ran. The empty text runs
        // the second lambda and the single space runs the first, so a blank but non-empty text
        // counts as not empty.
        val picked = listOf("", " ").map { var r = ""; TextView(app).apply { text = it }.notEmpty({ r = "f" }, { r = "t" }); r }
        assertEquals(listOf("t", "f"), picked)
    }
}
