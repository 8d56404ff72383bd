/*
 * Sets up the app's SDKs when a process starts. initMainProcess does the full setup, and
 * initOtherProcess does only the Umeng part, which both share through initUmeng.
 */
package cn.briletia.gumpert.duoduo

import app.account.LocationRepository
import app.ads.api.AdsApi
import app.base.BaseApplication
import app.deviceid.OaidManager
import app.ixnotec.ObviTroConfig
import app.lifecycle.ActivityLifecycleLogger
import app.umeng.UmengManager
import cn.briletia.gumpert.advertisment.ObviTroManager
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import cn.briletia.gumpert.common.utils.city.CityFactory

class DuoduoApplication : BaseApplication() {

    /**
     * ObviTroManager's callback sends each url and title to RedirectUtils. It uses
     * FLAG_OBVITRO_THIRD_PARTY_AD when isFromObviTro holds and FLAG_SHOW_INAPP otherwise.
     */
    override fun initMainProcess() {
        registerActivityLifecycleCallbacks(ActivityLifecycleLogger())
        // OaidManager stores the id through ObviTroManager.context, so the ad manager comes first.
        ObviTroManager.init(this) { url, title, isFromObviTro ->
            RedirectUtils.redirect(
                this, url, title,
                if (isFromObviTro) RedirectUtils.FLAG_OBVITRO_THIRD_PARTY_AD else RedirectUtils.FLAG_SHOW_INAPP
            )
        }
        // AdsApi takes its key, secret and id from ObviTroConfig, with the media id serving as
        // appId.
        AdsApi.SdkConfig.appKey = ObviTroConfig.getAppKey()
        AdsApi.SdkConfig.appSecret = ObviTroConfig.getAppSecret()
        AdsApi.SdkConfig.appId = ObviTroConfig.getMediaId()
        // CityFactory is set up before LocationRepository starts locating.
        CityFactory.initAllCities(this)
        LocationRepository.startLocating()
        initUmeng()
        OaidManager.init(this)
    }

    /**
     * The push service runs in its own process and needs the Umeng SDK set up there too.
     */
    override fun initOtherProcess() = initUmeng()

    private fun initUmeng() {
        // This runs in every process, so each one uses the same keys, channel and provider name.
        UmengManager.init(
            this,
            getString(R.string.umeng_key),
            getString(R.string.umeng_channel),
            getString(R.string.umeng_push_secret),
            getString(R.string.weixin_key),
            getString(R.string.weixin_secret),
            "$packageName.ObviTroProvider"
        )
    }
}
