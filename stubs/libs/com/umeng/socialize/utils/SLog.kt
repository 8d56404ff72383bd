// Stand-in for the Umeng share SDK (not served here): its log.
package com.umeng.socialize.utils

import android.util.Log

object SLog {
    @JvmStatic
    fun I(msg: String) {
        Log.i("UMSocialize", msg)
    }
}
