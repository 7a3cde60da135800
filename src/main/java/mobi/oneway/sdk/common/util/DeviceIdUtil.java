/*
 * Builds a raw device identifier and hashes it. Below API 23 it takes the first non-empty value
 * among IMEI, Wi-Fi MAC address and Android ID, and falls back to a sixteen-zero constant. From
 * API 23 on it joins the Android ID and a serial number with a tab. getDeviceId passes either
 * result through toHashedId, and the MAC lookup honours the PrivacyConfig switch.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;
import mobi.oneway.sdk.core.AppContextProvider;

public class DeviceIdUtil
{
    private final static String ZERO_DEVICE_ID = "0000000000000000";

    static String getWifiMacAddress()
    {
        // With the MAC switch off this returns "", so getLegacyDeviceId moves on to the Android
        // ID.
        if (!PrivacyConfig.getInstance().isAllowMacAddress()) return "";

        try
        {
            WifiManager wifi = (WifiManager)AppContextProvider.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifi == null) return "";

            WifiInfo info = wifi.getConnectionInfo();

            if (info == null) return "";

            return info.getMacAddress();
        }
        catch (Throwable ignored) {}
        // Any Throwable, such as a missing service, yields the same "" as an absent value.
        return "";
    }

    public static String getDeviceId(Context context)
    {
        return toHashedId(getDeviceIdByApi(context));
    }

    /**
     * Null gives ""; if hashing throws, the unhashed input is returned as is.
     */
    public static String toHashedId(String deviceId)
    {
        if (deviceId == null) return "";

        try
        {
            deviceId = HashUtil.hash(deviceId);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return deviceId;
    }

    public static String getDeviceIdByApi(Context context)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return getLegacyDeviceId(context);
        return getModernDeviceId(context);
    }

    public static String getLegacyDeviceId(Context context)
    {
        String deviceId = DeviceInfo.getImei();

        // Each fallback fires only on an exact empty string.
        if ("".equals(deviceId)) deviceId = getWifiMacAddress();

        if ("".equals(deviceId)) deviceId = DeviceInfo.getAndroidId();

        if ("".equals(deviceId)) deviceId = ZERO_DEVICE_ID;

        return deviceId;
    }

    public static String getModernDeviceId(Context context)
    {
        String androidId = DeviceInfo.getAndroidId();

        String serial = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            serial = DeviceInfo.getSerialNumber();
            // Longer serials are cut to their first 20 characters, e.g. a 24-character serial
            // keeps 20.
            if (serial.length() > 20) serial = serial.substring(0, 20);
        }

        // The tab keeps the two parts apart even when one is empty, e.g. "abc" and "" give
        // "abc\t".
        return androidId + "\t" + serial;
    }
}
