/*
 * Stand-in for the aggregator host's API (not part of this SDK): the host program supplies this type
 * when it loads the plug-in. Only what the SDK uses is declared.
 */
package mobi.oneway.export.AdListener;

public interface OWInterstitialImageAdListener extends OWLoadAdListener {
}
