/*
 * Robolectric tests for the location, installed-package and boot-id helpers. Each test sets up the
 * emulated system services or the package manager, then reads the values back through
 * LocationInfo, PackageUtil or NativeInfoUtil. The tests also switch PrivacyConfig flags and check
 * that the blocked getters fall back to "0.0", "" or an empty list. The boot-id tests read the
 * host's real /proc and /data paths, so what they expect depends on the machine they run on.
 */
package mobi.oneway.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;
import mobi.oneway.sdk.common.util.LocationInfo;
import mobi.oneway.sdk.common.util.NativeInfoUtil;
import mobi.oneway.sdk.common.util.PackageUtil;

public class AppAndLocationTest extends SdkTestBase {

    /**
     * Builds a fix carrying only a provider and coordinates, which is all the latitude and
     * longitude getters are checked against.
     */
    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void locationPrefersGpsThenNetwork() {
        // Both providers get a last known fix with different coordinates, so each assertion shows
        // which provider was read.
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 31.23, 121.47));
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LocationManager.NETWORK_PROVIDER, 39.9, 116.4));
        // While GPS is enabled its fix wins, even though a network fix is also present.
        assertEquals("31.23", LocationInfo.getLatitude());
        assertEquals("121.47", LocationInfo.getLongitude());

        // Only the GPS provider is switched off, and its last known fix stays set, so the getter
        // must skip a disabled provider and fall back to the network fix.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("39.9", LocationInfo.getLatitude());
        assertEquals("116.4", LocationInfo.getLongitude());

        // With location info refused in the privacy config, the getter returns "0.0" even though
        // fixes are still available.
        PrivacyConfig.getInstance().setAllowLocationInfo(false);
        assertEquals("0.0", LocationInfo.getLatitude());
        // The flag is switched back on first, so the following "0.0" can only come from the
        // missing permission.
        PrivacyConfig.getInstance().setAllowLocationInfo(true);
        // Refused: the app holds no location permission.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                new String[] {Manifest.permission.INTERNET};
        assertEquals("0.0", LocationInfo.getLongitude());
    }

    /**
     * Registers a package with a fixed firstInstallTime and an installer name; passing FLAG_SYSTEM
     * marks it as a system app, which the user-app list leaves out.
     */
    private PackageInfo install(String packageName, int flags, String installer) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = 1700000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(packageName, installer);
        return info;
    }

    @Test
    public void packagesVersionsAndLabels() throws Exception {
        PackageManager pm = app.getPackageManager();
        PackageInfo self = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName());
        self.versionName = "3.1.0";
        self.versionCode = 31;
        self.applicationInfo.targetSdkVersion = 34;
        self.applicationInfo.nonLocalizedLabel = "Demo Game";
        // One user app installed from a store and one system app with no installer, so the lists
        // can be checked for both inclusion and exclusion.
        install("com.example.chess", 0, "com.android.vending");
        install("com.android.settings", ApplicationInfo.FLAG_SYSTEM, null);

        assertEquals("3.1.0", PackageUtil.getAppVersionName());
        assertEquals(31, PackageUtil.getAppVersionCode());
        assertEquals(34, PackageUtil.getTargetSdkVersion(app));
        assertEquals("Demo Game", PackageUtil.getAppLabel());
        // The package under test here is mobi.oneway.sdk, which is why its own version name comes
        // back in the next assertion.
        assertEquals("mobi.oneway.sdk", PackageUtil.getPackageName2());
        assertEquals("3.1.0", PackageUtil.getVersionName("mobi.oneway.sdk"));
        // An unknown package gives "" for the version name and 0 for the version code instead of
        // throwing.
        assertEquals("", PackageUtil.getVersionName("com.example.missing"));
        assertEquals(0, PackageUtil.getVersionCode("com.example.missing"));
        assertTrue(PackageUtil.isPackageInstalled("com.example.chess"));
        assertFalse(PackageUtil.isPackageInstalled("com.example.missing"));

        // The names are sorted before comparing because the list order is not fixed; the system
        // settings package must not appear.
        assertEquals("com.example.chess,mobi.oneway.sdk",
                String.join(",", new java.util.TreeSet<>(List.of(PackageUtil.getUserAppNames().split(",")))));
        Map<String, Object> chess = null;
        // The entry for the chess package is looked up by its "name" key; the loop variable
        // shadows the test's app field only inside the loop.
        for (Map<String, Object> app : PackageUtil.getInstalledAppList(false)) {
            if ("com.example.chess".equals(app.get("name"))) {
                chess = app;
            }
        }
        // "time" carries the firstInstallTime set by install, and "installer" carries the
        // installer package name.
        assertEquals(1700000000000L, chess.get("time"));
        assertEquals("com.android.vending", chess.get("installer"));
        // With true, the names come back as 64 lowercase hex characters instead of package names.
        String encoded = (String) PackageUtil.getInstalledAppList(true).get(0).get("name");
        assertTrue(encoded.matches("[0-9a-f]{64}"));

        // With the app list refused, the map list is empty and the joined names are "".
        PrivacyConfig.getInstance().setAllowAppList(false);
        assertTrue(PackageUtil.getInstalledAppList(false).isEmpty());
        assertEquals("", PackageUtil.getUserAppNames());
    }

    /**
     * Uses reflection to reset a private static field of NativeInfoUtil to null, so the next
     * getter computes the value again instead of returning the cached one.
     */
    private static void clear(String field) throws Exception {
        Field f = NativeInfoUtil.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void bootIdAndUpdateMarker() throws Exception {
        // The expected value is the host kernel's boot id, read straight from /proc, so this test
        // only passes where that file exists.
        String bootId = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/random/boot_id"))).trim();
        clear("bootId");
        assertEquals(bootId, NativeInfoUtil.getBootId());
        clear("updateMarker");
        // After the cache is reset, the update marker is built again; its form is digits, a dot,
        // then digits.
        String marker = NativeInfoUtil.getDataAccessTime();
        assertTrue(marker.matches("\\d+\\.\\d+"));
        // The marker is shared with the native getter, which then returns it as it is.
        assertEquals(marker, NativeInfoUtil.getNativeUpdate());
    }

    @Test
    public void nativeLibraryGivesTheBootIdAfterConfigure() throws Exception {
        String bootId = new String(Files.readAllBytes(Paths.get("/proc/sys/kernel/random/boot_id"))).trim();
        clear("bootId");
        clear("updateMarker");
        assertEquals(bootId, NativeInfoUtil.getNativeBootId());
        // The native update value is non-empty exactly when /data/data exists on the host running
        // the test.
        assertEquals(new File("/data/data").exists(), !NativeInfoUtil.getNativeUpdate().isEmpty());
    }
}
