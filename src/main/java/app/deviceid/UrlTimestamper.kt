/*
 * Replaces each __TS__ in a URL with current epoch milliseconds.
 */
package app.deviceid

object UrlTimestamper {

  private const val TIMESTAMP_MACRO = "__TS__"

  fun addTimestamp(url: String): String {
    return try {
      url.replace(TIMESTAMP_MACRO, System.currentTimeMillis().toString())
    } catch (e: Exception) {
      url
    }
  }
}
