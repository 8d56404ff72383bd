/*
 * Adapts WebViewCallback to lambdas: each event has a setter that stores a lambda and an override
 * that passes the event on to it. The stored lambdas, one nullable field per event, are the only
 * state. The overrides read them when the event fires, so a lambda set later still catches every
 * event after it.
 */
package cn.briletia.gumpert.blacklord.web

import android.net.Uri
import app.web.helper.WebViewCallback
import com.tencent.smtt.sdk.ValueCallback

/**
 * Each callback is set with a lambda; an unset one makes its event a no-op, and setting one again
 * replaces it.
 */
class WebViewCallBackDSL : WebViewCallback {
    /**
     * Null means no listener, and the matching override then does nothing.
     */
    private var pageStartedListener: (() -> Unit)? = null
    private var titleChangedListener: ((title: String) -> Unit)? = null
    private var loadErrorListener: (() -> Unit)? = null
    private var progressChangedListener: ((progress: Int) -> Unit)? = null
    private var pageFinishedListener: (() -> Unit)? = null
    private var showFileChooserListener: ((uri: ValueCallback<Array<Uri>>) -> Unit)? = null
    private var openPopupListener: ((uri: Uri, back: String) -> Unit)? = null

    fun onPageStarted(listener: () -> Unit) {
        pageStartedListener = listener
    }

    override fun onPageStarted() {
        pageStartedListener?.invoke()
    }

    fun onTitleChanged(listener: (title: String) -> Unit) {
        titleChangedListener = listener
    }

    override fun onTitleChanged(title: String) {
        titleChangedListener?.invoke(title)
    }

    fun onLoadError(listener: () -> Unit) {
        loadErrorListener = listener
    }

    override fun onLoadError() {
        loadErrorListener?.invoke()
    }

    fun onProgressChanged(listener: (progress: Int) -> Unit) {
        progressChangedListener = listener
    }

    override fun onProgressChanged(progress: Int) {
        progressChangedListener?.invoke(progress)
    }

    fun onPageFinished(listener: () -> Unit) {
        pageFinishedListener = listener
    }

    override fun onPageFinished() {
        pageFinishedListener?.invoke()
    }

    /**
     * The ValueCallback is passed on untouched; this class never answers it itself.
     */
    fun onShowFileChooser(listener: (uri: ValueCallback<Array<Uri>>) -> Unit) {
        showFileChooserListener = listener
    }

    override fun onShowFileChooser(uri: ValueCallback<Array<Uri>>) {
        showFileChooserListener?.invoke(uri)
    }

    /**
     * This one-argument overload sets the listener, and the two-argument override of the same name
     * fires it.
     */
    fun openPopup(listener: (uri: Uri, back: String) -> Unit) {
        openPopupListener = listener
    }

    override fun openPopup(uri: Uri, back: String) {
        openPopupListener?.invoke(uri, back)
    }
}
