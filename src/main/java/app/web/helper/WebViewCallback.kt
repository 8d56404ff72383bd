/*
 * Declares the events a page host receives: load start, finish and error, title and progress
 * changes, file chooser requests and popup openings.
 */
package app.web.helper

import android.net.Uri
import com.tencent.smtt.sdk.ValueCallback

interface WebViewCallback{
    fun onPageStarted()

    fun onTitleChanged(title: String)

    fun onLoadError()

    fun onProgressChanged(progress:Int)

    fun onPageFinished()

    fun onShowFileChooser(uri: ValueCallback<Array<Uri>>)

    fun openPopup(uri: Uri, back: String)
}
