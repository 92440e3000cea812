/*
 * Base checked exception for this library's failures, carrying a message, a cause, or both; the
 * other exception types here extend it.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;

@TargetApi(4)
public class CoreException extends Exception {

    public CoreException(String detailMessage) {
        super(detailMessage);
    }

    public CoreException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public CoreException(Throwable throwable) {
        super(throwable);
    }

}
