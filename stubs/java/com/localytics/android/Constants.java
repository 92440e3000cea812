// Stand-in for Localytics (analytics service): the SDK's settings.
package com.localytics.android;

public final class Constants {
    /** Whether the SDK writes what it does to the log. */
    public static boolean IS_LOGGABLE = false;

    private Constants() {
    }
}
