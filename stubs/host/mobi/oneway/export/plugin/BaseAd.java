/*
 * Stand-in for the aggregator host's API (not part of this SDK): the host program supplies this type
 * when it loads the plug-in. Only what the SDK uses is declared.
 */
package mobi.oneway.export.plugin;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import java.util.Map;

import mobi.oneway.export.AdListener.OWInteractiveAdListener;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.AdType;

/** A network's plug-in, built by the host with the app id and the network's config map. */
public abstract class BaseAd {
    protected boolean hasRewardAd;
    protected boolean hasInterstitialAd;
    protected boolean hasInterstitialImageAd;
    protected boolean hasFeedAd;
    protected boolean hasInteractiveAd;

    public BaseAd(String appId, Map<String, String> cfgMap) {
    }

    public abstract void bidWinNotice(String pid, AdType adType, int winPrice, int secondPrice);

    public abstract void bidFailNotice(String pid, AdType adType, int winPrice);

    public abstract void setDebugMode(boolean debug);

    public abstract void initRewardAd(Activity activity, String pid, OWRewardedAdListener listener);

    public abstract void setRewardAdListener(String pid, OWRewardedAdListener listener);

    public abstract void loadRewardAd(String pid);

    public abstract boolean isRewardAdReady(String pid);

    public abstract void showRewardAd(Activity activity, String pid, String scenes);

    public abstract void initInterstitialAd(Activity activity, String pid, OWInterstitialAdListener listener);

    public abstract void setInterstitialAdListener(String pid, OWInterstitialAdListener listener);

    public abstract void loadInterstitialAd(String pid);

    public abstract boolean isInterstitialAdReady(String pid);

    public abstract void showInterstitialAd(Activity activity, String pid, String scenes);

    public abstract void initInterstitialImageAd(Activity activity, String pid, OWInterstitialImageAdListener listener);

    public abstract void setInterstitialImageAdListener(String pid, OWInterstitialImageAdListener listener);

    public abstract void loadInterstitialImageAd(String pid);

    public abstract boolean isInterstitialImageAdReady(String pid);

    public abstract void showInterstitialImageAd(Activity activity, String pid, String scenes);

    public abstract void destoryAd(AdType adType, String pid);

    public abstract int getEcpm(String pid, AdType adType);

    public abstract long getCrc();

    public abstract void initSplashAd(Activity activity, String placeId, OWSplashAdListener splashAdListener, long timeOut);

    public abstract void loadSplashAdOnly(String pid);

    public abstract void showSplashAd(Activity activity, String placeId, ViewGroup adViewContainer,
            OWSplashAdListener splashAdListener, long timeout);

    public abstract void showSplashAdOnly(String pid, ViewGroup adViewContainer);

    public abstract void setAdConfig(String cfg);

    public abstract void loadFeedAd(Context context, String pid, OWFeedAdListener listener);

    public abstract void initInteractiveAd(Activity activity, String pid, OWInteractiveAdListener listener);

    public abstract void setInteractiveAdListener(String pid, OWInteractiveAdListener listener);

    public abstract void loadInteractiveAd(String pid);

    public abstract boolean isInteractiveAdReady(String pid);

    public abstract void showInteractiveAd(Activity activity, String pid, String scenes);
}
