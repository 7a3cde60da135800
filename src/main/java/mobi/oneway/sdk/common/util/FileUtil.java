/*
 * Static file helpers for reading, looking up and deleting.
 */
package mobi.oneway.sdk.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil {
    public static String readFile(String path) throws IOException {
        // The whole file is read into memory and decoded as UTF-8; a missing file throws
        // IOException.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Whether a file of that name stands in a folder of the system path.
     */
    public static boolean existsInSystemPath(String name) {
        String path = System.getenv("PATH");
        // With no PATH variable nothing can be found, so the answer is false.
        if (path == null) {
            return false;
        }
        for (String dir : path.split(File.pathSeparator)) {
            if (new File(dir, name).exists()) {
                return true;
            }
        }
        return false;
    }

    public static void deleteRecursive(File file) {
        // listFiles gives null for a plain file or an unreadable folder, which is where the
        // recursion stops.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // Children are deleted before their folder because a folder must be empty to be deleted;
        // the result of delete is not checked, so failures pass silently.
        file.delete();
    }
}
