/*
 * Gathers device state as static lookups: battery, memory, audio, screen, clipboard, security
 * flags, telephony and Wi-Fi details, build properties and identifiers. Most lookups go through
 * system services from the application context and fall back to a sentinel (-1, -2, 0 or an empty
 * string) when a service or value is missing. Telephony and Wi-Fi reads pass through two private
 * dispatchers keyed by private enums. The identifier, SIM, Wi-Fi, MAC and sensor getters first
 * consult the PrivacyConfig singleton and return an empty string when the matching flag is off.
 * The public static randomIdEnabled flag switches getImei and getUniqueId to freshly generated
 * random UUIDs.
 */
package mobi.oneway.sdk.common.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import mobi.oneway.sdk.core.AppContextProvider;
import mobi.oneway.sdk.common.privacy.PrivacyConfig;

/**
 * Reads device, telephony, network and system information.
 */
public class DeviceInfo extends AppContextUtil {


  /**
   * When true, getImei and getUniqueId return a new random UUID on every call instead of reading
   * telephony or DeviceUuidUtil; it is mutable static state shared by all callers.
   */
  public static boolean randomIdEnabled = false;
  public static final String CPU_INFO_PATH = "/proc/cpuinfo";
  /**
   * Case-insensitive key prefixes that readMemInfo turns into a pattern; readMemInfo also compares
   * its argument with MEM_TOTAL_REGEX to pick its fallback line.
   */
  private static final String MEM_TOTAL_REGEX = "(?i)MemTotal";
  private static final String MEM_FREE_REGEX = "(?i)MemFree";
  private static final String MEM_INFO_PATH = "/proc/meminfo";
  private static final String VERSION_INFO_PATH = "/proc/version";
  public static final String CAT_BINARY_PATH = "/system/bin/cat";

  /**
   * Reads the system brightness setting, or -1 when the setting is absent.
   */
  public static int getScreenBrightness() {
    return Settings.System.getInt(AppContextProvider.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
  }

  /**
   * @return battery level ratio between current level and total level, or -1 when the battery state is unavailable.
   */
  public static float getBatteryLevelRatio() {
    // A one-off snapshot of the sticky battery broadcast, not a live subscription; null means no
    // battery broadcast could be obtained.
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent == null) {
      return -1;
    }

    int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    // Example: level 45 with scale 100 gives 0.45.
    return (float) level / scale;
  }

  public static int getBatteryStatus() {
    Intent batteryIntent = getBatteryIntent();
    if (batteryIntent == null) {
      return -1;
    }

    // A BatteryManager.BATTERY_STATUS_* code, or -1 when the extra is absent.
    return batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
  }

  /**
   * Values come from /proc/meminfo, which reports kilobytes; -1 means the file or the number could
   * not be read.
   */
  public static long getTotalMemory() {
    return readMemInfo(MEM_TOTAL_REGEX);
  }

  public static long getFreeMemory() {
    return readMemInfo(MEM_FREE_REGEX);
  }

  /**
   * Unlike getTotalMemory and getFreeMemory this asks ActivityManager, so the result is in bytes
   * rather than kilobytes; -1 when the service is unavailable.
   */
  public static long getAvailableMemory() {
    final ActivityManager activityManager = (ActivityManager) getService(Context.ACTIVITY_SERVICE);
    if (activityManager == null) {
      return -1;
    }
    final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  public static boolean isRooted() {
    // Counts the device as rooted only when FileUtil.existsInSystemPath finds a su binary; no
    // other check is made.
    return FileUtil.existsInSystemPath("su");
  }

  public static String getClipboardText() {
    ClipboardManager clipboardManager = (ClipboardManager) getService(Context.CLIPBOARD_SERVICE);
    ClipData clip = clipboardManager.getPrimaryClip();
    // Only the first item of the primary clip is read; an empty clipboard or a non-text item
    // yields an empty string.
    CharSequence text = clip == null ? null : clip.getItemAt(0).getText();
    return text == null ? "" : text.toString();
  }

  /**
   * Any positive value of the development settings flag counts as enabled; the default 0 is used
   * when the setting is unset.
   */
  public static boolean isDevelopmentSettingsEnabled() {
    if (VERSION.SDK_INT > VERSION_CODES.JELLY_BEAN) {
      return Settings.Secure.getInt(AppContextUtil.getContext().getContentResolver(),
          Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
    } else {
      return Settings.Secure.getInt(AppContextUtil.getContext().getContentResolver(),
          Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) > 0;
    }
  }

  public static boolean isDeviceSecure() {
    // KeyguardManager.isKeyguardSecure is unavailable before Jelly Bean, so older releases query
    // the hidden LockPatternUtils by reflection instead.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
      return isLockPatternSecure();
    }
    return ((KeyguardManager) AppContextUtil.getContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure();
  }

  public static Float getFontScale() {
    // Stays 0 if the configuration cannot be read; a normal font scale is 1.0.
    float fontScale = 0;
    try {
      fontScale = AppContextProvider.getContext().getResources().getConfiguration().fontScale;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return fontScale;
  }

  /**
   * Builds LockPatternUtils by reflection with the app context and calls isSecure; any failure,
   * including the class being absent, leaves the result false.
   */
  static boolean isLockPatternSecure() {
    boolean hasSecurePattern = false;
    try {
      @SuppressLint("PrivateApi") Class lockPatternClass =
          Class.forName("com.android.internal.widget.LockPatternUtils");
      Object lockPatternObject = lockPatternClass.getConstructor(Context.class).newInstance(AppContextUtil.getContext());
      Method isSecure = lockPatternClass.getMethod("isSecure");
      hasSecurePattern = (Boolean) isSecure.invoke(lockPatternObject);
    } catch (Exception ignored) {// NOSONAR
    }
    return hasSecurePattern;
  }

  /**
   * Always allows reading phone state.
   */
  private static boolean isReadPhoneAllowed() {
    return true;
  }

  private static Intent getBatteryIntent() {
    IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // Asks AppContextProvider to register a null receiver for the sticky ACTION_BATTERY_CHANGED
    // filter; the returned intent is the battery snapshot that both battery getters read.
    return AppContextProvider.registerReceiver(null, batteryFilter);
  }

  /**
   * @param streamType {@link android.media.AudioManager}.STREAM_*
   */
  public static int getStreamVolume(int streamType) {
    // Returns the current volume index for the given stream, or -2 when no audio service is
    // available.
    AudioManager audioManager = (AudioManager) getService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      return audioManager.getStreamVolume(streamType);
    }
    return -2;
  }


  /**
   * Returns the IMEI, or an id derived from the context when the IMEI is empty.
   */
  public static String getDeviceId() {
    String imei = getImei();
    // getImei already returns empty when identifiers are disallowed, so a denied privacy flag also
    // routes to DeviceIdUtil; with randomIdEnabled a random 16-character value is returned
    // instead.
    return TextUtils.isEmpty(imei) ? DeviceIdUtil.getDeviceIdByApi(getContext()) : imei;
  }

  @SuppressLint("HardwareIds")
  private static String getTelephonyInfo(TelephonyInfoType infoType) {
    // Single dispatcher for every telephony read: a missing service returns empty, and any
    // Throwable, such as a permission or reflection failure, is logged and leaves the empty
    // result. Integer values are returned as decimal strings that their public getters parse back.
    String result = "";
    try {
      TelephonyManager telephonyManager = (TelephonyManager) getService(Context.TELEPHONY_SERVICE);
      if (telephonyManager == null) {
        return "";
      }

      switch (infoType) {
        case IMSI:
          result = isReadPhoneAllowed() ? telephonyManager.getSubscriberId() : "";
          break;
        case IMEI:
          // From Android O TelephonyManager.getImei is public; earlier releases look the method up
          // by reflection, and a failed lookup lands in the catch below.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = TextUtils.isEmpty(telephonyManager.getImei()) ? "" : telephonyManager.getImei();
          } else {
            @SuppressLint("BlockedPrivateApi") Method getImei = telephonyManager.getClass().getDeclaredMethod("getImei");
            getImei.setAccessible(true);
            result = (String) getImei.invoke(telephonyManager);
          }
          break;
        case simSerialNumber:
          result = isReadPhoneAllowed() ? telephonyManager.getSimSerialNumber() : "";
          break;
        case networkType:
          // Concatenating with an empty string turns the int code into text, e.g. 13 becomes "13".
          result = "" + telephonyManager.getNetworkType();
          break;
        case networkOperator:
          result = telephonyManager.getNetworkOperator();
          break;
        case networkOperatorName:
          result = telephonyManager.getNetworkOperatorName();
          break;
        case simState:
          result = "" + telephonyManager.getSimState();
          break;
        case simOperator:
          result = telephonyManager.getSimOperator();
          break;
        case simOperatorName:
          result = telephonyManager.getSimOperatorName();
          break;
        default:
          break;
      }
    } catch (Throwable e) {
      DebugUtil.log("exception on getting " + infoType + ": " + e);
    }
    return result;
  }

  /**
   * Reads the current connection info from the application-context Wi-Fi service; a missing
   * service, missing connection info or an unhandled type all give an empty string.
   */
  private static String getWifiInfo(WifiInfoType infoType) {
    WifiManager wifiManager = (WifiManager) AppContextProvider.getContext()
        .getApplicationContext()
        .getSystemService(Context.WIFI_SERVICE);
    if (wifiManager == null) {
      return "";
    }
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    if (wifiInfo == null) {
      return "";
    }
    switch (infoType) {
      case MAC:
        return wifiInfo.getMacAddress();
      case SSID:
        // Android may wrap the SSID in double quotes, so stripQuotes removes them before
        // returning.
        return stripQuotes(wifiInfo.getSSID());
      case BSSID:
        return wifiInfo.getBSSID();
      default:
        break;
    }
    return "";
  }

  public static boolean isTabletLayout(Context context) {
    if (context == null) {
      return false;
    }
    // Masks out the size bits of screenLayout so that large and xlarge count as tablet, e.g.
    // SCREENLAYOUT_SIZE_LARGE (3) passes while SCREENLAYOUT_SIZE_NORMAL (2) fails.
    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
        Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  public static boolean copyToClipboard(String text) {
    ClipboardManager clipboardManager = (ClipboardManager) getService(Context.CLIPBOARD_SERVICE);
    // Replaces the primary clip with an unlabelled plain-text clip.
    clipboardManager.setPrimaryClip(ClipData.newPlainText(null, text));
    return true;
  }

  @SuppressLint("HardwareIds")
  public static String getSerialNumber() {
    // Build.SERIAL is used unless it is the UNKNOWN placeholder; only then, on O and later, is
    // Build.getSerial tried, and any failure leaves an empty string.
    if (!Build.UNKNOWN.equals(Build.SERIAL)) {
      return Build.SERIAL;
    }
    String serialNum = "";
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isReadPhoneAllowed()) {
        serialNum = Build.getSerial();
      }
    } catch (Throwable ignored) {
    }
    return serialNum;
  }

  /**
   * Removes one leading and one trailing quote only when both are present, e.g. "office" with
   * surrounding quotes becomes office; null becomes an empty string.
   */
  private static String stripQuotes(String str) {
    if (str == null) {
      return "";
    }
    if (str.startsWith("\"") && str.endsWith("\"")) {
      return str.substring(1, str.length() - 1);
    }
    return str;
  }

  private static long readMemInfo(String type) {
    long info = -1;
    // For MemTotal this builds (?i)MemTotal:\s+(\d+), which on a line "MemTotal:  3849812 kB"
    // captures 3849812.
    String regex = type + ":\\s+(\\d+)";
    try {
      String content = FileUtil.readFile(MEM_INFO_PATH);
      String memInfo = StringUtil.findGroup(content, regex, 1);
      if (!TextUtils.isEmpty(memInfo)) {
        info = Long.parseLong(memInfo);
      } else {
        // Fall back to the first line for the total and the second line otherwise
        String line = TextJoinUtil.getLine(content, MEM_TOTAL_REGEX.equals(type) ? 0 : 1);
        // Takes the first run of digits on that line; if there is none, info stays -1.
        String value = StringUtil.findGroup(line, "\\d+", 0);
        if (!TextUtils.isEmpty(value)) {
          info = Long.parseLong(value);
        }
      }
    } catch (Throwable t) {
      // Read and parse failures are logged, and -1 is returned.
      DebugUtil.error("getMemoryInfo " + type + " error: " + t.getMessage());
    }
    return info;
  }

  @SuppressLint("HardwareIds")
  public static String getDeviceInfoString() {
    // Joins labelled Build fields, separated by commas, between an opening and a closing square
    // bracket via TextJoinUtil.joinWrapped.
    return TextJoinUtil.joinWrapped("[", "]", ",", new Object[]{"Modal:" + Build.MODEL,
        "BOARD:" + Build.BOARD, "BOOTLOADER:" + Build.BOOTLOADER,
        "BRAND:" + Build.BRAND,
        "CPU_ABI:" + Build.CPU_ABI, "CPU_ABI2:\t" + Build.CPU_ABI2, "DEVICE:" + Build.DEVICE,
        "DISPLAY:" + Build.DISPLAY, "FINGERPRINT:" + Build.FINGERPRINT,
        "HARDWARE:" + Build.HARDWARE, "HOST:" + Build.HOST,
        "ID:" + Build.ID, "MANUFACTURER:" + Build.MANUFACTURER,
        "MODEL:" + Build.MODEL, "PRODUCT:" + Build.PRODUCT,
        "RADIO:" + Build.RADIO, "SERIAL:" + Build.SERIAL, "TYPE:" + Build.TYPE});
  }

  public static int getNetworkType() {
    String networkType = getTelephonyInfo(TelephonyInfoType.networkType);
    // Empty means the telephony service was missing or the read threw; otherwise the string holds
    // the int code and is parsed back.
    if (TextUtils.isEmpty(networkType)) {
      return -1;
    }
    return Integer.valueOf(networkType);
  }

  public static String getNetworkOperator() {
    return getTelephonyInfo(TelephonyInfoType.networkOperator);
  }

  public static String getNetworkOperatorName() {
    return getTelephonyInfo(TelephonyInfoType.networkOperatorName);
  }

  public static String getSimOperator() {
    return getTelephonyInfo(TelephonyInfoType.simOperator);
  }

  public static String getSimOperatorName() {
    return getTelephonyInfo(TelephonyInfoType.simOperatorName);
  }

  public static int getSimState() {
    String simState = getTelephonyInfo(TelephonyInfoType.simState);
    // -1 when the telephony service is missing or the lookup failed, as in getNetworkType.
    if (TextUtils.isEmpty(simState)) {
      return -1;
    }
    return Integer.valueOf(simState);
  }

  public static String getImsi() {
    // The IMSI counts as a device identifier, so it shares the identifier flag with getImei.
    if (!PrivacyConfig.getInstance().isAllowDeviceIdentifiers()) {
      return "";
    }
    return getTelephonyInfo(TelephonyInfoType.IMSI);
  }

  public static String getSimSerialNumber() {
    // The SIM serial has its own privacy flag, separate from the device identifier flag.
    if (!PrivacyConfig.getInstance().isAllowSimInfo()) {
      return "";
    }
    return getTelephonyInfo(TelephonyInfoType.simSerialNumber);
  }

  public static String getImei() {
    if (!PrivacyConfig.getInstance().isAllowDeviceIdentifiers()) {
      return "";
    }
    // With randomIdEnabled a new UUID is stripped of dashes and cut to its first 16 hex
    // characters, so each call differs; e.g. 123e4567-e89b-12d3-a456-426614174000 becomes
    // 123e4567e89b12d3.
    return randomIdEnabled
        ? generateUuid().replace("-", "").substring(0, 16)
        : getTelephonyInfo(TelephonyInfoType.IMEI);
  }

  public static String getMacAddress() {
    if (!PrivacyConfig.getInstance().isAllowMacAddress()) {
      return "";
    }
    // The MAC read is delegated to MacHasher with the context.
    return MacHasher.getMacAddress(getContext());
  }

  public static String getSsid() {
    if (!PrivacyConfig.getInstance().isAllowWifiInfo()) {
      return "";
    }
    return getWifiInfo(WifiInfoType.SSID);
  }

  public static String getBssid() {
    if (!PrivacyConfig.getInstance().isAllowWifiInfo()) {
      return "";
    }
    return getWifiInfo(WifiInfoType.BSSID);
  }

  public static String getSensorList() {
    if (!PrivacyConfig.getInstance().isAllowSensorInfo()) {
      return "";
    }
    SensorManager sensorManager = (SensorManager) getService(Context.SENSOR_SERVICE);
    if (sensorManager == null) {
      return "";
    }
    // Collects the type codes of all sensors, sorts them so enumeration order does not matter and
    // joins them with underscores; e.g. types 4, 1, 1 become 1_1_4, with duplicates kept.
    List<Integer> list = new ArrayList<>();
    for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
      list.add(sensor.getType());
    }
    Collections.sort(list);
    return TextJoinUtil.join("_", list);
  }

  /**
   * Returns null if the lookup throws; the exception is only printed.
   */
  public static String getAndroidId() {
    String androidId = null;
    try {
      androidId = Settings.Secure.getString(AppContextProvider.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return androidId;
  }

  public static String getUniqueId() {
    // With randomIdEnabled each call returns a fresh dashed UUID; otherwise the value comes from
    // DeviceUuidUtil.
    return randomIdEnabled ? generateUuid() : DeviceUuidUtil.getDeviceUuid();
  }

  public static boolean hasBluetooth() {
    boolean exist = false;
    try {
      // A null default adapter means no Bluetooth hardware; any exception is also treated as
      // absent.
      exist = (BluetoothAdapter.getDefaultAdapter() != null);
    } catch (Exception ignored) {// NOSONAR
    }
    return exist;
  }

  public static String getBasebandVersion() {
    String basebandVersion = "";
    try {
      // android.os.SystemProperties is hidden, so its static get(key, default) is invoked
      // reflectively; the given default comes back when the property is unset, and an empty string
      // when reflection fails.
      Class<?> c = Class.forName("android.os.SystemProperties");
      Method get = c.getMethod("get", String.class, String.class);
      basebandVersion = (String) get.invoke(null, "gsm.version.baseband", "no message");
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return basebandVersion;
  }

  public static String getKernelVersion() {
    String versionKernel = "";
    try {
      String versionContent = FileUtil.readFile(VERSION_INFO_PATH);
      // Captures the first token after "Linux version", e.g. "Linux version 4.14.117-perf (gcc
      // ...)" gives 4.14.117-perf.
      String regex = "Linux version\\s+(.+?)\\s";
      versionKernel = StringUtil.findGroup(versionContent, regex, 1);
    } catch (Exception e) {
      versionKernel = "";
      DebugUtil.warn("Failed to get linux version: " + e);
    }
    return versionKernel;
  }

  public static String getUserAgent() {
    // Uses the VM's http.agent property and falls back to a fixed mobile browser string when that
    // property is empty.
    String userAgent = System.getProperty("http.agent");
    if (TextUtils.isEmpty(userAgent)) {
      userAgent =
          "Mozilla/5.0 (Linux; Android 5.0; SM-G900P Build/LRX21T) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.181 Mobile Safari/537.36 OneWaySDK";
    }
    return userAgent;
  }

  public static String generateUuid() {
    return UUID.randomUUID().toString();
  }

  public static boolean isHeadsetPlugged() {
    AudioManager audioManager = (AudioManager) getService(Context.AUDIO_SERVICE);
    // False when no audio service is available.
    return audioManager != null && audioManager.isWiredHeadsetOn();
  }

  /**
   * Returns an AudioManager.RINGER_MODE_* value, or -2 when no audio service is available.
   */
  public static int getRingerMode() {
    AudioManager audioManager = (AudioManager) getService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      return audioManager.getRingerMode();
    }
    return -2;
  }

  /**
   * Selectors for the getWifiInfo switch; a constant without a case there falls to the default and
   * yields an empty string.
   */
  private enum WifiInfoType {
    MAC, SSID, BSSID,
  }

  /**
   * Selectors for the getTelephonyInfo switch; a constant without a case there falls to the
   * default and yields an empty string.
   */
  private enum TelephonyInfoType {
    IMSI, IMEI, simSerialNumber, networkType, networkOperator, networkOperatorName, simOperator, simOperatorName,
    simState,
  }

}
