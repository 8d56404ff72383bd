package cn.briletia.gumpert.blacklord.utils

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import app.device.info.DisplayUtils
import cn.briletia.gumpert.blacklord.ui.account.login.LoginActivity
import cn.briletia.gumpert.blacklord.ui.account.message.MessageActivity
import cn.briletia.gumpert.blacklord.ui.main.MainActivity
import cn.briletia.gumpert.blacklord.ui.main.MainPageTabs
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.blacklord.utils.RedirectUtils.CustomUrl
import cn.briletia.gumpert.umeng.R
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RedirectUtilsTest {

    private lateinit var activity: WebViewActivity

    @Before
    fun setUp() {
        // A fresh activity for each test keeps started intents and dialogs from leaking from one
        // test into the next.
        activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    }

    private fun open(url: String): Intent? {
        RedirectUtils.redirect(activity, url, null)
        // Idling lets work the redirect posted to the main looper, such as a toast or the share
        // dialog, happen before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(activity).nextStartedActivity
    }

    private fun Intent.shows() = listOf(component!!.className, flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0,
        getSerializableExtra(MainActivity.EXTRA_JUMP_TO_TAB), getStringExtra(MainActivity.EXTRA_RELOAD_URL),
        getBooleanExtra(MainActivity.EXTRA_NEED_RELOAD, false), getStringExtra(WebViewActivity.EXTRA_URL),
        getStringExtra(WebViewActivity.EXTRA_TITLE), getSerializableExtra(LoginActivity.EXTRA_TARGET_CLASS))

    @Test
    fun eachDeepLinkRouteOpensItsScreenWithItsExtras() {
        val main = MainActivity::class.java.name
        val login = LoginActivity::class.java.name
        assertEquals(listOf(main, false, null, null, false, null, null, null), open("duoduo://main_page")!!.shows())
        // Tab routes bring an existing MainActivity to the front, while plain main_page does not.
        // The route name is matched ignoring case.
        assertEquals(listOf(main, true, MainPageTabs.MINE, null, false, null, null, null), open("duoduo://Mine")!!.shows())
        // page_url arrives URL-decoded, and reload=1 counts as true.
        assertEquals(listOf(main, true, MainPageTabs.CARD_PAGE, "http://127.0.0.1:9/c", true, null, null, null),
            open("duoduo://black_lord_card?page_url=http%3A%2F%2F127.0.0.1%3A9%2Fc&reload=1")!!.shows())
        assertEquals(login, open("duoduo://login")!!.component!!.className)
        assertEquals(MessageActivity::class.java.name, open("duoduo://message")!!.component!!.className)

        // The web route replaces _screen_width with the activity's screen width and _platform with
        // android inside the target URL.
        val page = "http://127.0.0.1:9/p?w=${DisplayUtils.getScreenWidth(activity)}&os=android"
        val link = "duoduo://web?title=T&url=" + Uri.encode("http://127.0.0.1:9/p?w=_screen_width&os=_platform")
        assertEquals(listOf(WebViewActivity::class.java.name, false, null, null, false, page, "T", null), open(link)!!.shows())
        // With need_login the login screen opens instead. It carries the web extras, the class to
        // open after login and a flag that asks for that jump.
        open("$link&need_login=1")!!.let {
            assertEquals(listOf(login, false, null, null, false, page, "T", WebViewActivity::class.java), it.shows())
            assertTrue(it.getBooleanExtra(LoginActivity.EXTRA_SHOULD_JUMP_AFTER_LOGIN, false))
        }

        // An unknown route starts nothing and shows a toast asking the user to upgrade.
        assertNull(open("duoduo://lottery"))
        assertEquals("您当前版本不支持，请升级至最新版本", ShadowToast.getTextOfLatestToast())
        // fromName ignores case and underscores but does not accept hyphens.
        assertEquals(listOf(CustomUrl.BlackLordCard, CustomUrl.BlackLordCard, null),
            listOf("black_lord_card", "BLACKLORDCARD", "black-lord-card").map { CustomUrl.fromName(it) })
    }

    @Test
    fun shareRouteShowsTheDialogAndHandsTheShareToWeChat() {
        // WeChat installed, with the signature the WeChat SDK checks (a constant of the SDK).
        val sdk = javaClass.getResourceAsStream("/com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        // ISO_8859_1 maps every byte to one char, so the regex can find the hex text inside the
        // class file's bytes.
        val signature = Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
        })
        // Each share must start nothing by itself and show the dialog tagged SHARE_DIALOG. A tap
        // on a target must dismiss the dialog and leave one intent for the WeChat package, whose
        // extras rebuild the request.
        fun share(link: String, target: Int, preview: Int): SendMessageToWX.Req {
            assertNull(open(link))
            val dialog = activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG") as DialogFragment
            // The image preview is visible for the type=2 share and gone for the link share.
            assertEquals(preview, dialog.requireView().findViewById<View>(R.id.iv_share_image).visibility)
            dialog.requireView().findViewById<View>(target).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
            val sent = shadowOf(activity).nextStartedActivity
            assertEquals("com.tencent.mm", sent.component!!.packageName)
            return SendMessageToWX.Req(sent.extras)
        }
        val image = "http://127.0.0.1:9/i.png"
        // type=2 sends imgurl as an image message to the timeline scene.
        share("duoduo://share?type=2&title=T&imgurl=" + Uri.encode(image), R.id.wx_circle_container, View.VISIBLE).let {
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, it.scene)
            assertEquals(image, (it.message.mediaObject as WXImageObject).imagePath)
        }
        // Without a type, the link, title and summary become a web-page message sent to a chat.
        share("duoduo://share?title=T&summary=S&link=http%3A%2F%2F127.0.0.1%3A9%2Fl&imgurl=" + Uri.encode(image), R.id.wx_friends_container, View.GONE).let {
            assertEquals(SendMessageToWX.Req.WXSceneSession, it.scene)
            assertEquals("http://127.0.0.1:9/l", (it.message.mediaObject as WXWebpageObject).webpageUrl)
            assertEquals("T" to "S", it.message.title to it.message.description)
        }
        // An image share without imgurl shows no dialog.
        assertNull(open("duoduo://share?type=2&link=http%3A%2F%2F127.0.0.1%3A9%2Fl"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
    }
}
