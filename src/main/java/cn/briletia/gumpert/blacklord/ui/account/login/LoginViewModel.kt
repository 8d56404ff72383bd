/*
 * Handles the login screen: it requests SMS captchas and signs in by SMS code, by vendor SDK token
 * or by WeChat authorization, publishing results through read-only LiveData. Each repository call
 * runs in viewModelScope and posts its APIResult to mLoginResult or mSmsResult. WeChat login takes
 * two steps. First, startWeixinAuth sends a request with a fresh state string and subscribes to
 * the WeiXinLoginEvent bus. The event then fills mWxLoginResult with the auth code, which
 * loginByWx reads later.
 */
package cn.briletia.gumpert.blacklord.ui.account.login

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import app.account.LocationRepository
import cn.briletia.gumpert.blacklord.R
import cn.briletia.gumpert.blacklord.model.beans.LoginResponse
import cn.briletia.gumpert.blacklord.model.beans.ShanYanToken
import cn.briletia.gumpert.blacklord.model.repository.AccountRepository
import cn.briletia.gumpert.common.base.BaseViewModel
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.umeng.WeiXinLoginEvent
import cn.briletia.gumpert.umeng.WxLoginResult
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {

    private val mutableWxLoginResult = MutableLiveData<WxLoginResult>()
    val mWxLoginResult: LiveData<WxLoginResult> = mutableWxLoginResult

    private val mutableLoginResult = MutableLiveData<APIResult<LoginResponse>>()
    val mLoginResult: LiveData<APIResult<LoginResponse>> = mutableLoginResult

    private val mutableSmsResult = MutableLiveData<APIResult<Any?>>()
    val mSmsResult: LiveData<APIResult<Any?>> = mutableSmsResult

    /**
     * Holds the state sent with the last WeChat request. It is empty until startWeixinAuth runs.
     */
    private var latestWeixinAuthState = ""

    private val weixinLoginObserver = Observer<WeiXinLoginEvent> {
        updateWxLoginResult(it.state, it.code, it.errcode)
    }

    private fun updateWxLoginResult(state: String, code: String, errCode: Int) {
        val msg = when (errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> "微信登录已取消"
            // An OK reply whose state differs from the last one sent, such as a reply to an
            // earlier request, is reported as a failure. The code is posted either way.
            BaseResp.ErrCode.ERR_OK -> if (latestWeixinAuthState == state) "微信登录成功" else "微信登录失败"
            else -> "微信登录失败"
        }
        mutableWxLoginResult.postValue(WxLoginResult(code, msg))
        // IS_SUCCESS is posted whatever the outcome, ending the IS_LOADING state set in
        // startWeixinAuth.
        uiState.postValue(BaseViewModel.UiState.IS_SUCCESS)
    }

    //get sms validate captcha
    fun getSmsCaptcha(mobile: String, type: Int = 12, captcha_id: String = "", captcha_code: String = "") {
        viewModelScope.launch {
            val response = AccountRepository.getSmsCaptcha(mobile, type, captcha_id, captcha_code)
            mutableSmsResult.postValue(response)
        }
    }

    //login with vendor sdk token
    fun loginByShanYan(shanYanToken: ShanYanToken) {
        viewModelScope.launch {
            val response = AccountRepository.loginByShanYan(shanYanToken)
            mutableLoginResult.postValue(response)
        }
    }

    //login with sms validate code
    fun loginByVerifyCode(phone: String, smsCaptcha: String) {
        viewModelScope.launch {
            // Region 1 is used when no city copy or id is available.
            val region = LocationRepository.getCityCopy()?.id?.toInt() ?: 1
            val response = AccountRepository.loginByVerifyCode(region, phone, smsCaptcha)
            mutableLoginResult.postValue(response)
        }
    }

    //login with weixin auth code
    fun loginByWx(phoneNum: String = "", verifyCode: String = "") {
        // Reads the current value without waiting, so it does nothing until a WeChat event has
        // delivered an auth code.
        mWxLoginResult.value?.authCode?.let { code ->
            viewModelScope.launch {
                val region = LocationRepository.getCityCopy()?.id?.toInt() ?: 1
                val response = AccountRepository.loginByWx(region, code, phoneNum, verifyCode)
                mutableLoginResult.postValue(response)
            }
        }
    }

    fun startWeixinAuth(context: Context): Boolean {
        uiState.postValue(BaseViewModel.UiState.IS_LOADING)
        val req = SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            // Combines this instance's string form with the current time, so each request carries
            // a new state to match against the reply.
            latestWeixinAuthState = "${this@LoginViewModel}.${System.currentTimeMillis()}"
            state = latestWeixinAuthState
        }
        val iwxapi: IWXAPI = WXAPIFactory.createWXAPI(context, context.getString(R.string.weixin_key))
        // The auth outcome arrives through this event, not through the return value of sendReq.
        // One observer however often this runs; onCleared removes it.
        LiveEventBus.get(WeiXinLoginEvent::class.java).removeObserver(weixinLoginObserver)
        LiveEventBus.get(WeiXinLoginEvent::class.java).observeForever(weixinLoginObserver)
        // The returned boolean only says whether the request was handed to WeChat.
        return iwxapi.sendReq(req)
    }

    override fun onCleared() {
        // observeForever is not tied to a lifecycle, so without this removal the bus would keep
        // referencing this ViewModel.
        LiveEventBus.get(WeiXinLoginEvent::class.java).removeObserver(weixinLoginObserver)
    }

    /**
     * Clears the message but keeps the auth code, so a shown message is not shown again while
     * loginByWx can still use the code. It sets value directly, so it must be called on the main
     * thread.
     */
    fun resetWxLoginState() {
        val current = mutableWxLoginResult.value ?: return
        if (current.message.isNotEmpty()) {
            mutableWxLoginResult.value = WxLoginResult(current.authCode, "")
        }
    }

}
