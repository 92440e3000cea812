/*
 * Wraps any throwable as a CoreException, keeping it as the cause.
 */
package calvizo.core.exception;

import android.annotation.TargetApi;

@TargetApi(4)
public class WrappedException extends CoreException {

    public WrappedException(Throwable e) {
        super(e);
    }

}
