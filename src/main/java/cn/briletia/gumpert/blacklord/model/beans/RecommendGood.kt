/*
 * A recommended good as shown on the mine page; url is where RedirectUtils goes when the card is
 * clicked.
 */
package cn.briletia.gumpert.blacklord.model.beans

data class RecommendGood(
    var pic_url: String = "",
    var supplier_logo: String = "",
    var title: String = "",
    var ticket_text: String = "",
    var rc_text: String = "",
    var price_str: String = "",
    var del_price_str: String = "",
    var url: String = ""
)
