package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MacHasher {
    /**
     * The Wi-Fi MAC address, hashed; "" when it cannot be read.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return DeviceIdUtil.toHashedId(wifi.getConnectionInfo().getMacAddress());
        } catch (Throwable ignored) {
            return "";
        }
    }
}
