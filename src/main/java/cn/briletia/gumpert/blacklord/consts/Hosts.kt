/*
 * Holds the API and web base addresses, and the online switch that the ad code reads.
 */
package cn.briletia.gumpert.blacklord.consts

/**
 * Server addresses come from Java system properties and default to this machine.
 */
object Hosts {
    var apiHost: String = System.getProperty("duoduo.api.host") ?: "http://127.0.0.1:8370/"

    /**
     * Copies apiHost once, at setup; later changes to apiHost leave this value as it is.
     */
    var webHost: String = System.getProperty("duoduo.web.host") ?: apiHost

    val cardPageUrl: String
        get() = webHost + "card"

    fun isOnlineMode(): Boolean = System.getProperty("duoduo.online") == "true"
}
