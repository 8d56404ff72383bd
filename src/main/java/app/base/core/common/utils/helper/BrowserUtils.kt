/*
 * Opens a URL through an ACTION_VIEW intent, and logs instead of throwing when no app handles it.
 */
package app.base.core.common.utils.helper

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.device.info.Logger

object BrowserUtils {
    private const val TAG = "BrowserUtils"

    /**
     * Hands the url to whatever app views it; nothing happens when no app does.
     */
    fun openInBrowser(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.errorWithThrowable(TAG, "no app opens $url", e)
        }
    }
}
