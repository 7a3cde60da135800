/*
 * Picks the first entry of a preferred list of ABIs that Build.SUPPORTED_ABIS contains.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class AbiUtil {
    /**
     * The first candidate that the device supports, or null when it supports none.
     */
    public static String selectAbi(Context context, List<String> candidates) {
        // The candidates' order decides, not the device's: candidates [x86, arm64-v8a] on a device
        // supporting arm64-v8a and armeabi-v7a give arm64-v8a; an empty list gives null.
        List<String> supported = Arrays.asList(Build.SUPPORTED_ABIS);
        for (String abi : candidates) {
            if (supported.contains(abi)) {
                return abi;
            }
        }
        return null;
    }
}
