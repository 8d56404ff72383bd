/*
 * Shows the page at EXTRA_URL in a WebView under a title bar and a progress bar. initView finds
 * the views and attaches WebViewHelper with callbacks that copy page titles into the title view
 * and page progress into the bar. initData then hands the URL to that same helper.
 */
package cn.briletia.gumpert.blacklord.ui.web

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import app.ui.base.BaseActivity
import app.web.helper.WebViewHelper
import cn.briletia.gumpert.blacklord.R
import com.tencent.smtt.sdk.WebView

class WebViewActivity : BaseActivity() {

    companion object {
        const val EXTRA_URL = "EXTRA_URL"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_NEED_ORIGIN_UA = "EXTRA_NEED_ORIGIN_UA"
    }

    private val webViewHelper = WebViewHelper()
    private lateinit var webView: WebView

    override fun getPageName() = "网页"

    override fun getLayoutId() = R.layout.activity_web_view

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackPressed() }
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = intent.getStringExtra(EXTRA_TITLE)
        val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
        webView = findViewById(R.id.web_view)
        // EXTRA_NEED_ORIGIN_UA counts as false when the intent lacks it.
        webViewHelper.attach(this, webView, intent.getBooleanExtra(EXTRA_NEED_ORIGIN_UA, false)) {
            onTitleChanged { titleView.text = it }
            onProgressChanged {
                progressBar.progress = it
                // The bar hides once loading reaches 100; at 40, for example, it stays shown.
                progressBar.visibility = if (it < 100) View.VISIBLE else View.GONE
            }
        }
    }

    override fun initData() {
        intent.getStringExtra(EXTRA_URL)?.let { webViewHelper.loadUrl(it) }
    }

    override fun onBackPressed() {
        // Back steps through the page history first, and only closes the screen when no history is
        // left.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
