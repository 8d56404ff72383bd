// Stand-in for the Umeng push SDK (not served here): the registration result callback.
package com.umeng.message

interface IUmengRegisterCallback {
    fun onSuccess(deviceToken: String)

    fun onFailure(s: String, s1: String)
}
