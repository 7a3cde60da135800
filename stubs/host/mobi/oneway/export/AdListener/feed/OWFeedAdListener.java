/*
 * Stand-in for the aggregator host's API (not part of this SDK): the host program supplies this type
 * when it loads the plug-in. Only what the SDK uses is declared.
 */
package mobi.oneway.export.AdListener.feed;

import android.view.View;

import mobi.oneway.export.AdListener.OWAdListener;

public interface OWFeedAdListener extends OWAdListener {
    /** The loaded feed ad, as a view for the host's layout. */
    void onAdLoad(View adView);
}
