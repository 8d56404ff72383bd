// Stand-in for the ad service (AdsApi's ad lists, the report URLs its ads carry, the APKs they download),
// which cannot be had here: a MockWebServer on 127.0.0.1 answering from data/ads.json.
package stubs.ads

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.security.MessageDigest
import java.util.concurrent.CopyOnWriteArrayList

object AdServiceStandIn {
    /** What /apk/<name> serves. */
    val apk = "PK\u0003\u0004 an APK of the ad service stand-in\n".toByteArray()

    private val data: JsonObject =
        JsonParser.parseReader(javaClass.getResourceAsStream("/ads.json")!!.reader()).asJsonObject
    private val hits = CopyOnWriteArrayList<String>()
    private val server = MockWebServer()
    private lateinit var host: String

    /** The ad service's base URL; the first call starts it and points "duoduo.ads.host" at it. */
    val baseUrl: String by lazy {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        host = "http://127.0.0.1:${server.port}/"
        (host + "ads/").also { System.setProperty("duoduo.ads.host", it) }
    }

    fun start() = baseUrl

    /** The requests received so far whose path starts with [prefix], each as the path and query the app sent. */
    fun hits(prefix: String): List<String> = hits.filter { it.startsWith(prefix) }

    private fun answer(request: RecordedRequest): MockResponse {
        val path = request.path ?: ""
        hits += path
        return when {
            path.startsWith("/ads/") -> ads(request, request.requestUrl!!.encodedPath.removePrefix("/ads/"))
            path.startsWith("/report/") -> MockResponse()
            path.startsWith("/apk/") -> MockResponse().setBody(Buffer().write(apk))
                .setHeader("Content-Type", "application/vnd.android.package-archive")
            else -> MockResponse().setResponseCode(404)
        }
    }

    /** Only a request signed as AuthHelper's scheme says, with a known key and its secret, gets the ads. */
    private fun ads(request: RecordedRequest, positionKey: String): MockResponse {
        val (key, signature) = (request.getHeader("X-Satel-Authorization") ?: "").split(":", limit = 2) + ""
        val secret = data.getAsJsonObject("accounts").get(key)?.asString
        val expected = secret?.let {
            sha1("${request.method}&${request.requestUrl!!.encodedPath}&${request.getHeader("P-Date")}&${request.bodySize}&${sha1(it)}")
        }
        if (expected == null || expected != signature) {
            return MockResponse().setResponseCode(401).setBody("""{"code":401,"message":"bad signature"}""")
        }
        val ads = data.getAsJsonArray("positions").map { it.asJsonObject }
            .firstOrNull { p -> p.getAsJsonArray("keys").any { it.asString == positionKey } }
            ?.getAsJsonArray("ads") ?: JsonArray()
        return MockResponse().setHeader("Content-Type", "application/json")
            .setBody("""{"code":0,"message":"ok","data":$ads}""".replace("{{host}}", host))
    }

    private fun sha1(text: String) =
        MessageDigest.getInstance("SHA-1").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
