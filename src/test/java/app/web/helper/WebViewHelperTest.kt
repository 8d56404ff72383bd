/*
 * Checks how WebViewHelper and RedirectUtils open pages in WebViewActivity's X5 WebView. The tests
 * cover URL placeholders, the session cookie, the Referer header, the user agent, the JavaScript
 * bridge, and the chrome and client callbacks. Each test starts from a saved login, so the helper
 * has a session token to send. Loads are observed through Robolectric's shadow of the platform
 * WebView behind x5.view, and started activities through the activity shadows. attached() gives a
 * helper bound to the set-up activity, for tests that drive loads directly.
 */
package app.web.helper

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.account.AccountSession
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.model.beans.LoginResponse
import cn.briletia.gumpert.blacklord.model.beans.UserInfo
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class WebViewHelperTest {

    private lateinit var activity: WebViewActivity

    @Before
    fun setUp() {
        // This saved token is what later appears in the session cookie.
        AccountSession.saveLoginResponse(LoginResponse(UserInfo(id = 5, mobile = "13800000005"), "tok-5"))
        activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
    }

    /**
     * Casts the platform view behind the X5 WebView so that Robolectric's shadow can report loaded
     * URLs, extra headers and JavaScript interfaces.
     */
    private fun web(x5: WebView) = shadowOf(x5.view as android.webkit.WebView)

    private fun attached(x5: WebView) = WebViewHelper().apply { attach(activity, x5, false) {} }

    /**
     * Answers "" when the store has no cookie for the URL, so the contains checks never meet null.
     */
    private fun cookie(url: String) = CookieManager.getInstance().getCookie(url) ?: ""

    /**
     * RedirectUtils starts an activity for the given flag; the intent is taken from the activity
     * shadow rather than run.
     */
    private fun opened(url: String, flag: Int): Intent {
        RedirectUtils.redirect(activity, url, "标题", flag)
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun webPageOpensInWebViewActivityWithSessionRefererUserAgentAndCallbacks() {
        // The three placeholders become a 13-digit timestamp, a pixel width and the platform name,
        // as the regex below checks.
        val intent = opened("https://m.app.web.example/p?t=__TS__&w=_screen_width&p=_platform", RedirectUtils.FLAG_SHOW_INAPP)
        assertEquals("标题", intent.getStringExtra(WebViewActivity.EXTRA_TITLE))
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val x5 = page.findViewById<WebView>(R.id.web_view)
        val url = web(x5).lastLoadedUrl
        assertTrue(url, url.matches(Regex("https://m\\.app\\.web\\.example/p\\?t=\\d{13}&w=\\d+&p=android")))
        // The first page a helper loads goes out with an empty Referer.
        assertEquals("", web(x5).lastAdditionalHttpHeaders["Referer"])
        assertTrue(cookie(url).contains("__vcard_sid__=tok-5"))
        // The app's own user-agent suffix is appended. That ad pages lack it is checked further
        // down.
        assertTrue(x5.settings.userAgentString.contains(" weiche__cn.briletia.gumpert.duoduo/"))
        assertNotNull(web(x5).getJavascriptInterface("WeicheJSBridge"))

        val title = page.findViewById<TextView>(R.id.tv_title)
        val progress = page.findViewById<ProgressBar>(R.id.progress_bar)
        assertEquals("标题", title.text.toString())
        // The page's title replaces the intent's title, and the progress bar stays shown until
        // progress reaches 100.
        x5.webChromeClient.onReceivedTitle(x5, "页面")
        x5.webChromeClient.onProgressChanged(x5, 40)
        assertEquals("页面", title.text.toString())
        assertTrue(progress.progress == 40 && progress.visibility == View.VISIBLE)
        x5.webChromeClient.onProgressChanged(x5, 100)
        assertEquals(View.GONE, progress.visibility)
        var answered = false
        // A JavaScript alert appears as a toast and is confirmed at once.
        x5.webChromeClient.onJsAlert(x5, url, "提示", object : JsResult {
            override fun cancel() {}
            override fun confirm() { answered = true }
        })
        assertEquals("提示" to true, ShadowToast.getTextOfLatestToast() to answered)
        // A tel: link is handed to the system as an ACTION_VIEW intent rather than loaded.
        x5.webViewClient.shouldOverrideUrlLoading(x5, "tel:10086")
        assertEquals(listOf(Intent.ACTION_VIEW, "tel:10086"), shadowOf(page).nextStartedActivity.let { listOf(it.action, it.dataString) })

        // The third-party ad flag sets EXTRA_NEED_ORIGIN_UA, and the page it opens keeps the
        // unmodified user agent.
        val ad = opened("http://127.0.0.1:9/ad", RedirectUtils.FLAG_OBVITRO_THIRD_PARTY_AD)
        assertTrue(ad.getBooleanExtra(WebViewActivity.EXTRA_NEED_ORIGIN_UA, false))
        val adPage = Robolectric.buildActivity(WebViewActivity::class.java, ad).setup().get()
        assertFalse(adPage.findViewById<WebView>(R.id.web_view).settings.userAgentString.contains("weiche__"))
        // The browser flag yields a plain ACTION_VIEW intent for the URL instead of the web
        // screen.
        val browser = opened("http://127.0.0.1:9/b", RedirectUtils.FLAG_SHOW_IN_BROWSER)
        assertEquals(listOf(Intent.ACTION_VIEW, "http://127.0.0.1:9/b"), listOf(browser.action, browser.dataString))
    }

    @Test
    fun sharePageRequestShowsTheShareDialog() {
        val controller = Robolectric.buildActivity(WebViewActivity::class.java).setup()
        val x5 = controller.get().findViewById<WebView>(R.id.web_view)
        // The link parameter is URL-encoded. Idling the main looper lets the dialog's fragment
        // transaction complete.
        x5.webViewClient.shouldOverrideUrlLoading(x5, "bd-webview://invoke_share?title=T&summary=S&link=http%3A%2F%2F127.0.0.1%3A9%2Fl")
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(controller.get().supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
        // A rotation recreates the screen; the dialog, whose share went with the old one, closes.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(controller.get().supportFragmentManager.findFragmentByTag("SHARE_DIALOG"))
    }

    @Test
    fun aLoadErrorIsReportedOnceForThePageAndNotForItsResources() {
        // A helper attached with an onLoadError block counts every error it reports.
        val x5 = WebView(activity)
        var errors = 0
        WebViewHelper().attach(activity, x5, false) { onLoadError { errors++ } }
        val error = object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "unreachable"
        }
        for (page in listOf(false, true)) {
            // The proxy answers getUrl with a URI and every other call with the loop flag.
            // isForMainFrame is therefore false on the first pass and true on the second.
            val request = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, method, _ ->
                if (method.name == "getUrl") Uri.parse("http://127.0.0.1:9/") else page }
            x5.webViewClient.onReceivedError(x5, request as WebResourceRequest, error)
        }
        // Only the main-frame error is reported; the resource's error is ignored.
        assertEquals(1, errors)
    }

    @Test
    fun sessionCookieGoesOnlyToTrustedHostsAndTheirSubdomains() {
        val helper = attached(WebView(activity))
        // The upper-case host shows that host matching ignores case, and the deep subdomain is
        // trusted too. A host that only ends in the same letters, one that merely contains the
        // trusted name, and the bare parent are not trusted.
        val trusted = listOf("http://app-test.web.example/a", "http://U.WEB.EXAMPLE/a", "https://x.y.app.web.example/a")
        val others = listOf("http://xapp.web.example/a", "http://app.web.example.evil.test/a", "http://web.example/a")
        // Others first, on an empty store: Robolectric's store answers a parent domain with its subdomains' cookies.
        CookieManager.getInstance().removeAllCookie()
        // Each batch is loaded and then the store is read, so a cookie seen here belongs to that
        // batch's hosts.
        others.forEach { helper.loadUrl(it) }
        others.forEach { assertFalse(it, cookie(it).contains("__vcard_sid__")) }
        trusted.forEach { helper.loadUrl(it) }
        trusted.forEach { assertTrue(it, cookie(it).contains("__vcard_sid__=tok-5")) }
    }

    @Test
    fun pendingUrlLoadsAPageReloadsOrCallsAFunctionWithTheRefererOfTheCurrentPage() {
        val x5 = WebView(activity)
        val helper = attached(x5)
        // Sets pendingUrl, loads it and checks that the helper cleared it to "", then returns what
        // the shadow last loaded together with its Referer header.
        fun pending(url: String): List<String?> {
            helper.pendingUrl = url
            helper.loadPendingUrl()
            assertEquals("", helper.pendingUrl)
            return listOf(web(x5).lastLoadedUrl, web(x5).lastAdditionalHttpHeaders?.get("Referer"))
        }
        val a = "http://127.0.0.1:9/a"
        val b = "https://127.0.0.1:9/b"
        // The first load has an empty Referer, and each later one carries the page that was
        // current before it.
        assertEquals(listOf(a, ""), pending(a))
        assertEquals(listOf(b, a), pending(b))
        // "reload" reloads the current page, whose own URL becomes the Referer.
        assertEquals(listOf(b, b), pending("reload"))
        assertEquals("javascript:refresh()", pending("func://refresh")[0])
        assertEquals("javascript:refresh()", pending("ftp://127.0.0.1/c")[0])
    }
}
