/*
 * Builds the two values the interceptor signs requests with: a GMT date string, and an
 * appKey:signature pair hashed with SHA-1 over the method, path, date, body length and hashed
 * secret.
 */
package app.ads.api

import app.device.info.DigestUtils
import okhttp3.Request
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/*
 * 每一个api请求头都必须包含以下参数：
 * 1.应用标识(appkey)
 * 2.签名(signature)
 * 签名算法如下：
 * signatureStr = hash(requestMethod + "&" + requestPath + "&" + datestr + "&" + contentLength + "&" + hash(account_sk))
 * X-Satel-Authorization: appkey:signatureStr
 */

object AuthHelper {

    /**
     * 构建认证字段
     * @param date 日期，包含在P-Date头中
     */
    fun buildAuthorization(
        request: Request,
        date: String,
        appKey: String,
        appSecret: String
    ): String {
        // A request without a body gives the text null here, but the interceptor always sets a
        // form body before calling this.
        val contentLength = request.body?.contentLength().toString()
        val spellMsg = "${request.method}&${request.url.encodedPath}&${date}&${contentLength}&${
            DigestUtils.sha1(appSecret)
        }"
        val authStr = DigestUtils.sha1(spellMsg)
        return "$appKey:$authStr"
    }


    /**
     * 构建时间
     */
    fun formatGmtDate(timeStamp: Long): String {
        // Locale.US keeps the day and month names in English on any device.
        val formatter = SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("GMT")
        return formatter.format(timeStamp)
    }

}
