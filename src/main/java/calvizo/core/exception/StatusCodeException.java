/*
 * Checked exception for a response with an unexpected status code; the message names the code and
 * URL, and the fields keep the URL, code and body.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;

@TargetApi(4)
public class StatusCodeException extends CoreException {
    private final String url;
    private final int statusCode;
    private final String body;

    public StatusCodeException(String url, int statusCode, String body) {
        super("Invalid status code " + statusCode + " at " + url);
        this.url = url;
        this.statusCode = statusCode;
        this.body = body;
    }
}
