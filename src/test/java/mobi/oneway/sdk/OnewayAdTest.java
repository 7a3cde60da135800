/*
 * End-to-end tests of OnewayAd against a local AdServerStub that serves one pid per ad format.
 * Each test creates an ad, loads it through the public OnewayAd calls and drives show, click and
 * close with the ExampleHost helpers. The listener's recorded events are then compared in order.
 * The server's address reaches the request layer through a system property set before each test,
 * so clearing it makes requests fail. Shared state such as AdRequestManager.canShow and the
 * privacy flags also crosses instances.
 */
package mobi.oneway.sdk;

import static example.ExampleHost.clickAdThenClose;
import static example.ExampleHost.loadAndShow;
import static example.ExampleHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adserver.AdServerStub;
import example.ExampleHost.Listener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.sdk.common.util.DebugUtil;
import mobi.oneway.sdk.common.util.DeviceInfo;
import mobi.oneway.sdk.common.util.LocationInfo;
import mobi.oneway.sdk.common.util.PackageUtil;
import mobi.oneway.sdk.request.AdRequestManager;

public class OnewayAdTest extends SdkTestBase {
    private AdServerStub server;
    private OnewayAd ad;
    private Activity activity;

    @Before
    public void startAdServer() throws Exception {
        // Each serve call gives a pid, its ad type, the eCPM that getEcpm later returns, the title
        // the shown view displays, and the link a click opens.
        server = new AdServerStub()
                .serve("reward-1", "rewarded", 310, "Space Miner", "https://ads.test/miner")
                .serve("inter-1", "interstitial", 220, "Tiny Farm", "https://ads.test/farm")
                .serve("image-1", "interstitialImage", 180, "Cafe Deluxe", "https://ads.test/cafe")
                .serve("play-1", "interactive", 260, "Puzzle Quest", "https://ads.test/puzzle")
                .serve("splash-1", "splash", 150, "Morning News", "https://ads.test/news")
                .serve("feed-1", "feed", 90, "Running Shoes", "https://ads.test/shoes");
        // The address returned by start is published where AdRequestManager looks for the server,
        // and it must be set before any load.
        System.setProperty(AdRequestManager.SERVER_PROPERTY, server.start());
        // A null config map leaves the privacy flags as they are.
        ad = new OnewayAd("test-app", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopAdServer() {
        server.stop();
    }

    /**
     * A click on an ad starts an ACTION_VIEW intent for its link; getNextStartedActivity takes
     * that intent off the queue, so each click can be checked once.
     */
    private void assertOpened(String link) {
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getDataString());
    }

    @Test
    public void cfgMapSetsThePrivacyFlags() {
        // An IMEI is set but READ_PHONE_STATE is not granted here, so the "" that follows does not
        // rest on the map alone.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("490154203237518");
        Map<String, String> cfgMap = new HashMap<>();
        // "TRUE" in upper case is still read as true, so the app list stays available, holding
        // only this app.
        cfgMap.put("allowAppList", "TRUE");
        cfgMap.put("allowWifiInfo", "false");
        new OnewayAd("test-app", cfgMap);
        assertEquals("", DeviceInfo.getImei());
        assertEquals("", DeviceInfo.getMacAddress());
        assertEquals("", DeviceInfo.getSsid());
        assertEquals("", DeviceInfo.getSensorList());
        assertEquals("", DeviceInfo.getSimSerialNumber());
        assertEquals("0.0", LocationInfo.getLatitude());
        assertEquals("mobi.oneway.sdk", PackageUtil.getUserAppNames());
        // A null map leaves the flags as they are.
        new OnewayAd("test-app", null);
        // After the second construction with null, the IMEI is still "" and the app list is still
        // allowed.
        assertEquals("", DeviceInfo.getImei());
        assertEquals("mobi.oneway.sdk", PackageUtil.getUserAppNames());
    }

    @Test
    public void debugModeSwitchesDebugLogging() {
        // Only messages logged while debug mode is on reach the log under the OnewaySDK tag.
        ad.setDebugMode(true);
        DebugUtil.log("first");
        ad.setDebugMode(false);
        DebugUtil.log("second");
        List<String> logged = new ArrayList<>();
        ShadowLog.getLogsForTag("OnewaySDK").forEach(item -> logged.add(item.msg));
        assertTrue(logged.contains("first"));
        assertFalse(logged.contains("second"));
    }

    @Test
    public void rewardedAdGivesTheReward() throws Exception {
        Listener listener = new Listener("rewarded");
        ad.initRewardAd(activity, "reward-1", listener);
        // Before a load, the ad reports not ready.
        assertFalse(ad.isRewardAdReady("reward-1"));
        // loadAndShow loads, waits until ready, shows with the "level-end" placement and clicks;
        // its result reads as the ad's title.
        assertEquals("Space Miner", loadAndShow(activity, "reward-1", ad::loadRewardAd, ad::isRewardAdReady,
                ad::showRewardAd, "level-end").toString());
        // Showing uses up the loaded ad, so it is no longer ready.
        assertFalse(ad.isRewardAdReady("reward-1"));
        // The placement given to show is echoed in every later event; onAdFinish appears only in
        // the rewarded flow, between the click and the close.
        assertEquals(List.of("onAdReady", "onAdShow level-end", "onAdClick level-end", "onAdFinish level-end",
                "onAdClose level-end"), listener.events);
        assertOpened("https://ads.test/miner");
        // The eCPM is the value the stub served for this pid.
        assertEquals(310, ad.getEcpm("reward-1", AdType.rewarded));
    }

    @Test
    public void interstitialAd() throws Exception {
        Listener listener = new Listener("interstitial");
        ad.initInterstitialAd(activity, "inter-1", listener);
        assertEquals("Tiny Farm", loadAndShow(activity, "inter-1", ad::loadInterstitialAd,
                ad::isInterstitialAdReady, ad::showInterstitialAd, "pause").toString());
        // The interstitial flow has the same order as the rewarded flow but without onAdFinish.
        assertEquals(List.of("onAdReady", "onAdShow pause", "onAdClick pause", "onAdClose pause"), listener.events);
        assertEquals(220, ad.getEcpm("inter-1", AdType.interstitial));
    }

    @Test
    public void interstitialImageAd() throws Exception {
        Listener listener = new Listener("interstitialImage");
        ad.initInterstitialImageAd(activity, "image-1", listener);
        assertEquals("Cafe Deluxe", loadAndShow(activity, "image-1", ad::loadInterstitialImageAd,
                ad::isInterstitialImageAdReady, ad::showInterstitialImageAd, "menu").toString());
        assertEquals(List.of("onAdReady", "onAdShow menu", "onAdClick menu", "onAdClose menu"), listener.events);
    }

    @Test
    public void interactiveAd() throws Exception {
        Listener listener = new Listener("interactive");
        ad.initInteractiveAd(activity, "play-1", listener);
        assertEquals("Puzzle Quest", loadAndShow(activity, "play-1", ad::loadInteractiveAd,
                ad::isInteractiveAdReady, ad::showInteractiveAd, "shop").toString());
        assertEquals(List.of("onAdReady", "onAdShow shop", "onAdClick shop", "onAdClose shop"), listener.events);
    }

    @Test
    public void splashAdInStepsAndInOne() throws Exception {
        Listener listener = new Listener("splash");
        FrameLayout container = new FrameLayout(activity);
        // Stepwise splash flow: init with a 3000 ms timeout, load, wait for onAdReady, then show
        // into a container the host supplies.
        ad.initSplashAd(activity, "splash-1", listener, 3000);
        ad.loadSplashAdOnly("splash-1");
        waitFor(() -> listener.events.contains("onAdReady"));
        ad.showSplashAdOnly("splash-1", container);
        // Splash events carry the pid rather than a placement, and closing the ad removes its view
        // from the container.
        assertEquals("Morning News", clickAdThenClose(container).toString());
        assertEquals(0, container.getChildCount());
        assertEquals(List.of("onAdReady", "onAdShow splash-1", "onAdClick splash-1", "onAdClose splash-1"),
                listener.events);

        Listener oneStep = new Listener("splash");
        // The one-step call loads and shows in one go; since nothing is clicked yet, only ready
        // and show are recorded once the view is attached.
        ad.showSplashAd(activity, "splash-1", container, oneStep, 3000);
        waitFor(() -> container.getChildCount() == 1);
        assertEquals(List.of("onAdReady", "onAdShow splash-1"), oneStep.events);
    }

    @Test
    public void splashAdTimesOut() throws Exception {
        Listener listener = new Listener("splash");
        FrameLayout container = new FrameLayout(activity);
        // With a 0 ms timeout the error is recorded first and onAdReady still arrives later, but
        // the ad is never attached to the container.
        ad.showSplashAd(activity, "splash-1", container, listener, 0);
        waitFor(() -> listener.events.contains("onAdReady"));
        assertEquals("onSdkError splash ad splash-1 not ready within 0 ms", listener.events.get(0));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void feedAdHandsOverItsView() throws Exception {
        Listener listener = new Listener("feed");
        // Feed ads need no init; the listener receives the ad's view, a TextView showing the
        // title.
        ad.loadFeedAd(activity, "feed-1", listener);
        waitFor(() -> listener.adView != null);
        assertEquals("Running Shoes", ((TextView) listener.adView).getText().toString());
        // Clicking the handed-over view records onAdClick with the pid and opens the served link.
        listener.adView.performClick();
        assertEquals(List.of("onAdLoad Running Shoes", "onAdClick feed-1"), listener.events);
        assertOpened("https://ads.test/shoes");
        assertEquals(90, ad.getEcpm("feed-1", AdType.feed));
    }

    @Test
    public void noFillAndFailedRequestsGiveTheErrorCallback() throws Exception {
        Listener listener = new Listener("interstitial");
        // Both requests fail as no fill: an unknown pid, and a known pid requested as a different
        // type. They finish in either order, so the check uses containsAll.
        ad.initInterstitialAd(activity, "no-such-pid", listener);
        ad.loadInterstitialAd("no-such-pid");
        // A served pid asked for as another type is no fill too.
        ad.initInterstitialAd(activity, "reward-1", listener);
        ad.loadInterstitialAd("reward-1");
        waitFor(() -> listener.events.size() == 2);
        assertTrue(listener.events.containsAll(List.of("onSdkError no fill for no-such-pid", "onSdkError no fill for reward-1")));
        // A pid that got no fill has an eCPM of 0.
        assertEquals(0, ad.getEcpm("no-such-pid", AdType.interstitial));

        // With the server property cleared, the request itself fails, and the third event begins
        // with "ad request failed".
        System.clearProperty(AdRequestManager.SERVER_PROPERTY);
        ad.initInterstitialAd(activity, "inter-1", listener);
        ad.loadInterstitialAd("inter-1");
        waitFor(() -> listener.events.size() == 3);
        assertTrue(listener.events.get(2).startsWith("onSdkError ad request failed"));
    }

    @Test
    public void showRulesAndPlacements() throws Exception {
        Listener listener = new Listener("interstitial");
        ad.initInterstitialAd(activity, "inter-1", listener);
        // Showing before any load gives an error naming the placement instead of a show event.
        ad.showInterstitialAd(activity, "inter-1", "early");
        assertEquals(List.of("onSdkError no ready ad for early"), listener.events);

        Listener rewarded = new Listener("rewarded");
        ad.initRewardAd(activity, "reward-1", rewarded);
        ad.loadRewardAd("reward-1");
        ad.loadInterstitialAd("inter-1");
        waitFor(() -> ad.isRewardAdReady("reward-1") && ad.isInterstitialAdReady("inter-1"));
        // Another instance has its own placements.
        assertFalse(new OnewayAd("test-app", null).isInterstitialAdReady("inter-1"));
        // While the interstitial is on screen canShow is false. The rewarded show attempt then
        // records nothing and leaves that ad ready.
        ad.showInterstitialAd(activity, "inter-1", "pause");
        assertFalse(AdRequestManager.canShow());
        ad.showRewardAd(activity, "reward-1", "meanwhile");
        assertEquals(List.of("onAdReady"), rewarded.events);
        assertTrue(ad.isRewardAdReady("reward-1"));
        // Closing the interstitial makes canShow true again.
        clickAdThenClose();
        assertTrue(AdRequestManager.canShow());
    }

    @Test
    public void destroyedAdCallsNoListener() throws Exception {
        Listener listener = new Listener("interstitial");
        ad.initInterstitialAd(activity, "inter-1", listener);
        // After destoryAd, load and show still work, but the old listener receives none of the
        // events.
        ad.destoryAd(AdType.interstitial, "inter-1");
        ad.loadInterstitialAd("inter-1");
        waitFor(() -> ad.isInterstitialAdReady("inter-1"));
        ad.showInterstitialAd(activity, "inter-1", "pause");
        clickAdThenClose();
        assertTrue(listener.events.isEmpty());
    }
}
