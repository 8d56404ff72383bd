/*
 * Adapts SearchView.OnQueryTextListener to optional lambdas for submit and text change, skipping
 * any that are unset. Both handlers return false, so the SearchView still performs its default
 * handling.
 */
package app.view.listener

import androidx.appcompat.widget.SearchView

/**
 * Desc: 简单封装 SearchView#OnQueryTextListener
 */
class SearchViewListener : SearchView.OnQueryTextListener {
    private var submitListener: ((query: String?) -> Unit)? = null
    private var changeListener: ((newText: String?) -> Unit)? = null
    override fun onQueryTextSubmit(s: String?): Boolean {
        submitListener?.invoke(s)
        return false
    }

    override fun onQueryTextChange(s: String?): Boolean {
        changeListener?.invoke(s)
        return false
    }

    fun setOnSubmitListener(listener: (query: String?) -> Unit) {
        submitListener = listener
    }

    /**
     * Passing null clears the change callback.
     */
    fun setOnChangeListener(listener: ((newText: String?) -> Unit)?) {
        changeListener = listener
    }
}
