/*
 * Stand-in for TopOn's Pangle (toutiao) request info (com.anythink, not served here).
 */
package com.anythink.network.toutiao;

import com.anythink.core.api.ATMediationRequestInfo;

public class TTATRequestInfo extends ATMediationRequestInfo {

    private static final int PANGLE_FIRM_ID = 15;

    public TTATRequestInfo(String appId, String slotId, boolean personalizedTemplate) {
        networkFirmId = PANGLE_FIRM_ID;
        adSourceId = slotId;
    }
}
