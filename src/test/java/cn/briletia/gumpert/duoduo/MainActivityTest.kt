/*
 * Boots the app under Robolectric and checks the first screen. It asserts that the application is
 * a DuoduoApplication, then creates, starts and resumes MainActivity. After the main looper is
 * drained, it expects the bottom bar to show the main and mine tab titles in that order, with the
 * home item selected. Last, the navigation host's primary child fragment must be a
 * BlackLordFragment whose view holds the WebView.
 */
package cn.briletia.gumpert.duoduo

import android.os.Looper
import cn.briletia.gumpert.blacklord.ui.blacklord.BlackLordFragment
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launchesTheMainScreenWithTwoTabsAndTheCardPageFirst() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is DuoduoApplication)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Runs the queued main-thread work first, so the navigation graph has put its start
        // fragment and that fragment's view in place before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        val nav = activity.findViewById<BottomNavigationView>(R.id.nav_view)
        val titles = (0 until nav.menu.size()).map { nav.menu.getItem(it).title.toString() }
        assertEquals(listOf(app.getString(R.string.title_main_tab), app.getString(R.string.title_mine_tab)), titles)
        assertEquals(R.id.navigation_home, nav.selectedItemId)

        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        val card = host.childFragmentManager.primaryNavigationFragment
        assertTrue(card is BlackLordFragment)
        assertNotNull(card!!.requireView().findViewById<WebView>(R.id.web_view))
    }
}
