// Stand-in for the ShanYan one-key login SDK (not served here): the look of the login page.
package com.chuanglan.shanyan_sdk.tool

import android.graphics.drawable.Drawable

/**
 * OneKeyLoginManager here only stores this config and opens no page, whereas ShanYan lays out its
 * authorization page from it.
 */
class ShanYanUIConfig private constructor(builder: Builder) {
    val logo = builder.logo
    val logoWidth = builder.logoWidth
    val logoHeight = builder.logoHeight
    val numFieldOffsetY = builder.numFieldOffsetY
    val sloganOffsetY = builder.sloganOffsetY
    val logBtnOffsetY = builder.logBtnOffsetY
    val privacyState = builder.privacyState
    val authBackground = builder.authBackground
    val logBtnBackground = builder.logBtnBackground
    val privacyOne = builder.privacyOne
    val privacyTwo = builder.privacyTwo
    val privacyColors = builder.privacyColors
    val checkedImage = builder.checkedImage
    val uncheckedImage = builder.uncheckedImage

    class Builder {
        internal var logo: Drawable? = null
        internal var logoWidth = 0
        internal var logoHeight = 0
        internal var numFieldOffsetY = 0
        internal var sloganOffsetY = 0
        internal var logBtnOffsetY = 0
        internal var privacyState = false
        internal var authBackground: Drawable? = null
        internal var logBtnBackground: Drawable? = null
        internal var privacyOne: Pair<String, String>? = null
        internal var privacyTwo: Pair<String, String>? = null
        internal var privacyColors: Pair<Int, Int>? = null
        internal var checkedImage: Drawable? = null
        internal var uncheckedImage: Drawable? = null

        fun setLogoImgPath(drawable: Drawable?) = apply { logo = drawable }
        fun setLogoWidth(width: Int) = apply { logoWidth = width }
        fun setLogoHeight(height: Int) = apply { logoHeight = height }
        fun setNumFieldOffsetY(offset: Int) = apply { numFieldOffsetY = offset }
        fun setSloganOffsetY(offset: Int) = apply { sloganOffsetY = offset }
        fun setLogBtnOffsetY(offset: Int) = apply { logBtnOffsetY = offset }
        fun setPrivacyState(checked: Boolean) = apply { privacyState = checked }
        fun setAuthBGImgPath(drawable: Drawable?) = apply { authBackground = drawable }
        fun setLogBtnImgPath(drawable: Drawable?) = apply { logBtnBackground = drawable }
        fun setAppPrivacyOne(name: String, url: String) = apply { privacyOne = name to url }
        fun setAppPrivacyTwo(name: String, url: String) = apply { privacyTwo = name to url }
        fun setAppPrivacyColor(baseColor: Int, linkColor: Int) = apply { privacyColors = baseColor to linkColor }
        fun setCheckedImgPath(drawable: Drawable?) = apply { checkedImage = drawable }
        fun setUncheckedImgPath(drawable: Drawable?) = apply { uncheckedImage = drawable }
        fun build() = ShanYanUIConfig(this)
    }
}
