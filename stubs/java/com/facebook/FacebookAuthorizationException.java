// Stand-in for the Facebook Android SDK 3 (sign-in service): a sign-in that could not be done.
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
