// Stand-in for the MSA OAID SDK (not served here): the listener InitSdk answers.
package com.bun.miitmdid.interfaces

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?)
}
