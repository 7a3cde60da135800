/*
 * Robolectric tests for DeviceInfo and the device-id helpers. Each test fills the emulated
 * telephony, Wi-Fi, settings, battery, audio, clipboard and sensor services, then checks that
 * DeviceInfo reads the same values back. Some cases flip PrivacyConfig flags or static switches to
 * check the fallback paths. Others compare results with the host's /proc files, system properties
 * or shell, so those expectations follow the machine. The device-id cases trace how an id is
 * chosen: IMEI first, then the Android ID joined with a shortened serial, and a hashed, stored id
 * for the unique id.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;
import mobi.oneway.sdk.common.util.DeviceIdUtil;
import mobi.oneway.sdk.common.util.DeviceInfo;
import mobi.oneway.sdk.common.util.DeviceUuidUtil;

public class DeviceInfoTest extends SdkTestBase {

    /**
     * Grants READ_PHONE_STATE before handing out the manager, so the phone getters are not refused
     * for lack of permission.
     */
    private TelephonyManager telephony() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private void setAndroidId(String id) {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    @Test
    public void deviceIdsComeFromTheDevice() {
        shadowOf(telephony()).setImei("490154203237518");
        shadowOf(telephony()).setSubscriberId("460001234567890");
        setAndroidId("a1b2c3d4e5f60718");
        ShadowBuild.setSerial("SER123");
        assertEquals("490154203237518", DeviceInfo.getImei());
        assertEquals("460001234567890", DeviceInfo.getImsi());
        assertEquals("a1b2c3d4e5f60718", DeviceInfo.getAndroidId());
        assertEquals("SER123", DeviceInfo.getSerialNumber());
        // When an IMEI is present it is used as the device id as it stands.
        assertEquals("490154203237518", DeviceInfo.getDeviceId());
        // The hashed device id is built from the Android ID and the serial joined by a tab
        // character.
        assertEquals(DeviceIdUtil.toHashedId("a1b2c3d4e5f60718\tSER123"), DeviceIdUtil.getDeviceId(app));
        // The MAC address is returned as a 64-character value, not in colon form.
        assertEquals(64, DeviceInfo.getMacAddress().length());
    }

    @Test
    public void deviceIdFallsBackWhenImeiIsEmpty() {
        shadowOf(telephony()).setImei("");
        setAndroidId("a1b2c3d4e5f60718");
        ShadowBuild.setSerial("SERIAL-LONGER-THAN-TWENTY-CHARS");
        // With an empty IMEI the id becomes the Android ID, a tab, and the serial cut to 20
        // characters: "SERIAL-LONGER-THAN-TWENTY-CHARS" becomes "SERIAL-LONGER-THAN-T".
        assertEquals("a1b2c3d4e5f60718\tSERIAL-LONGER-THAN-T", DeviceInfo.getDeviceId());
        // The legacy order: IMEI, then the Wi-Fi MAC, then the Android ID.
        assertEquals("02:00:00:00:00:00", DeviceIdUtil.getLegacyDeviceId(app));
        // With MAC access refused, the legacy chain skips the Wi-Fi MAC and lands on the Android
        // ID.
        PrivacyConfig.getInstance().setAllowMacAddress(false);
        assertEquals("a1b2c3d4e5f60718", DeviceIdUtil.getLegacyDeviceId(app));
        // A null input hashes to "" rather than throwing.
        assertEquals("", DeviceIdUtil.toHashedId(null));
    }

    @Test
    public void uniqueIdIsStoredAndSurvivesARestart() throws Exception {
        // cachedUuid is a private static field, so reflection is used to clear the in-memory copy
        // and force a fresh lookup.
        Field cache = DeviceUuidUtil.class.getDeclaredField("cachedUuid");
        cache.setAccessible(true);
        cache.set(null, null);
        setAndroidId("first-android-id");
        String uuid = DeviceInfo.getUniqueId();
        // The first unique id equals the hashed device id at that moment.
        assertEquals(DeviceIdUtil.getDeviceId(app), uuid);
        // After the cache is cleared and the Android ID changes, the same id comes back. This
        // shows it is read from storage rather than recomputed from the new Android ID.
        cache.set(null, null);
        setAndroidId("second-android-id");
        assertEquals(uuid, DeviceUuidUtil.getDeviceUuid());

        // randomIdEnabled is a static switch: while it is on, every call yields a new id and the
        // IMEI is a 16-character random value. The finally block turns it off so later tests see
        // real ids.
        DeviceInfo.randomIdEnabled = true;
        try {
            assertNotEquals(DeviceInfo.getUniqueId(), DeviceInfo.getUniqueId());
            assertEquals(16, DeviceInfo.getImei().length());
        } finally {
            DeviceInfo.randomIdEnabled = false;
        }
    }

    @Test
    public void telephonyAndWifi() {
        TelephonyManager telephony = telephony();
        shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The network and SIM operator values are set differently, so a getter reading the wrong
        // source would fail its assertion.
        shadowOf(telephony).setNetworkOperator("46000");
        shadowOf(telephony).setNetworkOperatorName("China Mobile");
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimOperator("46001");
        shadowOf(telephony).setSimOperatorName("China Unicom");
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The SSID and BSSID are set on the shadow of the current connection info, which is the
        // object the Wi-Fi getters read.
        ShadowWifiInfo wifiInfo = shadowOf(wifi.getConnectionInfo());
        wifiInfo.setSSID("home");
        wifiInfo.setBSSID("aa:bb:cc:dd:ee:ff");

        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, DeviceInfo.getNetworkType());
        assertEquals("46000", DeviceInfo.getNetworkOperator());
        assertEquals("China Mobile", DeviceInfo.getNetworkOperatorName());
        assertEquals(TelephonyManager.SIM_STATE_READY, DeviceInfo.getSimState());
        assertEquals("46001", DeviceInfo.getSimOperator());
        assertEquals("China Unicom", DeviceInfo.getSimOperatorName());
        assertEquals("89860012345678901234", DeviceInfo.getSimSerialNumber());
        assertEquals("home", DeviceInfo.getSsid());
        assertEquals("aa:bb:cc:dd:ee:ff", DeviceInfo.getBssid());
    }

    @Test
    public void batteryAndMemory() throws Exception {
        // Before any battery broadcast has been sent, the ratio is -1.
        assertEquals(-1, DeviceInfo.getBatteryLevelRatio(), 0);
        // A sticky ACTION_BATTERY_CHANGED with level 45 and scale 100 gives 45 / 100 = 0.45.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(0.45f, DeviceInfo.getBatteryLevelRatio(), 1e-6);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, DeviceInfo.getBatteryStatus());

        String meminfo = new String(Files.readAllBytes(Paths.get("/proc/meminfo")));
        // The total memory must be the MemTotal figure in kB from the host's /proc/meminfo.
        assertTrue(meminfo.contains("MemTotal:") && meminfo.matches("(?s).*MemTotal:\\s+" + DeviceInfo.getTotalMemory() + " kB.*"));
        assertTrue(DeviceInfo.getFreeMemory() > 0 && DeviceInfo.getFreeMemory() < DeviceInfo.getTotalMemory());
        // The available memory comes from ActivityManager.MemoryInfo.availMem rather than /proc,
        // so setting it on the shadow changes the result.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.availMem = 123456789L;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        assertEquals(123456789L, DeviceInfo.getAvailableMemory());
    }

    @Test
    public void deviceState() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 200);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        // A font scale of 1.3 and the xlarge screen qualifier make isTabletLayout true for a real
        // context; a null context gives false.
        RuntimeEnvironment.setFontScale(1.3f);
        RuntimeEnvironment.setQualifiers("+xlarge");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setWiredHeadsetOn(true);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        assertEquals(200, DeviceInfo.getScreenBrightness());
        assertTrue(DeviceInfo.isDevelopmentSettingsEnabled());
        assertTrue(DeviceInfo.isDeviceSecure());
        assertEquals(1.3f, DeviceInfo.getFontScale(), 1e-6);
        assertTrue(DeviceInfo.isTabletLayout(app));
        assertFalse(DeviceInfo.isTabletLayout(null));
        // Whether the device counts as rooted is compared with whether the host shell finds an su
        // command.
        boolean suOnPath = new ProcessBuilder("sh", "-c", "command -v su").start().waitFor() == 0;
        assertEquals(suOnPath, DeviceInfo.isRooted());
        assertTrue(DeviceInfo.hasBluetooth());
        assertTrue(DeviceInfo.isHeadsetPlugged());
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, DeviceInfo.getRingerMode());
        assertEquals(5, DeviceInfo.getStreamVolume(AudioManager.STREAM_MUSIC));
        // An empty clipboard and a clip holding only an intent both read as "", because neither
        // has text.
        assertEquals("", DeviceInfo.getClipboardText());
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newIntent("link", new Intent()));
        assertEquals("", DeviceInfo.getClipboardText());
        assertTrue(DeviceInfo.copyToClipboard("copied text"));
        assertEquals("copied text", DeviceInfo.getClipboardText());
    }

    @Test
    public void textReports() throws Exception {
        String info = DeviceInfo.getDeviceInfoString();
        // The report begins with "[Modal:" followed by Build.MODEL and ",BOARD:", and ends with
        // the build type in brackets.
        assertTrue(info.startsWith("[Modal:" + Build.MODEL + ",BOARD:" + Build.BOARD + ","));
        assertTrue(info.endsWith(",TYPE:" + Build.TYPE + "]"));
        assertEquals(System.getProperty("os.version"), DeviceInfo.getKernelVersion());
        // When the baseband system property is unset the getter returns "no message"; once
        // overridden, the property value is returned.
        assertEquals("no message", DeviceInfo.getBasebandVersion());
        ShadowSystemProperties.override("gsm.version.baseband", "MPSS.AT.4.0");
        assertEquals("MPSS.AT.4.0", DeviceInfo.getBasebandVersion());
        // With http.agent cleared, the user agent falls back to a string ending in "OneWaySDK";
        // when the property is set, it is returned verbatim.
        System.clearProperty("http.agent");
        assertTrue(DeviceInfo.getUserAgent().endsWith("OneWaySDK"));
        System.setProperty("http.agent", "Dalvik/2.1.0");
        assertEquals("Dalvik/2.1.0", DeviceInfo.getUserAgent());

        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The sensors are added as gyroscope, accelerometer, then magnetic field, yet the list
        // reads "1_2_4": their Android type numbers, joined by underscores in ascending order.
        for (int type : new int[] {Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD}) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        assertEquals("1_2_4", DeviceInfo.getSensorList());
    }
}
