/*
 * Checked exception carrying an HTTP status code, which also goes into the message; e.g. 404 gives
 * "CameranHttpException(404)".
 */
package jp.co.solnevan.mtl.cameran.common.android.exception;

public class CameranHttpException extends Exception {
    public CameranHttpException(int statusCode) {
        super("CameranHttpException(" + statusCode + ")");

        this.statusCode = statusCode;
    }

    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}
