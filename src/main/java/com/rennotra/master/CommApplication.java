/*
 * Sets up process-wide services at app start: a static handle to itself, a per-process WebView
 * directory, WeChat registration and a first-activation timestamp. The ad, analytics and
 * statistics SDKs start through initSdk only when the stored sdk_init flag is true at launch, or
 * when other code calls initSdk. initSdk ends with initStat, which builds the Aliyun statistics
 * engine, adds the OAID to its common parameters and sends an online event.
 */
package com.rennotra.master;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.anythink.core.api.ATSDK;
import com.common.net.base.NetworkApi;
import com.rennotra.OaidHelper;
import com.rennotra.master.demo.R;
import com.dallenia.stat.IStatConfigCallback;
import com.dallenia.stat.StatEngine;
import com.dallenia.stat.StatEntity;
import com.dallenia.stat.aliyun.AliyunStatEngine;
import com.dallenia.utils.NetworkRequestInfo;
import com.dallenia.utils.SPUtils;
import com.sntech.ads.SNADS;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

public class CommApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before onCreate runs.
     */
    private static CommApplication mApplication;
    private String wxId;
    /**
     * Static and null until regToWx runs, which happens only when the wx_id resource is non-empty,
     * so wxApi() can return null.
     */
    private static IWXAPI api;

    public static CommApplication getInstance() {
        return mApplication;
    }
    private AliyunStatEngine aliyunStatEngine;

    @Override
    public void onCreate(){
        super.onCreate();
        mApplication = this;

        // From Android 9, processes may not share one WebView data directory. Every process whose
        // name differs from the package name therefore gets its own suffix. Exceptions are
        // swallowed so that startup continues.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                String processName = getProcessName();
                if (!TextUtils.isEmpty(processName) && !getPackageName().equals(processName)) {
                    WebView.setDataDirectorySuffix(processName);
                }
            } catch (Exception ignored) {

            }
        }
        // The flag defaults to false, so on a first launch no SDK is started here.
        boolean isAgree = SPUtils.getInstance().getBoolean("sdk_init", false) ;
        if (isAgree) {
            initSdk(isDebug()) ;
        }
        wxId = getResources().getString(R.string.wx_id) ;
        if (!TextUtils.isEmpty(wxId)) {
            regToWx();
        }

        registerActivityLifecycleCallbacks(ActivityLifeCycleHelperWrapper.Companion.getInstance());
        // first activation time
        if(SPUtils.getInstance().getLong("activate",0) <= 0){
            SPUtils.getInstance().put("activate",System.currentTimeMillis(),true);
        }
    }

    //初始化统计所需的信息
    private void initStat() {
        com.dallenia.utils.Utils.init(this);
        NetworkApi.Companion.init(new NetworkRequestInfo(this));
        //初始化上报引擎
        StatEngine.INSTANCE.enableStat(true);
        // The Aliyun engine is also kept in aliyunStatEngine, which initCommonParams and the OAID
        // callback below rely on.
        List engines = new ArrayList<>();
        //这里存在多个engine 的话，一并加入进去就可以完成上报
        engines.add(aliyunStatEngine = new AliyunStatEngine());
        // Apart from the package and version names, the config callback returns fixed values.
        StatEngine.INSTANCE.initStatReport(engines, new IStatConfigCallback() {
            @Override
            public String getPkgName() {
                return CommApplication.this.getPackageName();
            }

            @Override
            public boolean isFormal() {
                return true;
            }

            @Override
            public String getFlavor() {
                return "cube";
            }

            @Override
            public String getLanguage() {
                return "zh";
            }

            @Override
            public String getPlatform() {
                return "default";
            }

            @Override
            public String getVersionName() {
                return BuildConfig.VERSION_NAME;
            }
        });
        //单独的初始化一些一些信息
        aliyunStatEngine.initCommonParams();
        Utils.initStat = true;
        // When the SDK reports a non-empty OAID, it is added as the oaid common parameter of the
        // Aliyun engine.
        new OaidHelper(new OaidHelper.OaidListener() {
            @Override
            public void setOaid(String oaid) {
                if (aliyunStatEngine != null) {
                    aliyunStatEngine.updateCommonParam("oaid", oaid);
                }
            }
        }).CallFromReflect(this);
        StatEngine.INSTANCE.onEvent("online", new StatEntity());
    }

    public boolean isDebug() {
        // The match is exact and case-sensitive, so a resource value of True or 1 counts as not
        // debug.
        return getResources().getString(R.string.debug_log).equals("true") ;
    }

    private void regToWx(){
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, wxId, true);
        // 将该app注册到微信
        api.registerApp(wxId);
        // 监听微信异常退出，重新拉起
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(wxId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public static IWXAPI wxApi() {
        return api;
    }

    public void initSdk(boolean isDebug) {
        SNADS.initSDK(this, "", getResources().getString(R.string.sn_appid));

        //top on
        /**
         * initialize SDK
         */
        ATSDK.init(CommApplication.this, getString(R.string.appId), getString(R.string.appKey));
        // Network logging is switched off first and turned back on only in debug mode.
        ATSDK.setNetworkLogDebug(false);
        if (isDebug) {
            UMConfigure.setLogEnabled(true);
            ATSDK.setNetworkLogDebug(true);
        }
        String channel = getResources().getString(R.string.channel);
        // umeng pre-initialization
        UMConfigure.preInit(CommApplication.this, getResources().getString(R.string.umKey),  channel);
        // umeng initialization
        UMConfigure.init(this, getResources().getString(R.string.umKey) ,channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Runs last, after the ad and Umeng SDKs are set up.
        initStat();
    }

}
