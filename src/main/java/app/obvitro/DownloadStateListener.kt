package app.obvitro

import app.device.info.Logger
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.util.download.DownloadApkUtil

/**
 * Maps download and install events to the ad's report URLs; a failed download is only logged.
 * With a null ad, every report does nothing.
 */
class DownloadStateListener(private val ad: ObviTroAd?): DownloadApkUtil.DownloadCallBack {
    override fun onInstalled() {
        Logger.debugTagged("appdownload", "onInstallFinish")
        ObviTroHelper.reportFinishInstall(ad)
    }

    override fun onInstallClicked() {
        Logger.debugTagged("appdownload", "onInstallStart")
        ObviTroHelper.reportStartInstall(ad)
    }

    override fun onFailed() {
        Logger.debugTagged("appdownload", "onDownLoadFailed")
    }

    override fun onDownloadFinished() {
        Logger.debugTagged("appdownload", "onDownLoadFinish")
        ObviTroHelper.reportFinishDownload(ad)
    }

    override fun onDownloadStarted() {
        Logger.debugTagged("appdownload", "onDownLoadStart")
        ObviTroHelper.reportStartDownload(ad)
    }
}
