/*
 * Stand-in for TopOn's splash ad (com.anythink, not served here): no network, no real ad. After
 * ATSDK.init, loading with a placement id reports onAdLoaded(false) and the placement's ad
 * becomes ready, for every instance of that placement until one shows it; otherwise onNoAdError.
 * show() puts a plain placeholder into the container and reports onAdShow; a tap on it reports
 * onAdClick, then onAdDismiss.
 */
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ATSplashAd {

    private final String placementId;
    private final ATMediationRequestInfo requestInfo;
    private ATSplashAdListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private static final Set<String> READY = new HashSet<>();
    private Map<String, Object> localExtra;
    private TextView placeholder;

    /**
     * Context and fetchAdTimeout are ignored, so a load never times out and neither
     * onAdLoadTimeout nor onAdLoaded(true) is ever reported, unlike TopOn, which uses the timeout
     * to end a slow load.
     */
    public ATSplashAd(Context context, String placementId, ATMediationRequestInfo requestInfo,
                      ATSplashAdListener listener, int fetchAdTimeout) {
        this.placementId = placementId;
        this.requestInfo = requestInfo;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    public boolean isAdReady() {
        return READY.contains(placementId);
    }

    public void loadAd() {
        handler.post(() -> {
            if (listener == null) return;
            if (!ATSDK.isInitialized()) {
                listener.onNoAdError(new AdError("ATSDK is not initialised"));
            } else if (TextUtils.isEmpty(placementId)) {
                listener.onNoAdError(new AdError("no placement id"));
            } else {
                READY.add(placementId);
                listener.onAdLoaded(false);
            }
        });
    }

    public void show(Activity activity, ViewGroup container) {
        if (listener == null || !READY.remove(placementId)) return;
        ATAdInfo info = new ATAdInfo(placementId,
                requestInfo == null ? placementId : requestInfo.getAdSourceId(),
                requestInfo == null ? 0 : requestInfo.getNetworkFirmId(), 0, UUID.randomUUID().toString());
        placeholder = new TextView(activity);
        placeholder.setText("AD");
        placeholder.setTextColor(Color.WHITE);
        placeholder.setTextSize(48);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setBackgroundColor(Color.rgb(200, 120, 0));
        // Only a tap ends this ad, and it always reports onAdClick before onAdDismiss; there is no
        // countdown or skip.
        placeholder.setOnClickListener(v -> {
            if (listener == null) return;
            listener.onAdClick(info);
            container.removeView(placeholder);
            listener.onAdDismiss(info, null);
        });
        container.addView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow(info);
    }

    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        placeholder = null;
    }
}
