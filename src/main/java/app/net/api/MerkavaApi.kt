/*
 * Declares the Retrofit endpoints for login by SMS code or WeChat code, token-based mobile
 * validation, paged messages and SMS code requests. Every argument is sent as a URL query
 * parameter, even on the POST calls, and each suspend call returns an APIResponse wrapper.
 */
package app.net.api

import cn.briletia.gumpert.blacklord.model.beans.LoginResponse
import cn.briletia.gumpert.blacklord.model.beans.MessageGroup
import cn.briletia.gumpert.common.net.APIResponse
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MerkavaApi {
    @POST("api/merkava/login")
    suspend fun login(
        @Query("city_id")cityId : Int,
        @Query("mobile") mobile:String,
        @Query("sms_code") smsCode:String
    ) : APIResponse<LoginResponse>

    @POST("api/merkava/login/mobile_validate")
    suspend fun validateMobile(
        @Query("token")token : String
    ) : APIResponse<LoginResponse>

    @POST("api/merkava/wechat/login")
    suspend fun wechatLogin(
        @Query("city_id")cityId : Int,
        @Query("code")accessToken : String,
        @Query("mobile") mobile:String,
        @Query("sms_code") smsCode:String,
    ) : APIResponse<LoginResponse>


    @GET("api/merkava/messages")
    suspend fun getMessages(
        @Query("page")page : Int
    ) : APIResponse<MessageGroup>
    @GET("api/merkava/sms")
    suspend fun sendSmsCode(
        @Query("mobile")mobile : String,
        @Query("type")type : Int,
        @Query("captcha_id")captchaId : String,
        @Query("captcha_code")captchaCode : String,
    ) : APIResponse<*>


}
