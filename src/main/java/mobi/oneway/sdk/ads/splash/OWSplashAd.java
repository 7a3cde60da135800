/*
 * Shows a splash ad inside a container the host supplies, instead of a dialog. show chains the
 * steps: it stores the listener and timeout, sets an onReady hook that onLoaded runs right after
 * the ready callback, arms a delayed main-thread task, and only then starts the load. Both
 * onLoaded and the delayed task clear onReady, so each show call ends in exactly one of a
 * displayed ad, a load error or the timeout error.
 */
package mobi.oneway.sdk.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.sdk.core.AdController;
import mobi.oneway.sdk.core.AdController.Placement;
import mobi.oneway.sdk.request.AdRequestManager;

/**
 * The splash ad is shown into the host's container, with a skip control that removes it.
 */
public class OWSplashAd {
    private static final AdType adType = AdType.splash;

    public static void initSplashAd(Activity activity, String pid, OWSplashAdListener listener, long timeout,
            Integer identifierId) {
        AdController.init(adType, pid, listener, identifierId);
        // The timeout is kept on the placement so that the delayed task waits for it and reports
        // the same number.
        AdController.get(pid, identifierId).timeout = timeout;
    }

    public static void loadSplashAdOnly(String pid, Integer identifierId) {
        AdRequestManager.load(adType, pid, identifierId);
    }

    public static void showSplashAdOnly(final String pid, final ViewGroup container, Integer identifierId) {
        final Placement placement = AdController.get(pid, identifierId);
        // The pid is used as the tag, so splash callbacks carry the pid rather than a scene name;
        // the Skip control's parent is the whole layout, so removing it takes the ad off screen
        // before onAdClose.
        View splash = AdRequestManager.takeReadyAd(container.getContext(), placement, pid, "Skip", v -> {
            container.removeView((View) v.getParent());
            AdRequestManager.closed(placement, pid);
        });
        // null means nothing was ready, and takeReadyAd has already given onSdkError.
        if (splash == null) {
            return;
        }
        container.addView(splash);
        if (placement.listener != null) {
            ((OWSplashAdListener) placement.listener).onAdShow(pid);
        }
    }

    /**
     * Init, load and show in one step; the error callback when the ad is not ready within the
     * timeout.
     */
    public static void show(Activity activity, final String pid, final ViewGroup container,
            final OWSplashAdListener listener, long timeout, final Integer identifierId) {
        initSplashAd(activity, pid, listener, timeout, identifierId);
        final Placement placement = AdController.get(pid, identifierId);
        // The hook is set before load starts, so onLoaded always finds it.
        placement.onReady = () -> showSplashAdOnly(pid, container, identifierId);
        // Example with timeout 3000: if the ad arrives at 200 ms, onLoaded clears onReady and
        // shows it, and at 3000 ms this task finds null and does nothing; if the request fails,
        // onLoaded also clears the hook, so only its onSdkError is given.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (placement.onReady != null) {
                placement.onReady = null;
                listener.onSdkError("splash ad " + pid + " not ready within " + placement.timeout + " ms");
            }
        }, placement.timeout);
        loadSplashAdOnly(pid, identifierId);
    }
}
