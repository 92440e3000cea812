// Stand-in for the Facebook Android SDK 3 (sign-in service): the error of a Graph request.
package com.facebook;

import org.json.JSONObject;

/**
 * Holds a Graph request's HTTP status, error code, type and message, and picks a Category from the
 * error code first and the status second. CLIENT is chosen when a cause is given and the status is
 * negative. fromBody reads these values from the JSON body's "error" object.
 */
public final class FacebookRequestError {
    public enum Category {
        AUTHENTICATION_RETRY, AUTHENTICATION_REOPEN_SESSION, PERMISSION, SERVER, THROTTLING, OTHER, BAD_REQUEST, CLIENT
    }

    public static final int INVALID_ERROR_CODE = -1;

    private final int requestStatusCode;
    private final int errorCode;
    private final String errorType;
    private final String errorMessage;
    private final Category category;
    private final FacebookException exception;

    FacebookRequestError(int requestStatusCode, int errorCode, String errorType, String errorMessage, Exception cause) {
        this.requestStatusCode = requestStatusCode;
        this.errorCode = errorCode;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.exception = cause instanceof FacebookException ? (FacebookException) cause
                : new FacebookException(errorMessage, cause);
        if (cause != null && requestStatusCode < 0) {
            category = Category.CLIENT;
        } else if (errorCode == 10 || (errorCode >= 200 && errorCode <= 299)) {
            category = Category.PERMISSION;
        } else if (errorCode == 102 || errorCode == 190) {
            category = Category.AUTHENTICATION_REOPEN_SESSION;
        } else if (errorCode == 1 || errorCode == 2) {
            category = Category.SERVER;
        } else if (errorCode == 4 || errorCode == 17 || errorCode == 341) {
            category = Category.THROTTLING;
        } else if (requestStatusCode >= 400 && requestStatusCode < 500) {
            category = Category.BAD_REQUEST;
        } else if (requestStatusCode >= 500) {
            category = Category.SERVER;
        } else {
            category = Category.OTHER;
        }
    }

    static FacebookRequestError fromBody(int statusCode, JSONObject body) {
        JSONObject error = body == null ? null : body.optJSONObject("error");
        if (error == null) {
            return new FacebookRequestError(statusCode, INVALID_ERROR_CODE, null, "HTTP " + statusCode, null);
        }
        return new FacebookRequestError(statusCode, error.optInt("code", INVALID_ERROR_CODE),
                error.optString("type", null), error.optString("message", null), null);
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage != null ? errorMessage : exception.getLocalizedMessage();
    }

    public Category getCategory() {
        return category;
    }

    public FacebookException getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "{HttpStatus: " + requestStatusCode + ", errorCode: " + errorCode + ", errorType: " + errorType
                + ", errorMessage: " + getErrorMessage() + "}";
    }
}
