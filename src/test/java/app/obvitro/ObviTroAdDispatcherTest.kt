/*
 * Checks ObviTroAdDispatcher's handling of clicked ads against AdServiceStandIn. For deeplinks, it
 * either opens the handler and reports success, or reports the failure and opens the landing page.
 * For downloads, it asks first off Wi-Fi, starts directly on Wi-Fi and does nothing without a
 * network. It then follows the notification, install and installed broadcasts, reporting each
 * step, and reports failed downloads. Each step's reports are collected with newHits, so the
 * assertions cover exactly the hits that step caused.
 */
package app.obvitro

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Environment
import app.coroutine.AppScope
import app.waitUntil
import cn.briletia.gumpert.advertisment.ObviTroManager
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import cn.briletia.gumpert.advertisment.util.download.DownloadApkUtil
import cn.briletia.gumpert.advertisment.widget.CoordinateImageView
import cn.briletia.gumpert.blacklord.consts.obvitro.ObviTroPositions
import cn.briletia.gumpert.blacklord.ui.web.WebViewActivity
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.ads.AdServiceStandIn
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ObviTroAdDispatcherTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        // Every test starts the ad service and a fresh activity, and allows package installs so
        // the install path is reachable.
        startAdService()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    /**
     * Fetches the ads for MINE_SERVICES and picks one by bid_id; first throws if no ad has that
     * id.
     */
    private fun serviceAd(id: String) =
        runBlocking { ObviTroManager.fetchAds(ObviTroPositions.MINE_SERVICES) }.first { it.bid_id == id }

    /** As an ad view's click does: the ad bound to a CoordinateImageView, its click reported and dispatched. */
    private fun click(ad: ObviTroAd) =
        CoordinateImageView(activity).let { AdImageHelper.bindAd(it, ad); AdImageHelper.reportClick(it) }

    @Test
    fun deeplinkOpensItsHandlerOrReportsTheFailureAndOpensTheWebPage() {
        // With checkActivities on, starting an activity that nothing resolves throws, which makes
        // the deeplink fail.
        shadowOf(app).checkActivities(true)
        // The failure report carries result=1, reason=2 and down=-999 with its macros filled in.
        assertEquals(listOf("/report/deeplink_fail/deeplink1?result=1&reason=2&down=-999"),
            newHits("/report/deeplink", 1) { click(serviceAd("deeplink1")) })
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The landing URL is MerkavaStandIn-style base replacement: ".../ads/" becomes
        // ".../landing/deeplink1".
        assertEquals(AdServiceStandIn.baseUrl.replace("ads/", "landing/deeplink1"), page.getStringExtra("EXTRA_URL"))
        assertFalse(page.hasExtra("EXTRA_NEED_ORIGIN_UA"))

        val shop = ComponentName(app.packageName, "com.example.ShopActivity")
        // Registering an activity for the duoduoshop scheme lets the same deeplink resolve this
        // time.
        shadowOf(app.packageManager).addActivityIfNotPresent(shop)
        shadowOf(app.packageManager).addIntentFilterForActivity(shop,
            IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("duoduoshop") })
        // The ad is fetched again, so this dispatch starts from a fresh ad object.
        val ad = serviceAd("deeplink1")
        // A second dispatch of the same ad sends no second report.
        assertEquals(listOf("/report/deeplink/deeplink1?result=0&reason=__DP_REASON__"),
            newHits("/report/deeplink", 1) { click(ad); ObviTroAdDispatcher.handleAd(activity, ad) })
        // The opened deeplink carries down=-999, while the success report above keeps
        // __DP_REASON__ unreplaced.
        assertEquals("duoduoshop://open/deeplink1?down=-999", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun downloadAsksOffWifiThenDownloadsWithANotificationWhoseClickInstalls() {
        // Any APK left from another test is deleted, so the byte comparison below checks this
        // download.
        val apk = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "game1.apk").apply { delete() }
        // The count of existing finish reports is taken so that exactly one new one can be
        // required.
        val finishes = AdServiceStandIn.hits("/report/finish_download/").size
        // Off Wi-Fi, the click only shows the confirmation dialog; no start report is sent yet.
        assertTrue(newHits("/report/start_download/", 0) { click(serviceAd("download1")) }.isEmpty())
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确认下载", shadowOf(dialog).title)

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        val started = newHits("/report/start_download/", 1) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The wait sits inside the action, so the start report is counted from before the
            // button click.
            assertTrue(waitUntil { notifications.allNotifications.firstOrNull()?.contentIntent != null })
        }
        assertEquals(1, started.size)
        // The start report carries ts as a 13-digit millisecond time.
        assertTrue(started[0], started[0].matches(Regex("/report/start_download/download1\\?ts=\\d{13}")))
        // The saved file must match the APK that AdServiceStandIn served, byte for byte.
        assertArrayEquals(AdServiceStandIn.apk, apk.readBytes())
        assertTrue(waitUntil { AdServiceStandIn.hits("/report/finish_download/").size == finishes + 1 })

        // Sending the notification's content intent reports start_install and launches the
        // installer.
        assertEquals(1, newHits("/report/start_install/", 1) { notifications.allNotifications[0].contentIntent.send() }.size)
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/vnd.android.package-archive", install.action to install.type)
        // A PACKAGE_ADDED broadcast is what triggers the finish_install report.
        assertEquals(1, newHits("/report/finish_install/", 1) {
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")))
        }.size)
    }

    @Test
    fun downloadStartsUnaskedOnWifiAndNotAtAllWithoutANetwork() {
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // With no active network, a click requests no APK.
        network.setActiveNetworkInfo(null)
        assertTrue(newHits("/apk/", 0) { click(serviceAd("download1")) }.isEmpty())
        network.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // On Wi-Fi, the APK is requested straight away, and no dialog is ever shown.
        assertEquals(listOf("/apk/game1.apk"), newHits("/apk/", 1) { click(serviceAd("download1")) })
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        // the download runs to its end (its last step is on the main thread)
        assertTrue(waitUntil { AppScope.coroutineContext.job.children.none() })
    }

    @Test
    fun aDownloadWithNoServerOrNoFileIsReportedFailedNotFinished() {
        // The callback records only failures and finishes, in the order they are delivered.
        val told = mutableListOf<String>()
        val callBack = object : DownloadApkUtil.DownloadCallBack {
            override fun onFailed() { told += "failed" }
            override fun onDownloadStarted() {}
            override fun onDownloadFinished() { told += "finished" }
            override fun onInstallClicked() {}
            override fun onInstalled() {}
        }
        // One URL is a closed local port and the other is a path AdServiceStandIn does not serve;
        // each must end in onFailed.
        for (url in listOf("http://127.0.0.1:9/game2.apk", AdServiceStandIn.baseUrl.replace("ads/", "none/game2.apk"))) {
            DownloadApkUtil.downApk(url, callBack)
            // Each download runs to the end before the next one starts, so the recorded order is
            // deterministic.
            assertTrue(waitUntil { AppScope.coroutineContext.job.children.none() })
        }
        assertEquals(listOf("failed", "failed"), told)
    }
}
