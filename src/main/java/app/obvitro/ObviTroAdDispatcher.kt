/*
 * Routes a tapped ad by ad_type: download ads enter the helper's download flow, deeplink ads
 * launch an ACTION_VIEW intent, and picture ads open the web page. A deeplink falls back to the
 * web page when it is empty or no app handles it, and click coordinates are substituted into both
 * URLs first. The optional callback hears which branch ran.
 */
package app.obvitro

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import cn.briletia.gumpert.advertisment.ObviTroManager
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAdType
import cn.briletia.gumpert.common.utils.StringUtils

object ObviTroAdDispatcher {

    @JvmStatic
    @JvmOverloads
    fun handleAd(context: Context, ad: ObviTroAd?, callback: AdActionCallback? = null) {
        ad ?: return
        // An ad_type matching none of the three values falls through silently, so the callback
        // hears nothing.
        when (ad.ad_type) {
            ObviTroAdType.DOWNLOAD.value -> {
                ObviTroHelper.downloadAd(context, ad.url, ad)
                // Runs after downloadAd returns, whether it started a download, showed the Wi-Fi
                // dialog or returned early.
                callback?.onDownload()
            }
            ObviTroAdType.DEEPLINK.value -> {
                callback?.onDeeplink()
                openDeeplink(context, ad)
            }
            ObviTroAdType.PIC.value -> {
                callback?.onPicShow()
                openWebPage(ad)
            }
        }
    }

    private fun openDeeplink(context: Context, ad: ObviTroAd) {
        // An empty deeplink_url goes straight to the web page and sends no deeplink failure
        // report.
        if (StringUtils.isEmpty(ad.deeplink_url)) {
            openWebPage(ad)
            return
        }
        val deepUrl = ObviTroHelper.replacePositionParams(ad.deeplink_url, ad.downPoint, ad.upPoint)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepUrl))
        // NEW_TASK lets the intent start from a context that may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
            ObviTroHelper.reportDeeplink(ad)
        } catch (e: ActivityNotFoundException) {
            ObviTroHelper.reportDeeplinkFailed(ad, 2)
            openWebPage(ad)
        }

    }

    /**
     * Nothing opens when url is empty. isFromObviTro is true only when ad_source_mark equals
     * "ObviTro" exactly.
     */
    private fun openWebPage(ad: ObviTroAd) {
        if (StringUtils.isEmpty(ad.url)) {
            return
        }
        val url = ObviTroHelper.replacePositionParams(ad.url, ad.downPoint, ad.upPoint)
        val isFromObviTro = "ObviTro" == ad.ad_source_mark
        ObviTroManager.getWebPageOpener().invoke(url, ad.title, isFromObviTro)
    }

    interface AdActionCallback {
        fun onDownload()
        fun onPicShow()
        fun onDeeplink()
    }
}
