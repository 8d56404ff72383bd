/*
 * Page and captcha addresses, built on each read from the current Hosts values.
 */
package cn.briletia.gumpert.blacklord.consts

object Urls {
    val IMAGE_CODE: String
        get() = Hosts.apiHost + "api/merkava/captcha?id="

    val PRIVACY: String
        get() = Hosts.webHost + "privacy"

    val USER_AGREEMENT: String
        get() = Hosts.webHost + "agreement"
}
