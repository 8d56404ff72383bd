// Stand-in for the ShanYan one-key login SDK (not served here): told whether the login page opened.
package com.chuanglan.shanyan_sdk.listener

fun interface OpenLoginAuthListener {
    fun getOpenLoginAuthStatus(code: Int, result: String)
}
