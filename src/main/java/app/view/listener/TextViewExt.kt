/*
 * Configures a TextWatcherListener through the caller's lambda, then adds it as another text
 * watcher.
 */
package app.view.listener

import android.widget.TextView

fun TextView.addTextWatcher(watcher: TextWatcherListener.() -> Unit) {
    TextWatcherListener().also { textWatcher ->
        watcher.invoke(textWatcher)
        addTextChangedListener(textWatcher)
    }
}
