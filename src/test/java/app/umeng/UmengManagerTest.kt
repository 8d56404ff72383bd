/*
 * Checks the Umeng setup that the application performs once the main looper has run. The push
 * token that PushAgent reports must match what UmengManager returns and what HeaderInterceptor
 * puts in the push-token header, even after a registration failure. The second test counts
 * MobclickAgent's open pages and PushAgent's app starts around one MainActivity lifecycle.
 */
package app.umeng

import android.os.Looper
import app.account.sentThrough
import app.net.api.ApiHeaders
import app.net.api.HeaderInterceptor
import cn.briletia.gumpert.blacklord.ui.blacklord.BlackLordFragment
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.duoduo.R
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UmengManagerTest {

    @Test
    fun thePushTokenIsSavedAndSentAndAFailureKeepsIt() {
        val app = RuntimeEnvironment.getApplication()
        // Runs the work queued on the main thread, so the SDK is configured before its key is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.umeng_key), UMConfigure.appKey)
        val token = PushAgent.getInstance(app).deviceToken!!
        assertEquals(token, UmengManager.getDeviceToken(app))
        // A failure callback after a token exists leaves the stored token in place.
        UmengRegisterCallback(app).onFailure("-1", "no network")
        assertEquals(token, sentThrough(HeaderInterceptor()).getHeader(ApiHeaders.PUSH_TOKEN))
    }

    @Test
    fun pagesAreOpenFromResumeToPauseAndEachActivityCreationCountsAnAppStart() {
        val agent = PushAgent.getInstance(RuntimeEnvironment.getApplication())
        val page = BlackLordFragment().getPageName()
        // Counts only this fragment's page name among the open pages, so entries left by other
        // screens do not matter.
        val open = { MobclickAgent.openPages.count { it == page } }
        val (starts, before) = agent.appStartCount to open()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // One activity creation adds exactly one app start and opens the page once; pausing closes
        // it again.
        assertEquals(starts + 1, agent.appStartCount)
        assertEquals(before + 1, open())
        controller.pause()
        assertEquals(before, open())
    }
}
