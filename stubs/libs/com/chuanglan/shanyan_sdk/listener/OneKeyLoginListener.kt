// Stand-in for the ShanYan one-key login SDK (not served here): told the result of the one-key login.
package com.chuanglan.shanyan_sdk.listener

fun interface OneKeyLoginListener {
    fun getOneKeyLoginStatus(code: Int, result: String)
}
