package jp.co.solnevan.mtl.cameran.common.android.constants;

/**
 * Common API settings; the app's ApiConstants extends it with its paths and codes.
 */
public class ApiConstants {

    /**
     * Manifest meta-data key (in &lt;application&gt;) whose value is the API server's base URL,
     * e.g. "http://127.0.0.1:18080/". The paths of the app's ApiConstants.Url are appended to it.
     */
    public static final String META_API_SERVER_URL = "API_BASE_URL";

    /**
     * Error codes shared by every API.
     */
    public static class MtlConstants {
    }
}
