/*
 * Stand-in for TopOn's impression record (com.anythink, not served here).
 */
package com.anythink.core.api;

/**
 * Holds only five impression values, fixed at construction, while TopOn's ATAdInfo also reports
 * network name, currency, revenue and more.
 */
public class ATAdInfo {

    private final String topOnPlacementId;
    private final String networkPlacementId;
    private final int networkFirmId;
    private final double ecpm;
    private final String showId;

    public ATAdInfo(String topOnPlacementId, String networkPlacementId, int networkFirmId,
                    double ecpm, String showId) {
        this.topOnPlacementId = topOnPlacementId;
        this.networkPlacementId = networkPlacementId;
        this.networkFirmId = networkFirmId;
        this.ecpm = ecpm;
        this.showId = showId;
    }

    public String getTopOnPlacementId() {
        return topOnPlacementId;
    }

    public String getNetworkPlacementId() {
        return networkPlacementId;
    }

    public int getNetworkFirmId() {
        return networkFirmId;
    }

    public double getEcpm() {
        return ecpm;
    }

    public String getShowId() {
        return showId;
    }
}
