/*
 * Adapts a Kotlin lambda to View.OnClickListener by passing each clicked view straight to it.
 */
package app.ui.click

import android.view.View

class FunctionClickListener(val callback: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback(v)
    }
}
