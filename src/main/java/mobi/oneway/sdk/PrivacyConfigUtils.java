/*
 * Lets the host app read and change the SDK's privacy switches at runtime. Every setter writes
 * straight to the shared PrivacyConfig singleton, and describePrivacyConfig renders the
 * singleton's current state as text. OnewayAd's constructor rewrites all seven flags from its
 * config map, so a change made here lasts only until another OnewayAd is built with a non-null
 * map.
 */
package mobi.oneway.sdk;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;

/**
 * 隐私配置工具类
 * 用于在应用运行时动态修改SDK的隐私保护功能开关
 */
public class PrivacyConfigUtils {
    
    /**
     * 获取当前隐私配置描述
     * @return 隐私配置状态描述字符串
     */
    public static String describePrivacyConfig() {
        // This reads the PrivacyConfig singleton that OnewayAd's constructor writes.
        PrivacyConfig privacyConfig = PrivacyConfig.getInstance();
        // The output is a header line followed by one line per flag, each ending in a newline and
        // labelled 允许 when the getter returns true and 禁止 otherwise.
        StringBuilder description = new StringBuilder();
        
        description.append("OneWay SDK 隐私配置状态:\n");
        
        // The flag order here differs from the order OnewayAd parses its keys; it only affects the
        // text.
        description.append("设备标识信息: ").append(privacyConfig.isAllowDeviceIdentifiers() ? "允许" : "禁止").append("\n");
        description.append("WiFi信息: ").append(privacyConfig.isAllowWifiInfo() ? "允许" : "禁止").append("\n");
        description.append("MAC地址: ").append(privacyConfig.isAllowMacAddress() ? "允许" : "禁止").append("\n");
        description.append("位置信息: ").append(privacyConfig.isAllowLocationInfo() ? "允许" : "禁止").append("\n");
        description.append("传感器信息: ").append(privacyConfig.isAllowSensorInfo() ? "允许" : "禁止").append("\n");
        description.append("应用安装列表: ").append(privacyConfig.isAllowAppList() ? "允许" : "禁止").append("\n");
        description.append("SIM卡信息: ").append(privacyConfig.isAllowSimInfo() ? "允许" : "禁止").append("\n");
        
        return description.toString();
    }

    /**
     * 设置是否允许读取设备标识符
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowDeviceIdentifiers2(boolean allow) {
        // Takes effect on the shared singleton immediately, for every OnewayAd instance at once.
        PrivacyConfig.getInstance().setAllowDeviceIdentifiers(allow);
    }

    /**
     * 设置是否允许获取WiFi信息
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowWifiInfo2(boolean allow) {
        PrivacyConfig.getInstance().setAllowWifiInfo(allow);
    }
    /**
     * 设置是否允许获取MAC地址
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowMacAddress2(boolean allow) {
        PrivacyConfig.getInstance().setAllowMacAddress(allow);
    }
    /**
     * 设置是否允许获取具体位置信息
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowLocationInfo2(boolean allow) {
        PrivacyConfig.getInstance().setAllowLocationInfo(allow);
    }
    /**
     * 设置是否允许获取传感器信息
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowSensorInfo2(boolean allow) {
        PrivacyConfig.getInstance().setAllowSensorInfo(allow);
    }
    /**
     * 设置是否允许获取应用安装列表
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowAppList2(boolean allow) {
        PrivacyConfig.getInstance().setAllowAppList(allow);
    }
    /**
     * 设置是否允许获取sim卡信息
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowSimInfo2(boolean allow) {
        PrivacyConfig.getInstance().setAllowSimInfo(allow);
    }

    /**
     * 设置所有非必要信息是否允许收集
     * @param allow true允许收集，false禁止收集
     */
    public static void setAllowAllOptionalInfo2(boolean allow) {
        // Delegates to PrivacyConfig's own bulk setter; which flags it covers is decided there,
        // not by the seven individual setters above.
        PrivacyConfig.getInstance().setAllowAllOptionalInfo(allow);
    }
}
