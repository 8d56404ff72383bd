/*
 * Wraps TextWatcher so callers register only the lambdas they need. Each of the three TextWatcher
 * callbacks forwards its arguments unchanged to a stored lambda and does nothing when none is set.
 * Setting a lambda again replaces the previous one, and since lambdas are read on each event,
 * setters still take effect after the watcher is attached.
 */
package app.view.listener

import android.text.Editable
import android.text.TextWatcher

/**
 * Desc: 简单包装 TextWatcher
 */
class TextWatcherListener : TextWatcher {
    private var beforeTextChangedListener: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null
    private var afterTextChangedListener: ((s: Editable?) -> Unit)? = null
    private var onTextChangedListener: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null
    fun setAfterTextChangedListener(listener: ((s: Editable?) -> Unit)) {
        this.afterTextChangedListener = listener
    }

    override fun afterTextChanged(s: Editable?) {
        this.afterTextChangedListener?.invoke(s)
    }

    fun setBeforeTextChangedListener(listener: ((s: CharSequence?, start: Int, count: Int, after: Int) -> Unit)) {
        this.beforeTextChangedListener = listener
    }

    /**
     * Called before count characters at start are replaced by after new ones.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        this.beforeTextChangedListener?.invoke(s, start, count, after)
    }

    fun setOnTextChangedListener(listener: ((s: CharSequence?, start: Int, before: Int, count: Int) -> Unit)) {
        this.onTextChangedListener = listener
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        this.onTextChangedListener?.invoke(s, start, before, count)
    }
}
