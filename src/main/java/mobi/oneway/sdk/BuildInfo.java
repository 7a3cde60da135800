package mobi.oneway.sdk;

/**
 * Build information of the SDK.
 */
public final class BuildInfo {
    /**
     * Library package name
     */
    public static final String LIBRARY_PACKAGE_NAME = "mobi.oneway.sdk";

    /**
     * Build type
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Whether this is a debug build
     */
    public static final boolean DEBUG = false;

    /**
     * Version code
     */
    public static final int VERSION_CODE = 15;
    /**
     * Version name
     */
    public static final String VERSION_NAME = "2.4.0.92";
}
