/*
 * Returns a device id, looking first in a static field, then in preferences under "device_uuid".
 * Only when both are empty is a new id computed by DeviceIdUtil.getDeviceId, then stored in both
 * places so later calls skip the work. A second scheme builds a UUID from the Android ID and build
 * fields and hashes it.
 */
package mobi.oneway.sdk.common.util;

import android.os.Build;
import android.text.TextUtils;

import java.util.Random;
import java.util.UUID;

import mobi.oneway.sdk.core.AppContextProvider;

public class DeviceUuidUtil {
	private static final String UUID_KEY = "device_uuid";
	private static String cachedUuid;

	public static String getDeviceUuid() {
		if (!TextUtils.isEmpty(cachedUuid)) {
			return cachedUuid;
		}

		cachedUuid = (String) PrefsManager.getInstance().get(UUID_KEY, "");
		if (!TextUtils.isEmpty(cachedUuid)) {
			return cachedUuid;
		}

		cachedUuid = DeviceIdUtil.getDeviceId(AppContextProvider.getContext());
		PrefsManager.getInstance().put(UUID_KEY, cachedUuid);

		return cachedUuid;
	}

	private static String getEncryptedUuid() {
		String uuid = generateUuid();

		try {
			uuid = HashUtil.hash(uuid);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return uuid;
	}

	private static String generateUuid() {
		String androidId = DeviceInfo.getAndroidId();
		// On a match, three random ints replace the Android ID, so the result differs on every
		// call.
		if ("9774d56d682e549c".equals(androidId)) {
			// replace this fixed Android ID with a random value
			Random random = new Random();
			androidId = Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt()) + Integer.toHexString(random.nextInt());
		}

		String fp = buildDeviceFingerprint();
		// Each int hashCode is sign-extended to a long, e.g. a hash of -1 fills the upper 64 bits
		// with ones.
		return new UUID(androidId.hashCode(), fp.hashCode()).toString();
	}

	private static String buildDeviceFingerprint() {
		return Build.BRAND + '/' + Build.PRODUCT + '/'
				+ Build.DEVICE + '/' + Build.ID + '/' + Build.VERSION.INCREMENTAL;
	}

}
