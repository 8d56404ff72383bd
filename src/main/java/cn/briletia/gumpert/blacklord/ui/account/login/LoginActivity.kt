/*
 * Runs a login screen that offers phone number plus SMS code, WeChat authorization that may then
 * require binding a phone, and a one-key login path through OneKeyLoginManager. Click handlers in
 * initView check input and call LoginViewModel, and the results it publishes are observed in
 * initData and turned into toasts or view changes. Two flags carry state between these paths:
 * mNeedImageCaptcha makes SMS requests send mRandomStr with the typed image code, and
 * mNeedBindPhone turns the SMS login button into a WeChat bind call. After a successful login the
 * activity may start a class passed in its intent, then finishes.
 */
package cn.briletia.gumpert.blacklord.ui.account.login

import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import app.codes.ResultCodes
import app.device.info.JsonUtils
import app.image.load.loadUrl
import app.ui.base.BaseActivity
import app.view.ext.ToastUtil
import app.web.flags.WebFlags
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.consts.Urls
import cn.briletia.gumpert.blacklord.model.beans.LoginResponse
import cn.briletia.gumpert.blacklord.model.beans.ShanYanToken
import cn.briletia.gumpert.blacklord.utils.RedirectUtils
import cn.briletia.gumpert.blacklord.widget.TimeCountTextView
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.utils.StringUtils
import cn.briletia.gumpert.umeng.WxLoginResult
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig
import java.util.UUID

class LoginActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra holding a Class; checkJumpOut uses it only when the boolean extra below is
         * true.
         */
        const val EXTRA_TARGET_CLASS = "extra_target_class"
        /**
         * Boolean intent extra read with a default of false, so callers that omit it get no
         * forwarding after login.
         */
        const val EXTRA_SHOULD_JUMP_AFTER_LOGIN = "EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN"
    }

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun getPageName(): String {
        return "登录页"
    }

    /**
     * Set to true only by needImageCaptcha and never set back, so once the server demands an image
     * code every later SMS request must carry one.
     */
    private var mNeedImageCaptcha = false
    /**
     * Set only by switchViewToBindPhone; from then on the sms_login button calls loginByWx with
     * phone and code instead of loginByVerifyCode.
     */
    private var mNeedBindPhone = false
    private val mLoginViewModel: LoginViewModel by viewModels()

    override fun initView() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // Input is checked before the countdown starts; if the request fails, the mSmsResult
        // observer stops the countdown so the button can be used again.
        findViewById<TimeCountTextView>(R.id.btn_sms_captcha).setOnClickListener {
            val phoneNum = findViewById<EditText>(R.id.sms_phone).text.toString()
            val imgCaptcha = findViewById<EditText>(R.id.edit_img_verification_code).text.toString()
            if (checkSmsRequestParam(phoneNum, imgCaptcha)) {
                findViewById<TimeCountTextView>(R.id.btn_sms_captcha).startCountDown()
                // captcha_id must be the same mRandomStr whose image was loaded, so the server can
                // match the typed code to that image.
                if (mNeedImageCaptcha) {
                    mLoginViewModel.getSmsCaptcha(phoneNum, captcha_id = mRandomStr, captcha_code = imgCaptcha)
                } else {
                    mLoginViewModel.getSmsCaptcha(phoneNum)
                }
            }
        }
        // Tapping the image loads a new image under a new id, so the typed code has to match the
        // newest image.
        findViewById<ImageView>(R.id.img_pic_verification_code).setOnClickListener {
            getImageCaptcha()
        }
        findViewById<TextView>(R.id.sms_login).setOnClickListener {
            val phoneText = findViewById<EditText>(R.id.sms_phone).text.toString()
            val smsCode = findViewById<EditText>(R.id.edit_msg_verification_code).text.toString()
            // The phone is checked before the code, and an empty code only shows a toast without
            // sending any request.
            if (StringUtils.isValidPhoneNumber(phoneText)) {
                if (StringUtils.isNotEmpty(smsCode)) {
                    if (mNeedBindPhone) {
                        mLoginViewModel.loginByWx(phoneText, smsCode)
                    } else {
                        mLoginViewModel.loginByVerifyCode(phoneText, smsCode)
                    }
                } else {
                    ToastUtil.showToast(this, "请输入短信验证码")
                }
            } else {
                ToastUtil.showToast(this, "手机号码有误，请检查后重试")
            }
        }
        // The outcome of the WeChat authorization comes back through mWxLoginResult, handled in
        // initData.
        findViewById<ImageView>(R.id.btn_login_weixin).setOnClickListener {
            mLoginViewModel.startWeixinAuth(this)

        }
        initAgreement()
    }

    /**
     * Id of the image captcha currently shown; it stays empty until getImageCaptcha first runs,
     * which happens only through the image tap or needImageCaptcha.
     */
    private var mRandomStr = ""

    /**
     * Stops at the first failing check with a toast; the image code is only required while
     * mNeedImageCaptcha is true.
     */
    private fun checkSmsRequestParam(phoneNum: String, imgCaptcha: String): Boolean {
        if (!StringUtils.isValidPhoneNumber(phoneNum)) {
            ToastUtil.showToast(this, "手机号码有误，请检查后重试")
            return false
        }

        if (mNeedImageCaptcha && StringUtils.isEmpty(imgCaptcha)) {
            ToastUtil.showToast(this, "请输入图形验证码")
            return false
        }
        return true
    }

    private fun getImageCaptcha() {
        // A UUID with its four hyphens removed leaves 32 hex characters, which are appended to
        // Urls.IMAGE_CODE as the image URL and later sent as captcha_id.
        mRandomStr = UUID.randomUUID().toString()
        mRandomStr = mRandomStr.replace("-", "")
        findViewById<ImageView>(R.id.img_pic_verification_code).loadUrl(
                Urls.IMAGE_CODE + mRandomStr,
                R.drawable.img_captcha_loading_failed,
                R.drawable.img_captcha_loading_failed)
    }

    /**
     * Makes the two bracketed titles in user_agreement_remind clickable, each opening its page in
     * the app through RedirectUtils; the string resource must contain both titles exactly as
     * written here.
     */
    private fun initAgreement() {
        var welcomeText = getText(R.string.user_agreement_remind).toString()
        val builder = SpannableString(welcomeText)
        val color = resources.getColor(R.color.colorAccent)
        var start = welcomeText.indexOf("《隐私政策》", 0, false)
        // The span runs from start to start + length, exclusive; "《隐私政策》" is 6 characters with its
        // brackets, so with start 10 it covers 10 to 16.
        var length = "《隐私政策》".length
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                RedirectUtils.redirect(this@LoginActivity, Urls.PRIVACY, "隐私政策", RedirectUtils.FLAG_SHOW_INAPP)
            }

            // Overriding the draw state gives the link the accent color and drops the default
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        start = welcomeText.indexOf("《用户服务协议》", 0, false)
        // "《用户服务协议》" is 8 characters, so this span covers start to start + 8.
        length = "《用户服务协议》".length
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                RedirectUtils.redirect(this@LoginActivity, Urls.USER_AGREEMENT, "用户服务协议", RedirectUtils.FLAG_SHOW_INAPP)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = color
                ds.isUnderlineText = false
            }
        }, start, start + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan
        // objects.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tv_agreement).text = builder
    }

    /**
     * Called from both observers; each call shows the captcha row, sets the flag and loads a fresh
     * image with a new id, so a wrong code also gets a new image.
     */
    private fun needImageCaptcha() {
        ToastUtil.showToast(this, "请输入图形验证码")
        findViewById<LinearLayout>(R.id.container_img_cerification_code).visibility = View.VISIBLE
        findViewById<View>(R.id.img_captcha_divider).visibility = View.VISIBLE
        mNeedImageCaptcha = true
        getImageCaptcha()
    }

    /**
     * Hides the WeChat container and logo and relabels the button, but only mNeedBindPhone changes
     * what the button does.
     */
    private fun switchViewToBindPhone() {
        mNeedBindPhone = true
        findViewById<LinearLayout>(R.id.wx_container).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_login_logo).visibility = View.GONE
        findViewById<TextView>(R.id.sms_login).text = "绑定"
        findViewById<LinearLayout>(R.id.phone_bind_title).visibility = View.VISIBLE
    }

    override fun initData() {
        // Success toasts, may forward to the target class and then closes; each error status has
        // its own message, and two statuses also change the screen.
        mLoginViewModel.mLoginResult.observe(this, Observer {
            if (it is APIResult.Success){
                ToastUtil.showToast(this@LoginActivity,"登录成功")
                checkJumpOut()
                finish()
            } else if (it is APIResult.Error){
                when(it.exception.status) {
                    ResultCodes.SMS_CODE_EXPIRED -> {
                        ToastUtil.showToast(this@LoginActivity, "短信验证码已过期，请重新获取")
                    }
                    ResultCodes.SMS_CODE_WRONG -> {
                        ToastUtil.showToast(this@LoginActivity, "短信验证码错误，请检查后重试")
                    }
                    // After this switch the user enters a phone and SMS code and taps again, which
                    // sends them through loginByWx.
                    ResultCodes.PHONE_BINDING_REQUIRED -> {
                        ToastUtil.showToast(this@LoginActivity, "请绑定手机号")
                        switchViewToBindPhone()
                    }
                    ResultCodes.IMAGE_CAPTCHA_REQUIRED -> {
                        needImageCaptcha()
                    }
                    ResultCodes.PHONE_BOUND_TO_OTHER_WECHAT -> {
                        ToastUtil.showToast(this@LoginActivity, "手机号已绑定其他微信账号")
                    }
                    else -> {
                        ToastUtil.showToast(this@LoginActivity, "登录失败")
                    }
                }
            }
        })
        // Any value that is not an Error is treated as a sent code; after every error the
        // countdown is stopped so the user can ask again.
        mLoginViewModel.mSmsResult.observe(this, Observer {
            if (it is APIResult.Error){
                when(it.exception.status) {
                    ResultCodes.SMS_SEND_FAILED -> {
                        ToastUtil.showToast(this@LoginActivity, "短信验证码发送失败")
                    }
                    ResultCodes.IMAGE_CAPTCHA_REQUIRED -> {
                        needImageCaptcha()
                    }
                    ResultCodes.IMAGE_CAPTCHA_WRONG -> {
                        needImageCaptcha()
                        ToastUtil.showToast(this@LoginActivity, "图形验证码错误，请重新输入")
                    }
                    else -> {
                        ToastUtil.showToast(this@LoginActivity, "短信验证码发送失败，请重试")
                    }
                }
                findViewById<TimeCountTextView>(R.id.btn_sms_captcha).stopCountDown()
            } else{
                ToastUtil.showToast(this@LoginActivity, "短信验证码发送成功")
            }
        })
        // Every message is shown, but only the exact text "微信登录成功" triggers loginByWx() without
        // arguments; resetWxLoginState runs after each value whatever its message.
        mLoginViewModel.mWxLoginResult.observe(this, Observer {
            ToastUtil.showToast(this@LoginActivity, it.message)
            if (it.message == "微信登录成功") mLoginViewModel.loginByWx()
            mLoginViewModel.resetWxLoginState()
        })
    }

    /**
     * Reads this activity's own intent and copies all of its extras, including the two control
     * extras, onto the new intent; it runs before finish in the success path.
     */
    private fun checkJumpOut() {
        val shouldJump = intent.getBooleanExtra(EXTRA_SHOULD_JUMP_AFTER_LOGIN, false)
        val targetCls = intent.getSerializableExtra(EXTRA_TARGET_CLASS)
        // The is Class<*> check also smart-casts the Serializable, so Intent(this, targetCls)
        // compiles.
        if (shouldJump && targetCls != null && targetCls is Class<*>) {
            val intent = Intent(this, targetCls)
            getIntent().extras?.let {
                intent.putExtras(it)
            }
            startActivity(intent)
        }

    }


    /**
     * Only opens the one-key login page when WebFlags.isReady is true; otherwise it asks the user
     * to log in by SMS.
     */
    private fun checkShowShanYanLogin() {
        if (WebFlags.isReady) {
            // Builds the look of the one-key page, including the same agreement and privacy links
            // used by initAgreement.
            val uiConfig = ShanYanUIConfig.Builder()
            uiConfig.setLogoImgPath(getDrawable(R.drawable.ic_launcher_foreground))
                    .setLogoWidth(110)
                    .setLogoHeight(50)
                    .setLogoHeight(45)
                    .setNumFieldOffsetY(170)
                    .setSloganOffsetY(230)
                    .setLogBtnOffsetY(250)
                    .setPrivacyState(true)
                    .setAuthBGImgPath(getDrawable(R.drawable.bkg_login_title_scale))
                    .setLogBtnImgPath(getDrawable(R.drawable.shape_app_theme_btn))
                    .setAppPrivacyOne("用户服务协议", Urls.USER_AGREEMENT)
                    .setAppPrivacyTwo("隐私政策", Urls.PRIVACY)
                    .setAppPrivacyColor(-10066330, -16731282)
                    .setCheckedImgPath(getDrawable(R.drawable.ic_agreement_checked))
                    .setUncheckedImgPath(getDrawable(R.drawable.ic_agreement_uncheck))
            OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig.build())
            // finishAuthActivity() runs before the code check, on success and failure alike. Only code 1000
            // is parsed into a token; any other code falls back to SMS login.
            OneKeyLoginManager.getInstance().openLoginAuth(false, { _, _ -> }) { code, s ->
                OneKeyLoginManager.getInstance().finishAuthActivity()
                if (code == 1000) {
                    // The response string is parsed as JSON into a ShanYanToken, and the login
                    // result comes back through mLoginResult like the other login paths.
                    val shanYanToken = JsonUtils.fromJson(s, ShanYanToken::class.java)
                    mLoginViewModel.loginByShanYan(shanYanToken)
                } else {
                    ToastUtil.showToast(this, "一键登录失败，请使用短信验证码登录")
                }
            }
        } else {
            ToastUtil.showToast(this, "一键登录调起失败，请使用短信验证码登录")
        }
    }


}
