// Stand-in for the Umeng share SDK (not served here): the WeChat keys that sharing and the callback use.
package com.umeng.socialize

object PlatformConfig {
    var weixinKey: String? = null
        private set
    var weixinSecret: String? = null
        private set
    var wxFileProvider: String? = null
        private set

    @JvmStatic
    fun setWeixin(key: String?, secret: String?) {
        weixinKey = key
        weixinSecret = secret
    }

    @JvmStatic
    fun setWXFileProvider(authority: String?) {
        wxFileProvider = authority
    }
}
