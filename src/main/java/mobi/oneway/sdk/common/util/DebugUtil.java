/*
 * Writes to the Android log under one tag; debug lines depend on a static flag that starts false,
 * while warnings and errors are always written.
 */
package mobi.oneway.sdk.common.util;

import android.util.Log;

public class DebugUtil {
    private static final String TAG = "OnewaySDK";
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Written only in debug mode.
     */
    public static void log(Object message) {
        if (debugMode) {
            // String.valueOf lets a null message print as "null" instead of throwing.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
