/*
 * Drives every ad type of the SDK end to end inside a Robolectric test. It starts a local ad
 * server with one ad per placement and points the SDK at it through a system property. For each
 * type it then runs init, load, a wait for readiness, show, a tap on the ad and a tap on its close
 * control. waitFor is the only synchronisation point: it alternates short sleeps, which let the
 * SDK's request thread finish, with idling the main looper, which runs the callbacks that thread
 * posts. Listener keeps every callback in its events list so later waits can test for them. The
 * clickAdThenClose helpers find the ad's views by their position in the layout the SDK builds.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import adserver.AdServerStub;
import mobi.oneway.export.AdListener.OWInteractiveAdListener;
import mobi.oneway.export.AdListener.OWInterstitialAdListener;
import mobi.oneway.export.AdListener.OWInterstitialImageAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.AdListener.OWSplashAdListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.sdk.OnewayAd;
import mobi.oneway.sdk.request.AdRequestManager;

/**
 * The example: plays the aggregator host under Robolectric. It starts the ad server's stand-in,
 * creates OnewayAd as the host does and runs every ad type, printing each callback.
 * Run it with: mvn -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        // Each placement below asks for one of the pids registered here; the last block uses a pid
        // that is not registered, to reach the SDK's error path.
        AdServerStub server = new AdServerStub()
                .serve("reward-1", "rewarded", 310, "Space Miner: watch for 50 gems", "https://ads.test/miner")
                .serve("inter-1", "interstitial", 220, "Tiny Farm", "https://ads.test/farm")
                .serve("image-1", "interstitialImage", 180, "Cafe Deluxe", "https://ads.test/cafe")
                .serve("play-1", "interactive", 260, "Puzzle Quest demo", "https://ads.test/puzzle")
                .serve("splash-1", "splash", 150, "Morning News", "https://ads.test/news")
                .serve("feed-1", "feed", 90, "Running Shoes -30%", "https://ads.test/shoes");
        // This must happen before the first load, because AdRequestManager.request reads the
        // property on every request and throws when it is missing, which ends in onSdkError
        // instead of an ad.
        System.setProperty(AdRequestManager.SERVER_PROPERTY, server.start());
        Map<String, String> cfgMap = new HashMap<>();
        cfgMap.put("allowDeviceIdentifiers", "true");
        cfgMap.put("allowAppList", "true");
        OnewayAd ad = new OnewayAd("example-app", cfgMap);
        ad.setDebugMode(true);
        // setup() takes the activity through its lifecycle so that it can own dialogs and a
        // content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Listener rewarded = new Listener("rewarded");
        ad.initRewardAd(activity, "reward-1", rewarded);
        // Nothing on the show path clears the placement's loaded ad, so an eCPM read after the ad
        // is closed still has that ad to report.
        rewarded.print("showed " + loadAndShow(activity, "reward-1", ad::loadRewardAd, ad::isRewardAdReady,
                ad::showRewardAd, "level-end") + ", getEcpm " + ad.getEcpm("reward-1", AdType.rewarded));

        Listener interstitial = new Listener("interstitial");
        ad.initInterstitialAd(activity, "inter-1", interstitial);
        interstitial.print("showed " + loadAndShow(activity, "inter-1", ad::loadInterstitialAd,
                ad::isInterstitialAdReady, ad::showInterstitialAd, "pause")
                + ", getEcpm " + ad.getEcpm("inter-1", AdType.interstitial));

        Listener image = new Listener("interstitialImage");
        ad.initInterstitialImageAd(activity, "image-1", image);
        image.print("showed " + loadAndShow(activity, "image-1", ad::loadInterstitialImageAd,
                ad::isInterstitialImageAdReady, ad::showInterstitialImageAd, "menu")
                + ", getEcpm " + ad.getEcpm("image-1", AdType.interstitialImage));

        Listener interactive = new Listener("interactive");
        ad.initInteractiveAd(activity, "play-1", interactive);
        interactive.print("showed " + loadAndShow(activity, "play-1", ad::loadInteractiveAd,
                ad::isInteractiveAdReady, ad::showInteractiveAd, "shop")
                + ", getEcpm " + ad.getEcpm("play-1", AdType.interactive));

        Listener splash = new Listener("splash");
        // The splash ad goes into a container that is attached to the activity, not into a dialog.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ad.showSplashAd(activity, "splash-1", container, splash, 3000);
        // The splash load is asynchronous, so the container's first child only appears after the
        // looper has run onLoaded and the splash's onReady hook; that child is the
        // close-over-title layout.
        waitFor(() -> container.getChildCount() > 0);
        splash.print("showed " + clickAdThenClose((ViewGroup) container.getChildAt(0)) + ", getEcpm " + ad.getEcpm("splash-1", AdType.splash));

        Listener feed = new Listener("feed");
        LinearLayout list = new LinearLayout(activity);
        // A feed ad has no show step: its view arrives in onAdLoad, and the test places it in a
        // list itself and taps it to get onAdClick.
        ad.loadFeedAd(activity, "feed-1", feed);
        waitFor(() -> feed.adView != null);
        list.addView(feed.adView);
        feed.adView.performClick();
        feed.print("getEcpm " + ad.getEcpm("feed-1", AdType.feed));

        // The wait after this load only needs some callback to arrive, whatever form the server's
        // answer for an unknown pid takes.
        Listener unknown = new Listener("interstitial");
        ad.initInterstitialAd(activity, "no-such-pid", unknown);
        ad.loadInterstitialAd("no-such-pid");
        waitFor(() -> !unknown.events.isEmpty());
        // The server is stopped only after the last wait, so no request is still in flight.
        server.stop();
    }

    /** Lets the SDK's work on the main thread run until the condition holds, for 5 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give the 5 s limit; the condition is tested before each round, so a
        // condition that already holds returns at once without sleeping or idling.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Sleeping alone never delivers the SDK's results, because they are posted to the main
            // looper; idling runs whatever has been posted so far.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last test is needed because the condition can become true during the final round's
        // idle, after the loop has stopped testing it.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** One of OnewayAd's show calls. */
    public interface Show {
        void show(Activity activity, String pid, String scenes);
    }

    /**
     * Loads the placement, waits until it is ready, shows it, taps the ad and closes it; returns the
     * ad's title.
     */
    public static CharSequence loadAndShow(Activity activity, String pid, Consumer<String> load,
            Predicate<String> isReady, Show show, String scenes) throws InterruptedException {
        // load returns at once and the ad arrives later; showing before the ready wait would hit
        // takeReadyAd's error path, no dialog would open, and getLatestDialog would find an older
        // dialog or none.
        load.accept(pid);
        waitFor(() -> isReady.test(pid));
        show.show(activity, pid, scenes);
        return clickAdThenClose();
    }

    /** Taps the ad in the dialog on screen, then its close control; returns the ad's title. */
    public static CharSequence clickAdThenClose() {
        return clickAdThenClose((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content));
    }

    /** Taps the ad in the view that the SDK shows, then its close control; returns the ad's title. */
    public static CharSequence clickAdThenClose(ViewGroup shown) {
        // Single-child wrappers, such as the dialog's content frame, are walked down until the
        // SDK's own layout is reached, which has the close control at index 0 and the ad title at
        // index 1.
        while (shown.getChildCount() == 1) {
            shown = (ViewGroup) shown.getChildAt(0);
        }
        // The ad is tapped before the close control so that onAdClick comes before onAdClose and
        // the title view can still be read afterwards.
        shown.getChildAt(1).performClick();
        shown.getChildAt(0).performClick();
        // Idling runs any callbacks the close posted to the main looper, such as the dialog's
        // dismiss listener that gives onAdClose.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) shown.getChildAt(1)).getText();
    }

    /** Prints and records each callback. */
    public static class Listener implements OWRewardedAdListener, OWInterstitialAdListener,
            OWInterstitialImageAdListener, OWInteractiveAdListener, OWSplashAdListener, OWFeedAdListener {
        /**
         * Filled on the main thread by every callback; waitFor conditions read it to tell that a
         * callback has arrived.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * Set only by onAdLoad, so it stays null for every ad type except feed.
         */
        public View adView;
        private final String adType;

        public Listener(String adType) {
            this.adType = adType;
        }

        public void print(String event) {
            System.out.println(adType + ": " + event);
        }

        private void record(String event) {
            events.add(event);
            print(event);
        }

        @Override
        public void onAdReady() {
            record("onAdReady");
        }

        @Override
        public void onAdLoad(View adView) {
            this.adView = adView;
            // The cast relies on the feed view being the TextView that
            // AdRequestManager.createAdView builds.
            record("onAdLoad " + ((TextView) adView).getText());
        }

        @Override
        public void onAdShow(String tag) {
            record("onAdShow " + tag);
        }

        @Override
        public void onAdClick(String tag) {
            record("onAdClick " + tag);
        }

        @Override
        public void onAdFinish(String tag) {
            record("onAdFinish " + tag);
        }

        @Override
        public void onAdClose(String tag) {
            record("onAdClose " + tag);
        }

        @Override
        public void onSdkError(String message) {
            record("onSdkError " + message);
        }
    }
}
