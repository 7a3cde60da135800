package mobi.oneway.sdk.common.util;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class NameEncoder {
    public static String encodeName(String name) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        return HashUtil.hash(name);
    }
}
