/*
 * Stand-in for TopOn's request info for one ad network (com.anythink, not served here).
 */
package com.anythink.core.api;

public abstract class ATMediationRequestInfo {

    protected String adSourceId = "";
    protected int networkFirmId;

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }
}
