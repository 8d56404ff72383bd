/*
 * Wraps the app's API for SMS codes and login. Each call goes through safeApiCall, which turns the
 * response or the failure into an APIResult. The private login helper saves a Success through
 * AccountSession, which posts UserLoginEvent when the user is present. MerkavaApiClient sets up
 * the interceptors for every service built here and in the screens.
 */
package cn.briletia.gumpert.blacklord.model.repository

import app.account.AccountSession
import app.net.api.HeaderInterceptor
import app.net.api.MerkavaApi
import app.net.api.MerkavaRepository
import app.network.ApiClient
import app.network.OfflineCacheInterceptor
import app.network.OnlineCacheInterceptor
import cn.briletia.gumpert.blacklord.consts.Hosts
import cn.briletia.gumpert.blacklord.model.beans.LoginResponse
import cn.briletia.gumpert.blacklord.model.beans.ShanYanToken
import cn.briletia.gumpert.common.model.APIResult
import cn.briletia.gumpert.common.net.APIResponse
import okhttp3.OkHttpClient

/**
 * SMS codes and the three ways to log in. A successful login is saved through AccountSession.
 */
object AccountRepository : MerkavaRepository() {

    /**
     * Built on first use from Hosts.apiHost as it is at that moment; a later change of apiHost
     * does not reach this service.
     */
    private val api: MerkavaApi by lazy {
        MerkavaApiClient().createService(MerkavaApi::class.java, Hosts.apiHost)
    }

    suspend fun getSmsCaptcha(mobile: String, type: Int, captcha_id: String, captcha_code: String): APIResult<Any?> =
        safeApiCall({ api.sendSmsCode(mobile, type, captcha_id, captcha_code) }, "短信验证码发送失败")

    suspend fun loginByShanYan(shanYanToken: ShanYanToken): APIResult<LoginResponse> =
        login { api.validateMobile(shanYanToken.token) }

    suspend fun loginByVerifyCode(region: Int, phone: String, code: String): APIResult<LoginResponse> =
        login { api.login(region, phone, code) }

    suspend fun loginByWx(region: Int, code: String, phone: String, verifyCode: String): APIResult<LoginResponse> =
        login { api.wechatLogin(region, code, phone, verifyCode) }

    /**
     * All three login paths share this helper, so a successful login is saved in exactly one
     * place.
     */
    private suspend fun login(call: suspend () -> APIResponse<LoginResponse>): APIResult<LoginResponse> {
        val result = safeApiCall(call, "登录失败")
        if (result is APIResult.Success) {
            AccountSession.saveLoginResponse(result.data)
        }
        return result
    }
}

/**
 * The client of the app's API: every request carries HeaderInterceptor's headers.
 */
class MerkavaApiClient : ApiClient() {
    override fun configureClient(builder: OkHttpClient.Builder) {
        // The offline cache interceptor is an application interceptor and runs for every call. The
        // online one is a network interceptor, so OkHttp runs it only when a request actually goes
        // to the network.
        builder.addInterceptor(HeaderInterceptor())
            .addInterceptor(OfflineCacheInterceptor())
            .addNetworkInterceptor(OnlineCacheInterceptor())
    }
}
