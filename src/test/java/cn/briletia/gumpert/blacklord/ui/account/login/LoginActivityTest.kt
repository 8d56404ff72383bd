/*
 * Drives LoginActivity against the API started by startApi, whose server-side state MerkavaStandIn
 * exposes: requests sent, SMS codes issued, captcha answers and sessions. Helpers type into
 * fields, tap a view and block until the expected toast appears, and they wait out the SMS
 * countdown on the main looper. The tests cover SMS login with its local checks, the image captcha
 * that later SMS requests need, server-side login errors, and WeChat login. The WeChat answer is
 * injected through the WeChat SDK's message channel. Each test takes fresh numbers from newMobile.
 */
package cn.briletia.gumpert.blacklord.ui.account.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.account.AccountSession
import app.net.api.awaitMain
import app.net.api.newMobile
import app.net.api.startApi
import app.umeng.WeiXinCallbackActivity
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.event.UserLoginEvent
import cn.briletia.gumpert.blacklord.model.repository.AccountRepository
import cn.briletia.gumpert.blacklord.ui.account.message.MessageActivity
import cn.briletia.gumpert.umeng.WeiXinLoginEvent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import stubs.merkava.MerkavaStandIn
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by launch. activity reads through it, so after recreate it returns the new instance.
     */
    private lateinit var controller: ActivityController<LoginActivity>
    private val activity get() = controller.get()

    /**
     * Starts the API before every test, since each launch talks to it.
     */
    @Before
    fun setUp() = startApi()

    private fun launch(intent: Intent? = null) {
        controller = Robolectric.buildActivity(LoginActivity::class.java, intent).setup()
    }

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** Taps [id] and waits for the toast [text]. */
    private fun tap(id: Int, text: String) {
        // Clears earlier toasts so that a matching one from a previous step cannot end the wait
        // early.
        ShadowToast.reset()
        activity.findViewById<View>(id).performClick()
        // awaitMain waits until the condition holds; its first argument names what is awaited.
        awaitMain(text) { ShadowToast.showedToast(text) }
    }

    /** Waits out the SMS button's countdown, as a user must before asking again. */
    private fun requestCode(text: String = "短信验证码发送成功") {
        // 61 seconds of main-looper time pass, after which the button must be enabled again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(activity.findViewById<View>(R.id.btn_sms_captcha).isEnabled)
        tap(R.id.btn_sms_captcha, text)
    }

    /**
     * The id query parameter of the last captcha request, or null if none has been made.
     */
    private fun captchaId() = MerkavaStandIn.lastRequest("api/merkava/captcha")?.requestUrl?.queryParameter("id")

    @Test
    fun smsLoginSavesTheSessionAndOpensTheTarget() {
        launch(Intent(app, LoginActivity::class.java).putExtra(LoginActivity.EXTRA_SHOULD_JUMP_AFTER_LOGIN, true)
            .putExtra(LoginActivity.EXTRA_TARGET_CLASS, MessageActivity::class.java))
        // Counted so the checks before a valid request can be shown to send nothing.
        val sent = MerkavaStandIn.requests.size
        // Ten digits fail the local number check, for both the SMS button and login.
        type(R.id.sms_phone, "1380013800")
        tap(R.id.btn_sms_captcha, "手机号码有误，请检查后重试")
        tap(R.id.sms_login, "手机号码有误，请检查后重试")
        val phone = newMobile()
        type(R.id.sms_phone, phone)
        // A valid number without an SMS code is stopped locally too.
        tap(R.id.sms_login, "请输入短信验证码")
        assertEquals(sent, MerkavaStandIn.requests.size)

        tap(R.id.btn_sms_captcha, "短信验证码发送成功")
        // A successful send disables the button while its countdown runs.
        assertFalse(activity.findViewById<View>(R.id.btn_sms_captcha).isEnabled)
        val logins = mutableListOf<String>()
        // Collects the mobile of every login event. The observer is removed after the tap so it
        // does not outlive the test.
        val observer = Observer<UserLoginEvent> { logins += it.user.mobile }
        LiveEventBus.get(UserLoginEvent::class.java).observeForever(observer)
        type(R.id.edit_msg_verification_code, MerkavaStandIn.smsCode(phone)!!)
        tap(R.id.sms_login, "登录成功")
        LiveEventBus.get(UserLoginEvent::class.java).removeObserver(observer)

        assertTrue(activity.isFinishing)
        assertEquals(listOf(phone), logins)
        assertEquals(phone, AccountSession.loggedInUser!!.mobile)
        assertEquals(phone, MerkavaStandIn.sessionMobile(AccountSession.userToken))
        // The target class from the extras is started, and the jump flag is passed on.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(LoginActivity.EXTRA_SHOULD_JUMP_AFTER_LOGIN, false))
    }

    @Test
    fun smsRequestsNeedTheImageCaptchaFromTheThirdAndErrorsStopTheCountdown() {
        launch()
        val button = activity.findViewById<View>(R.id.btn_sms_captcha)
        // Eleven digits pass the local check, but the server refuses to send, and the button is
        // enabled again at once.
        type(R.id.sms_phone, "12000000000")
        tap(R.id.btn_sms_captcha, "短信验证码发送失败")
        assertTrue(button.isEnabled)

        type(R.id.sms_phone, newMobile())
        requestCode()
        requestCode()
        val seen = captchaId()
        // The third request for the number asks for an image captcha: the panel appears and the
        // button stays enabled.
        requestCode("请输入图形验证码")
        assertTrue(button.isEnabled)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.container_img_cerification_code).visibility)
        // Showing the panel loads a new captcha, whose id differs from the one seen before.
        awaitMain("the captcha") { captchaId() != seen }
        val first = captchaId()
        type(R.id.edit_img_verification_code, "x")
        requestCode("图形验证码错误，请重新输入")
        // The wrong answer is sent with the id of the captcha that was shown, and that captcha is
        // then replaced.
        assertEquals(first, MerkavaStandIn.lastRequest("api/merkava/sms")!!.requestUrl!!.queryParameter("captcha_id"))
        assertTrue(button.isEnabled)
        awaitMain("a new captcha") { captchaId() != first }
        // MerkavaStandIn answers the current captcha id, so this request passes and starts the
        // countdown.
        type(R.id.edit_img_verification_code, MerkavaStandIn.captchaAnswer(captchaId()!!)!!)
        requestCode()
        assertFalse(button.isEnabled)
        requestCode("短信验证码发送失败，请重试") // a third code a day is the stand-in's limit
        assertTrue(button.isEnabled)
    }

    @Test
    fun loginErrorsToastTheirTexts() {
        launch()
        val phone = newMobile()
        type(R.id.sms_phone, phone)
        requestCode()
        val code = MerkavaStandIn.smsCode(phone)!!
        // A code off by one, kept to six digits: 123456 becomes "123457", and 999999 wraps to
        // "000000".
        type(R.id.edit_msg_verification_code, "%06d".format((code.toInt() + 1) % 1_000_000))
        repeat(3) { tap(R.id.sms_login, "短信验证码错误，请检查后重试") }
        type(R.id.edit_msg_verification_code, code)
        tap(R.id.sms_login, "登录失败") // locked after three wrong codes

        val lifetime = MerkavaStandIn.smsCodeLifetimeMillis
        // A zero lifetime makes a new code expire at once; the finally block restores the old
        // value for the other tests.
        MerkavaStandIn.smsCodeLifetimeMillis = 0
        try {
            requestCode()
            type(R.id.edit_msg_verification_code, MerkavaStandIn.smsCode(phone)!!)
            // Two milliseconds of real time pass, so the code is past its zero lifetime when it is
            // checked.
            Thread.sleep(2)
            tap(R.id.sms_login, "短信验证码已过期，请重新获取")
        } finally {
            MerkavaStandIn.smsCodeLifetimeMillis = lifetime
        }
        // After all these errors the screen stays open and no session is saved.
        assertFalse(activity.isFinishing)
        assertFalse(AccountSession.isLoggedIn)
    }

    /** WeChat answers the auth request: its SDK's channel starts the app's callback activity. */
    private fun weChatAnswers(code: String) {
        // No WeChat is installed here, so the request was never sent; its state is read from the view model.
        val viewModel = ViewModelProvider(activity)[LoginViewModel::class.java]
        // The private state field is read by reflection so that the response echoes the state the
        // request was made with.
        val state = LoginViewModel::class.java.getDeclaredField("latestWeixinAuthState")
            .apply { isAccessible = true }.get(viewModel) as String
        // A successful auth response carrying the given code and that state.
        val resp = SendAuth.Resp().also { it.errCode = BaseResp.ErrCode.ERR_OK; it.code = code; it.state = state }
        // The SDK's channel delivers the response to this package, with the app's WeChat id in the
        // content and the token key put into the bundle.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=" + app.getString(R.string.weixin_key)
            bundle = Bundle().also { resp.toBundle(it); it.putString("wx_token_key", "com.tencent.mm.openapi.token") }
        })
        // send starts an activity, which Robolectric records instead of running. Building it from
        // that intent lets it handle the response.
        Robolectric.buildActivity(WeiXinCallbackActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    @Test
    fun weChatLoginBindsAPhoneAndShowsItsMessageOnce() {
        val taken = newMobile()
        // The number is first bound to another WeChat code, then the session is dropped so the
        // screen opens logged out.
        runBlocking {
            AccountRepository.getSmsCaptcha(taken, 12, "", "")
            AccountRepository.loginByWx(1, "other-" + taken, taken, MerkavaStandIn.smsCode(taken)!!)
        }
        AccountSession.logout()
        launch()
        activity.findViewById<View>(R.id.btn_login_weixin).performClick()
        val wx = "wx-" + newMobile()
        ShadowToast.reset()
        // The new WeChat code logs in and, with no phone bound, asks for one.
        weChatAnswers(wx)
        awaitMain("the bind request") { ShadowToast.showedToast("请绑定手机号") }
        assertTrue(ShadowToast.showedToast("微信登录成功"))
        assertEquals(wx, MerkavaStandIn.lastRequest("api/merkava/wechat/login")!!.requestUrl!!.queryParameter("code"))

        ShadowToast.reset()
        // After recreation the screen comes back in bind mode and does not repeat the WeChat
        // success toast.
        controller.recreate()
        awaitMain("the screen again") { activity.findViewById<TextView>(R.id.sms_login).text == "绑定" }
        assertFalse(ShadowToast.showedToast("微信登录成功"))

        type(R.id.sms_phone, taken)
        requestCode()
        type(R.id.edit_msg_verification_code, MerkavaStandIn.smsCode(taken)!!)
        // The number bound earlier is refused for this WeChat account.
        tap(R.id.sms_login, "手机号已绑定其他微信账号")
        val phone = newMobile()
        type(R.id.sms_phone, phone)
        requestCode()
        type(R.id.edit_msg_verification_code, MerkavaStandIn.smsCode(phone)!!)
        tap(R.id.sms_login, "登录成功")
        // Binding sends the new number with the WeChat login request and logs in as that number.
        assertEquals(phone, MerkavaStandIn.lastRequest("api/merkava/wechat/login")!!.requestUrl!!.queryParameter("mobile"))
        assertEquals(phone, AccountSession.loggedInUser!!.mobile)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aClosedLoginScreenNoLongerHearsWeChat() {
        // A bare ViewModelStore plays the screen, and clear() ends the view model as closing the
        // screen would.
        val screen = ViewModelStore()
        val viewModel = ViewModelProvider(screen, ViewModelProvider.NewInstanceFactory())[LoginViewModel::class.java]
        viewModel.startWeixinAuth(app)
        // Starting auth twice and then clearing checks that no registration outlives the clear.
        viewModel.startWeixinAuth(app)
        screen.clear()
        // A late WeChat answer is posted after the clear, and the main looper is idled so delivery
        // would have happened. The result stays empty.
        LiveEventBus.get(WeiXinLoginEvent::class.java).post(WeiXinLoginEvent("s", "wx-late", BaseResp.ErrCode.ERR_OK))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(viewModel.mWxLoginResult.value)
    }
}
