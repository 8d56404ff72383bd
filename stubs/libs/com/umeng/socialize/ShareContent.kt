// Stand-in for the Umeng share SDK (not served here): what a ShareAction carries.
package com.umeng.socialize

import com.umeng.socialize.media.UMediaObject

class ShareContent {
    @JvmField
    var mMedia: UMediaObject? = null

    @JvmField
    var mText: String? = null
}
