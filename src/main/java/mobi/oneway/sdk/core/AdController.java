/*
 * A static registry of placements shared by every ad type's entry points and by AdRequestManager.
 * A placement is created on first use and never removed. Init stores the type and listener,
 * onLoaded stores the ad and sets ready, and takeReadyAd clears ready, so isReady means a loaded
 * ad that has not been shown yet.
 */
package mobi.oneway.sdk.core;

import java.util.HashMap;
import java.util.Map;

import mobi.oneway.export.enums.AdType;

/**
 * The SDK's placements, one per pid and identifierId: the ad type, the listener and the loaded ad.
 */
public class AdController {
    private static final Map<String, Placement> placements = new HashMap<>();

    public static class Placement {
        public AdType adType;
        public Object listener;
        /** The last loaded ad, kept after it is shown for its eCPM. */
        public Ad ad;
        /**
         * Set true by a successful load and cleared when a show takes the ad; a failed load leaves
         * it as it was.
         */
        public boolean ready;
        /** Kept by OWSplashAd.initSplashAd. */
        public long timeout;
        /** Run once, after the ready callback, when the next load succeeds. */
        public Runnable onReady;
    }

    /** A loaded ad as the ad server describes it. */
    public static class Ad {
        public final String title;
        public final String link;
        public final int ecpm;

        public Ad(String title, String link, int ecpm) {
            this.title = title;
            this.link = link;
            this.ecpm = ecpm;
        }
    }

    public static synchronized Placement get(String pid, Integer identifierId) {
        // A null identifierId gives the key "pid#null", which is separate from every numbered
        // identifierId of the same pid.
        String key = pid + "#" + identifierId;
        Placement placement = placements.get(key);
        if (placement == null) {
            placement = new Placement();
            placements.put(key, placement);
        }
        return placement;
    }

    /**
     * Neither the loaded ad nor the ready flag is reset here, so calling init again keeps a ready
     * ad.
     */
    public static void init(AdType adType, String pid, Object listener, Integer identifierId) {
        Placement placement = get(pid, identifierId);
        placement.adType = adType;
        placement.listener = listener;
    }

    /**
     * A null listener drops the placement's callbacks.
     */
    public static void setListener(String pid, Object listener, Integer identifierId) {
        get(pid, identifierId).listener = listener;
    }

    public static boolean isReady(String pid, Integer identifierId) {
        return get(pid, identifierId).ready;
    }

    /**
     * The loaded ad's eCPM, 0 when none was loaded.
     */
    public static int getEcpm(String pid, Integer identifierId) {
        Ad ad = get(pid, identifierId).ad;
        // The eCPM of the last ad loaded, whether or not it was shown; 0 before any load succeeds.
        return ad == null ? 0 : ad.ecpm;
    }
}
