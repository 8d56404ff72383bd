/*
 * Wires a WebView to an activity and routes every page load through one path. attach must run
 * first: it stores the lateinit activity and WebView, fills the WebViewCallBackDSL with the
 * caller's handlers, then installs the page client, settings and chrome client. loadUrl,
 * reloadCurrentUrl and loadPendingUrl all call the client's shouldOverrideUrlLoading directly,
 * which sends network URLs to loadUrlWithReferer (timestamp, session cookie, Referer header),
 * bd-webview URLs to the action dispatcher, and other schemes to an ACTION_VIEW intent. The
 * pageReady and pageFinished flags decide which onPageFinished events reach the callback.
 */
package app.web.helper

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.widget.Toast
import app.account.AccountSession
import app.base.BaseApplication
import app.device.info.Logger
import app.device.info.PackageUtils
import app.view.ext.ToastUtil
import app.deviceid.UrlTimestamper
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import cn.briletia.gumpert.blacklord.web.WebViewCallBackDSL
import cn.briletia.gumpert.blacklord.web.WeicheJSBridge
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.duoduo.R
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.URLUtil
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class WebViewHelper {

    companion object {
        private const val TAG = "WebViewSettingHelper"
        /**
         * Semicolon-separated host list; setSessionCookie matches a host equal to an entry or
         * ending in "." plus the entry.
         */
        private const val trustedHosts = "app.web.example;app-test.web.example;u.web.example"
        /**
         * URLs starting with this are never loaded; their host names an action for dispatchAction.
         */
        private const val bdWebviewPrefix = "bd-webview"
    }

    /**
     * Set when a new load is requested while the previous page has not finished; the next
     * onPageFinished is then swallowed and this flag cleared.
     */
    @Volatile
    private var pageFinished = false
    /**
     * False from a load request or page start until onPageFinished; it starts true so the first
     * load does not mark a page to skip.
     */
    @Volatile
    private var pageReady = true

    private lateinit var webViewClient: WebViewClient

    private lateinit var webView: WebView

    private lateinit var activity: Activity

    /**
     * Read when the helper is constructed, so BaseApplication.CONTEXT must already be set.
     */
    private val deepLinkScheme = BaseApplication.CONTEXT.getString(R.string.deep_link_scheme)

    /**
     * Set by the caller and consumed once by loadPendingUrl.
     */
    var pendingUrl: String = ""

    /**
     * The last network URL sent through shouldOverrideUrlLoading; empty until the first one.
     */
    private var currentUrl: String = ""

    /**
     * Starts with no handlers; attach fills it before any client can fire.
     */
    private var callback = WebViewCallBackDSL()

    private val cookieManager = CookieManager.getInstance()

    private fun dispatchAction(uri: Uri?, action: String?) = when (action) {
        "popup" -> handlePopup(uri)
        "invoke_share" -> handleShare(uri, true)
        "invoke_global_share" -> handleShare(uri, false)
        else -> {}
    }

    /**
     * Produces " weiche__<package>/<version> PhoneType_<brand>; <display>"; the leading space
     * separates it from the default user agent.
     */
    private fun userAgentSuffix() =
        " weiche__${PackageUtils.getAppPackageName(BaseApplication.CONTEXT)}/${PackageUtils.getVersionName(
            BaseApplication.CONTEXT
        )} PhoneType_${Build.BRAND}; ${Build.DISPLAY}"

    private fun setChromeClient(webView: WebView, activity: Activity) {
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
                //显示msg内容
                ToastUtil.showToast(activity, message, Toast.LENGTH_LONG)
                // The page's script waits until the alert is answered.
                result.confirm()
                // Returning true means the WebView shows no dialog of its own, so the message
                // appears only as a toast.
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                callback.onProgressChanged(newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // Null titles are dropped, not passed as empty strings.
                title?.let { callback.onTitleChanged(it) }
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: WebChromeClient.FileChooserParams
            ): Boolean {
                callback.onShowFileChooser(filePathCallback)
                // Returning true leaves the host responsible for eventually invoking
                // filePathCallback.
                return true
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings(webView: WebView, defaultUserAgent: Boolean) {
        // Through webView obtain its settings object.
        val webSettings = webView.settings

        // Is set to true, the file system in WebView is allowed to be accessed,
        webSettings.allowFileAccess = true

        // Set the page layout algorithm.
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        // Whether the WebView supports zoom.
        webSettings.setSupportZoom(false)

        // Set whether to use the built-in zoom controls.
        webSettings.builtInZoomControls = false

        // Set whether to use the wide viewport mode.
        webSettings.useWideViewPort = true

        // Set multiple window support.
        webSettings.setSupportMultipleWindows(false)

        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.setGeolocationEnabled(true) //定位
        webSettings.javaScriptCanOpenWindowsAutomatically = true //js弹窗支持
        webSettings.databaseEnabled = true
        webSettings.setAppCacheEnabled(true)
        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND)

        // Unless the default is requested, the suffix is appended to the WebView's own user agent
        // string.
        if (!defaultUserAgent)
            webSettings.userAgentString =
                webSettings.userAgentString + userAgentSuffix()

        // Page scripts reach the bridge under the global name WeicheJSBridge.
        webView.addJavascriptInterface(WeicheJSBridge(), "WeicheJSBridge")
    }

    private fun configureWebViewClient(webView: WebView, activity: Activity) {
        // Kept in a field so the load methods can call shouldOverrideUrlLoading themselves.
        webViewClient = object : WebViewClient() {
            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                Logger.debugTagged(TAG, "onLoadResource: $url")
            }

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Normal load: pageFinished is false, so pageReady becomes true and the callback
                // fires. If a new load interrupted an unfinished page, pageFinished is true: this
                // event is swallowed and the flag reset, so only the next page's finish is
                // reported.
                if (!pageFinished) {
                    pageReady = true
                }
                if (pageReady && !pageFinished) {
                    callback.onPageFinished()
                } else {
                    pageFinished = false
                }
            }

            override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(webView, url, favicon)
                // Marks the page unfinished so a load request arriving before onPageFinished sets
                // pageFinished.
                pageReady = false
                callback.onPageStarted()
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                // For the main frame, super hands on to the onReceivedError below, which reports
                // the load error once; a failed image or script of the page is not reported.
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                response: WebResourceResponse?
            ) {
                // HTTP error statuses are only logged; the callback is not told.
                Logger.debugTagged(TAG, "onReceivedHttpError: ${request?.url}")
                super.onReceivedHttpError(view, request, response)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                // Every certificate error cancels the request, with no prompt to the user.
                handler?.cancel()
            }

            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                // If the current page has not finished yet, the coming onPageFinished belongs to
                // it and must be skipped.
                if (!pageReady) {
                    pageFinished = true
                }
                pageReady = false
                when {
                    URLUtil.isNetworkUrl(url) -> {
                        // Remembered for reloadCurrentUrl; the WebView never loads the URL itself,
                        // loadUrlWithReferer does.
                        currentUrl = url
                        loadUrlWithReferer(webView, url)
                        Logger.debugTagged(TAG, "shouldOverrideUrlLoading: $url")
                    }
                    url.startsWith(bdWebviewPrefix) -> {
                        dispatchUrl(url)
                    }
                    else -> {
                        // Other schemes, such as tel: or app deep links, go to the system; with no
                        // app to handle them the request is silently dropped.
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            activity.startActivity(intent)
                        } catch (ignored: ActivityNotFoundException) {
                        }
                    }
                }
                // Always true, so every load goes through this method's own routing.
                return true
            }

            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // Main-frame load failures reach the callback from here.
                callback.onLoadError()
            }
        }
        webView.webViewClient = webViewClient
    }

    /**
     * Builds "javascript:fn('a','b')": each argument is wrapped in single quotes and followed by a
     * comma, and the last comma is cut. With no arguments the builder stays empty and the result
     * is "fn()"; a null argument appends as 'null'.
     */
    private fun callJs(function: String, vararg params: String?) {
        val builder = StringBuilder()
        for (param in params) {
            builder.append("'").append(param).append("',")
        }
        var paramStatement = builder.toString()
        if (builder.isNotEmpty()) {
            paramStatement = paramStatement.substring(0, paramStatement.length - 1)
        }
        Logger.debugTagged(TAG, "invoke js $function $paramStatement")
        webView.loadUrl("javascript:$function($paramStatement)")
    }

    private fun handlePopup(uri: Uri?) {
        uri ?: return
        val to = uri.getQueryParameter("to")
        val back = uri.getQueryParameter("back") ?: ""
        val intentUrl = Uri.parse("$deepLinkScheme://$to")
        callback.openPopup(intentUrl, back)
    }
    private fun handleShare(uri: Uri?, local: Boolean) {
        uri ?: return
        RedirectUtils.redirect(activity, "$deepLinkScheme://share?" + uri.encodedQuery, null)
    }

    private fun dispatchUrl(url: String) {
        val uri = Uri.parse(url)
        dispatchAction(uri, uri.host)
    }

    private fun loadUrlWithReferer(webView: WebView, url: String) {
        // A fresh timestamp is added on every load, reloads included; if the result is empty
        // nothing is loaded.
        val finalUrl = UrlTimestamper.addTimestamp(url)
        if (StringUtils.isEmpty(finalUrl)) {
            return
        }
        // The cookie is set before loadUrl so the first request already carries it.
        setSessionCookie(finalUrl)
        val requestHeaders: MutableMap<String, String> = HashMap()
        // The Referer is the page being left, or an empty header when the WebView has shown
        // nothing yet.
        val refererUrl = webView.url
        if (refererUrl != null) {
            requestHeaders["Referer"] = refererUrl
        } else {
            requestHeaders["Referer"] = ""
        }
        webView.loadUrl(finalUrl, requestHeaders)
    }

    private fun setSessionCookie(url: String) {
        val uri = Uri.parse(url)
        if (uri != null) {
            val host = uri.host
            if (StringUtils.isEmpty(host)) {
                return
            }
            val trustedHostArray = trustedHosts.split(";".toRegex()).toTypedArray()
            for (trustedHost in trustedHostArray) {
                // Example: "m.app.web.example" matches "app.web.example" by suffix, but
                // "xapp.web.example" does not, because the suffix starts with a dot.
                if (host!!.equals(trustedHost, ignoreCase = true) ||
                    host.endsWith(".$trustedHost", ignoreCase = true)) {
                    // Attach our own session id as a cookie for trusted hosts
                    val domainCookie = ";domain=$host"
                    cookieManager.setCookie(
                        url,
                        "__vcard_sid__=" + AccountSession.userToken + ";path=/" + domainCookie
                    )
                    // Only the first matching entry sets the cookie.
                    break
                }
            }
        }
    }

    fun attach(activity: Activity, webView: WebView, defaultUserAgent: Boolean, callbacks: (WebViewCallBackDSL.() -> Unit)): Unit {
        this.webView = webView
        this.activity = activity
        // Handlers are filled before the clients are installed, so no event finds an empty
        // callback.
        callbacks(callback)
        this.configureWebViewClient(webView, activity)
        this.configureSettings(webView, defaultUserAgent)
        this.setChromeClient(webView, activity)
    }

    fun loadPendingUrl() {
        if (StringUtils.isEmpty(pendingUrl)) {
            return
        }
        val url: String = pendingUrl
        when {
            url.startsWith("reload") -> {
                webViewClient.shouldOverrideUrlLoading(this.webView, currentUrl)
            }
            url.startsWith("http://") ||
            url.startsWith("https://") -> {
                webViewClient.shouldOverrideUrlLoading(this.webView, url)
            }
            url.startsWith("func://") -> {
                val funcName = url.substring(7)
                callJs(funcName)
            }
            else -> {}
        }
        pendingUrl = ""
    }

    fun reloadCurrentUrl() {
        // Goes through the same routing as a new load, so the URL gets a new timestamp and cookie.
        webViewClient.shouldOverrideUrlLoading(this.webView, currentUrl)
    }

    fun loadUrl(url: String){
        webViewClient.shouldOverrideUrlLoading(this.webView, url)
    }
}
