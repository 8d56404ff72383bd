/*
 * Obtains an OAID through the identifier SDK's asynchronous callback, keeps it in memory and saves
 * it to preferences. init starts the lookup; until the callback delivers a value, getOaid reads
 * the value stored in an earlier run, which may be empty.
 */
package app.deviceid

import android.content.Context

import app.view.ext.PreferenceUtils

import cn.briletia.gumpert.advertisment.ObviTroManager

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

object OaidManager {

  const val OAID_KEY = "sp_oaid"

  /**
   * Empty means not yet known, so getOaid repeats the preference read on every call while it stays
   * empty.
   */
  private var oaid: String = ""

  fun getOaid(): String {
    // Fall back to the value persisted by a previous SDK callback
    if (oaid.isEmpty()) {
      oaid = PreferenceUtils.get(ObviTroManager.context, OAID_KEY, "") as String
    }
    return oaid
  }

  fun setOaid(value: String) {
    oaid = value
  }

  fun init(context: Context) {
    try {
      MdidSdkHelper.InitSdk(context, false, OaidListener)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  private val OaidListener = object : IIdentifierListener {

    override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?) {
      idSupplier?.let { idSupplier ->
        if (idSupplier.oaid != null) {
          val oaid = idSupplier.oaid
          OaidManager.setOaid(oaid)
          PreferenceUtils.put(ObviTroManager.context, OAID_KEY, OaidManager.getOaid())
        }
      }
    }
  }
}
