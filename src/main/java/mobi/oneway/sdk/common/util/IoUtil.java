/*
 * Closes resources while swallowing their failures.
 */
package mobi.oneway.sdk.common.util;

import java.io.Closeable;

public class IoUtil {
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Every exception is swallowed so that closeAll goes on to the remaining resources; a
            // null entry is skipped.
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    public static void closeAll(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            close(closeable);
        }
    }
}
