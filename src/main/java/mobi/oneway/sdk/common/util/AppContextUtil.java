/*
 * Static accessors over the context that AppContextProvider holds.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;

import mobi.oneway.sdk.core.AppContextProvider;

/**
 * Base of the helpers that read the device through the application context.
 */
public class AppContextUtil {
    public static Context getContext() {
        return AppContextProvider.getContext();
    }

    public static Context getAppContext() {
        // getAppContext and getService throw NullPointerException until OnewaySdk.configure has
        // stored a context.
        return getContext().getApplicationContext();
    }

    public static Object getService(String name) {
        return getContext().getSystemService(name);
    }
}
