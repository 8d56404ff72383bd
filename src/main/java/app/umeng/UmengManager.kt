/*
 * Wraps the Umeng SDK: init configures analytics, push registration and sharing, and it must run
 * before the other calls. The device token reaches preferences only later, through
 * UmengRegisterCallback, and getDeviceToken reads it back.
 */
package app.umeng

import android.content.Context
import app.view.ext.PreferenceUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent
import com.umeng.socialize.PlatformConfig

object UmengManager {

    const val TAG = "UmengManager"

    const val DEVICE_TOKEN_KEY = "umeng_device_token"

    fun getDeviceToken(context: Context):String{
        // Throws ClassCastException if a non-String value is stored under DEVICE_TOKEN_KEY; before
        // a successful registration it returns the default.
        return PreferenceUtils.get(context, DEVICE_TOKEN_KEY,"") as String
    }

    fun init(context: Context, appKey: String, channel: String, pushSecret: String, wxKey: String, wxSecret: String,fileProviderAuth: String) {
        UMConfigure.init(context, appKey, channel, UMConfigure.DEVICE_TYPE_PHONE, pushSecret)
        UMConfigure.setLogEnabled(false)
        //开启页面统计 页面统计采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        //推送
        val pushAgent = PushAgent.getInstance(context)
        // 添加资源包名
        pushAgent.resourcePackageName = "cn.briletia.gumpert.blacklord"
        // The token arrives through the callback, not as a return value.
        pushAgent.register(UmengRegisterCallback(context))

        //友盟分享
        PlatformConfig.setWeixin(wxKey, wxSecret)

        PlatformConfig.setWXFileProvider(fileProviderAuth)

    }


    fun onPageStart(pageName: String) {
        MobclickAgent.onPageStart(pageName)
    }

    fun onPageEnd(pageName: String) {
        MobclickAgent.onPageEnd(pageName)
    }

    fun onAppStart(context: Context) {
        PushAgent.getInstance(context).onAppStart()
    }
}
