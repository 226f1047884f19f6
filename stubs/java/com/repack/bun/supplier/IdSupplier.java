/*
 * Stand-in for the MSA OAID SDK's id supplier (a device service, not served here).
 */
package com.repack.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
