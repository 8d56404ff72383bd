/*
 * Receives the push registration result: a successful token is saved under
 * UmengManager.DEVICE_TOKEN_KEY for getDeviceToken to read, and a failure only logs both messages
 * and the app's package name.
 */
package app.umeng

import android.content.Context
import app.device.info.Logger
import app.view.ext.PreferenceUtils
import com.umeng.message.IUmengRegisterCallback

class UmengRegisterCallback(private val context: Context) : IUmengRegisterCallback {
    override fun onSuccess(deviceToken: String) {
        PreferenceUtils.put(context, UmengManager.DEVICE_TOKEN_KEY,deviceToken)
        Logger.infoTagged(UmengManager.TAG,"注册成功：deviceToken：-------->  $deviceToken")
    }

    override fun onFailure(s: String, s1: String) {
        Logger.errorTagged(UmengManager.TAG, "注册失败：-------->  s:$s,s1:$s1\n packageName = ${context.packageName}")
    }
}
