/*
 * Hosts the Unity game and bridges it to Android: Unity calls the public methods for ad placement
 * ids, ad show, click and withdraw reports, analytics events, risk checks, permissions, WeChat
 * login and sharing, APK install and vibration. The activity answers through
 * UnityPlayer.UnitySendMessage to objects such as PanelLoading and LoginManager. On start it shows
 * a splash ad over the Unity view only if initSdk saved the sdk_init flag on an earlier run;
 * otherwise Unity is told at once that the splash finished. Load failure, timeout and dismissal
 * each end in mainStart.
 */
package com.rennotra.master;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.anythink.splashad.api.IATSplashEyeAd;
import com.rennotra.master.demo.R;
import com.dallenia.stat.StatEngine;
import com.dallenia.stat.StatEntity;
import com.dallenia.utils.SPUtils;
import com.sntech.ads.SNADS;
import com.sntech.event.SNEvent;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LauncherActivity extends UnityPlayerActivity implements HomeHelper.OnKeyListener,
        ATSplashAdListener {

    /**
     * Width and height in pixels of the square thumbnail that share builds; the image is scaled to
     * it without keeping its aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    private final String TAG = LauncherActivity.class.getSimpleName();
    public static final String KEY_SPLASH_INFO = "key_splash_info";
    public static final String KEY_UDD = "key_udd";
    /**
     * Read from the debug_log string resource in onCreate and only gates extra logging.
     */
    private boolean isDebug;
    /**
     * Created on the main thread, so the 15-second fallback runs there; onDestroy clears all its
     * pending callbacks.
     */
    private Handler mHandler = new Handler();

    private View splashView;
    private ConstraintLayout mAdContainer;
    private ATSplashAd mSplashAd;
    /**
     * Set by riskUser(true, false); once true, the 15-second fallback skips its full risk check.
     */
    private boolean mRiskChecked;

    /**
     * Holds a start timestamp, or inside the risk callback the milliseconds the risk query took;
     * riskUser overwrites it on every call.
     */
    private long mTime;
    private HomeHelper helper;

    /**
     * Cache for getAndroidId; empty means the id has not been read yet or the last read failed.
     */
    private String mAndroidId = "";

    /**
     * Reads ANDROID_ID once and lowercases it. A failed read, such as a null value reaching
     * toLowerCase, returns "" and leaves the cache empty, so the next call tries again.
     */
    public String getAndroidId() {
        if (!TextUtils.isEmpty(mAndroidId)) {
            return mAndroidId;
        } else {
            try {
                mAndroidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID).toLowerCase();
            } catch (Exception exception) {
                return "";
            }
        }
        return mAndroidId;
    }

    /**
     * getIdentifier returns 0 for a key with no string resource, and getString(0) then throws
     * Resources.NotFoundException, so callers must pass an existing resource name.
     */
    public String getNativeResVal(String key) {
        int stringId = getResources().getIdentifier(key, "string", getPackageName());
        return getResources().getString(stringId);
    }

    /**
     * Returns "" when nothing has been stored under KEY_UDD in whd_sp.
     */
    public String getUDD() {
        String sp = getSharedPreferences("whd_sp", MODE_PRIVATE).getString(KEY_UDD, "");
        Utils.Log("获取第三方id=", sp);
        return sp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before the brought-to-front check, so even an early finish leaves a listener
        // for onDestroy to unregister.
        helper = new HomeHelper(this);
        helper.register(this);

        // A launch that only brings an existing task to the front closes this extra instance
        // before any timer or splash starts.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Utils.Log("TAG", "onCreate with flag FLAG_ACTIVITY_BROUGHT_TO_FRONT");
            finish();
            return;
        }

        // 15-second fallback. If riskUser(true, false) has not set mRiskChecked by then, a full
        // non-withdraw risk check runs, and it finishes the activity for a risk user.
        mHandler.postDelayed(() -> {
            if (!mRiskChecked) {
                riskUser(false, false);
            }
        }, 15000L);
        // Start point for the timing that riskUser measures.
        mTime = System.currentTimeMillis();

        // Posted, so it runs after onCreate returns, by which time isDebug is set. A true sdk_init
        // flag, saved by initSdk on an earlier run, means the ad SDKs are ready and a splash ad is
        // tried; on the first run the splash is skipped.
        mUnityPlayer.post(() -> {
            if (SPUtils.getInstance().getBoolean("sdk_init", false)) {
                initSplashView();
            } else {
                mainStart();
            }
        });

        isDebug = getResources().getString(R.string.debug_log).equals("true");
    }

    /**
     * Builds the splash overlay on top of the Unity view and starts the ad; the listener methods
     * below then either show it or call mainStart.
     */
    private void initSplashView() {
        splashView = getLayoutInflater().inflate(R.layout.splash_ad_show, mUnityPlayer, false);
        mAdContainer = splashView.findViewById(R.id.ad_container);
        ViewGroup.LayoutParams layoutParams = mAdContainer.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        // The container is made 50 dp taller than the screen; at density 3.0 that adds 150 px, so
        // a 1920 px screen gives 2070.
        layoutParams.height = getResources().getDisplayMetrics().heightPixels + dpToPx(50);
        // The last argument is the load timeout in milliseconds; this activity itself receives the
        // load, show and dismiss callbacks.
        mSplashAd = new ATSplashAd(this, getSNSplashId(), null, this, 5000);
        //设置本地参数
        Map<String, Object> map = new HashMap<>();
        // The same width and height go to the ad SDK so it can size the ad to the container.
        map.put("key_width", layoutParams.width);
        map.put("key_height", layoutParams.height);
        mSplashAd.setLocalExtra(map);
        // A cached ad is shown at once; otherwise loadAd starts a request whose outcome arrives in
        // onAdLoaded, onAdLoadTimeout or onNoAdError.
        if (mSplashAd.isAdReady()) {
            Log.i("splash", "SplashAd is ready to show.");
            mSplashAd.show(this, mAdContainer);
        } else {
            Log.i("splash", "SplashAd isn't ready to show, start to request.");
            mSplashAd.loadAd();
        }

        // The overlay covers the Unity view until mainStart removes it.
        mUnityPlayer.addView(splashView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics library can measure time spent in the
        // activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending 15-second fallback so it cannot run riskUser after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        if (helper != null) helper.unRegister();
    }

    public void showToast(String text, boolean shortTime) {
        if (shortTime)
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * With permissionStratege false, or storage write already granted, Unity gets GoMain at once;
     * otherwise GoMain waits for the dialog result under request code 111.
     */
    public void requestPermission(boolean permissionStratege) {
        boolean hasRequestPermission = true;
        if (permissionStratege) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                hasRequestPermission = false;
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        111);
            }
        }
        if (hasRequestPermission) goNext();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SNADS.onRequestPermissionResult(this, requestCode, permissions, grantResults);
        // Request 111 proceeds to GoMain whether or not the user granted storage access.
        if (requestCode == 111) {
            goNext();
        } else if (permissions != null) {
            for (String permission : permissions) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    UnityPlayer.UnitySendMessage("PanelLoading", "PhoneState", "");
                    break;
                }
            }
        }
    }

    /**
     * Does nothing until Utils.initStat is set, so events sent before the stats SDK starts are
     * dropped.
     */
    public void statEngine(String eventId, String action, String label, String refer) {
        if (!Utils.initStat) return;
        if (isDebug)
            Log.e("cube", "statEngine1 " + eventId + " action=" + action);
        StatEntity stat = new StatEntity();
        stat.setAction(action);
        stat.setLabel(label);
        stat.setRefer(refer);
        StatEngine.INSTANCE.onEvent(eventId, stat);
    }

    /**
     * Same as the four-argument form, with four custom fields copied onto the entity as well.
     */
    public void statEngine(String eventId, String action, String label, String refer,
                           String extra, String extra1, String extra2, String extra3) {
        if (!Utils.initStat) return;
        if (isDebug)
            Log.e("cube", "statEngine2 " + eventId + " action=" + action);
        StatEntity stat = new StatEntity();
        stat.setAction(action);
        stat.setLabel(label);
        stat.setRefer(refer);
        //自定义字段
        stat.setExtra(extra);
        stat.setExtra1(extra1);
        stat.setExtra2(extra2);
        stat.setExtra3(extra3);
        StatEngine.INSTANCE.onEvent(eventId, stat);
    }

    public void snAdsSetUserId(String userId){
        SNADS.setUserId(userId);
    }

    /**
     * Maps the network firm id to the real ad platform and the type code through GetAdType, then
     * reports the show twice: once with its ecpm and show id, once at placement level.
     */
    public void snShowAd(String topOnAdOriginId, String placementAdId, int topOnNetworkFirmId, int type, double ecpm, String showId) {
        if (isDebug) {
            Log.e("cube", "adId=" + topOnAdOriginId + " topOn=" + placementAdId + " firmId=" + topOnNetworkFirmId + " type=" + type + " ecpm=" + ecpm);
        }
        SNEvent.AdPlatform adPlatform = SNEvent.getTopOnRealAdPlatform(topOnNetworkFirmId);
        SNEvent.AdType adType = GetAdType(type);
        SNADS.showAd(null, adPlatform, topOnAdOriginId, ecpm, showId);
        SNADS.onTopOnAdShow(adPlatform, adType, placementAdId, topOnAdOriginId, ecpm);
    }

    public void snClickAd(String topOnAdOriginId, int topOnNetworkFirmId, int type, String showId) {
        if (isDebug) {
            Log.e("cube", "snClickAd " + " adType=" + type + " networkFirmId=" + topOnNetworkFirmId);
        }
        SNADS.clickAd(SNEvent.getTopOnRealAdPlatform(topOnNetworkFirmId), topOnAdOriginId, showId);
    }

    public void snWithdraw(String userId, float amount, String orderId) {
        if (isDebug) {
            Log.e("dlmu", "snWithdraw " + userId + " " + amount + " " + orderId);
        }
        // Every withdrawal is reported under the WeChat channel, whatever Unity passes.
        SNADS.onWithdraw(userId, amount, SNEvent.WithdrawChannel.WECHAT, orderId);
    }

    public String getSNRewardId() {
        // The string resource must hold an integer, or parseInt throws NumberFormatException; the
        // same holds for the other placement getters below.
        return SNADS.getRewardVideoPlacementId(Integer.parseInt(getString(R.string.sn_reward_id)));
    }

    public String getSNInterstitialId() {
        return SNADS.getInterstitialPlacementId(Integer.parseInt(getString(R.string.sn_inter_id)));
    }

    public String getSNBannerId() {
        return SNADS.getBannerPlacementId(Integer.parseInt(getString(R.string.sn_banner_id)));
    }

    public String getSNNativeId() {
        return SNADS.getNativePlacementId(Integer.parseInt(getString(R.string.sn_native_id)));
    }

    public String getSNSplashId() {
        return SNADS.getSplashPlacementId(Integer.parseInt(getString(R.string.sn_splash_id)));
    }

    /**
     * statOnly true with isWithDrawRisk false only sets mRiskChecked, which cancels the 15-second
     * fallback, and makes no query. Otherwise: a risk user on withdraw sends eventRisk "1", and a
     * risk user on the main check finishes the activity. A normal user on withdraw sends "0", and
     * on the main check nothing happens.
     */
    public void riskUser(boolean statOnly, boolean isWithDrawRisk) {
        // mTime ends as the current time, the start point for timing the risk query.
        mTime = System.currentTimeMillis() - mTime;
        mTime = System.currentTimeMillis();
        if (statOnly && !isWithDrawRisk) {
            mRiskChecked = true;
            return;
        }
        // The answer arrives asynchronously; the callback picks between the withdraw and main
        // outcomes.
        SNADS.isRiskUser(isRisk -> {
            // mTime now holds the query duration in milliseconds.
            mTime = System.currentTimeMillis() - mTime;
            if (isDebug) {
                Log.d("isRiskUser", String.valueOf(isRisk));
            }
            if (isRisk) {
                if (isWithDrawRisk) {
                    if (Utils.initStat) {
                        statEngine("risk_user", "", "withdraw", "");
                    }
                    UnityPlayer.UnitySendMessage("LoginManager", "eventRisk", "1");
                } else {
                    if (Utils.initStat) {
                        statEngine("risk_user", "", "main", "");
                    }
                    finish();
                }
            } else {
                if (isWithDrawRisk) {
                    UnityPlayer.UnitySendMessage("LoginManager", "eventRisk", "0");
                }
            }
        });
    }

    /**
     * Both permission paths in requestPermission and onRequestPermissionsResult end here.
     */
    private void goNext() {
        if (isDebug) {
            Utils.Log("cube", "goNext");
        }
        UnityPlayer.UnitySendMessage("PanelLoading", "GoMain", "");
    }

    public void vibrator(int milliseconds) {
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(milliseconds);
    }

    /**
     * Asks WeChat for authorization with user-info scope; the answer comes back asynchronously,
     * not as a return value.
     */
    public void loginWx() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "whd";
        CommApplication.wxApi().sendReq(req);
    }

    /**
     * Opens the standalone splash ad screen, which finishes itself when its ad ends or fails.
     */
    public void goSplashAds() {
        startActivity(new Intent(this, SplashActivity.class));
    }

    /**
     * Reads and then deletes the stored splash info, so it is handed out once; a second call
     * returns "".
     */
    public String getSplashATAdInfo() {
        SharedPreferences sharedPreferences = getSharedPreferences("maogou_sp", MODE_PRIVATE);
        String atSplashAdInfo = sharedPreferences.getString(KEY_SPLASH_INFO, "");
        sharedPreferences.edit().remove(KEY_SPLASH_INFO).apply();
        return atSplashAdInfo;
    }

    public String getManifestInfo(String key) {
        return Utils.getManifestInfo(this, key);
    }

    /**
     * 分享图片到微信
     */
    public void share(String url, int type) {
        // A missing file only shows a short toast and sends nothing.
        if (!new File(url).exists()) {
            showToast("文件不存在", true);
            return;
        }
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(url);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = imageObject;
        Bitmap bmp = BitmapFactory.decodeFile(url);
        // Scaled to 150 x 150 whatever the aspect ratio; the full bitmap is recycled right after,
        // because only the path and the thumbnail go into the message.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
        bmp.recycle();
        message.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "img" followed by the current milliseconds, so each share gets its
        // own id.
        req.transaction = buildTransaction("img");
        req.message = message;
        // Type 0 shares to a chat; any other value posts to the timeline.
        req.scene = type == 0 ?
                SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        CommApplication.wxApi().sendReq(req);
    }

    /**
     * Opens the system installer for the APK at filePath; any failure, such as a path outside the
     * FileProvider's roots, is only printed.
     */
    public void InstallApk(String filePath) {
        try {
            if (isDebug) {
                System.out.println("Android下载地址：" + filePath);
            }
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//判读版本是否在7.0以上
                if (isDebug) {
                    System.out.println("Android下载地址：失败");
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(
                        getApplicationContext(),
                        getResources().getString(R.string.package_name) + ".fileprovider",
                        file);
                if (isDebug) {
                    System.out.println("Android下载地址：" + contentUri);
                }
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            startActivity(intent);
        } catch (Exception e) {
            System.out.println("Android下载地址：e==" + e.getMessage());
        }
    }

    /**
     * A null type yields just the millisecond timestamp.
     */
    private String buildTransaction(final String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Maps the Unity ad type code: 1 interstitial, 2 banner, 3 native, 4 full-screen video; 0 and
     * any other value fall back to rewarded video.
     */
    public SNEvent.AdType GetAdType(int type) {
        SNEvent.AdType adtype = SNEvent.AdType.REWARD_VIDEO;
        switch (type) {
            case 1:
                adtype = SNEvent.AdType.INTERSTITIAL;
                break;
            case 2:
                adtype = SNEvent.AdType.BANNER;
                break;
            case 3:
                adtype = SNEvent.AdType.NATIVE;
                break;
            case 4:
                adtype = SNEvent.AdType.FULL_SCREEN_VIDEO;
                break;
        }
        return adtype;
    }

    @Override
    public void onHome() {
        if (isDebug) {
            Log.d(TAG, "onHome");
        }
        finish();
    }

    @Override
    public void onAdLoaded(boolean isTimeout) {
        if (isDebug) {
            Log.d("cube", "splash onAdLoaded " + isTimeout);
        }
        // An ad loaded in time is shown. One loaded after the timeout is not; the game continues.
        if (!isTimeout)
            mSplashAd.show(this, mAdContainer);
        else mainStart();
    }

    @Override
    public void onAdLoadTimeout() {
        if (isDebug) {
            Log.e("cube", "splash onAdLoadTimeout");
        }
        // Timeout and no-fill both hand control back to the game without an ad.
        mainStart();
    }

    @Override
    public void onNoAdError(AdError adError) {
        if (isDebug) {
            Log.e("cube", "ad error=" + adError.getDesc());
        }
        mainStart();
    }

    /**
     * Reports the splash impression the same way snShowAd does, with type SPLASH and values from
     * the ad info; a null info is skipped.
     */
    @Override
    public void onAdShow(ATAdInfo atAdInfo) {
        Log.d("splash", "onSplashAdShow");
        if (atAdInfo == null) return;
        String topOnAdId = atAdInfo.getNetworkPlacementId();
        SNEvent.AdPlatform adPlatform = SNEvent.getTopOnRealAdPlatform(atAdInfo.getNetworkFirmId());
        SNADS.showAd(null,
                adPlatform,
                topOnAdId,
                atAdInfo.getEcpm(), atAdInfo.getShowId());
        SNADS.onTopOnAdShow(adPlatform, SNEvent.AdType.SPLASH, atAdInfo.getTopOnPlacementId(), topOnAdId, atAdInfo.getEcpm());
    }

    @Override
    public void onAdClick(ATAdInfo atAdInfo) {
        if (atAdInfo == null) return;
        // The click uses the id from getTopOnRealAdId, not the network placement id that onAdShow
        // reports.
        SNADS.clickAd(SNEvent.getTopOnRealAdPlatform(atAdInfo.getNetworkFirmId()), SNEvent.getTopOnRealAdId(atAdInfo), atAdInfo.getShowId());
    }

    @Override
    public void onAdDismiss(ATAdInfo atAdInfo, IATSplashEyeAd iatSplashEyeAd) {
        Log.d("cube", "ad dimiss");
        // Dismissal after the ad was shown is the normal end of the splash.
        mainStart();
    }

    /**
     * Rounds half away from zero: 50 dp at density 2.75 is 137.5, plus 0.5 gives 138.0, truncated
     * to 138.
     */
    private int dpToPx(float dpValue) {
        final float scale = this.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Also runs when no overlay was built, as on the first launch, hence the null check; Unity
     * then gets splashFinish either way.
     */
    private void mainStart() {
        if (splashView != null) {
            splashView.setVisibility(View.GONE);
            mUnityPlayer.removeView(splashView);
        }
        UnityPlayer.UnitySendMessage("PanelLoading", "splashFinish", "0");
    }

    /**
     * The first call initializes the app's SDKs and saves sdk_init, which the next launch reads in
     * onCreate to decide on a splash ad; later calls skip that step. Unity gets onInitSdk every
     * time, after the optional permission request has been started.
     */
    public void initSdk(boolean isPermission) {
        if (!SPUtils.getInstance().getBoolean("sdk_init", false)) {
            CommApplication application = (CommApplication) getApplication();
            application.initSdk(isDebug);
            SPUtils.getInstance().put("sdk_init", true);
        }
        if (isPermission) SNADS.requestPermissionsIfNeed(this);
        UnityPlayer.UnitySendMessage("PanelLoading", "onInitSdk", "0");
    }
}
