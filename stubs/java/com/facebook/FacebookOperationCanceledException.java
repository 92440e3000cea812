// Stand-in for the Facebook Android SDK 3 (sign-in service): the user cancelled a sign-in.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
