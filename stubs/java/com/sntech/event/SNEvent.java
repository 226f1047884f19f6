/*
 * Stand-in for the SNADS event types (com.sntech, an ad revenue and risk service, not served here).
 */
package com.sntech.event;

import com.anythink.core.api.ATAdInfo;

public class SNEvent {

    public enum AdType {
        REWARD_VIDEO, INTERSTITIAL, BANNER, NATIVE, FULL_SCREEN_VIDEO, SPLASH
    }

    public enum AdPlatform {
        GDT, CSJ, KS, BAIDU, OTHER
    }

    public enum WithdrawChannel {
        WECHAT
    }

    /**
     * The ad network behind a TopOn network firm id.
     */
    public static AdPlatform getTopOnRealAdPlatform(int networkFirmId) {
        switch (networkFirmId) {
            case 8:
                return AdPlatform.GDT;
            case 15:
                return AdPlatform.CSJ;
            case 22:
                return AdPlatform.BAIDU;
            case 28:
                return AdPlatform.KS;
            default:
                return AdPlatform.OTHER;
        }
    }

    public static String getTopOnRealAdId(ATAdInfo atAdInfo) {
        return atAdInfo.getNetworkPlacementId();
    }
}
