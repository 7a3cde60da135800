/*
 * Entry points for interstitial image placements. init registers the listener in AdController,
 * load starts an asynchronous request through AdRequestManager, and isReady reads the flag that a
 * successful request sets. show opens the ready ad in a full-screen dialog. Calls must follow the
 * order init, load, wait until ready, show: showing with no ready ad gives onSdkError, and show
 * while another ad is on screen is dropped.
 */
package mobi.oneway.sdk.ads.interstitialImage;

import android.app.Activity;

import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.sdk.core.AdController;
import mobi.oneway.sdk.core.SdkInfo;
import mobi.oneway.sdk.request.AdRequestManager;

/**
 * adType is fixed to interstitialImage for init and load. Listener and readiness calls go to
 * AdController keyed only by pid and identifierId.
 */
public class OWInterstitialImageAd {
    private static final AdType adType = AdType.interstitialImage;

    /**
     * activity is accepted but not passed on.
     */
    public static void init(Activity activity, String pid, OWInterstitialImageAdListener listener, Integer identifierId) {
        // init replaces only the type and the listener, so an ad already loaded for the same pid
        // and identifierId stays ready.
        AdController.init(adType, pid, listener, identifierId);
    }

    public static void setListener(String pid, OWInterstitialImageAdListener listener, Integer identifierId) {
        AdController.setListener(pid, listener, identifierId);
    }

    public static void load(String pid, Integer identifierId) {
        AdRequestManager.load(adType, pid, identifierId);
    }

    public static boolean isReady(String pid, Integer identifierId) {
        return AdController.isReady(pid, identifierId);
    }

    public static void show(Activity activity, String pid, String scenes, Integer identifierId) {
        // When canShow is false this returns silently, with no listener callback from this method.
        if (AdRequestManager.canShow()) {
            // The show path depends on the version reported by SdkInfo
            if (SdkInfo.getVersion() > 4087) {
                // Either path passes scenes on as the tag that onAdShow, onAdClick and onAdClose
                // later receive.
                AdRequestManager.showModern(activity, pid, adType, scenes, false, identifierId);
            } else {
                AdRequestManager.showLegacy(activity, pid, adType, scenes, false, identifierId);
            }
        }
    }
}
