/*
 * Pins down the behaviour of StringUtils, HexUtils and NetUtil with tables of inputs and expected
 * outputs. The string checks cover hex encoding, number formatting with sign, fill and width
 * options, trailing-zero removal, blank and phone checks, truncation and comma joining. The
 * network checks swap the active network through the ConnectivityManager shadow and read the type
 * NetUtil derives from it. They then check availability, Wi-Fi, single-network results and a gzip
 * round trip.
 */
package cn.briletia.gumpert.common.utils

import android.net.ConnectivityManager
import android.net.ConnectivityManager.*
import android.net.NetworkInfo
import android.telephony.TelephonyManager.*
import cn.briletia.gumpert.common.utils.NetUtil.NetWorkType.*
import cn.briletia.gumpert.common.utils.StringUtils.FillType
import cn.briletia.gumpert.common.utils.StringUtils.SignType
import java.util.zip.ZipException
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class CommonUtilsTest {
    @Test
    fun stringsFormatTrimValidateAndJoin() {
        val s = StringUtils
        // Bytes are encoded as unsigned lower-case pairs of digits, so -1 becomes ff and 16
        // becomes 10.
        assertEquals("000fff10", String(HexUtils.encodeHex(byteArrayOf(0, 15, -1, 16))))
        // 3.14159 with 2 decimals, a sign, width 8 and zero fill gives +0003.14. NEGTIVE puts a
        // space where the plus would be. Width 5 pads 1.5 on the right by default and on the left
        // with ALGIN_RIGHT. A negative decimal count yields six decimals.
        assertEquals(listOf("+0003.14", " 3.14", "1.5  ", "  1.5", "1.500000"), listOf(
            s.formatNumber(3.14159, 2, SignType.SIGN, 8, FillType.FILL_ZERO), s.formatNumber(3.14159, 2, SignType.NEGTIVE),
            s.formatNumber(1.5, 1, totalDigit = 5), s.formatNumber(1.5, 1, totalDigit = 5, fillType = FillType.ALGIN_RIGHT), s.formatNumber(1.5, -1)))
        // Input that cannot be parsed gives an empty string rather than an error.
        assertEquals(listOf("1.5", "100", ""), listOf("1.500", "100.0", "x").map { s.getPrettyNumber(it) })
        // Strings made only of whitespace count as empty.
        assertEquals(listOf(true, true, false), listOf(null, " \t", " a ").map { s.isEmpty(it) })
        assertEquals(listOf(false, false, true), listOf(null, " \t", " a ").map { s.isNotEmpty(it) })
        // 23800138000 fails while 13800138000 passes, so the leading digit is checked, and null is
        // never valid.
        assertEquals(listOf(true, false, false), listOf("13800138000", "23800138000", null).map { s.isValidPhoneNumber(it) })
        // Strings at or under the limit come back unchanged, and null stays null.
        assertEquals(listOf("abc", "ab", null), listOf("abcdef", "ab", null).map { s.resize(it, 3) })
        assertEquals(listOf("1,2", "", null), listOf(linkedSetOf(1, 2), emptySet(), null).map { s.setToStringWithComma(it) })
    }

    @Test
    fun netUtilReadsTheNetworksAndGzipRoundTrips() {
        val app = RuntimeEnvironment.getApplication()
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Builds NetworkInfo in the CONNECTED state whose isConnected follows connected, with the
        // subtype and its name set.
        fun info(type: Int, sub: Int = 0, connected: Boolean = true, name: String? = null) =
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, sub, true, connected).apply { setSubtype(sub, name) }
        fun mobile(sub: Int, name: String? = null) = info(TYPE_MOBILE, sub, name = name)

        // TD-SCDMA maps to 3G. An unlisted mobile subtype such as NR, and any type that is neither
        // mobile nor Wi-Fi, give UNKNOWN, and having no active network gives NONE.
        assertEquals(listOf(WIFI, MOBILE_2G, MOBILE_2_5G, MOBILE_2_75G, MOBILE_3G, MOBILE_3_5G, MOBILE_4G, UNKNOWN, MOBILE_3G, UNKNOWN, UNKNOWN, NONE),
            listOf(info(TYPE_WIFI), mobile(NETWORK_TYPE_CDMA), mobile(NETWORK_TYPE_GPRS), mobile(NETWORK_TYPE_EDGE), mobile(NETWORK_TYPE_UMTS),
                mobile(NETWORK_TYPE_HSDPA), mobile(NETWORK_TYPE_LTE), mobile(NETWORK_TYPE_UNKNOWN), mobile(NETWORK_TYPE_TD_SCDMA, "td-scdma"),
                mobile(NETWORK_TYPE_NR), info(TYPE_ETHERNET), null).map { cm.setActiveNetworkInfo(it); NetUtil.netWorkType })

        val n = NetUtil
        cm.setActiveNetworkInfo(info(TYPE_WIFI, connected = false))
        // A disconnected Wi-Fi network is unavailable yet still counts as Wi-Fi, so isNetworkWifi
        // follows the type and not the connection.
        assertEquals(listOf(false, true), listOf(n.isNetworkAvailable(app), n.isNetworkWifi(app)))
        cm.setActiveNetworkInfo(mobile(NETWORK_TYPE_LTE))
        assertEquals(listOf(true, false, false, false), listOf(n.isNetworkAvailable(app), n.isNetworkWifi(app), n.isNetworkAvailable(null), n.isNetworkWifi(null)))

        // setNetworkInfo fills one slot per type, and each count is taken right after its network
        // is stored.
        val counts = listOf(info(TYPE_MOBILE), info(TYPE_WIFI), info(TYPE_MOBILE, connected = false), info(TYPE_WIFI, connected = false))
            .map { cm.setNetworkInfo(it.type, it); n.onlyOneNetWork(app) }
        // The first count is dropped. With mobile and Wi-Fi both connected the result is false;
        // disconnecting mobile leaves one network and gives true; disconnecting Wi-Fi as well
        // gives false, as does a null context.
        assertEquals(listOf(false, true, false, false), counts.drop(1) + n.onlyOneNetWork(null))

        val data = ByteArray(5000) { (it % 7).toByte() }
        val packed = n.gzipCompress(data)
        // A repeating pattern compresses to under 200 bytes, and the output starts with the gzip
        // magic bytes 1f 8b.
        assertTrue(packed.size < 200 && packed[0] == 0x1f.toByte() && packed[1] == 0x8b.toByte())
        assertArrayEquals(data, n.gzipDecompress(packed))
        // Data without a gzip header is rejected with a ZipException.
        assertThrows(ZipException::class.java) { n.gzipDecompress(data) }
    }
}
