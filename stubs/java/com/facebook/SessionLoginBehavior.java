// Stand-in for the Facebook Android SDK 3 (sign-in service): how a Session signs in.
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
