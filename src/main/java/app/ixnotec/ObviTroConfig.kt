/*
 * Supplies the ObviTro app key, secret, media id and per-position keys, each read from a string
 * resource through BaseApplication.CONTEXT. Every getter picks the production resource when
 * Hosts.isOnlineMode() is true and the test resource otherwise. The mode is checked anew on each
 * call rather than cached, so a change of mode shows in the next call.
 */
package app.ixnotec

import app.base.BaseApplication
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.consts.obvitro.ObviTroPositions
import cn.briletia.gumpert.duoduo.R

object ObviTroConfig {
    /**
     * Key, secret and media id are chosen by separate checks, so values fetched across a change of
     * mode mix production and test values.
     */
    fun getAppKey(): String {
        return if (Hosts.isOnlineMode()) {
            BaseApplication.CONTEXT.getString(R.string.obvitro_key)
        } else {
            BaseApplication.CONTEXT.getString(R.string.obvitro_test_key)
        }
    }

    fun getAppSecret(): String {
        return if (Hosts.isOnlineMode()) {
            BaseApplication.CONTEXT.getString(R.string.obvitro_secret)
        } else {
            BaseApplication.CONTEXT.getString(R.string.obvitro_test_secret)
        }
    }

    fun getMediaId(): String {
        return if (Hosts.isOnlineMode()) {
            BaseApplication.CONTEXT.getString(R.string.obvitro_media_id)
        } else {
            BaseApplication.CONTEXT.getString(R.string.obvitro_test_media_id)
        }
    }

    /**
     * This when is the return expression and has no else branch, so a new ObviTroPositions value
     * will not compile until its production and test keys are added here.
     */
    fun getPositionKey(position: ObviTroPositions): String {
        // Each branch makes the same online/test choice as the getters above, e.g. SPLASH in
        // online mode yields obvitro_pos_splash and otherwise obvitro_pos_test_splash.
        return when (position) {
            ObviTroPositions.SPLASH -> {
                if (Hosts.isOnlineMode()) {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_splash)
                } else {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_test_splash)
                }
            }
            ObviTroPositions.EVENT_DIALOG -> {
                if (Hosts.isOnlineMode()) {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_event_dialog)
                } else {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_test_event_dialog)
                }
            }
            ObviTroPositions.MINE_BANNER -> {
                if (Hosts.isOnlineMode()) {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_mine_banner)
                } else {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_test_mine_banner)
                }
            }
            ObviTroPositions.MINE_SERVICES -> {
                if (Hosts.isOnlineMode()) {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_mine_service)
                } else {
                    BaseApplication.CONTEXT.getString(R.string.obvitro_pos_test_mine_service)
                }
            }
        }
    }

}
