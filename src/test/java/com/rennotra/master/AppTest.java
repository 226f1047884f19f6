/*
 * Tests the app's start, consent, splash ads, risk check, permissions and calls from the game,
 * using the CommApplication that Robolectric created (and ran onCreate on) before each test.
 * Messages are checked through ShadowLog: log returns a tag's messages in order and count counts
 * exact matches. The SharedPreferences keys activate and sdk_init decide what onCreate and a
 * launch do. launch builds a LauncherActivity and drains the main looper, and tearDown clears the
 * app's statics through AppState.
 */
package com.rennotra.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ViewGroup;

import com.anythink.core.api.AdError;
import com.anythink.splashad.api.ATSplashAd;
import com.anythink.splashad.api.ATSplashAdListener;
import com.dallenia.utils.SPUtils;
import com.rennotra.master.demo.R;
import com.sntech.event.SNEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * CommApplication and LauncherActivity as Robolectric builds them from the manifest. What the game
 * receives is read from the UnityPlayer stand-in's log, what SNADS is told from its log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Robolectric has already created this application and run its onCreate; tests call it
     * directly.
     */
    private final CommApplication app = (CommApplication) RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AppState.reset();
    }

    /**
     * A tag's messages, in the order they were logged.
     */
    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    /**
     * Counts only exact matches, so a message with other arguments is not counted.
     */
    private static long count(String tag, String message) {
        return log(tag).stream().filter(message::equals).count();
    }

    /**
     * Runs whatever has been posted to the main looper so far, without moving the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LauncherActivity launch() {
        // setup takes the activity through create, start and resume.
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle();
        return activity;
    }

    @Test
    public void appStartStoresActivationOnceAndStartsSdksOnceConsented() throws Exception {
        // The first onCreate stored activate; stats stay off because sdk_init was never set.
        long activate = SPUtils.getInstance().getLong("activate", 0);
        assertTrue(activate > 0);
        assertNotNull(CommApplication.wxApi());
        assertFalse(Utils.initStat);

        SPUtils.getInstance().put("sdk_init", true);
        // The pause means that a value taken again would differ, so equality shows activate is
        // written only once.
        Thread.sleep(5);
        app.onCreate();
        assertEquals(activate, SPUtils.getInstance().getLong("activate", 0));
        // With sdk_init set, onCreate now starts the SDKs.
        assertTrue(Utils.initStat);
    }

    @Test
    public void consentStartsSdksStoresItAndTellsTheGame() {
        LauncherActivity activity = launch();
        // Consent starts the SDKs, stores sdk_init and requests READ_PHONE_STATE. It also tells
        // the game onInitSdk(0), exactly once.
        activity.initSdk(true);
        assertTrue(Utils.initStat);
        assertTrue(SPUtils.getInstance().getBoolean("sdk_init", false));
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, count("Unity", "PanelLoading.onInitSdk(0)"));
    }

    @Test
    public void firstLaunchFinishesTheSplashAtOnceWithoutOverlay() {
        // Without sdk_init, the launch finishes the splash at once and adds no ad container.
        LauncherActivity activity = launch();
        assertEquals(1, count("Unity", "PanelLoading.splashFinish(0)"));
        assertNull(activity.findViewById(R.id.ad_container));
    }

    @Test
    public void consentedLaunchShowsTheSplashAdAndEveryOutcomeFinishesTheSplash() {
        // With stats started and consent stored, the launch shows the splash ad instead.
        app.initSdk(false);
        SPUtils.getInstance().put("sdk_init", true);
        LauncherActivity activity = launch();
        assertEquals(0, count("Unity", "PanelLoading.splashFinish(0)"));
        ViewGroup container = activity.findViewById(R.id.ad_container);
        assertEquals(1, container.getChildCount());
        // The container holds one ad view, and its showing was reported for placement sn_splash_5.
        assertTrue(log("SNADS").stream().anyMatch(m -> m.startsWith("onTopOnAdShow OTHER SPLASH sn_splash_5")));

        // Clicking the ad reports the click, finishes the splash once and removes the container.
        container.getChildAt(0).performClick();
        assertTrue(log("SNADS").stream().anyMatch(m -> m.startsWith("clickAd OTHER sn_splash_5")));
        assertEquals(1, count("Unity", "PanelLoading.splashFinish(0)"));
        assertNull(activity.findViewById(R.id.ad_container));

        // Each of timeout, no fill and loaded(true) finishes the splash again: 1 + 3 = 4.
        activity.onAdLoadTimeout();
        activity.onNoAdError(new AdError("no fill"));
        activity.onAdLoaded(true);
        assertEquals(4, count("Unity", "PanelLoading.splashFinish(0)"));
    }

    @Test
    public void broughtToFrontFinishesAtOnce() {
        // A launch that only brings an existing task to front finishes itself.
        Intent intent = new Intent(app, LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
        // 16 s passes the 15 s risk delay; still no risk check runs and nothing reaches the game.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(activity.isFinishing());
        assertTrue(log("Unity").isEmpty());
        assertFalse(log("SNADS").contains("isRiskUser"));
    }

    @Test
    public void riskCheckRunsAfterFifteenSecondsUnlessTheGameCancelsIt() {
        launch();
        // A plain launch runs the risk check once, 15 seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, count("SNADS", "isRiskUser"));

        LauncherActivity cancelled = launch();
        // riskUser(true, false) cancels the pending check: the count stays 1 and the activity
        // stays open.
        cancelled.riskUser(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, count("SNADS", "isRiskUser"));
        assertFalse(cancelled.isFinishing());

        // riskUser(false, true) tells the game eventRisk(0).
        cancelled.riskUser(false, true);
        assertEquals(1, count("Unity", "LoginManager.eventRisk(0)"));
    }

    @Test
    public void permissionsGoOnToTheGame() {
        LauncherActivity activity = launch();
        // Without the storage request, the game goes on to GoMain at once.
        activity.requestPermission(false);
        assertEquals(1, count("Unity", "PanelLoading.GoMain()"));

        activity.requestPermission(true);
        // Without the storage permission, request 111 is made and GoMain waits for the result.
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, count("Unity", "PanelLoading.GoMain()"));
        // Even a denied result (-1) goes on to GoMain, making 2.
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        assertEquals(2, count("Unity", "PanelLoading.GoMain()"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, GoMain follows at once, making 3.
        activity.requestPermission(true);
        assertEquals(3, count("Unity", "PanelLoading.GoMain()"));

        // Code 7 with CAMERA does not notify the game.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        assertEquals(0, count("Unity", "PanelLoading.PhoneState()"));
        // Code 7 with READ_PHONE_STATE calls PhoneState.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals(1, count("Unity", "PanelLoading.PhoneState()"));
        // Every permission result is also passed to SNADS: the three calls above.
        assertEquals(3, log("SNADS").stream().filter(m -> m.startsWith("onRequestPermissionResult")).count());
    }

    @Test
    public void adTypesMapFromTheGamesCodes() {
        LauncherActivity activity = launch();
        // Codes 0 to 5 in order; 5 maps to REWARD_VIDEO like 0.
        SNEvent.AdType[] expected = {SNEvent.AdType.REWARD_VIDEO, SNEvent.AdType.INTERSTITIAL,
                SNEvent.AdType.BANNER, SNEvent.AdType.NATIVE, SNEvent.AdType.FULL_SCREEN_VIDEO,
                SNEvent.AdType.REWARD_VIDEO};
        for (int type = 0; type < expected.length; type++) {
            assertEquals(expected[type], activity.GetAdType(type));
        }
    }

    @Test
    public void adReportsReachSnads() {
        LauncherActivity activity = launch();
        activity.snAdsSetUserId("u1");
        activity.snShowAd("origin", "placement", 15, 3, 1.5, "show1");
        activity.snClickAd("origin", 8, 3, "show1");
        activity.snWithdraw("u1", 0.3f, "order1");
        // The exact SNADS log shows which platform and ad type each call's numeric arguments
        // chose. A shown ad is also reported as a TopOn show.
        assertEquals(List.of("setUserId u1", "showAd CSJ origin ecpm=1.5 showId=show1",
                "onTopOnAdShow CSJ NATIVE placement origin ecpm=1.5", "clickAd GDT origin showId=show1",
                "onWithdraw u1 0.3 WECHAT order1"), log("SNADS"));
    }

    @Test
    public void placementIdsComeFromTheResources() {
        LauncherActivity activity = launch();
        // Placement ids for reward, interstitial, banner, native and splash, in that order.
        assertEquals(List.of("sn_reward_1", "sn_interstitial_2", "sn_banner_3", "sn_native_4", "sn_splash_5"),
                List.of(activity.getSNRewardId(), activity.getSNInterstitialId(), activity.getSNBannerId(),
                        activity.getSNNativeId(), activity.getSNSplashId()));
    }

    @Test
    public void weChatShareNeedsTheFile() throws Exception {
        LauncherActivity activity = launch();
        // loginWx runs first so that the WeChat share calls follow it.
        activity.loginWx();
        activity.share("/no/such.png", 0);
        // A path with no file only shows this toast.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());

        File image = new File(app.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real 300×300 PNG is shared without a further toast, so the count stays 1.
        activity.share(image.getPath(), 1);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void installApkOpensItThroughTheFileProvider() {
        LauncherActivity activity = launch();
        File apk = new File(app.getFilesDir(), "update.apk");
        // The APK file does not have to exist for the intent to be built.
        activity.InstallApk(apk.getPath());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The URI comes from the app's FileProvider, with a read grant so the installer can open
        // it.
        assertEquals("com.rennotra.master.fileprovider", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void infoForTheGame() {
        LauncherActivity activity = launch();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "ABC123");
        // The ANDROID_ID setting is returned lower-cased.
        assertEquals("abc123", activity.getAndroidId());
        assertEquals("default", activity.getNativeResVal("channel"));
        assertEquals("default", activity.getManifestInfo("UMENG_CHANNEL"));
        assertEquals("", activity.getManifestInfo("missing"));
        // getUDD returns "" here.
        assertEquals("", activity.getUDD());

        app.getSharedPreferences("maogou_sp", 0).edit().putString(LauncherActivity.KEY_SPLASH_INFO, "info").commit();
        // The splash ad info is read once; the second call returns "".
        assertEquals("info", activity.getSplashATAdInfo());
        assertEquals("", activity.getSplashATAdInfo());

        activity.showToast("hello", false);
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        activity.vibrator(20);
        // vibrator passes its argument through as the vibration length, 20 ms.
        assertEquals(20, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void homeKeyFinishesExceptRightAfterRecentApps() {
        LauncherActivity activity = launch();
        Intent close = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // A home key right after recent apps does not finish the activity.
        app.sendBroadcast(new Intent(close).putExtra("reason", "recentapps"));
        app.sendBroadcast(new Intent(close).putExtra("reason", "homekey"));
        idle();
        assertFalse(activity.isFinishing());
        // A second home key does finish it.
        app.sendBroadcast(new Intent(close).putExtra("reason", "homekey"));
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void goSplashAdsShowsTheSplashActivityWhichFinishesAfterItsAd() {
        app.initSdk(false);
        // goSplashAds only starts SplashActivity; the test then builds it from that intent.
        launch().goSplashAds();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle();
        ViewGroup container = splash.get().findViewById(R.id.ad_container);
        assertFalse(splash.get().isFinishing());
        container.getChildAt(0).performClick();
        // The splash activity stays open until its ad is clicked, then finishes.
        assertTrue(splash.get().isFinishing());

        // An ad already cached for the placement is shown at once.
        ATSplashAdListener quiet = (ATSplashAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ATSplashAdListener.class}, (proxy, method, args) -> null);
        // Loads a splash ad for the same placement before the next splash activity starts.
        new ATSplashAd(app, app.getString(R.string.splash_id), null, quiet, 5000).loadAd();
        idle();
        SplashActivity cached = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        container = cached.findViewById(R.id.ad_container);
        // The cached ad's view is in place as soon as setup returns, and clicking it finishes the
        // activity.
        assertEquals(1, container.getChildCount());
        container.getChildAt(0).performClick();
        assertTrue(cached.isFinishing());
    }
}
