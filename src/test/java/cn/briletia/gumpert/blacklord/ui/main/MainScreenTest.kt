/*
 * Checks the main screen's bottom navigation and how it reacts to deep links and new intents. The
 * helpers read the page the nav host currently shows and tap bar items, idling the main looper
 * after each tap so that navigation finishes before the asserts run. The first test follows tab
 * switches, intents that jump to the mine tab, and the back key, which returns to the home tab
 * before it finishes the activity. The second follows the card page's web view through a deep link
 * with a page address, a reload link and a popup link.
 */
package cn.briletia.gumpert.blacklord.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import app.ui.city.CitySelectViewModel
import app.ui.nav.BottomNavController
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.ui.account.message.MessageActivity
import cn.briletia.gumpert.blacklord.ui.blacklord.BlackLordFragment
import cn.briletia.gumpert.blacklord.ui.mine.MineFragment
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The nav host keeps its current destination as the primary navigation fragment of its child
     * manager, so this returns the page on screen rather than any added fragment.
     */
    private fun shown(activity: MainActivity) = activity.supportFragmentManager
        .findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    private fun jump(tab: MainPageTabs) = Intent().putExtra(MainActivity.EXTRA_JUMP_TO_TAB, tab)

    /**
     * Idling after the click lets work queued on the main looper run before the caller inspects
     * the shown fragment.
     */
    private fun tap(nav: BottomNavigationView, id: Int) = nav.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun tabsKeepTheCardPageJumpOnIntentsAndBackGoesToTheFirstTabThenLeaves() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, jump(MainPageTabs.MINE)).setup()
        val activity = controller.get()
        idle()
        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals(R.id.navigation_mine, nav.selectedItemId)
        assertTrue(shown(activity) is MineFragment)

        tap(nav, R.id.navigation_home)
        val card = shown(activity) as BlackLordFragment
        tap(nav, R.id.navigation_mine)
        // The card fragment is hidden rather than removed, which is why coming back below returns
        // the same instance.
        assertTrue(shown(activity) is MineFragment && card.isHidden)
        tap(nav, R.id.navigation_home)
        assertSame(card, shown(activity))

        // The city view model's jump to the mine tab reaches this screen as a new intent.
        CitySelectViewModel().showMineTab()
        // The view model starts its activity through the application, so the intent is taken from
        // the application's shadow and delivered to the running screen as a new intent.
        controller.newIntent(shadowOf(activity.application).nextStartedActivity)
        idle()
        assertEquals(R.id.navigation_mine, nav.selectedItemId)
        // Back from a tab other than home selects the home tab and shows the kept card fragment
        // instead of leaving.
        activity.onBackPressed()
        idle()
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        assertSame(card, shown(activity))
        // The controller's own jump to the mine tab moves the bar too, so back comes home again.
        (MainActivity::class.java.getDeclaredField("bottomNavController").apply { isAccessible = true }
            .get(activity) as BottomNavController).navigateToMine()
        idle()
        assertTrue(nav.selectedItemId == R.id.navigation_mine && shown(activity) is MineFragment)
        activity.onBackPressed()
        idle()
        assertEquals(R.id.navigation_home, nav.selectedItemId)
        assertFalse(activity.isFinishing)
        // Back finishes the activity only from the home tab, and it starts no other screen.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun cardDeepLinkReloadsTheCardPageAndItsPopupOpensTheScreen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        val card = shown(activity) as BlackLordFragment
        val x5 = card.requireView().findViewById<WebView>(R.id.web_view)
        val web = shadowOf(x5.view as android.webkit.WebView)
        // On creation the card web view loads Hosts.cardPageUrl. The inner view of the X5 WebView
        // is a platform WebView, whose shadow records the last URL loaded and its headers.
        assertEquals(Hosts.cardPageUrl, web.lastLoadedUrl)

        tap(activity.findViewById(R.id.nav_view), R.id.navigation_mine)
        val page = "http://127.0.0.1:9/card?id=2"
        RedirectUtils.redirect(activity, "duoduo://black_lord_card?page_url=" + Uri.encode(page), null)
        controller.newIntent(shadowOf(activity).nextStartedActivity)
        idle()
        assertSame(card, shown(activity))
        // The deep link's page_url is loaded with the previously loaded card address sent as the
        // Referer, while the same fragment instance stays on screen.
        assertEquals(listOf(page, Hosts.cardPageUrl), listOf(web.lastLoadedUrl, web.lastAdditionalHttpHeaders["Referer"]))

        RedirectUtils.redirect(activity, "duoduo://BlackLordCard?reload=true", null)
        controller.newIntent(shadowOf(activity).nextStartedActivity)
        idle()
        // A reload link without page_url loads the last page again, so that page's own address
        // becomes the Referer. The camel-case route name reaches the same card route.
        assertEquals(listOf(page, page), listOf(web.lastLoadedUrl, web.lastAdditionalHttpHeaders["Referer"]))

        // The web view client intercepts the bd-webview popup link and opens the message screen.
        x5.webViewClient.shouldOverrideUrlLoading(x5, "bd-webview://popup?to=message&back=1")
        assertEquals(MessageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
