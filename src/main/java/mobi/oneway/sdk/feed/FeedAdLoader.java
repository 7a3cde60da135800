/*
 * Starts a feed ad load in one call.
 */
package mobi.oneway.sdk.feed;

import android.content.Context;

import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.sdk.core.AdController;
import mobi.oneway.sdk.request.AdRequestManager;

/**
 * Loads a feed ad; the listener gets the ad's view in onAdLoad.
 */
public class FeedAdLoader {
    public static void load(Context context, String pid, OWFeedAdListener listener, Integer identifierId) {
        // Each call sets the feed type and replaces the listener before loading; the ad comes back
        // as a view in onAdLoad on the main thread, and because no show step takes it, its ready
        // flag stays set.
        AdController.init(AdType.feed, pid, listener, identifierId);
        AdRequestManager.load(AdType.feed, pid, identifierId);
    }
}
