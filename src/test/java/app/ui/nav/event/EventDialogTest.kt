/*
 * Starts the ad service, opens MainActivity and waits until it adds the "EVENT_DIALOG" fragment,
 * then inspects the banner of event ads inside it. newHits runs a block and returns the matching
 * report requests sent during it, which ties page views and taps to show and click reports. page()
 * reaches through BannerViewPager and ViewPager2 to the bound item view, since pages are bound
 * only once they are brought into view. Both tests need openDialog to run first, because it sets
 * activity and dialog.
 */
package app.ui.nav.event

import android.view.View
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.obvitro.newHits
import app.obvitro.tap
import app.waitUntil
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.widget.CoordinateImageView
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.common.utils.NetUtil
import cn.briletia.gumpert.duoduo.R
import com.zhpan.bannerview.BannerViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import app.obvitro.startAdService
import stubs.ads.AdServiceStandIn

@RunWith(RobolectricTestRunner::class)
class EventDialogTest {
    private lateinit var activity: MainActivity
    private lateinit var dialog: EventDialog
    /**
     * Looked up again on each access, through the dialog fragment's current view.
     */
    private val pager get() = dialog.requireView().findViewById<BannerViewPager<ObviTroAd, *>>(R.id.banner_view_pager)

    /** Launches the main screen; the show reports its event dialog sends. */
    private fun openDialog(): List<String> {
        startAdService()
        // While the screen opens, one show report is collected, for the first ad only.
        return newHits("/report/show/event1", 1) {
            activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            assertTrue(waitUntil { activity.supportFragmentManager.findFragmentByTag("EVENT_DIALOG") != null })
            dialog = activity.supportFragmentManager.findFragmentByTag("EVENT_DIALOG") as EventDialog
        }
    }

    private fun page(position: Int): View {
        // ViewPager2 keeps its pages in a RecyclerView as its first child, so holders are looked
        // up there by adapter position. The jump below passes false, so no smooth scroll has to
        // finish before the page binds.
        val pages = (pager.getChildAt(0) as ViewPager2).getChildAt(0) as RecyclerView
        (pager.getChildAt(0) as ViewPager2).setCurrentItem(position, false)
        // waitUntil polls until the holder for that position is bound; the !! below relies on that
        // having happened.
        waitUntil { pages.findViewHolderForAdapterPosition(position) != null }
        return pages.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun mainScreenShowsTheEventAdsInADialogThatSlidesInAndOut() {
        ShadowChoreographer.setPaused(true) // animations advance with the looper's clock only
        assertTrue(openDialog().isNotEmpty())
        val container = dialog.requireView().findViewById<View>(R.id.content_container)
        // While opening, the content plays a 300 ms slide that does not keep its end state.
        assertSlide(container.animation, fillAfter = false)
        assertEquals(listOf("event1", "event2"), pager.getData().map { it.bid_id })
        // Only the first ad shows the ad tip; the second page's tip is gone.
        assertEquals(View.VISIBLE, page(0).findViewById<View>(R.id.iv_ad_tip).visibility)
        // Bringing the second page into view sends exactly one show report, for event2.
        assertEquals(1, newHits("/report/show/event2", 1) {
            assertEquals(View.GONE, page(1).findViewById<View>(R.id.iv_ad_tip).visibility)
        }.size)

        // Closing first plays the slide-out while the dialog stays up. The fragment is removed
        // only afterwards.
        dialog.requireView().findViewById<View>(R.id.close).performClick()
        assertSlide(container.animation, fillAfter = true)
        assertTrue(dialog.dialog!!.isShowing)
        assertTrue(waitUntil { activity.supportFragmentManager.findFragmentByTag("EVENT_DIALOG") == null })
        assertFalse(dialog.isAdded)
    }

    /** The dialog's slides (slide_in_from_top, slide_out_to_top): only the slide-out keeps its end (fillAfter). */
    private fun assertSlide(animation: Animation?, fillAfter: Boolean) {
        assertEquals(300L, animation!!.duration)
        assertEquals(fillAfter, animation.fillAfter)
    }

    @Test
    fun aTapOnAnAdReportsTheClickOnceWithTheTapsPointsAndOpensTheAdsPage() {
        openDialog()
        // page(0) holds the first ad, event1, and its banner image records the down and up points
        // of a tap.
        val image = page(0).findViewById<CoordinateImageView>(R.id.banner_image)
        // A second click of the same ad sends no second report.
        val clicks = newHits("/report/click/event1", 1) { tap(image, 12f, 34f, 15f, 36f); image.performClick() }
        val ip = Regex.escape(NetUtil.localIPAddress)
        assertEquals(1, clicks.size)
        // The report carries a 13-digit millisecond timestamp, the device's local IP (escaped for
        // the regex) and the tap's down and up points as x,y pairs.
        assertTrue(clicks[0], clicks[0].matches(Regex("/report/click/event1\\?ts=\\d{13}&ip=$ip&down=12,34&up=15,36")))
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The landing page is derived from the ad service's base URL: its "ads/" segment is
        // replaced by the event's landing path, and the same points are appended.
        assertEquals(AdServiceStandIn.baseUrl.replace("ads/", "landing/event1?down=12,34&up=15,36"), page.getStringExtra("EXTRA_URL"))
        // The ad's page asks the web screen to keep the original user agent.
        assertTrue(page.getBooleanExtra("EXTRA_NEED_ORIGIN_UA", false))
        // Bound again, the same ads send no second show.
        assertTrue(newHits("/report/show/", 0) { pager.refreshData(ArrayList(pager.getData())); page(0) }.isEmpty())
    }
}
