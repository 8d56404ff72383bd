/*
 * Three ad kinds: a picture, a deep link and a download.
 */
package cn.briletia.gumpert.advertisment.model.bean

/**
 * value is the ad_type an ObviTroAd carries.
 */
enum class ObviTroAdType(val value: Int) {
    PIC(1),
    DEEPLINK(2),
    DOWNLOAD(3)
}
