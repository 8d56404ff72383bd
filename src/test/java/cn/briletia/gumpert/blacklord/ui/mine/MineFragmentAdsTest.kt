/*
 * Checks that the mine tab shows its banner and service ads, and that each show and click is
 * reported to the service started by startAdService. Shows and clicks are collected through
 * newHits around the actions that cause them. The mine view is captured inside the first block
 * once the service ad list has two children. Later taps on the banner and on the first service ad
 * must each produce exactly one click report.
 */
package cn.briletia.gumpert.blacklord.ui.mine

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.obvitro.newHits
import app.obvitro.tap
import app.waitUntil
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.blacklord.ui.main.MainPageTabs
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.duoduo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import app.obvitro.startAdService
import stubs.merkava.MerkavaStandIn

@RunWith(RobolectricTestRunner::class)
class MineFragmentAdsTest {

    @Test
    fun minePageShowsAndReportsItsBannerAndServiceAds() {
        startAdService()
        MerkavaStandIn.start()
        lateinit var mine: View
        val shows = newHits("/report/show/", 4) { // its own three and the event dialog's
            val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
                .putExtra(MainActivity.EXTRA_JUMP_TO_TAB, MainPageTabs.MINE)
            val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            val tabs = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager
            assertTrue(waitUntil {
                // The fragment or its view may not exist yet, so the lambda returns false until
                // both exist. Each pass stores the view it found in mine.
                mine = tabs.fragments.filterIsInstance<MineFragment>().firstOrNull()?.view ?: return@waitUntil false
                mine.findViewById<RecyclerView>(R.id.rv_service_ads).childCount == 2
            })
        }
        // Filtering out the event dialog's reports leaves one show report for each ad: the banner,
        // the deep-link service ad and the download service ad.
        assertEquals(setOf("/report/show/banner1", "/report/show/deeplink1", "/report/show/download1"),
            shows.filterNot { it.contains("event") }.toSet())

        val banner = mine.findViewById<View>(R.id.banner_view_pager).findViewById<View>(R.id.banner_image)
        // The tap's x of 7 comes back as down=7 in the banner's click report.
        assertEquals(listOf("/report/click/banner1?down=7"), newHits("/report/click/banner1", 1) { tap(banner, 7f, 8f) })
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The banner's page opens in WebViewActivity without the EXTRA_NEED_ORIGIN_UA extra.
        assertFalse(page.hasExtra("EXTRA_NEED_ORIGIN_UA"))

        val serviceAd = mine.findViewById<RecyclerView>(R.id.rv_service_ads).getChildAt(0).findViewById<View>(R.id.iv_service)
        assertEquals(listOf("/report/click/deeplink1"), newHits("/report/click/deeplink1", 1) { tap(serviceAd, 5f, 5f) })
    }
}
