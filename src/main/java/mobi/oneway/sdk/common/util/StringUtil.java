/*
 * Finds one capture group in a text.
 */
package mobi.oneway.sdk.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * That group of the first match, or "" when nothing matches.
     */
    public static String findGroup(String text, String regex, int group) {
        Matcher matcher = Pattern.compile(regex).matcher(text);
        // find searches anywhere in the text, not a full match. For example, findGroup("v1.2",
        // "v(\\d+)", 1) gives "1".
        return matcher.find() ? matcher.group(group) : "";
    }
}
