/*
 * Checks that each PrivacyConfigUtils setter switches exactly one flag, both in the text report
 * and in the DeviceInfo getters. The report is a header line followed by seven flag lines, in the
 * same order as the setters.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;

import java.util.List;
import java.util.function.Consumer;

import mobi.oneway.sdk.common.util.DeviceInfo;

public class PrivacyConfigUtilsTest extends SdkTestBase {

    @Test
    public void eachSetterSwitchesItsOwnFlag() {
        List<Consumer<Boolean>> setters = List.of(PrivacyConfigUtils::setAllowDeviceIdentifiers2,
                PrivacyConfigUtils::setAllowWifiInfo2, PrivacyConfigUtils::setAllowMacAddress2,
                PrivacyConfigUtils::setAllowLocationInfo2, PrivacyConfigUtils::setAllowSensorInfo2,
                PrivacyConfigUtils::setAllowAppList2, PrivacyConfigUtils::setAllowSimInfo2);
        for (int i = 0; i < setters.size(); i++) {
            // All flags are switched off before each single setter is turned on, so exactly one
            // line may end with "允许".
            PrivacyConfigUtils.setAllowAllOptionalInfo2(false);
            setters.get(i).accept(true);
            String[] lines = PrivacyConfigUtils.describePrivacyConfig().split("\n");
            assertEquals(8, lines.length);
            for (int line = 1; line < lines.length; line++) {
                assertEquals(lines[line], line == i + 1, lines[line].endsWith("允许"));
            }
        }
    }

    @Test
    public void gettersHonourTheSetters() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimSerialNumber("89860012345678901234");
        shadowOf(telephony).setSubscriberId("460001234567890");
        PrivacyConfigUtils.setAllowAllOptionalInfo2(false);
        PrivacyConfigUtils.setAllowSimInfo2(true);
        // The SIM flag alone exposes the SIM serial number, while the IMSI stays "" because the
        // SIM flag does not cover it.
        assertEquals("89860012345678901234", DeviceInfo.getSimSerialNumber());
        assertEquals("", DeviceInfo.getImsi());
        assertEquals("OneWay SDK 隐私配置状态:\n设备标识信息: 禁止\nWiFi信息: 禁止\nMAC地址: 禁止\n位置信息: 禁止\n"
                + "传感器信息: 禁止\n应用安装列表: 禁止\nSIM卡信息: 允许\n", PrivacyConfigUtils.describePrivacyConfig());
    }
}
