/*
 * Carries a system failure of the core library as a CoreException, built from a message, a cause
 * or both; each constructor only passes its arguments up.
 */
package calvizo.core.exception;

/**
 * System error of the core library (a CoreException).
 */
public class R2SystemException extends CoreException {

    private static final long serialVersionUID = 1L;

    public R2SystemException(String detailMessage) {
        super(detailMessage);
    }

    public R2SystemException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public R2SystemException(Throwable throwable) {
        super(throwable);
    }
}
