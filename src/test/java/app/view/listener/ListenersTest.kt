/*
 * Checks that the listener wrappers forward events from EditText, SearchView, SeekBar and
 * ViewPager to the lambdas set inside their builder blocks. Every event is appended to one list as
 * a letter plus its values, so the final assertion also fixes the order in which they fired.
 */
package app.view.listener

import android.view.View
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class ListenersTest {
    @Test
    fun wrappersForwardTheirEvents() {
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val events = mutableListOf<String>()
        EditText(a).apply {
            // Each addTextWatcher call adds its own watcher, and the second watcher's
            // afterTextChanged runs after the first's.
            addTextWatcher {
                setBeforeTextChangedListener { s, _, _, _ -> events += "b$s" }
                setOnTextChangedListener { s, _, _, _ -> events += "o$s" }
                setAfterTextChangedListener { events += "a$it" }
            }
            addTextWatcher { setAfterTextChangedListener { events += "2$it" } }
            // Before the change the text is still empty, so the before callback records just "b";
            // the other two callbacks see "x".
            setText("x")
        }
        SearchView(a).apply {
            attachQueryTextListener {
                setOnChangeListener { events += "c$it" }
                setOnSubmitListener { events += "s$it" }
            }
            // Passing true submits the query, so the change callback fires before the submit
            // callback, both with "q".
            setQuery("q", true)
        }
        // Progress set in code reports fromUser as false.
        SeekBar(a).apply { attachProgressListener { p, user -> events += "k$p$user" }; progress = 5 }
        ViewPager(a).apply {
            adapter = object : PagerAdapter() {
                override fun getCount() = 3
                override fun isViewFromObject(view: View, o: Any) = view === o
            }
            addPageSelectedListener { events += "p$it" }
            // Selecting item 2 in code fires the page-selected callback with 2.
            currentItem = 2
        }
        assertEquals(listOf("b", "ox", "ax", "2x", "cq", "sq", "k5false", "p2"), events)
    }
}
