/*
 * Tests that a login survives a process restart and that startLogin and a 1004 answer each log out
 * exactly once. It also checks which token the request carried. afterRestart simulates the restart
 * by loading a fresh copy of AccountSession.
 */
package app.account

import android.content.Intent
import androidx.lifecycle.Observer
import app.net.api.awaitMain
import app.net.api.loginThroughApi
import app.net.api.newMobile
import app.net.api.otherDeviceLogsIn
import app.net.api.startApi
import app.view.ext.PreferenceUtils
import cn.briletia.gumpert.blacklord.event.UserLogoutEvent
import cn.briletia.gumpert.blacklord.model.beans.UserInfo
import cn.briletia.gumpert.blacklord.ui.account.login.LoginActivity
import cn.briletia.gumpert.blacklord.ui.account.message.MessageActivity
import com.jeremyliao.liveeventbus.LiveEventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.merkava.MerkavaStandIn

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in every test.
     */
    private var logouts = 0
    private val observer = Observer<UserLogoutEvent> { logouts++ }

    @Before
    fun setUp() = startApi()

    /** The session as a new process sees it: a fresh copy of the AccountSession class, whose init reads the preferences. */
    private fun afterRestart(): Pair<UserInfo?, String> {
        val cls = AccountSession::class.java
        // The class's own bytes, defined again in a child loader, give a class whose static state
        // starts over, so its init reads the preferences anew.
        val bytes = cls.getResourceAsStream(cls.simpleName + ".class")!!.readBytes()
        // Other classes still come from the parent loader, so the returned UserInfo casts to the
        // test's UserInfo.
        val copy = object : ClassLoader(cls.classLoader) {
            val copy: Class<*> = defineClass(cls.name, bytes, 0, bytes.size)
        }.copy
        // The copy's object instance sits in its INSTANCE field, and reflection is needed because
        // the copy is a different class from AccountSession.
        val repository = copy.getField("INSTANCE").get(null)
        return copy.getMethod("getLoggedInUser").invoke(repository) as UserInfo? to copy.getMethod("getUserToken").invoke(repository) as String
    }

    private fun countLogouts(block: () -> Unit): Int {
        LiveEventBus.get(UserLogoutEvent::class.java).observeForever(observer)
        block()
        awaitMain("events") { true }
        LiveEventBus.get(UserLogoutEvent::class.java).removeObserver(observer)
        // The count includes calls made earlier in the same test.
        return logouts
    }

    @Test
    fun theSavedUserAndTokenComeBackAfterARestart() {
        val mobile = newMobile()
        val token = loginThroughApi(mobile)
        val (user, restoredToken) = afterRestart()
        assertEquals(AccountSession.loggedInUser, user)
        assertEquals(mobile, user!!.mobile)
        assertEquals(token, restoredToken)

        // A truncated user JSON loses both the user and the token on the next start.
        PreferenceUtils.put(app, AccountSession.USER_PREF_KEY, "{\"id\":")
        assertEquals(null to "", afterRestart())
    }

    @Test
    fun startLoginLogsOutAndOpensTheLoginScreen() {
        loginThroughApi(newMobile())
        assertEquals(1, countLogouts { AccountSession.startLogin() })
        assertNull(AccountSession.loggedInUser)
        assertEquals("", AccountSession.userToken)
        assertEquals(null to "", afterRestart())
        // The login screen is started from the application rather than an activity, which needs
        // FLAG_ACTIVITY_NEW_TASK.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun a1004AnswerLogsOut() {
        val mobile = newMobile()
        val token = loginThroughApi(mobile)
        otherDeviceLogsIn(mobile)
        assertEquals(1, countLogouts {
            Robolectric.buildActivity(MessageActivity::class.java).setup()
            // Opening the screen makes the request whose answer logs the session out.
            awaitMain("the logout") { !AccountSession.isLoggedIn }
        })
        // The request carried the token from before the logout.
        assertEquals(token, MerkavaStandIn.lastRequest("api/merkava/messages")!!.getHeader("X-Briletia-Access-Token"))
        assertEquals("", AccountSession.userToken)
    }
}
