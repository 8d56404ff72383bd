// Stand-in for the MSA OAID SDK (not served here): answers with an id derived from this device.
package com.bun.miitmdid.core

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import java.util.UUID

object MdidSdkHelper {
    const val INIT_OK = 0

    /** Calls the listener at once with this device's OAID: a name-based UUID of ANDROID_ID and the build. */
    @JvmStatic
    fun InitSdk(context: Context, isDebug: Boolean, listener: IIdentifierListener): Int {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        val oaid = UUID.nameUUIDFromBytes((androidId + Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).toByteArray()).toString()
        if (isDebug) android.util.Log.d("MdidSdkHelper", "OAID $oaid")
        // Support is always reported as true here, while the MSA SDK reports false on devices that
        // cannot give an OAID.
        listener.OnSupport(true, object : IdSupplier {
            override fun getOAID(): String = oaid
        })
        return INIT_OK
    }
}
