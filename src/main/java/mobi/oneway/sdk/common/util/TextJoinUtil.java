/*
 * Line access and list joining for text.
 */
package mobi.oneway.sdk.common.util;

import java.util.List;

public class TextJoinUtil {
    /**
     * The line at that index, or "" when the text is shorter.
     */
    public static String getLine(String text, int index) {
        // split drops trailing empty strings, so "a\n\n" has one line and getLine with index 1
        // gives ""; a negative index throws.
        String[] lines = text.split("\n");
        return index < lines.length ? lines[index] : "";
    }

    public static String join(String separator, List<?> list) {
        return joinWrapped("", "", separator, list.toArray());
    }

    /**
     * For example, joinWrapped("[", "]", ",", {1, 2}) gives "[1,2]", and an empty array gives
     * "[]".
     */
    public static String joinWrapped(String prefix, String suffix, String separator, Object[] items) {
        StringBuilder builder = new StringBuilder(prefix);
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(items[i]);
        }
        return builder.append(suffix).toString();
    }
}
