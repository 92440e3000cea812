// Stand-in for Crashlytics (crash-report service): on start it puts itself before the current
// uncaught-exception handler, writes each crash to the log instead of the report server, then
// hands the crash on.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    private static final String TAG = "Crashlytics";

    @Override
    protected void onStart(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                Log.e(TAG, "crash in " + thread.getName(), throwable);
                if (previous != null) {
                    previous.uncaughtException(thread, throwable);
                }
            }
        });
    }

    /**
     * Only logs here; the real kit queues it as a non-fatal report.
     */
    public static void logException(Throwable throwable) {
        if (Fabric.getKit(Crashlytics.class) != null) {
            Log.w(TAG, "caught", throwable);
        }
    }

    @Override
    public String getIdentifier() {
        return "com.crashlytics.sdk.android:crashlytics";
    }

    @Override
    public String getVersion() {
        return "2.2.0";
    }
}
