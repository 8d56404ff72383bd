/*
 * Ties an ad to the image view that shows it, and reports the ad's show and click through
 * ObviTroHelper.
 */
package app.obvitro

import android.widget.ImageView
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd

/**
 * The bound ad is kept as the view's tag, so a click reports the ad the view shows now.
 */
object AdImageHelper {
    /**
     * Each bind reports a show, so binding the same ad again reports it again.
     */
    fun bindAd(imageView: ImageView, ad: ObviTroAd) {
        imageView.tag = ad
        ObviTroHelper.reportAdShow(ad)
    }

    fun reportClick(imageView: ImageView) {
        val ad = imageView.tag as? ObviTroAd ?: return
        ObviTroHelper.reportAdClick(ad)
        ObviTroAdDispatcher.handleAd(imageView.context, ad)
    }
}
