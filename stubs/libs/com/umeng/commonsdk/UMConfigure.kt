// Stand-in for the Umeng common SDK (not served here): keeps the settings the app configures it with.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var deviceType = 0
        private set
    var pushSecret: String? = null
        private set
    var logOutput = false
        private set
    var isInit = false
        private set

    @JvmStatic
    fun init(context: Context, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        this.appKey = appKey
        this.channel = channel
        this.deviceType = deviceType
        this.pushSecret = pushSecret
        isInit = true
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        logOutput = enabled
    }
}
