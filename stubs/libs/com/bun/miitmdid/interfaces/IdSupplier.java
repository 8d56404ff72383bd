// Stand-in for the MSA OAID SDK (not served here): the supplier of the device's ids.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
