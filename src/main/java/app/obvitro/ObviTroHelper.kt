/*
 * Sends ad tracking reports as fire-and-forget GETs and drives the APK download flow. Report URLs
 * pass through placeholder substitution (timestamp and IP, then optionally the deeplink result and
 * click positions) and go out on one shared OkHttp client whose network interceptor forces a
 * sanitized User-Agent. Show, click and deeplink reports are guarded by flags on the ad object, so
 * a repeat call on an ad whose flag is set sends nothing, while download and install reports carry
 * no guard. downloadAd checks the network and, off Wi-Fi, asks for confirmation before handing the
 * URL to DownloadApkUtil with a DownloadStateListener that reports download and install stages
 * back here.
 */
package app.obvitro

import android.app.AlertDialog
import android.content.Context
import android.graphics.Point
import app.ads.api.AdsApi
import app.device.info.Logger
import cn.briletia.gumpert.advertisment.ObviTroManager
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.util.download.DownloadApkUtil
import cn.briletia.gumpert.common.utils.NetUtil
import cn.briletia.gumpert.common.utils.StringUtils
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object ObviTroHelper {
    const val TAG: String = "ObviTroADHelper"

    /**
     * Computed once, when ObviTroHelper is first initialized; every request afterwards reuses this
     * value.
     */
    private val USER_AGENT: String = buildUserAgent()

    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addNetworkInterceptor(object : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                // Removing before adding leaves exactly one User-Agent header, replacing whatever
                // OkHttp or the caller set.
                return chain.proceed(
                    chain.request().newBuilder()
                        .removeHeader("User-Agent")
                        .addHeader("User-Agent", USER_AGENT)
                        .build()
                )
            }
        }).build()

    // 供下载回调与确认对话框调用的入口
    fun startDownloadFromUrl(url: String, ad: ObviTroAd?) {
        startDownload(url, ad)
    }

    fun reportFinishDownload(ad: ObviTroAd?) {
        finishDownloadReport(ad)
    }

    fun reportStartDownload(ad: ObviTroAd?) {
        startDownloadReport(ad)
    }

    fun reportFinishInstall(ad: ObviTroAd?) {
        finishInstallReport(ad)
    }

    fun reportStartInstall(ad: ObviTroAd?) {
        startInstallReport(ad)
    }


    /**
     * Used for show, download and install reports: only __TS__ and __IP__ are filled,
     * click-position placeholders are left as written, and a null or empty list sends nothing.
     */
    private fun sendUrls(urls: List<String>?) {
        if (urls == null || urls.isEmpty()) {
            return
        }
        for (url in urls) {
            if (StringUtils.isNotEmpty(url)) {
                val urld = replaceTimestampAndIp(url)
                if (StringUtils.isEmpty(urld)) {
                    continue
                }
                val builder = Request.Builder().get().url(urld)
                val request = builder.build()
                // enqueue returns at once; the outcome is only logged by DownloadReportCallback,
                // with no retry.
                httpClient.newCall(request).enqueue(DownloadReportCallback(urld))
            }
        }
    }

    /**
     * 发送点击上报（替换点击位置占位）。
     */
    private fun sendUrlsAtPoints(urls: List<String>?, down: Point, up: Point) {
        sendUrlsWithOptions(urls, down, up, replaceDeeplink = false, dpSuccess = true, reason = -1)
    }

    /**
     * 统一发送上报 URL，可选替换点击位和深链参数。
     * @param replaceDeeplink 是否替换深链占位（__DP_RESULT__/__DP_REASON__）
     * @param dpSuccess 深链开启是否成功（影响 __DP_RESULT__）
     * @param reason 深链失败场景（影响 __DP_REASON__）
     */
    private fun sendUrlsWithOptions(
        urls: List<String>?,
        down: Point,
        up: Point,
        replaceDeeplink: Boolean,
        dpSuccess: Boolean,
        reason: Int
    ) {
        if (urls == null || urls.isEmpty()) return
        for (url in urls) {
            if (StringUtils.isNotEmpty(url)) {
                // Each URL gets its own timestamp, taken when that URL is processed.
                var urld = replaceTimestampAndIp(url)
                if (replaceDeeplink) {
                    urld = replaceDeeplinkResult(urld, dpSuccess, reason)
                }
                // Positions go last, after the deeplink fields; with down at (120, 340),
                // __DOWN_POS_X__ becomes 120 and __DOWN_POS_Y__ becomes 340.
                urld = replacePositionParams(urld, down, up)
                if (StringUtils.isEmpty(urld)) {
                    continue
                }
                val builder = Request.Builder().get().url(urld)
                val request = builder.build()
                httpClient.newCall(request).enqueue(ClickReportCallback(urld))
            }
        }
    }

    private fun buildUserAgent(): String {
        val ua = AdsApi.getUserAgent()
        val sb = StringBuilder()
        for (i in 0 until ua.length) {
            val c = ua[i]
            if (c.code > 31 && c.code < 127) {
                sb.append(c)
            } else {
                sb.append(String.format("\\u%04x", c.code))
            }
        }
        return sb.toString()
    }

    /**
     * The start-download URLs are sent by the listener once downApk starts the download.
     */
    private fun startDownload(url: String, ad: ObviTroAd?) {
        DownloadApkUtil.downApk(url, DownloadStateListener(ad))
    }

    private fun replaceDeeplinkResult(url: String, success: Boolean, reason: Int): String {
        var result: String = url
        try {
            // On success __DP_RESULT__ becomes 0 and __DP_REASON__ stays in the URL unreplaced; on
            // failure with reason 2 they become 1 and 2.
            result = result.replace(
                "__DP_RESULT__", if (success) "0" else "1"
            )
            if (!success) {
                val reasonString = reason.toString()
                result = result.replace("__DP_REASON__", reasonString)
            }
        } catch (e: Exception) {
            Logger.log(("replace url error" + e.message).trimIndent())
        }
        return result
    }

    private fun replaceTimestampAndIp(url: String): String {

        var result: String = url
        try {
            val ts: String = System.currentTimeMillis().toString()
            // The replaces chain on url, so if either throws, result keeps the original string
            // with neither placeholder filled.
            result = url.replace("__TS__", ts).replace("__IP__", NetUtil.localIPAddress)

        } catch (e: Exception) {
            Logger.debugTagged("replace url error,", e.toString())
        }

        return result
    }

    @JvmStatic
    fun reportAdClick(ad: ObviTroAd?) {
        if (ad == null || ad.click_urls.isEmpty()) {
            return
        }
        // The flag is set before the requests go out and only after the empty check, so an ad with
        // no click URLs stays unmarked; later calls on the same object send nothing.
        if (ad.isClicked) {
            return
        }
        ad.isClicked = true
        sendUrlsAtPoints(ad.click_urls, ad.downPoint, ad.upPoint)
        Logger.debugTagged(TAG, "reportAdClick : " + ad.url)
    }

    @JvmStatic
    fun reportAdShow(ad: ObviTroAd?) {
        if (ad == null || ad.show_urls.isEmpty()) {
            return
        }
        // Same one-shot guard as clicks, using isShowed.
        if (ad.isShowed) {
            return
        }
        ad.isShowed = true
        sendUrls(ad.show_urls)
        Logger.debugTagged(
            TAG,
            "reportAdShow : " + ad.url
        )
    }

    /**
     * Download and install reports have no once-only flag, so every call resends the list.
     */
    private fun finishDownloadReport(ad: ObviTroAd?) {
        if (ad == null || ad.finish_download_urls.isEmpty()) {
            return;
        }
        sendUrls(ad.finish_download_urls)
    }

    private fun startDownloadReport(ad: ObviTroAd?) {
        if (ad == null || ad.start_download_urls.isEmpty()) {
            return;
        }
        sendUrls(ad.start_download_urls)
    }

    private fun finishInstallReport(ad: ObviTroAd?) {
        if (ad == null || ad.finish_install_urls.isEmpty()) {
            return;
        }
        sendUrls(ad.finish_install_urls)
    }

    private fun startInstallReport(ad: ObviTroAd?) {
        if (ad == null || ad.start_install_urls.isEmpty()) {
            return;
        }
        sendUrls(ad.start_install_urls)
    }

    private fun showWifiWarning(context: Context, url: String, ad: ObviTroAd) {
        val dialog = AlertDialog.Builder(context)
        // The negative button has no listener, so cancelling just dismisses the dialog and no
        // download starts.
        dialog.setTitle("确认下载")
            .setMessage("在非Wi-Fi环境下载，会耗费您的移动网流量，确认下载？")
            .setPositiveButton("确定", WifiConfirmClickListener(url, ad))
            .setNegativeButton("取消", null)
        val alertDialog = dialog.create()
        alertDialog.show()
    }


    /**
     * 用 Point 变量替换 URL 占位。
     */
    fun replacePositionParams(url: String, down: Point, up: Point): String {
        // Each placeholder is replaced wherever it occurs; a URL with none of them is returned
        // unchanged.
        var result: String = url
        try {
            result = result.replace(
                "__DOWN_POS_X__",
                down.x.toString()
            )
            result = result.replace(
                "__DOWN_POS_Y__",
                down.y.toString()
            )
            result = result.replace(
                "__UP_POS_X__",
                up.x.toString()
            )
            result = result.replace(
                "__UP_POS_Y__",
                up.y.toString()
            )
        } catch (e: Exception) {
            Logger.debugTagged("replace url error,", e.toString())
        }
        return result
    }


    fun reportDeeplinkFailed(ad: ObviTroAd?, reason: Int) {
        if (ad == null || ad.deeplink_fail_urls.isEmpty()) {
            return
        }
        // This flag is separate from isDpReported, so one ad can send both a failure and a success
        // deeplink report.
        if (ad.isDpFailedReported) {
            return
        }
        ad.isDpFailedReported = true
        sendUrlsWithOptions(
            ad.deeplink_fail_urls,
            ad.downPoint,
            ad.upPoint,
            replaceDeeplink = true,
            dpSuccess = false,
            reason = reason
        )
        Logger.debugTagged(
            TAG,
            "reportDeeplinkFailed : " + ad.url
        )
    }

    fun reportDeeplink(ad: ObviTroAd?) {
        if (ad == null || ad.deeplink_report.isEmpty()) {
            return
        }

        if (ad.isDpReported) {
            return
        }
        ad.isDpReported = true

        // dpSuccess true sets __DP_RESULT__ to 0, and the -1 reason is never written because
        // reasons are used only on failure.
        sendUrlsWithOptions(ad.deeplink_report, ad.downPoint, ad.upPoint, replaceDeeplink = true, dpSuccess = true, reason = -1)
        Logger.debugTagged(
            TAG,
            "reportDeeplink : " + ad.url
        )
    }

    fun downloadAd(context: Context?, downLoadUrl: String, ad: ObviTroAd?) {
        // Returns silently, with no report or dialog, on a null context, empty URL, null ad or no
        // network.
        if (context == null
            || StringUtils.isEmpty(downLoadUrl)) {
            return
        }
        if (ad == null) {
            return
        }
        // Availability is checked with ObviTroManager's context, while Wi-Fi is checked with the
        // context passed in.
        if (!NetUtil.isNetworkAvailable(
                ObviTroManager.context
            )
        ) {
            return
        }
        // On mobile data the download waits for the dialog's confirm button; on Wi-Fi it starts
        // directly.
        if (!NetUtil.isNetworkWifi(context)) {
            showWifiWarning(context, downLoadUrl, ad)
        } else {
            startDownload(downLoadUrl, ad)
        }
    }
}
