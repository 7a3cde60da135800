/*
 * Wraps PackageManager queries made through the application context inherited from AppContextUtil.
 * They cover version name and code for this or another package, target SDK, app label and install
 * checks, plus two installed-app queries that return empty results when PrivacyConfig turns off
 * app-list collection. Most lookups go through getPackageInfo, which turns a missing package into
 * null. Each public wrapper maps that null to its own default: null, "" or 0.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.oneway.sdk.common.privacy.PrivacyConfig;

public class PackageUtil extends AppContextUtil {
	public static int getTargetSdkVersion(Context context) {
		PackageInfo info = getPackageInfo(context.getPackageName(), 0);
		// 0 is returned when the package info or its applicationInfo is missing.
		if (info != null && info.applicationInfo != null) {
			return info.applicationInfo.targetSdkVersion;
		}
		return 0;
	}

	/**
	 * 获取指定包名的PackageInfo信息
	 */
	private static PackageInfo getPackageInfo(String packageName, int flag) {
		PackageInfo packageInfo = null;
		// A null PackageManager and a NameNotFoundException both end as a null result.
		if (getAppContext().getPackageManager() != null) {
			try {
				packageInfo = getAppContext().getPackageManager().getPackageInfo(packageName, flag);
			} catch (PackageManager.NameNotFoundException e) {
				// 如果出现异常也不体现
			}
		}
		return packageInfo;
	}

	/**
	 * 获得应用程版本名
	 */
	public static String getAppVersionName() {
		PackageInfo packageInfo = getPackageInfo(getAppContext().getPackageName(), 0);
		// Gives null when missing, unlike getVersionName, which gives "".
		return packageInfo != null ? packageInfo.versionName : null;
	}

	/**
	 * 获取安装的应用列表
	 *
	 * @return 应用信息列表
	 */
	public static List<Map<String, Object>> getInstalledAppList(boolean encode) {
		if (!PrivacyConfig.getInstance().isAllowAppList()) {
			// A new empty list rather than null, so callers can still iterate.
			return new ArrayList<>();
		}

		List<Map<String, Object>> packages = new ArrayList<>();
		PackageManager pm = getAppContext().getPackageManager();
		if (pm != null) {
			List<PackageInfo> installed = pm.getInstalledPackages(0);

			for (PackageInfo info : installed) {
				Map<String, Object> map = new HashMap<>();

				try {
					// With encode set the name is hashed; if hashing throws, the plain name is
					// kept instead.
					map.put("name", encode ? HashUtil.hash(info.packageName) : info.packageName);
				} catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
					map.put("name", info.packageName);
				}

				// Each map always has "name"; "time" is added only when positive and "installer"
				// only when non-empty.
				if (info.firstInstallTime > 0) {
					map.put("time", info.firstInstallTime);
				}

				final String installer = pm.getInstallerPackageName(info.packageName);
				if (installer != null && !installer.isEmpty()) {
					map.put("installer", installer);
				}

				packages.add(map);
			}
		}

		return packages;
	}

	/**
	 * 退出应用程序
	 *
	 * @param exitCode 退出代码
	 */

	public static void exitApp(int exitCode) {
		// The process kills itself first; System.exit passes exitCode only if execution goes on
		// past the kill.
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(exitCode);
	}

	public static boolean isPackageInstalled(final String packageName) {
		boolean result = false;
		PackageManager pm = getAppContext().getPackageManager();
		if (pm != null) {
			try {
				// A missing package and a null PackageManager both give false.
				result = pm.getPackageInfo(packageName, 0) != null;
			} catch (PackageManager.NameNotFoundException e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * 获得应用程版本号
	 *
	 * @return 应用程的版本号
	 */

	public static int getAppVersionCode() {
		PackageInfo packageInfo = getPackageInfo(getAppContext().getPackageName(), 0);
		return packageInfo != null ? packageInfo.versionCode : 0;
	}

	public static String getVersionName(String packageName) {
		PackageInfo packageInfo = getPackageInfo(packageName, 0);
		return packageInfo != null ? packageInfo.versionName : "";
	}

	public static int getVersionCode(String packageName) {
		PackageInfo packageInfo = getPackageInfo(packageName, 0);
		return packageInfo != null ? packageInfo.versionCode : 0;
	}

	/**
	 * @return 获取包名
	 */
	public static String getPackageName2() {
		// A null context gives "" instead of throwing.
		return getAppContext() == null ? "" : getAppContext().getPackageName();
	}

	/**
	 * @return 获取应用名（label）
	 */
	public static String getAppLabel() {
		String label = null;
		// Returns null when there is no context or the label is null.
		if (getAppContext() != null) {
			final PackageManager pm = getAppContext().getPackageManager();
			CharSequence cs = pm.getApplicationLabel(getAppContext().getApplicationInfo());
			if (cs != null) {
				label = cs.toString();
			}
		}
		return label;
	}

	public static String getUserAppNames() {
		if (!PrivacyConfig.getInstance().isAllowAppList()) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		PackageManager pm = getAppContext().getPackageManager();
		if (pm != null) {
			List<PackageInfo> pkgs = pm.getInstalledPackages(0);
			for (PackageInfo pkgInfo : pkgs) {
				// Only packages whose FLAG_SYSTEM bit is clear are listed.
				if ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					builder.append(pkgInfo.packageName);
					builder.append(",");
				}
			}
		}
		// The trailing comma is dropped, e.g. "a,b," becomes "a,b"; no matches give "".
		return builder.length() > 0 ? builder.substring(0, builder.length() - 1) : "";
	}
}
