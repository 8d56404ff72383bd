/*
 * Checks that ObviTroHelper, DownloadStateListener and ObviTroAdDispatcher send nothing for a null
 * ad or an empty URL, and that a show report fills in only __TS__.
 */
package app.obvitro

import cn.briletia.gumpert.advertisment.model.bean.ObviTroAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.ads.AdServiceStandIn

@RunWith(RobolectricTestRunner::class)
class ObviTroHelperTest {

    @Test
    fun nullAdsAndEmptyUrlsSendNothingAndShowsReplaceOnlyTimeAndIp() {
        // The show URL carries three macros, so the test can see which of them get replaced.
        val report = AdServiceStandIn.baseUrl.replace("ads/", "report/show/macros?ts=__TS__&dp=__DP_RESULT__&down=__DOWN_POS_X__")
        // Exactly one hit is expected; newHits' extra pause would expose any request caused by the
        // null or empty cases.
        val sent = newHits("/report/show/macros", 1) {
            ObviTroHelper.reportAdShow(null)
            ObviTroHelper.reportAdClick(null)
            ObviTroHelper.reportDeeplink(null)
            ObviTroHelper.reportDeeplinkFailed(null, 2)
            DownloadStateListener(null).apply { onDownloadStarted(); onFailed(); onDownloadFinished(); onInstallClicked(); onInstalled() }
            ObviTroAdDispatcher.handleAd(RuntimeEnvironment.getApplication(), null)
            // An empty click URL is skipped, not requested.
            ObviTroHelper.reportAdClick(ObviTroAd(click_urls = listOf("")))
            // The empty show URL is skipped and only the second one is sent.
            ObviTroHelper.reportAdShow(ObviTroAd(show_urls = listOf("", report)))
        }
        assertEquals(1, sent.size)
        // __TS__ becomes a 13-digit millisecond time, while __DP_RESULT__ and __DOWN_POS_X__ are
        // sent unchanged.
        assertTrue(sent[0], sent[0].matches(Regex("/report/show/macros\\?ts=\\d{13}&dp=__DP_RESULT__&down=__DOWN_POS_X__")))
    }
}
