/*
 * Static holder of the application context that OnewaySdk.configure sets; every other accessor
 * reads it from here.
 */
package mobi.oneway.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import mobi.oneway.sdk.BuildInfo;

/**
 * Holds the application context that OnewaySdk.configure hands over.
 */
public class AppContextProvider {
    private static Context context;

    public static void setContext(Context appContext) {
        context = appContext;
    }

    public static Context getContext() {
        // Returns null until configure has run.
        return context;
    }

    /**
     * The SDK's version; NativeInfoUtil keeps one library folder per version.
     */
    public static String getVersionTag() {
        return BuildInfo.VERSION_NAME;
    }

    /**
     * A null receiver only reads the last sticky broadcast that matches the filter.
     */
    public static Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The call uses the stored context, so it throws NullPointerException before configure has
        // run.
        return context.registerReceiver(receiver, filter);
    }
}
