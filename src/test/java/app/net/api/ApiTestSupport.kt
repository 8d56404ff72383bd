/*
 * Shared helpers for API tests: start MerkavaStandIn in a logged-out state, wait on main-thread
 * conditions, make fresh mobile numbers, and log in either through the app or directly from
 * another device. Tests call startApi first, because the other helpers rely on MerkavaStandIn
 * running and on the session being cleared.
 */
package app.net.api

import app.account.AccountSession
import app.giveTheDeviceAnAndroidId
import app.waitUntil
import cn.briletia.gumpert.blacklord.model.repository.AccountRepository
import cn.briletia.gumpert.common.model.APIResult
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import stubs.merkava.MerkavaStandIn

/** Starts the API stand-in for a test, logged out, on a device with the ANDROID_ID every real one has (Robolectric's has none). */
fun startApi() {
    MerkavaStandIn.start()
    giveTheDeviceAnAndroidId()
    AccountSession.logout()
}

/** Waits as [waitUntil] does; fails after about 5 s. */
fun awaitMain(what: String, done: () -> Boolean) {
    // waitUntil returns false on timeout, and this turns that into a test failure that names what
    // was awaited.
    if (!waitUntil(done)) throw AssertionError("timed out waiting for $what")
}

/** A mobile number no test used before. */
fun newMobile() = "13" + (System.nanoTime() % 1_000_000_000).toString().padStart(9, '0')

/** Logs in through the app's AccountRepository with the SMS code the API stand-in sent; the session's token. */
fun loginThroughApi(mobile: String): String = runBlocking {
    AccountRepository.getSmsCaptcha(mobile, 12, "", "")
    // The !! fails if MerkavaStandIn holds no SMS code for this number, which is why the code is
    // requested first.
    val result = AccountRepository.loginByVerifyCode(1, mobile, MerkavaStandIn.smsCode(mobile)!!)
    (result as APIResult.Success).data.token
}

/** Another device of the same user logs in (straight to the API stand-in), which drops this device's session. */
fun otherDeviceLogsIn(mobile: String) {
    val http = OkHttpClient()
    // Each call closes its response without reading it; a POST sends an empty body.
    fun call(path: String, post: Boolean) = http.newCall(Request.Builder().url(MerkavaStandIn.baseUrl + path)
        .apply { if (post) post(ByteArray(0).toRequestBody()) }.build()).execute().close()
    // The SMS request must come first so that smsCode has a code for the login query.
    call("api/merkava/sms?mobile=$mobile&type=12", false)
    call("api/merkava/login?city_id=1&mobile=$mobile&sms_code=${MerkavaStandIn.smsCode(mobile)}", true)
}
