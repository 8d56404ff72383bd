/*
 * Base for dialogs with a gray title bar. onCreate inflates the frame, fills its content stub with
 * the subclass layout and calls bindViews, and show sizes the window from the shared Sizes limits.
 * Every cancel, including one from the close icon, ends in notifyCancel so that subclasses can
 * report it.
 */
package app.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.base.BaseApplication
import app.device.info.DisplayUtils
import cn.briletia.gumpert.common.R
import kotlin.math.roundToInt

/**
 * 最顶部含有一个标题栏，宽度为屏幕宽度的80%，如果内容过高，高度限制为屏幕宽度的70%
 */
abstract class BaseTitleDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.BaseDialog) : Dialog(context, themeResId) {
    /**
     * Root of the inflated frame, kept so that show can measure the whole dialog. It is set in
     * onCreate, so it is read only after super.show has created the dialog.
     */
    private lateinit var container: View

    open fun notifyCancel() {

    }

    private val isContentTooTall: Boolean
        get() {
            // Measures at the fixed dialog width with height capped at the screen height, then
            // compares the result with maxHeight. For example, a screen width of 1080 gives a
            // maxHeight of 756, so content measuring 900 counts as too tall and the window height
            // is clamped.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY)
            container.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(DisplayUtils.getScreenHeight(context), View.MeasureSpec.AT_MOST))
            return container.measuredHeight > maxHeight
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        container = View.inflate(context, R.layout.dialog_base_with_gray_title, null)

        setContentView(container)

        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.close).setOnClickListener { cancel() }

        (findViewById<View>(R.id.content_stub) as ViewStub).apply {
            setLayoutResource(getLayoutId())
            inflate()
        }

        bindViews()
    }

    /**
     * The base cancel runs first and notifyCancel second, so overriding subclasses learn of every
     * cancel() call, including one from the close icon.
     */
    override fun cancel() {
        super.cancel()
        notifyCancel()
    }

    fun hideCloseButton() {
        findViewById<ImageView>(R.id.close).visibility = View.GONE
    }

    fun updateTitle(title: String?) {
        if (findViewById<TextView>(R.id.tv_dialog_title) != null) {
            val titleTv: TextView = findViewById(R.id.tv_dialog_title)
            titleTv.text = title
        }
    }

    abstract fun getLayoutId(): Int

    open fun bindViews() {

    }

    override fun show() {
        super.show()
        val window = window

        if (window != null) {
            val lp = window.attributes
            lp.width = maxWidth
            if (isContentTooTall) {
                lp.height = maxHeight
            } else {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
            window.attributes = lp
        }
    }

    /**
     * Both limits are recomputed from the application context on each read. For example, a screen
     * width of 1080 gives 864 and 756 after rounding.
     */
    companion object Sizes {
        val maxWidth: Int
            get() {
                return (DisplayUtils.getScreenWidth(BaseApplication.CONTEXT) * 0.8).roundToInt()
            }

        val maxHeight: Int
            get() {
                return (DisplayUtils.getScreenWidth(BaseApplication.CONTEXT) * 0.7).roundToInt()
            }
    }
}
