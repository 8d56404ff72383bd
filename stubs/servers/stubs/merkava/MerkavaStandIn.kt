// Stand-in for the app's own server (MerkavaApi and MineApi: SMS codes, login, WeChat binding,
// messages, the mine page and recommends; the captcha image of Urls.IMAGE_CODE; the privacy,
// agreement and card pages), a sign-in and content service that cannot be had here: a MockWebServer
// on 127.0.0.1 keeping codes, captchas, users and sessions in memory, content from data/merkava.json.
package stubs.merkava

import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.common.net.APIResponse
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.awt.image.BufferedImage
import java.net.InetAddress
import java.security.SecureRandom
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

object MerkavaStandIn {
    /** How long an SMS code stays valid. */
    @Volatile
    var smsCodeLifetimeMillis = 5 * 60_000L

    /** Every request received, in order. */
    val requests = CopyOnWriteArrayList<RecordedRequest>()

    private const val MAX_CODES_PER_MOBILE = 3
    private const val MAX_WRONG_TRIES = 3
    private const val TOO_MANY = 1916
    private const val PAGE_SIZE = 10

    private class SmsCode(val value: String, val expiresAt: Long, var wrongTries: Int = 0)

    private val random = SecureRandom()
    private val gson = Gson()
    private val server = MockWebServer()
    private lateinit var data: JsonObject
    private val smsCodes = HashMap<String, SmsCode>()
    private val smsRequests = HashMap<String, Int>()
    private val codesIssued = HashMap<String, Int>()
    private val captchas = HashMap<String, String>()
    private val users = HashMap<String, Map<String, Any>>()
    private val sessions = HashMap<String, String>()
    private val wechatMobiles = HashMap<String, String>()

    /** The server's base URL; the first call starts it and points Hosts' API and web hosts at it. */
    val baseUrl: String by lazy {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = synchronized(this@MerkavaStandIn) { answer(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val url = "http://127.0.0.1:${server.port}/"
        data = JsonParser.parseString(javaClass.getResourceAsStream("/merkava.json")!!.reader().readText()
            .replace("{host}", url)).asJsonObject
        Hosts.apiHost = url
        Hosts.webHost = url
        url
    }

    fun start() = baseUrl

    /** The valid SMS code last sent to [mobile], as the user would read it. */
    @Synchronized
    fun smsCode(mobile: String): String? = smsCodes[mobile]?.value

    /** The answer of the captcha image served under [id]. */
    @Synchronized
    fun captchaAnswer(id: String): String? = captchas[id]

    /** The mobile whose session [token] is, while the session lasts. */
    @Synchronized
    fun sessionMobile(token: String): String? = sessions[token]

    /** The last request to [path] (no leading slash, no query). */
    fun lastRequest(path: String): RecordedRequest? = requests.lastOrNull { it.requestUrl?.encodedPath == "/$path" }

    private fun answer(request: RecordedRequest): MockResponse {
        requests += request
        val url = request.requestUrl!!
        val q = { name: String -> url.queryParameter(name) ?: "" }
        val token = request.getHeader("X-Briletia-Access-Token") ?: ""
        val path = url.encodedPath.removePrefix("/")
        return when (path) {
            "api/merkava/sms" -> sendSms(q("mobile"), q("captcha_id"), q("captcha_code"))
            "api/merkava/captcha" -> png(captchas.getOrPut(q("id")) { digits(4).also { println("[merkava] captcha ${q("id")}: $it") } })
            "api/merkava/login" -> checkSmsCode(q("mobile"), q("sms_code")) ?: login(q("mobile"))
            "api/merkava/wechat/login" -> wechatLogin(q("code"), q("mobile"), q("sms_code"))
            "api/merkava/messages" -> sessions[token]?.let { page(data.getAsJsonArray("messages").toList(), q("page")) }
                ?: fail(1004, "请重新登录")
            "api/merkava/my" -> sessions[token]?.let { ok(mapOf("services" to data.get("services"))) } ?: fail(1004, "请重新登录")
            "api/merkava/recommends" -> page((data.getAsJsonObject("goods").get(q("city_id")) ?: data.getAsJsonObject("goods").get("other")).asJsonArray.toList(), q("page"))
            else -> when {
                path.startsWith("img/") -> png(path.filter { it.isDigit() }.ifEmpty { "0" })
                data.getAsJsonObject("pages").has(path.removePrefix("page/")) -> html(data.getAsJsonObject("pages").getAsJsonArray(path.removePrefix("page/")).map { it.asString })
                else -> MockResponse().setResponseCode(404)
            }
        }
    }

    private fun sendSms(mobile: String, captchaId: String, captchaCode: String): MockResponse {
        if (!mobile.matches(Regex("1[3-9]\\d{9}"))) return fail(1912, "短信验证码发送失败")
        if ((codesIssued[mobile] ?: 0) >= MAX_CODES_PER_MOBILE) return fail(TOO_MANY, "今日发送次数已达上限")
        val n = (smsRequests[mobile] ?: 0) + 1
        smsRequests[mobile] = n
        if (n >= 3) {
            if (captchaId.isEmpty()) return fail(1913, "请输入图形验证码")
            if (captchas[captchaId] == null || captchas[captchaId] != captchaCode) return fail(1914, "图形验证码错误")
            captchas.remove(captchaId)
        }
        val code = digits(6)
        smsCodes[mobile] = SmsCode(code, System.currentTimeMillis() + smsCodeLifetimeMillis)
        codesIssued[mobile] = (codesIssued[mobile] ?: 0) + 1
        println("[merkava] SMS to $mobile: your code is $code")
        return ok(null)
    }

    /** Null when [given] is the valid code of [mobile] (then used up), else the error answer. */
    private fun checkSmsCode(mobile: String, given: String): MockResponse? {
        val code = smsCodes[mobile] ?: return fail(1915, "短信验证码错误")
        if (code.wrongTries >= MAX_WRONG_TRIES) return fail(TOO_MANY, "错误次数过多，请重新获取验证码")
        if (code.value != given) {
            code.wrongTries++
            return fail(1915, "短信验证码错误")
        }
        if (System.currentTimeMillis() > code.expiresAt) return fail(1911, "短信验证码已过期")
        smsCodes.remove(mobile)
        return null
    }

    /** The WeChat code stands for a WeChat account; one mobile per account and one account per mobile. */
    private fun wechatLogin(wechat: String, mobile: String, smsCode: String): MockResponse {
        wechatMobiles[wechat]?.let { return login(it) }
        if (mobile.isEmpty()) return fail(1917, "请绑定手机号")
        checkSmsCode(mobile, smsCode)?.let { return it }
        if (mobile in wechatMobiles.values) return fail(1918, "手机号已绑定其他微信账号")
        wechatMobiles[wechat] = mobile
        return login(mobile)
    }

    /** A new session for the user of [mobile]; the user's earlier sessions are dropped. */
    private fun login(mobile: String): MockResponse {
        val user = users.getOrPut(mobile) {
            mapOf("id" to users.size + 1, "mobile" to mobile, "nickname" to "用户" + mobile.takeLast(4),
                "avatar" to baseUrl + "img/" + mobile.takeLast(4) + ".png")
        }
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions.values.removeAll { it == mobile }
        sessions[token] = mobile
        return ok(mapOf("token" to token, "user_info" to user))
    }

    private fun page(items: List<Any>, page: String): MockResponse {
        val p = page.toIntOrNull() ?: 1
        return ok(mapOf("page" to p, "list" to items.drop((p - 1) * PAGE_SIZE).take(PAGE_SIZE)))
    }

    private fun ok(data: Any?) = json(APIResponse.SUCCESS_STATUS, "ok", data)

    private fun fail(status: Int, message: String) = json(status, message, null)

    private fun json(status: Int, message: String, data: Any?) = MockResponse()
        .setHeader("Content-Type", "application/json; charset=utf-8")
        .setBody(gson.toJson(mapOf("status" to status, "message" to message, "data" to data)))

    private fun html(titleAndText: List<String>) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8")
        .setBody("<html><head><meta charset=\"utf-8\"><title>${titleAndText[0]}</title></head>" +
            "<body><h1>${titleAndText[0]}</h1>${titleAndText.drop(1).joinToString("") { "<p>$it</p>" }}</body></html>")

    private fun digits(n: Int) = (1..n).joinToString("") { random.nextInt(10).toString() }

    /** 3x5 glyphs of the digits 0-9, one bit a pixel, top left first. */
    private val GLYPHS = intArrayOf(0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF)

    /** A grey-scale PNG showing [text] (digits), 4 pixels a glyph dot. */
    private fun png(text: String): MockResponse {
        val s = 4
        val image = BufferedImage((text.length * 4 + 1) * s, 7 * s, BufferedImage.TYPE_BYTE_GRAY)
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val col = x / s - 1
            val row = y / s - 1
            val on = col >= 0 && col / 4 < text.length && col % 4 < 3 && row in 0..4 &&
                (GLYPHS[text[col / 4] - '0'] shr (14 - row * 3 - col % 4)) and 1 == 1
            image.setRGB(x, y, if (on) 0x202020 else 0xF0F0F0)
        }
        val body = Buffer()
        ImageIO.write(image, "png", body.outputStream())
        return MockResponse().setHeader("Content-Type", "image/png").setBody(body)
    }
}
