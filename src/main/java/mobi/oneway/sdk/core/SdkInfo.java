/*
 * Reports the build's version code.
 */
package mobi.oneway.sdk.core;

import mobi.oneway.sdk.BuildInfo;

public class SdkInfo {
    public static int getVersion() {
        return BuildInfo.VERSION_CODE;
    }
}
