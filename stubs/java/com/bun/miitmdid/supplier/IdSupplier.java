// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served by a public registry): the id supplier
// handed to IIdentifierListener.OnSupport.
package com.bun.miitmdid.supplier;

public interface IdSupplier {
    String getOAID();

    void shutDown();
}
