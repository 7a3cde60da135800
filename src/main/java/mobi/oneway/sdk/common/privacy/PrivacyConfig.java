package mobi.oneway.sdk.common.privacy;

/**
 * 隐私配置选项
 * 用于控制是否可以收集某类数据
 */
public class PrivacyConfig {
    
    /**
     * Volatile so the double-checked lookup in getInstance never hands out a partly built instance
     * to another thread.
     */
    private static volatile PrivacyConfig instance;
    
    /** 是否允许收集设备标识符 */
    private boolean allowDeviceIdentifiers = true;
    /** 是否允许收集 WiFi 信息 */
    private boolean allowWifiInfo = true;
    /** 是否允许收集 MAC 地址 */
    private boolean allowMacAddress = true;
    /** 是否允许收集位置信息 */
    private boolean allowLocationInfo = true;
    /** 是否允许收集传感器信息 */
    private boolean allowSensorInfo = true;
    /** 是否允许收集已安装应用列表 */
    private boolean allowAppList = true;
    /** 是否允许收集 SIM 卡信息 */
    private boolean allowSimInfo = true;
    /**
     * Private so getInstance is the only way to get the shared settings. Every flag starts as
     * true, so each kind of data is allowed until a setter turns it off.
     */
    private PrivacyConfig() {
    }
    
    /**
     * The outer null check skips locking once the instance exists. The inner check stops two
     * threads that both saw null from each creating one.
     */
    public static PrivacyConfig getInstance() {
        if (instance == null) {
            synchronized (PrivacyConfig.class) {
                if (instance == null) {
                    instance = new PrivacyConfig();
                }
            }
        }
        return instance;
    }
    
    /** 是否允许收集应用列表 */
    public boolean isAllowAppList() {
        return allowAppList;
    }
    
    /** 是否允许收集设备标识符 */
    public boolean isAllowDeviceIdentifiers() {
        return allowDeviceIdentifiers;
    }
    
    /** 是否允许收集位置信息 */
    public boolean isAllowLocationInfo() {
        return allowLocationInfo;
    }
    
    /** 是否允许收集 MAC 地址 */
    public boolean isAllowMacAddress() {
        return allowMacAddress;
    }
    
    /** 是否允许收集传感器信息 */
    public boolean isAllowSensorInfo() {
        return allowSensorInfo;
    }
    
    /** 是否允许收集 SIM 卡信息 */
    public boolean isAllowSimInfo() {
        return allowSimInfo;
    }
    
    /** 是否允许收集 WiFi 信息 */
    public boolean isAllowWifiInfo() {
        return allowWifiInfo;
    }
    
    /**
     * 设置是否允许收集所有可选信息
     * @param allow 是否允许
     */
    public void setAllowAllOptionalInfo(boolean allow) {
        // Overwrites every single flag, so a value set earlier through an individual setter is
        // lost. Individual setters called afterwards still override it.
        this.allowDeviceIdentifiers = allow;
        this.allowWifiInfo = allow;
        this.allowMacAddress = allow;
        this.allowLocationInfo = allow;
        this.allowSensorInfo = allow;
        this.allowAppList = allow;
        this.allowSimInfo = allow;
    }
    
    /**
     * 设置是否允许收集应用列表
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowAppList(boolean allow) {
        this.allowAppList = allow;
    }
    
    /**
     * 设置是否允许收集设备标识符
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowDeviceIdentifiers(boolean allow) {
        this.allowDeviceIdentifiers = allow;
    }
    
    /**
     * 设置是否允许收集位置信息
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowLocationInfo(boolean allow) {
        this.allowLocationInfo = allow;
    }
    
    /**
     * 设置是否允许收集 MAC 地址
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowMacAddress(boolean allow) {
        this.allowMacAddress = allow;
    }
    
    /**
     * 设置是否允许收集传感器信息
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowSensorInfo(boolean allow) {
        this.allowSensorInfo = allow;
    }
    
    /**
     * 设置是否允许收集 SIM 卡信息
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowSimInfo(boolean allow) {
        this.allowSimInfo = allow;
    }
    
    /**
     * 设置是否允许收集 WiFi 信息
     * @param allow 是否允许 (默认 true)
     */
    public void setAllowWifiInfo(boolean allow) {
        this.allowWifiInfo = allow;
    }
}
