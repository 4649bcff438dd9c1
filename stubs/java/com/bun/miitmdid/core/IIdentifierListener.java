// Stand-in for the MSA OAID SDK (com.bun.miitmdid, not served by a public registry): the listener
// that MdidSdkHelper.InitSdk answers.
package com.bun.miitmdid.core;

import com.bun.miitmdid.supplier.IdSupplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
