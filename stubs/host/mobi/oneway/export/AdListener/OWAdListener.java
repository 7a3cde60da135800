/*
 * Stand-in for the aggregator host's API (not part of this SDK): the host program supplies this type
 * when it loads the plug-in. Only what the SDK uses is declared.
 */
package mobi.oneway.export.AdListener;

/** The callbacks that every ad type shares. */
public interface OWAdListener {
    void onAdShow(String tag);

    void onAdClick(String tag);

    void onAdClose(String tag);

    void onSdkError(String message);
}
