/*
 * Stand-in for SNADS (com.sntech, an ad revenue and risk service, not served here): it logs what it
 * is told under the tag "SNADS", makes placement ids from the numbers it is given, answers every
 * risk query with "not risky", and asks for READ_PHONE_STATE when it is not granted.
 */
package com.sntech.ads;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sntech.event.SNEvent;

import java.util.Arrays;

public class SNADS {

    private static final String TAG = "SNADS";
    public static final int PERMISSION_REQUEST_CODE = 1024;

    public interface RiskUserCallback {
        void onResult(boolean isRisk);
    }

    /**
     * Only logs here; context and channel are ignored and nothing is sent, unlike SNADS, which
     * starts its service.
     */
    public static void initSDK(Context context, String channel, String appId) {
        Log.i(TAG, "initSDK appId=" + appId);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void showAd(Context context, SNEvent.AdPlatform platform, String adId, double ecpm,
                              String showId) {
        Log.i(TAG, "showAd " + platform + " " + adId + " ecpm=" + ecpm + " showId=" + showId);
    }

    public static void onTopOnAdShow(SNEvent.AdPlatform platform, SNEvent.AdType type,
                                     String placementId, String adId, double ecpm) {
        Log.i(TAG, "onTopOnAdShow " + platform + " " + type + " " + placementId + " " + adId + " ecpm=" + ecpm);
    }

    public static void clickAd(SNEvent.AdPlatform platform, String adId, String showId) {
        Log.i(TAG, "clickAd " + platform + " " + adId + " showId=" + showId);
    }

    public static void onWithdraw(String userId, float amount, SNEvent.WithdrawChannel channel,
                                  String orderId) {
        Log.i(TAG, "onWithdraw " + userId + " " + amount + " " + channel + " " + orderId);
    }

    public static String getRewardVideoPlacementId(int id) {
        return "sn_reward_" + id;
    }

    public static String getInterstitialPlacementId(int id) {
        return "sn_interstitial_" + id;
    }

    public static String getBannerPlacementId(int id) {
        return "sn_banner_" + id;
    }

    public static String getNativePlacementId(int id) {
        return "sn_native_" + id;
    }

    public static String getSplashPlacementId(int id) {
        return "sn_splash_" + id;
    }

    /**
     * The callback runs at once on the calling thread and always gets false, with no query behind
     * it, unlike the real service, which decides per user.
     */
    public static void isRiskUser(RiskUserCallback callback) {
        Log.i(TAG, "isRiskUser");
        callback.onResult(false);
    }

    public static void requestPermissionsIfNeed(Activity activity) {
        if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    PERMISSION_REQUEST_CODE);
        }
    }

    public static void onRequestPermissionResult(Activity activity, int requestCode,
                                                 String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult " + requestCode + " " + Arrays.toString(permissions)
                + " " + Arrays.toString(grantResults));
    }
}
