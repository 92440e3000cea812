package calvizo.core.exception;

/**
 * A known error of a Web API call; a parser throws it from parse() and WebApiTask reports its
 * error code to the callback.
 */
public class R2WebApiTaskException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    /**
     * Unchecked, so parse() can throw it without declaring it; the code also appears in the
     * message text.
     */
    public R2WebApiTaskException(int errorCode) {
        super("Web API error: " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
