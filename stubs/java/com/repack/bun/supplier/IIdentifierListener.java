/*
 * Stand-in for the MSA OAID SDK's listener (a device service, not served here).
 */
package com.repack.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
