/*
 * Keeps the one logged-in user and its token in memory and mirrors both to preferences under
 * USER_PREF_KEY and TOKEN_PREF_KEY. The init block restores them the first time the object is
 * used. saveLoginResponse, logout and saveUser write preferences before memory, so the stored copy
 * changes first. Login and logout are announced on LiveEventBus with UserLoginEvent and
 * UserLogoutEvent, which screens such as the mine page observe so they can redraw. startLogin
 * always ends the current session before the login screen opens.
 */
package app.account

import app.device.info.JsonUtils
import app.device.info.Logger
import cn.briletia.gumpert.blacklord.event.UserLoginEvent
import cn.briletia.gumpert.blacklord.event.UserLogoutEvent
import cn.briletia.gumpert.blacklord.model.beans.LoginResponse
import cn.briletia.gumpert.blacklord.model.beans.UserInfo
import cn.briletia.gumpert.blacklord.ui.account.login.LoginActivity
import com.google.gson.JsonSyntaxException
import com.jeremyliao.liveeventbus.LiveEventBus
import app.base.BaseApplication
import app.view.ext.PreferenceUtils
import android.content.Intent

/**
 * 帐号仓库类。
 *
 * 该类负责处理登录、退出登录、以及登录账号信息的持久化。
 */
object AccountSession {

    /**
     * The user is stored as JSON from JsonUtils; logout writes an empty string here.
     */
    const val USER_PREF_KEY = "PREF_LOGGED_IN_USER"
    /**
     * Read together with USER_PREF_KEY in init, so the two are restored as a pair.
     */
    const val TOKEN_PREF_KEY = "PREF_LOGGED_IN_USER_TOKEN"
    const val TAG = "AccountRepository"

    private var user: UserInfo? = null
    /**
     * An empty string means no token; logout and a failed restore both set it back to that.
     */
    private var token: String = ""

    val loggedInUser: UserInfo?
        get() {
            // Every read writes a debug line that includes the whole user.
            Logger.debugTagged(TAG,"getUserToken: $user")
            return user
        }

    val userToken: String
        get() {
            Logger.debugTagged(TAG,"getUserToken")
            return token
        }
    /**
     * This depends only on user, so a stored token without a user still counts as logged out.
     */
    val isLoggedIn: Boolean
        get() = user != null

    /**
     * Runs on first access and restores the session from preferences. If the stored JSON does not
     * parse, both user and token are cleared so they do not disagree.
     */
    init {
        val json = PreferenceUtils.get(BaseApplication.CONTEXT, USER_PREF_KEY, "") as String
        token = PreferenceUtils.get(BaseApplication.CONTEXT, TOKEN_PREF_KEY,"") as String

        try {
            // Only JsonSyntaxException is caught here; any other exception from parsing leaves
            // init.
            user = JsonUtils.fromJson(json,UserInfo::class.java)
        } catch (e: JsonSyntaxException) {
            user = null
            token = ""
        }
    }

    @Synchronized
    fun startLogin() {
        // Clears the stored and in-memory session and posts UserLogoutEvent before the login
        // screen opens.
        logout()
        val context = BaseApplication.CONTEXT
        val intent = Intent(context, LoginActivity::class.java)
        // Required because the activity is started from the application context, not from an
        // Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    @Synchronized
    fun saveLoginResponse(loginResponse: LoginResponse) {

        PreferenceUtils.put(BaseApplication.CONTEXT, USER_PREF_KEY, JsonUtils.toJson(loginResponse.user_info))
        PreferenceUtils.put(BaseApplication.CONTEXT, TOKEN_PREF_KEY, loginResponse.token)
        user = loginResponse.user_info
        token = loginResponse.token
        // The token is saved even when user_info is null, but UserLoginEvent is posted only for a
        // non-null user.
        loginResponse.user_info?.let {
            LiveEventBus.get(UserLoginEvent::class.java).post(UserLoginEvent(it))
        }


    }

    @Synchronized
    fun logout() {
        // Runs even when nobody is logged in, so every call posts UserLogoutEvent again.
        PreferenceUtils.put(BaseApplication.CONTEXT, USER_PREF_KEY, "")
        PreferenceUtils.put(BaseApplication.CONTEXT, TOKEN_PREF_KEY, "")
        user = null
        token = ""
        LiveEventBus.get(UserLogoutEvent::class.java).post(UserLogoutEvent())
    }

    /**
     * Replaces only the user. The token is kept and no login event is posted.
     */
    fun saveUser(user: UserInfo) {
        PreferenceUtils.put(BaseApplication.CONTEXT, USER_PREF_KEY, JsonUtils.toJson(user))
        this.user = user
    }
}
