/*
 * Extracts a native library from classpath resources into a private per-version directory, loads
 * it, and reads two values through native methods. getNativeBootId and getNativeUpdate return ""
 * until loadNativeLibrary has loaded the library and set loaded. getBootId and getDataAccessTime
 * compute the same two values in Java, from /proc and from a stat of /data/data. The native and
 * Java getters share the bootId and updateMarker caches, so whichever runs first fixes the value
 * the other returns.
 */
package mobi.oneway.sdk.common.util;

import android.content.Context;
import android.system.Os;
import android.system.StructStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.oneway.sdk.core.AppContextProvider;

public class NativeInfoUtil {
	private static final String NATIVE_LIB_NAME = "libownative.so";
	private static final String LIB_DIR_NAME = "owlib";
	private static boolean loaded = false;

	private static boolean extractNativeLib(File dstFile) throws IOException {
		List<String> arch = new ArrayList<String>();
		arch.add("arm64-v8a");
		arch.add("armeabi-v7a");

		// Only these two ABIs are offered; the chosen name becomes the resource folder.
		String abi = AbiUtil.selectAbi(AppContextProvider.getContext(), arch);

		return copyNativeLib(dstFile, abi);
	}

	private static boolean copyNativeLib(File dstFile, String abi) throws IOException {
		// The library is read as a classpath resource, e.g. /assets/arm64-v8a/libownative.so.
		InputStream in = NativeInfoUtil.class.getResourceAsStream("/assets/" + abi + "/" + NATIVE_LIB_NAME);

		if (in == null) {
			DebugUtil.log(abi + " is not support");
			return false;
		}

		// The output file is created only after the resource is found, so an unsupported ABI
		// leaves no file behind.
		FileOutputStream out = new FileOutputStream(dstFile);

		try {
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			// A partial file would be loaded as the library by a later run.
			dstFile.delete();
			throw e;
		} finally {
			IoUtil.closeAll(in, out);
		}

		return true;
	}

	public static void loadNativeLibrary() throws IOException {
		String versionTag = AppContextProvider.getVersionTag();

		File libDir = AppContextProvider.getContext().getDir(LIB_DIR_NAME, Context.MODE_PRIVATE);

		// remove libraries left from other versions
		File[] owLibs = libDir.listFiles();
		if (owLibs != null && owLibs.length > 0) {
			for (File owLib : owLibs) {
				// Every entry whose name is not the current version tag is deleted, so only the
				// current version's directory is kept.
				if (!owLib.getName().equals(versionTag)) {
					FileUtil.deleteRecursive(owLib);
				}
			}
		}

		File versionedDir = new File(libDir, versionTag);
		if (!versionedDir.exists()) {
			versionedDir.mkdirs();
		}

		File dstFile = new File(versionedDir, NATIVE_LIB_NAME);
		// An existing file is reused without copying again; this relies on a failed copy removing
		// its partial output.
		boolean exist = dstFile.exists();

		if (!exist) {
			exist = extractNativeLib(dstFile);
		}

		// When extraction fails, loaded stays false and both native getters keep returning "".
		if (exist) {
			System.load(dstFile.getPath());
			loaded = true;
		}
	}

	private static native byte[] getBoot();
	private static native String getUpdate();

	private static String bootId;
	private static String updateMarker;

	public static String getNativeBootId()
	{
		try
		{
			if(!loaded) return "";
			if(bootId == null)
			{
				bootId = new String(getBoot(), "utf-8");
				// All whitespace is stripped, then the text is cut to 36 characters, the length of
				// a UUID in 8-4-4-4-12 form.
				bootId = bootId.replaceAll("\\s*|\t|\r|\n", "");
				if (bootId.length() > 36) bootId = bootId.substring(0, 36);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			// A failure caches "", and since that is not null the native call is not tried again.
			bootId = "";
		}

		return bootId;
	}

	public static String getNativeUpdate()
	{
		try
		{
			if(!loaded) return "";
			if(updateMarker == null) updateMarker = getUpdate();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
			updateMarker = "";
		}

		return updateMarker;
	}

	public static String getBootId()
	{
		// A value already cached by getNativeBootId is returned here as well.
		if (bootId != null) return bootId;

		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new FileReader("/proc/sys/kernel/random/boot_id"));
			// An empty file makes readLine return null; the resulting exception is caught and
			// caches "".
			bootId = reader.readLine();
			bootId = bootId.replaceAll("\\s*|\t|\r|\n", "");
			if (bootId.length() > 36) bootId = bootId.substring(0, 36);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			bootId = "";
		}

		IoUtil.close(reader);
		return bootId;
	}

	public static String getDataAccessTime()
	{
		if (updateMarker != null) return updateMarker;

		try
		{
			// Only API 27 and above stat the directory; older versions cache "".
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1)
			{
				StructStat st = Os.stat("/data/data");
				// Nanoseconds are not zero-padded, e.g. tv_sec 1234 and tv_nsec 5 give "1234.5".
				updateMarker = st.st_atim.tv_sec + "." + st.st_atim.tv_nsec;
			}
			else
			{
				updateMarker = "";
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			updateMarker = "";
		}

		return updateMarker;
	}
}
