/*
 * Base for dialogs that share a frame with a close button: onCreate installs the frame, fills the
 * content stub with the subclass layout from getLayoutId, then calls bindViews. Once the dialog is
 * displayed, show widens the window to 80% of screen width.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.ImageButton
import cn.briletia.gumpert.common.R
import app.device.info.DisplayUtils

abstract class BaseDialog @JvmOverloads constructor(context: Context?, themeResId: Int = R.style.BaseDialog) : Dialog(context!!, themeResId) {
    /**
     * Remembers a hideCloseButton call made before onCreate, so the button is hidden once the
     * frame is inflated.
     */
    private var closeHidden = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base)
        setCanceledOnTouchOutside(false)

        findViewById<ImageButton>(R.id.close).setOnClickListener { v ->
            this@BaseDialog.dismiss()
            onCloseClicked(v)
        }
        if (closeHidden) {
            findViewById<ImageButton>(R.id.close).visibility = View.GONE
        }

        (findViewById<View>(R.id.content_stub) as ViewStub).apply {
            // This must run before inflate. The subclass views exist only afterwards, which is why
            // bindViews comes last.
            setLayoutResource(getLayoutId())
            inflate()
        }

        bindViews()
    }

    abstract fun getLayoutId(): Int

    open fun bindViews() {

    }

    fun onCloseClicked(v: View?) {

    }

    fun hideCloseButton() {
        closeHidden = true
        findViewById<ImageButton>(R.id.close)?.visibility = View.GONE
    }

    override fun onBackPressed() {
        dismiss()
    }

    override fun show() {
        super.show()

        val window = window

        if (window != null) {

            val params = window.attributes
            // The width is truncated, so a screen width of 1080 gives 864. It is set after
            // super.show so that it applies to the shown window.
            params.width = (DisplayUtils.getScreenWidth(context) * 0.8).toInt()
            window.attributes = params
        }
    }
}
