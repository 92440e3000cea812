package com.oblato.android;

/**
 * A page of the mixi connect dialog that failed to load.
 */
public class MixiConnectDialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    private final String failingUrl;

    /**
     * This is a checked Throwable, so code that throws it must declare it.
     */
    public MixiConnectDialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
