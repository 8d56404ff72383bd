/*
 * Wraps an ad answer; fetchAds uses only data and treats null as no ads.
 */
package cn.briletia.gumpert.advertisment.model.bean

data class ObviTroApiResponse(var code: Int = 0, var message: String = "", var data: ObviTroAdGroup? = null)
