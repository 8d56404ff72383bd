// Stand-in for the Umeng push SDK (not served here): registers this device with a token derived from its id.
package com.umeng.message

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import java.security.MessageDigest

class PushAgent private constructor(private val context: Context) {

    var resourcePackageName: String? = null

    var deviceToken: String? = null
        private set

    var appStartCount = 0
        private set

    /** Answers on the main thread with a token made from ANDROID_ID and the package name. */
    fun register(callback: IUmengRegisterCallback) {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val digest = MessageDigest.getInstance("SHA-256").digest((androidId + context.packageName).toByteArray())
        val token = digest.joinToString("") { "%02x".format(it) }
        // Always succeeds here, while Umeng's SDK gets the token from its push servers and can
        // call onFailure.
        Handler(Looper.getMainLooper()).post {
            deviceToken = token
            callback.onSuccess(token)
        }
    }

    fun onAppStart() {
        appStartCount++
    }

    companion object {
        private var instance: PushAgent? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PushAgent {
            val appContext = context.applicationContext ?: context
            return instance?.takeIf { it.context === appContext } ?: PushAgent(appContext).also { instance = it }
        }
    }
}
