package cn.briletia.gumpert.advertisment

import app.ads.api.AdsApi
import app.ixnotec.ObviTroConfig
import app.obvitro.newHits
import cn.briletia.gumpert.advertisment.model.bean.ObviTroAdGroup
import cn.briletia.gumpert.blacklord.consts.obvitro.ObviTroPositions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import app.obvitro.startAdService

@RunWith(RobolectricTestRunner::class)
class ObviTroManagerTest {

    @Test
    fun fetchesAPositionsAdsSignedWithTheKeysTheApplicationSet() {
        startAdService()
        assertEquals(listOf(ObviTroConfig.getAppKey(), ObviTroConfig.getAppSecret(), ObviTroConfig.getMediaId()),
            listOf(AdsApi.SdkConfig.appKey, AdsApi.SdkConfig.appSecret, AdsApi.SdkConfig.appId))
        var ads = ObviTroAdGroup()
        val requests = newHits("/ads/", 1) { ads = runBlocking { ObviTroManager.fetchAds(ObviTroPositions.MINE_SERVICES) } }
        assertEquals(listOf("/ads/test/pos/mine_service"), requests)
        assertEquals(listOf("deeplink1", "download1"), ads.map { it.bid_id })

        // Signed with another secret, the request is refused and the app gets no ads.
        AdsApi.SdkConfig.appSecret = "another-secret"
        assertTrue(runBlocking { ObviTroManager.fetchAds(ObviTroPositions.MINE_SERVICES) }.isEmpty())
    }
}
