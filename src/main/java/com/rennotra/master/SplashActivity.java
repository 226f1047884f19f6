/*
 * Shows one full-screen splash ad in its own activity and finishes once the ad is dismissed,
 * fails, times out or is not ready after loading. onCreate sizes the container, builds the ad with
 * a fallback mediation source, then shows a cached ad or starts a load. The listener callbacks
 * decide when to finish, and onDestroy releases the ad.
 */
package com.rennotra.master;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATMediationRequestInfo;
import com.anythink.core.api.AdError;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.rennotra.master.demo.R;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends AppCompatActivity {

    private final String TAG = SplashActivity.class.getSimpleName();

    private ATSplashAd mSplashAd;
    private ConstraintLayout mAdContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_ad_show);

        // A translucent status bar lets the ad draw beneath it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        mAdContainer = findViewById(R.id.ad_container);
        ViewGroup.LayoutParams layoutParams = mAdContainer.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // Adds 29 dp to the screen height; at density 3.0 that is 87 px.
        layoutParams.height = getResources().getDisplayMetrics().heightPixels + dpToPx(29);

        // Fallback request info for a single ad source, built from the csj app id, slot id and
        // source id resources.
        ATMediationRequestInfo atMediationRequestInfo = new TTATRequestInfo(getString(R.string.csj_app_id),
                getString(R.string.csj_slot_id), true);
        atMediationRequestInfo.setAdSourceId(getString(R.string.source_id));

        // Timeout is 5000 ms; this listener only finishes the screen and reports nothing.
        mSplashAd = new ATSplashAd(this, getString(R.string.splash_id), atMediationRequestInfo,
                new ATSplashAdListener() {
                    @Override
                    public void onAdLoaded(boolean isTimeout) {
                        // 广告加载成功的回调
                        if (!isTimeout) {
                            // Loaded in time, but the ad may still not be cached. In that case
                            // the screen closes instead of waiting.
                            if (mSplashAd.isAdReady()) {
                                //广告已经准备好，直接展示广告
                                mSplashAd.show(SplashActivity.this, mAdContainer);
                            } else {//该开屏广告未缓存或者无广告
                                jumpToActivity();
                            }
                        } else {
                            jumpToActivity();
                        }
                    }


                    @Override
                    public void onAdLoadTimeout() {
                        //广告加载超时的回调
                        jumpToActivity();
                    }

                    @Override
                    public void onNoAdError(AdError adError) {
                        //广告无法加载
                        Log.e(TAG, "1 onNoAdError");
                        jumpToActivity();
                    }

                    @Override
                    public void onAdShow(ATAdInfo atAdInfo) {
                        //广告展示的回调
                        Log.e(TAG, "1 onAdShow");
                    }

                    @Override
                    public void onAdClick(ATAdInfo atAdInfo) {
                        //广告点击的回调
                        Log.e(TAG, "1 onAdClick");

                    }

                    @Override
                    public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd iatSplashEyeAd) {
                        Log.e(TAG, "1 onAdDismiss");
                        jumpToActivity();
                    }
                }, 5000);

        //设置本地参数
        Map<String, Object> localMap = new HashMap<>();
        // Width and height are passed so the ad SDK sizes the ad to the container.
        localMap.put("key_width", layoutParams.width);
        localMap.put("key_height", layoutParams.height);
        mSplashAd.setLocalExtra(localMap);

        // A cached ad is shown immediately; otherwise onAdLoaded decides once the request ends.
        if (!mSplashAd.isAdReady()) {
            mSplashAd.loadAd();
        } else {
            mSplashAd.show(this, mAdContainer);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ad's resources whichever callback closed the screen.
        if (mSplashAd != null) mSplashAd.onDestory();
    }

    /**
     * Every exit from the ad flow ends here, returning to the activity beneath this one.
     */
    private void jumpToActivity() {
        Utils.Log(TAG, "jumpToActivity");
        finish();
    }

    /**
     * Rounds half away from zero: 29 dp at density 2.75 is 79.75, plus 0.5 gives 80.25, truncated
     * to 80.
     */
    private int dpToPx(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }
}
