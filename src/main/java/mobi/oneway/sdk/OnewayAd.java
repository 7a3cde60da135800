/*
 * Adapts the SDK to the BaseAd plugin contract. Each ad-format method forwards its placement id,
 * plus an id generated once per instance, to a static per-format manager or to AdController. The
 * constructor copies the privacy flags from the config map into the shared PrivacyConfig singleton
 * and keeps the app id. That app id configures OnewaySdk lazily, the first time an init method,
 * loadFeedAd or showSplashAd runs. The other load, readiness and show methods never configure the
 * SDK, so they rely on one of those calls having already run in the process.
 */
package mobi.oneway.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import java.util.Map;

import mobi.oneway.export.AdListener.OWInteractiveAdListener;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.export.plugin.BaseAd;
import mobi.oneway.sdk.feed.FeedAdLoader;
import mobi.oneway.sdk.ads.interstitial.OWInterstitialAd;
import mobi.oneway.sdk.ads.interstitialImage.OWInterstitialImageAd;
import mobi.oneway.sdk.ads.reward.OWRewardedAd;
import mobi.oneway.sdk.ads.splash.OWSplashAd;
import mobi.oneway.sdk.core.AdController;
import mobi.oneway.sdk.interactive.InteractiveAdManager;
import mobi.oneway.sdk.common.privacy.PrivacyConfig;
import mobi.oneway.sdk.common.util.DebugUtil;
import mobi.oneway.sdk.utils.IdGenerator;

public class OnewayAd extends BaseAd {
    /**
     * Kept for the lazy OnewaySdk.configure calls; the same value is also handed to the BaseAd
     * constructor.
     */
    private String appId;
    /**
     * Generated once per instance and passed next to the pid in every per-placement call below, so
     * calls from this object reach the static managers tagged with this value as well as the pid.
     */
    private Integer identifierId;

    public OnewayAd(String appId, Map<String, String> cfgMap) {
        super(appId, cfgMap);
        // Runs in the constructor, so the privacy flags are in the singleton before any method of
        // this object can configure the SDK.
        parsePrivacyConfigMap(cfgMap);
        this.appId = appId;

        // Turns on the inherited capability flags for reward, interstitial, image interstitial,
        // feed and interactive ads.
        hasRewardAd = true;
        hasInterstitialAd = true;
        hasInterstitialImageAd = true;
        hasFeedAd = true;
        hasInteractiveAd = true;

        identifierId = IdGenerator.generate();
    }

    /**
     * 解析隐私配置参数
     * 
     * @param cfgMap 包含隐私配置的键值对，支持的键包括:
     *               <ul>
     *               <li><b>allowDeviceIdentifiers</b>：是否允许读取设备标识符
     *               <li><b>allowMacAddress</b>：是否允许获取MAC地址
     *               <li><b>allowLocationInfo</b>：是否允许获取位置信息
     *               <li><b>allowSensorInfo</b>：是否允许获取传感器信息
     *               <li><b>allowAppList</b>：是否允许获取应用安装列表
     *               <li><b>allowSimInfo</b>：是否允许获取SIM卡信息
     *               <li><b>allowWifiInfo</b>：是否允许获取WiFi信息
     *               </ul>
     */
    private void parsePrivacyConfigMap(Map<String, String> cfgMap) {
        // A null map only logs an error and touches no flag, so values set earlier, for example
        // through PrivacyConfigUtils, stay in force.
        if (cfgMap == null) {
            Log.e("onewayAd", "cfgMap is null");
            return;
        }
        Log.i("OnewayAd", "cfgMap:" + cfgMap.toString());
        // Boolean.valueOf(String) is true only for "true" in any letter case, so a missing key or
        // a value such as "1" or "yes" stores false. All seven flags are rewritten on every call,
        // so a map holding only allowAppList=TRUE turns the other six off.
        PrivacyConfig.getInstance()
                .setAllowDeviceIdentifiers(Boolean.valueOf(cfgMap.get("allowDeviceIdentifiers")));
        PrivacyConfig.getInstance().setAllowAppList(Boolean.valueOf(cfgMap.get("allowAppList")));
        PrivacyConfig.getInstance().setAllowLocationInfo(Boolean.valueOf(cfgMap.get("allowLocationInfo")));
        PrivacyConfig.getInstance().setAllowSimInfo(Boolean.valueOf(cfgMap.get("allowSimInfo")));
        PrivacyConfig.getInstance().setAllowWifiInfo(Boolean.valueOf(cfgMap.get("allowWifiInfo")));
        PrivacyConfig.getInstance().setAllowSensorInfo(Boolean.valueOf(cfgMap.get("allowSensorInfo")));
        PrivacyConfig.getInstance().setAllowMacAddress(Boolean.valueOf(cfgMap.get("allowMacAddress")));
    }

    @Override
    public void bidWinNotice(String pid, AdType adType, int winPrice, int secondPrice) {
    }

    @Override
    public void bidFailNotice(String pid, AdType adType, int winPrice) {
    }

    @Override
    public void setDebugMode(boolean debug) {
        // Sets a global switch in DebugUtil, not one scoped to this instance.
        DebugUtil.setDebugMode(debug);
    }

    @Override
    public void initRewardAd(Activity activity, String pid, OWRewardedAdListener listener) {
        // Configures only when nothing has configured the SDK yet, so the first OnewayAd to reach
        // one of these calls decides the app id; later instances with another appId do not
        // reconfigure.
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(activity, appId);
        }
        OWRewardedAd.init(activity, pid, listener, identifierId);
    }

    @Override
    public void setRewardAdListener(String pid, OWRewardedAdListener listener) {
        OWRewardedAd.setListener(pid, listener, identifierId);
    }

    @Override
    public void loadRewardAd(String pid) {
        // No configure check here, so initRewardAd (or another configuring call) has to come
        // first.
        OWRewardedAd.load(pid, identifierId);
    }

    @Override
    public boolean isRewardAdReady(String pid) {
        return OWRewardedAd.isReady(pid, identifierId);
    }

    @Override
    public void showRewardAd(Activity activity, String pid, String scenes) {
        OWRewardedAd.show(activity, pid, scenes, identifierId);
    }

    @Override
    public void initInterstitialAd(Activity activity, String pid, OWInterstitialAdListener listener) {
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(activity, appId);
        }
        OWInterstitialAd.init(activity, pid, listener, identifierId);
    }

    @Override
    public void setInterstitialAdListener(String pid, OWInterstitialAdListener listener) {
        OWInterstitialAd.setListener(pid, listener, identifierId);
    }

    @Override
    public void loadInterstitialAd(String pid) {
        OWInterstitialAd.load(pid, identifierId);
    }

    @Override
    public boolean isInterstitialAdReady(String pid) {
        return OWInterstitialAd.isReady(pid, identifierId);
    }

    @Override
    public void showInterstitialAd(Activity activity, String pid, String scenes) {
        OWInterstitialAd.show(activity, pid, scenes, identifierId);
    }

    @Override
    public void initInterstitialImageAd(Activity activity, String pid, OWInterstitialImageAdListener listener) {
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(activity, appId);
        }
        OWInterstitialImageAd.init(activity, pid, listener, identifierId);
    }

    @Override
    public void setInterstitialImageAdListener(String pid, OWInterstitialImageAdListener listener) {
        OWInterstitialImageAd.setListener(pid, listener, identifierId);
    }

    @Override
    public void loadInterstitialImageAd(String pid) {
        OWInterstitialImageAd.load(pid, identifierId);
    }

    @Override
    public boolean isInterstitialImageAdReady(String pid) {
        return OWInterstitialImageAd.isReady(pid, identifierId);
    }

    @Override
    public void showInterstitialImageAd(Activity activity, String pid, String scenes) {
        OWInterstitialImageAd.show(activity, pid, scenes, identifierId);
    }

    @Override
    public void destoryAd(AdType adType, String pid) {
        // adType is ignored. The only effect is setting a null listener for this pid and
        // identifierId.
        AdController.setListener(pid, null, identifierId);
    }

    @Override
    public int getEcpm(String pid, AdType adType) {
        // adType is ignored and the eCPM is looked up by pid and identifierId only, so a pid used
        // for two formats yields one value.
        return AdController.getEcpm(pid, identifierId);
    }

    @Override
    public long getCrc() {
        return 0;
    }

    @Override
    public void initSplashAd(Activity activity, String placeId, OWSplashAdListener splashAdListener, long timeOut) {
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(activity, appId);
        }
        // timeOut is passed through unchanged; its unit is decided by OWSplashAd.
        OWSplashAd.initSplashAd(activity, placeId, splashAdListener, timeOut, identifierId);
    }

    @Override
    public void loadSplashAdOnly(String pid) {
        OWSplashAd.loadSplashAdOnly(pid, identifierId);
    }

    @Override
    public void showSplashAd(Activity activity, String placeId, ViewGroup adViewContainer,
            OWSplashAdListener splashAdListener, long timeout) {
        // Unlike the other show methods this one runs the configure check, so this path does not
        // need an earlier init call to get the SDK configured.
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(activity, appId);
        }
        OWSplashAd.show(activity, placeId, adViewContainer, splashAdListener, timeout, identifierId);
    }

    @Override
    public void showSplashAdOnly(String pid, ViewGroup adViewContainer) {
        // Takes no activity and does not configure; like loadSplashAdOnly it addresses the splash
        // by pid and identifierId only.
        OWSplashAd.showSplashAdOnly(pid, adViewContainer, identifierId);
    }

    @Override
    public void setAdConfig(String cfg) {
    }

    @Override
    public void loadFeedAd(Context context, String pid, OWFeedAdListener listener) {
        // The feed has no separate init step, so the configure check happens here, using a plain
        // Context rather than an Activity for both configure and load.
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(context, appId);
        }
        FeedAdLoader.load(context, pid, listener, identifierId);
    }

    @Override
    public void initInteractiveAd(Activity activity, String pid, OWInteractiveAdListener listener) {
        if (!OnewaySdk.isConfigured()) {
            OnewaySdk.configure(activity, appId);
        }
        InteractiveAdManager.init(activity, pid, listener, identifierId);
    }

    @Override
    public void setInteractiveAdListener(String pid, OWInteractiveAdListener listener) {
        InteractiveAdManager.setListener(pid, listener, identifierId);
    }

    @Override
    public void loadInteractiveAd(String pid) {
        // Like the other load calls it goes straight to the manager without the configure check.
        InteractiveAdManager.load(pid, identifierId);
    }

    @Override
    public boolean isInteractiveAdReady(String pid) {
        return InteractiveAdManager.isReady(pid, identifierId);
    }

    @Override
    public void showInteractiveAd(Activity activity, String pid, String scenes) {
        InteractiveAdManager.show(activity, pid, scenes, identifierId);
    }

}
