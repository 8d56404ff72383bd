// Stand-in for the Umeng share SDK (not served here): a web page to share.
package com.umeng.socialize.media

class UMWeb(val url: String) : UMediaObject {
    var title: String? = null
    var description: String? = null
    var thumb: UMImage? = null
}
