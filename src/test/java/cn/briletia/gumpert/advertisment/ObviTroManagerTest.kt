/*
 * Starts the ad service and checks that ObviTroManager's fetch is signed with the keys the
 * application configured, requests the position's path once and parses the ads. An ad with its
 * click points must survive Java serialization unchanged, judged by equals. Changing
 * AdsApi.SdkConfig.appSecret afterwards makes the service refuse the signature.
 */
package cn.briletia.gumpert.advertisment

import android.graphics.Point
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
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

@RunWith(RobolectricTestRunner::class)
class ObviTroManagerTest {

    @Test
    fun fetchesAPositionsAdsSignedWithTheKeysTheApplicationSet() {
        startAdService()
        // startAdService leaves AdsApi.SdkConfig holding the same key, secret and media id as
        // ObviTroConfig.
        assertEquals(listOf(ObviTroConfig.getAppKey(), ObviTroConfig.getAppSecret(), ObviTroConfig.getMediaId()),
            listOf(AdsApi.SdkConfig.appKey, AdsApi.SdkConfig.appSecret, AdsApi.SdkConfig.appId))
        var ads = ObviTroAdGroup()
        // newHits collects the "/ads/" requests made while the fetch runs: exactly one, for the
        // MINE_SERVICES position.
        val requests = newHits("/ads/", 1) { ads = runBlocking { ObviTroManager.fetchAds(ObviTroPositions.MINE_SERVICES) } }
        assertEquals(listOf("/ads/test/pos/mine_service"), requests)
        assertEquals(listOf("deeplink1", "download1"), ads.map { it.bid_id })
        // An ad, with the points of its click, goes whole through Java serialization (a Serializable extra).
        ads[0].setPoint(Point(1, 2), Point(3, 4))
        // Writes the ad to bytes and reads it back; the equality check needs its fields, points
        // included, to compare equal.
        val bytes = ByteArrayOutputStream().also { ObjectOutputStream(it).writeObject(ads[0]) }.toByteArray()
        assertEquals(ads[0], ObjectInputStream(bytes.inputStream()).readObject())

        // Signed with another secret, the request is refused and the app gets no ads.
        AdsApi.SdkConfig.appSecret = "another-secret"
        // runBlocking waits for the suspending fetch, and the refusal surfaces as an empty group,
        // not as a thrown error.
        assertTrue(runBlocking { ObviTroManager.fetchAds(ObviTroPositions.MINE_SERVICES) }.isEmpty())
    }
}
