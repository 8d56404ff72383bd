/*
 * Creates a SearchViewListener, lets the caller's lambda set its callbacks, then installs it on
 * the SearchView.
 */
package app.view.listener

import androidx.appcompat.widget.SearchView

/**
 * Desc: OnQueryTextListener
 */

fun SearchView.attachQueryTextListener(listener: (SearchViewListener.() -> Unit)) {
    SearchViewListener().also { searchViewListener ->
        listener.invoke(searchViewListener)
        setOnQueryTextListener(searchViewListener)
    }
}
