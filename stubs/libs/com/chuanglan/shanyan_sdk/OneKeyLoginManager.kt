// Stand-in for the ShanYan one-key login SDK (not served here): no carrier login here, so every attempt fails.
package com.chuanglan.shanyan_sdk

import android.os.Handler
import android.os.Looper
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig

class OneKeyLoginManager private constructor() {

    var themeConfig: ShanYanUIConfig? = null
        private set

    /** Whether the caller has closed the login flow since the last openLoginAuth. */
    var authFinished = false
        private set

    fun setAuthThemeConfig(config: ShanYanUIConfig) {
        themeConfig = config
    }

    /**
     * No carrier network answers here: on the main thread the open listener and then the login
     * listener get CODE_NO_CARRIER, and the login page stays closed.
     */
    fun openLoginAuth(isFinish: Boolean, openListener: OpenLoginAuthListener, loginListener: OneKeyLoginListener) {
        authFinished = false
        Handler(Looper.getMainLooper()).post {
            val result = """{"innerCode":$CODE_NO_CARRIER,"innerDesc":"$MESSAGE_NO_CARRIER","isFinish":$isFinish}"""
            openListener.getOpenLoginAuthStatus(CODE_NO_CARRIER, result)
            loginListener.getOneKeyLoginStatus(CODE_NO_CARRIER, result)
        }
    }

    fun finishAuthActivity() {
        // Only records the call here, while the ShanYan SDK's finishAuthActivity closes its
        // authorization page.
        authFinished = true
    }

    companion object {
        const val CODE_NO_CARRIER = 1023
        const val MESSAGE_NO_CARRIER = "no carrier network for one-key login"

        private val instance = OneKeyLoginManager()

        @JvmStatic
        fun getInstance(): OneKeyLoginManager = instance
    }
}
