/*
 * Confirm-button handler for the mobile-data warning dialog; any click starts the APK download for
 * the stored URL and ad.
 */
package app.obvitro

import android.content.DialogInterface
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd

class WifiConfirmClickListener(private val url: String, private val ad: ObviTroAd?): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        ObviTroHelper.startDownloadFromUrl(url, ad)
    }
}
