/*
 * Alert dialog with a title, a message, an optional custom view and up to two buttons, built on
 * BaseTitleDialog. Each setter stores its value and also updates the view at once if that view
 * already exists. bindViews reapplies the stored values after the layout is inflated, so the
 * setters work both before and after show. Button clicks call their listener and then dismiss,
 * while cancels reach a separate cancel listener through notifyCancel. The nested Builder collects
 * the values and passes them through the same setters in create.
 */
package app.ui.dialog

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import cn.briletia.gumpert.common.R
import cn.briletia.gumpert.common.utils.StringUtils

/**
 * 通用的警告对话框,样式为：
 * title
 * message
 *   |           |
 * button        button
 *
 *
 * 1.设置标题, message, button文字。如果不setPositiveButton和setNegativeButton，相应的button不会显示。
 * 2.设置对应点击listener
 */
class CommonAlertDialog @JvmOverloads constructor(context: Context, themeResId: Int = R.style.BaseDialog) : BaseTitleDialog(context, themeResId), View.OnClickListener {

    private var message: CharSequence? = null
    /**
     * The text size is applied only when greater than zero; zero or less keeps the layout's size.
     */
    private var messageSize: Int = 0
    private var positiveText: String? = null
    private var negativeText: String? = null
    private var positiveListener: DialogInterface.OnClickListener? = null
    private var negativeListener: DialogInterface.OnClickListener? = null
    /**
     * Receives cancels, not button clicks, and is always called with BUTTON_NEGATIVE as the which
     * value.
     */
    private var cancelListener: DialogInterface.OnClickListener? = null
    private var title: String? = null
    /**
     * When set, this view replaces the message area inside customPanel.
     */
    private var customView: View? = null

    override fun getLayoutId(): Int {
        return R.layout.dialog_alert_with_gray_title
    }

    override fun bindViews() {
        super.bindViews()

        if (StringUtils.isNotEmpty(title)) {
            updateTitle(title)
        }


        // An empty or null message hides the text view, so a dialog that has only a custom view
        // shows no blank line.
        if (TextUtils.isEmpty(message)) {
            findViewById<TextView>(R.id.dl_message).visibility = View.GONE
        } else {
            if (messageSize > 0) {
                findViewById<TextView>(R.id.dl_message).textSize = messageSize.toFloat()
            }
            findViewById<TextView>(R.id.dl_message).text = message
        }

        setupButtons()
        setupCustomView()
    }

    override fun notifyCancel() {
        // Called from cancel(). Button clicks dismiss instead of cancelling, so this does not fire
        // for them.
        cancelListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
    }

    private fun setupButtons() {
        // The listener is attached even when the button is hidden. A button shows only when its
        // text is non-empty.
        findViewById<View>(R.id.dl_button_positive).setOnClickListener(this)
        if (TextUtils.isEmpty(positiveText)) {
            findViewById<View>(R.id.dl_button_positive).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dl_button_positive).text = positiveText
            findViewById<View>(R.id.dl_button_positive).visibility = View.VISIBLE
        }

        findViewById<View>(R.id.dl_button_negative).setOnClickListener(this)
        if (TextUtils.isEmpty(negativeText)) {
            findViewById<View>(R.id.dl_button_negative).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.dl_button_negative).text = negativeText
            findViewById<View>(R.id.dl_button_negative).visibility = View.VISIBLE
        }
    }

    private fun setupCustomView() {
        // Skipped until the layout exists; bindViews calls this again once it does.
        if (findViewById<FrameLayout>(R.id.customPanel) != null) {
            if (customView != null) {
                val child: View = customView!!
                findViewById<FrameLayout>(R.id.customPanel).visibility = View.VISIBLE
                // The message container is hidden so that only the custom view shows.
                findViewById<FrameLayout>(R.id.container_content).visibility = View.GONE
                val lp = child.layoutParams
                // A view that already has layout params keeps them. One without them, such as a
                // view inflated with no parent, fills the panel in both directions.
                if (lp != null) {
                    findViewById<FrameLayout>(R.id.customPanel).addView(child)
                } else {
                    findViewById<FrameLayout>(R.id.customPanel).addView(child, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT))
                }
            } else {
                findViewById<FrameLayout>(R.id.customPanel).visibility = View.GONE
            }
        }
    }

    /**
     * The title is stored as well as shown, because bindViews applies it again during onCreate.
     * There, an empty title leaves the bar unchanged.
     */
    fun setTitleText(title: String?) {
        this.title = title
        updateTitle(title)
    }

    fun setMessageText(message: CharSequence?) {
        this.message = message
        if (findViewById<TextView>(R.id.dl_message) != null) {
            val messageTv: TextView = findViewById(R.id.dl_message)
            // Forces the message visible, because bindViews may have hidden it for an earlier
            // empty message.
            messageTv.visibility = View.VISIBLE
            messageTv.text = message
        }
    }

    fun setMessageWithSize(message: CharSequence?, messageSize: Int) {
        this.message = message
        this.messageSize = messageSize
        if (findViewById<TextView>(R.id.dl_message) != null) {
            val messageTv: TextView = findViewById(R.id.dl_message)
            messageTv.textSize = messageSize.toFloat()
            messageTv.visibility = View.VISIBLE
            messageTv.text = message
        }
    }

    fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?) {
        this.negativeText = text
        this.negativeListener = listener
        if (findViewById<TextView>(R.id.dl_button_negative) != null) {
            findViewById<TextView>(R.id.dl_button_negative).text = text
        }
    }

    /**
     * Unlike the button setters, this only stores the listener; notifyCancel reads it when the
     * dialog is cancelled.
     */
    fun setCancelListener(listener: DialogInterface.OnClickListener?) {
        this.cancelListener = listener
    }

    fun setPositiveButton(text: String?, listener: DialogInterface.OnClickListener?) {
        this.positiveText = text
        this.positiveListener = listener
        if (findViewById<TextView>(R.id.dl_button_positive) != null) {
            findViewById<TextView>(R.id.dl_button_positive).text = text
        }
    }

    fun setCustomView(customView: View?) {
        this.customView = customView
        // Applies at once when the panel exists; otherwise bindViews adds the view later.
        setupCustomView()
    }

    /**
     * The listener runs before dismiss, so it can still work with the dialog. Using dismiss rather
     * than cancel keeps notifyCancel from also firing.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.dl_button_positive) {
            positiveListener?.onClick(this, DialogInterface.BUTTON_POSITIVE)
            dismiss()
        } else if (v.id == R.id.dl_button_negative) {
            negativeListener?.onClick(this, DialogInterface.BUTTON_NEGATIVE)
            dismiss()
        }
    }

    /**
     * Builder class for creating CommonAlertDialogs.
     */
    class Builder(private val context: Context) {
        /**
         * The defaults are an empty title and an empty message, which the dialog ignores or hides.
         * A message size of -1 selects the plain message setter. Both buttons start with resource
         * labels, so both show unless they are given empty text.
         */
        private var title = ""
        private var message: CharSequence = ""
        private var messageSize = -1
        private var positiveText: String = context.getString(R.string.dialog_positive_btn)
        private var negativeText: String = context.getString(R.string.dialog_negative_btn)
        private var positiveListener: DialogInterface.OnClickListener? = null
        private var negativeListener: DialogInterface.OnClickListener? = null
        private var cancelListener: DialogInterface.OnClickListener? = null
        private var customView: View? = null

        /**
         * Set the Dialog message
         *
         * @param message
         * @return This Builder object to allow for chaining of calls to set methods
         */
        fun setMessage(message: CharSequence): Builder {
            this.message = message
            return this
        }

        fun setMessageWithSize(message: String, messageSize: Int): Builder {
            this.message = message
            this.messageSize = messageSize
            return this
        }

        /**
         * Set the text and click listener of the negative button.
         *
         * @param text
         * @param listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        fun setNegativeButton(text: String, listener: DialogInterface.OnClickListener?): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        fun setCancelListener(listener: DialogInterface.OnClickListener?): Builder {
            this.cancelListener = listener

            return this
        }

        /**
         * Set the text and click listener of the positive button.
         *
         * @param text
         * @param listener
         * @return This Builder object to allow for chaining of calls to set methods
         */
        fun setPositiveButton(text: String, listener: DialogInterface.OnClickListener?): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setViewLayout(layoutId: Int): Builder {
            // Inflated without a parent, so the view has no layout params and ends up filling the
            // custom panel.
            this.customView = View.inflate(context, layoutId, null)
            return this
        }

        fun setView(v: View): Builder {
            this.customView = v
            return this
        }

        /**
         * Creates a AlertDialog with the arguments supplied to this builder. It does not
         * [Dialog.show]() the dialog. This allows the user to do any additional processing
         * before displaying the dialog. Use [show] if you don't have any other processing
         * to do and want this to be created and displayed.
         */
        fun create(): CommonAlertDialog {
            // onCreate has not run at this point, so bindViews applies these stored values once
            // show creates the dialog.
            val dialog = CommonAlertDialog(context)
            dialog.setTitleText(title)
            // A positive size picks setMessageWithSize; the default of -1 keeps the layout's text
            // size.
            if (messageSize > 0) {
                dialog.setMessageWithSize(message, messageSize)
            } else {
                dialog.setMessageText(message)
            }
            dialog.setPositiveButton(positiveText, positiveListener)
            dialog.setNegativeButton(negativeText, negativeListener)
            dialog.setCancelListener(cancelListener)
            dialog.setCustomView(customView)
            return dialog
        }

        /**
         * 创建并显示对话框，Activity 正在结束时不显示
         */
        fun show() {
            val dialog = create()
            // A finishing Activity skips showing, although the dialog is still created. Other
            // contexts always show the dialog.
            if (context is Activity) {
                if (!context.isFinishing) {
                    dialog.show()
                }
            } else {
                dialog.show()
            }
        }
    }
}
