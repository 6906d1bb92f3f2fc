/*
 * Holds fixed values the app reads directly: app and flow identifiers, a debug flag, a build type,
 * three alternative API base URLs, and resource URLs for a consent XML file and a directory of
 * audio files. Nothing here is computed at run time.
 */
package com.dalvetix.emudhraesignaar;

public final class AppConfig {
    public static final String BLANK_VALUE = "";
    public static final String EMPTY_VALUE = "";
    public static final String DEFAULT_VALUE = "";
    public static final String UNSET_VALUE = "";
    public static final String RESERVED_VALUE = "";
    public static final boolean DEBUG_MODE = false;
    public static final String APP_NAME = "eSignmobile";
    public static final String APP_ID = "Vendor_App";
    public static final String FLOW_NAME = "eSign";
    public static final String PRIMARY_BASE_URL = "https://esignmobileapi.vendor.example/";
    public static final String SANDBOX_BASE_URL = "https://authenticate.sandbox.vendor.example/eSignMobileAPI/";
    public static final String QA_BASE_URL = "https://qaserver-int.vendor.example:18006/eSignMobileAPI/";
    public static final String CONSENT_XML_URL = "https://resources.vendor.example/aadhaarconsent/consent.xml";

    /**
     * Ends with a slash, so a file name appended to it forms a path inside this directory.
     */
    public static final String AUDIO_FILES_URL = "https://resources.vendor.example/AadhaarConsent/AudioFiles/";

    public static final String BUILD_TYPE = "release";
}
