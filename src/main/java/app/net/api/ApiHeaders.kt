/*
 * Holds the header names that HeaderInterceptor writes onto each outgoing request. The values are
 * the names on the wire, so the server sees exactly these strings.
 */
package app.net.api

/**
 * Header names used by HeaderInterceptor. Renaming a constant changes what the server receives.
 * All share the X-Briletia- prefix.
 */
object ApiHeaders {
    /**
     * Session and identity headers: the access token comes from AccountSession, and both device
     * identifiers are read again on every request.
     */
    const val ACCESS_TOKEN = "X-Briletia-Access-Token"
    const val ANDROID_ID = "X-Briletia-Android-Id"
    const val OAID = "X-Briletia-Oaid"

    /**
     * The remaining names cover app, device, network, location and push details, and
     * HeaderInterceptor sets every one of them.
     */
    const val CITY_ID = "X-Briletia-City-Id"
    const val APP_NAME = "X-Briletia-App-Name"
    const val APP_PACKAGE = "X-Briletia-App-Package"
    const val APP_VERSION = "X-Briletia-App-Version"
    const val MAC = "X-Briletia-Mac"
    const val MODEL = "X-Briletia-Model"
    const val BRAND = "X-Briletia-Brand"
    const val IMSI = "X-Briletia-Imsi"
    const val IMEI = "X-Briletia-Imei"
    const val OS_TYPE = "X-Briletia-Os-Type"
    const val OS_VERSION = "X-Briletia-Os-Version"
    const val DEVICE_WIDTH = "X-Briletia-Device-Width"
    const val DEVICE_HEIGHT = "X-Briletia-Device-Height"
    const val DPI = "X-Briletia-Dpi"
    const val DENSITY = "X-Briletia-Density"
    const val NETWORK = "X-Briletia-Network"
    const val CONNECTION_TYPE = "X-Briletia-Connection-Type"
    const val LONGITUDE = "X-Briletia-Longitude"
    const val LATITUDE = "X-Briletia-Latitude"
    const val PUSH_TOKEN = "X-Briletia-Push-Token"
}
