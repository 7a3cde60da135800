/*
 * Holds the application context and the app id that the rest of the SDK reads through static
 * calls; isConfigured tests only the app id, and AdRequestManager sends that id with every ad
 * request.
 */
package mobi.oneway.sdk;

import android.content.Context;

import mobi.oneway.sdk.common.util.DebugUtil;
import mobi.oneway.sdk.common.util.NativeInfoUtil;
import mobi.oneway.sdk.core.AppContextProvider;

/**
 * The SDK's start: keeps the application context and the app id.
 */
public class OnewaySdk {
    private static String appId;

    public static void configure(Context context, String appId) {
        // Only the application context is kept, so no activity passed in here is held by the SDK.
        AppContextProvider.setContext(context.getApplicationContext());
        OnewaySdk.appId = appId;
        try {
            // Any failure while loading the native library, including errors, is logged as a
            // warning and swallowed, so configure still completes.
            NativeInfoUtil.loadNativeLibrary();
        } catch (Throwable t) {
            DebugUtil.warn("native library not loaded: " + t);
        }
    }

    public static boolean isConfigured() {
        return appId != null;
    }

    public static String getAppId() {
        return appId;
    }
}
