/*
 * Hashes the Wi-Fi MAC address that DeviceIdUtil supplies.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;

public class MacHasher {
    /**
     * The Wi-Fi MAC address that DeviceIdUtil reads, hashed; "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        String mac = DeviceIdUtil.getWifiMacAddress();
        // An empty address is returned unchanged rather than hashed, so a caller can still tell
        // that no address was read.
        return "".equals(mac) ? "" : DeviceIdUtil.toHashedId(mac);
    }
}
