/*
 * Shows a toast for a message and skips null or empty text.
 */
package app.view.ext

import android.content.Context
import android.widget.Toast

object ToastUtil {
    /**
     * A null or empty message shows nothing.
     */
    @JvmOverloads
    fun showToast(context: Context, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
        if (msg.isNullOrEmpty()) return
        Toast.makeText(context, msg, duration).show()
    }
}
