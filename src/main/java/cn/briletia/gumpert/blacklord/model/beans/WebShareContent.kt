/*
 * The fields that ShareHelper turns into an image share or a web-page share.
 */
package cn.briletia.gumpert.blacklord.model.beans

class WebShareContent {
    var title = ""
    var summary = ""
    var link = ""
    var imgurl = ""
    var picurl = ""
}
