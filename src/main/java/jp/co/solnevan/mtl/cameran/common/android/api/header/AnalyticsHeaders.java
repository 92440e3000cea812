package jp.co.solnevan.mtl.cameran.common.android.api.header;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Headers sent with every API request: the app's version and the device's UUID, set once by the
 * Application at start.
 */
public class AnalyticsHeaders {

    public static final String HEADER_APP_VERSION = "X-App-Version";
    public static final String HEADER_UUID = "X-Uuid";

    private static String appVersion;
    private static String uuid;

    private AnalyticsHeaders() {
    }

    /**
     * Synchronized like getHeaders, so a reader sees a value only after its setter has finished.
     */
    public static synchronized void setAppVersion(String version) {
        appVersion = version;
    }

    public static synchronized void setUuid(String value) {
        uuid = value;
    }

    /**
     * The headers to send; a value not yet set is left out.
     */
    public static synchronized Map<String, String> getHeaders() {
        // Each call builds a new map, so callers may change it without touching the stored values.
        // LinkedHashMap keeps the version header ahead of the UUID header.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        if (appVersion != null) {
            headers.put(HEADER_APP_VERSION, appVersion);
        }
        if (uuid != null) {
            headers.put(HEADER_UUID, uuid);
        }
        return headers;
    }
}
