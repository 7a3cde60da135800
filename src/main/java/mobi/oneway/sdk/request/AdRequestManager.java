/*
 * Loads and shows ads for every type. load runs request on a new thread and posts the result to
 * the main looper, where onLoaded stores the ad, sets ready and calls the listener. A show takes
 * the ready ad through takeReadyAd, which builds a close control above createAdView's title and
 * clears ready, so each load backs at most one show. The static showing flag is set while a dialog
 * from present is up and cleared when it is dismissed; canShow reads it. The listener is stored as
 * Object and cast to the interface each callback needs.
 */
package mobi.oneway.sdk.request;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import mobi.oneway.export.AdListener.OWAdListener;
import mobi.oneway.export.AdListener.OWLoadAdListener;
import mobi.oneway.export.AdListener.OWRewardedAdListener;
import mobi.oneway.export.AdListener.feed.OWFeedAdListener;
import mobi.oneway.export.enums.AdType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.common.util.DebugUtil;
import mobi.oneway.sdk.core.AdController;
import mobi.oneway.sdk.core.AdController.Ad;
import mobi.oneway.sdk.core.AdController.Placement;
import mobi.oneway.sdk.core.AppContextProvider;

/**
 * Asks the ad server for ads and shows them. The server's address is the system property
 * {@value #SERVER_PROPERTY}, e.g. "http://127.0.0.1:8080"; no address is built in.
 */
public class AdRequestManager {
    public static final String SERVER_PROPERTY = "mobi.oneway.adServer";
    /**
     * Shared by all placements, so only one dialog ad is on screen at a time.
     */
    private static volatile boolean showing = false;

    /**
     * Requests off the main thread; back on it, keeps the ad and calls the ready callback, or the
     * error callback on no fill or a failed request.
     */
    public static void load(final AdType adType, final String pid, Integer identifierId) {
        // The placement is captured once, so the worker thread and the posted callback refer to
        // the same Placement.
        final Placement placement = AdController.get(pid, identifierId);
        new Thread(() -> {
            Ad ad = null;
            // This default message applies when request returns null; an exception replaces it.
            String error = "no fill for " + pid;
            try {
                // Every exception becomes the error message, including a missing server property,
                // a network failure and malformed JSON.
                ad = request(adType, pid);
            } catch (Exception e) {
                error = "ad request failed: " + e;
            }
            final Ad loaded = ad;
            final String message = error;
            // Posting to the main looper means listener callbacks and placement updates always
            // happen on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> onLoaded(placement, loaded, message, pid));
        }).start();
    }

    private static Ad request(AdType adType, String pid) throws Exception {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null) {
            throw new IllegalStateException(SERVER_PROPERTY + " is not set");
        }
        // A null app id makes URLEncoder.encode throw, which load reports as a failed request; the
        // type is added as adType's string form.
        URL url = new URL(server + "/ad?appId=" + URLEncoder.encode(OnewaySdk.getAppId(), "UTF-8")
                + "&pid=" + URLEncoder.encode(pid, "UTF-8") + "&type=" + adType);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Any status other than 200 counts as no fill, not as a failure.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            // The "\\A" delimiter makes the whole body one token; a missing title, link or ecpm
            // throws JSONException.
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            return new Ad(json.getString("title"), json.getString("link"), json.getInt("ecpm"));
        } finally {
            // The connection is released on every path, including the early return and exceptions.
            connection.disconnect();
        }
    }

    private static void onLoaded(Placement placement, Ad ad, String error, String pid) {
        // The hook is taken and cleared before either branch, so a failed load also cancels a
        // pending splash show, and a hook never runs twice.
        Runnable onReady = placement.onReady;
        placement.onReady = null;
        Object listener = placement.listener;
        // On failure the previous ad and ready flag are kept.
        if (ad == null) {
            DebugUtil.log(error);
            if (listener != null) {
                ((OWAdListener) listener).onSdkError(error);
            }
            return;
        }
        // The ad is stored and marked ready even when no listener is set, so isReady still becomes
        // true.
        placement.ad = ad;
        placement.ready = true;
        if (listener == null) {
            DebugUtil.log("no listener for " + pid);
        } else if (placement.adType == AdType.feed) {
            ((OWFeedAdListener) listener).onAdLoad(createAdView(AppContextProvider.getContext(), placement, pid));
        } else {
            ((OWLoadAdListener) listener).onAdReady();
        }
        // The hook runs after the listener's callback, so a splash listener gets onAdReady before
        // onAdShow.
        if (onReady != null) {
            onReady.run();
        }
    }

    /**
     * False while an ad is on screen.
     */
    public static boolean canShow() {
        return !showing;
    }

    public static void showModern(Activity activity, String pid, AdType adType, String scenes, boolean unused,
            Integer identifierId) {
        // Scenes becomes the tag that every later callback for this show receives.
        present(activity, pid, scenes, identifierId);
    }

    public static void showLegacy(Activity activity, String pid, AdType adType, String scenes, boolean unused,
            Integer identifierId) {
        present(activity, pid, scenes, identifierId);
    }

    /**
     * A full-screen dialog on the activity with the ad and a close control.
     */
    private static void present(Activity activity, String pid, final String scenes, Integer identifierId) {
        final Placement placement = AdController.get(pid, identifierId);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // The close control only dismisses the dialog; closing is handled in the dismiss listener,
        // so any other dismissal of the dialog also gives onAdClose.
        View adView = takeReadyAd(activity, placement, scenes, "Close", v -> dialog.dismiss());
        if (adView == null) {
            // With nothing ready no dialog opens, showing stays false, and takeReadyAd has already
            // given onSdkError.
            return;
        }
        // From here until the dismissal, canShow is false for every placement.
        showing = true;
        dialog.setContentView(adView);
        dialog.setOnDismissListener(d -> {
            showing = false;
            closed(placement, scenes);
        });
        dialog.show();
        if (placement.listener != null) {
            ((OWAdListener) placement.listener).onAdShow(scenes);
        }
    }

    /**
     * Takes the placement's ready ad: a view of it under a control with that label. Without a ready
     * ad this gives the error callback and returns null.
     */
    public static View takeReadyAd(Context context, Placement placement, String tag, String closeLabel,
            View.OnClickListener onClose) {
        // Without a ready ad nothing is built; the tag only appears in the error message.
        if (!placement.ready) {
            if (placement.listener != null) {
                ((OWAdListener) placement.listener).onSdkError("no ready ad for " + tag);
            }
            return null;
        }
        // ready is cleared before the view is built, so a second show without a new load gets the
        // error path.
        placement.ready = false;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(context);
        close.setText(closeLabel);
        close.setOnClickListener(onClose);
        layout.addView(close);
        // Height 0 with weight 1 lets the title fill the space below the control; the order,
        // control at index 0 and ad at index 1, is what ExampleHost.clickAdThenClose relies on.
        layout.addView(createAdView(context, placement, tag),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    /**
     * For a rewarded ad the reward callback, then the close callback.
     */
    public static void closed(Placement placement, String tag) {
        Object listener = placement.listener;
        // Only rewarded placements get onAdFinish, always before onAdClose, on every close however
        // it happens.
        if (listener != null && placement.adType == AdType.rewarded) {
            ((OWRewardedAdListener) listener).onAdFinish(tag);
        }
        if (listener != null) {
            ((OWAdListener) listener).onAdClose(tag);
        }
    }

    /**
     * The ad's title; a tap on it is a click, which opens the ad's link.
     */
    public static View createAdView(final Context context, final Placement placement, final String tag) {
        // The placement must hold a loaded ad; with none, reading its title throws
        // NullPointerException.
        final Ad ad = placement.ad;
        TextView view = new TextView(context);
        view.setText(ad.title);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            // The click callback comes before the link opens, and it comes even when no activity
            // can open the link.
            if (placement.listener != null) {
                ((OWAdListener) placement.listener).onAdClick(tag);
            }
            try {
                // FLAG_ACTIVITY_NEW_TASK is needed because the context can be the application
                // context, as it is for feed ads.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.link))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                DebugUtil.warn("no activity opens " + ad.link);
            }
        });
        return view;
    }
}
