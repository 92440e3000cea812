package calvizo.sds.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import android.util.Log;

import calvizo.core.http.ByteEncoder;
import calvizo.core.http.DebugLog;
import calvizo.core.http.Http;
import calvizo.core.http.PostHttpPolicy;

/**
 * Sends reports to the SDS server.
 */
public class ReportUtil {

    protected ReportUtil() {
    }

    /**
     * The request key: the access time joined with the application id, encoded.
     */
    public static String createAppKey(String appId) {
        // The millisecond count is written in decimal directly before appId, with no separator.
        String str = System.currentTimeMillis() + appId;
        return ByteEncoder.encode(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Posts the parameters as a form to url; failures are logged and dropped.
     * @return true when the server accepted the report
     */
    public static boolean send(String url, Map<String, String> params) {
        // Any exception, runtime ones included, becomes false; it is logged only when
        // DebugLog.isDebug() holds.
        try {
            Http.fetchBytes(url, new PostHttpPolicy(params), true);
            return true;
        } catch (Exception e) {
            if (DebugLog.isDebug()) {
                Log.w("r2core", "Failed to send a report to " + url, e);
            }
            return false;
        }
    }

    /**
     * Posts the parameters read from reportFile and deletes the file once the server accepted them.
     */
    public static void send(String url, Map<String, String> params, File reportFile) {
        // The file is deleted only after a successful send and is kept otherwise; a failed delete
        // is always logged.
        if (send(url, params) && reportFile != null && reportFile.exists() && !reportFile.delete()) {
            Log.w("r2core", "Failed to delete " + reportFile.getAbsolutePath());
        }
    }
}
