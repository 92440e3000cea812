// Stand-in for Leanplum (analytics and A/B-variables service): no service is called. start() marks
// the SDK started, variables keep their defined defaults, tracked events go to the log, and the
// "variables changed" handlers run once the start is done.
package com.leanplum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.leanplum.callbacks.VariablesChangedCallback;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Leanplum {
    private static final String TAG = "Leanplum";
    private static final List<VariablesChangedCallback> handlers = new CopyOnWriteArrayList<VariablesChangedCallback>();
    private static volatile boolean started;
    private static volatile boolean variablesReady;
    private static Context context;
    private static String appId;

    private Leanplum() {
    }

    public static void setAppIdForProductionMode(String appId, String accessKey) {
        Leanplum.appId = appId;
    }

    /**
     * Both timeouts are ignored in this stub, while the real SDK applies them to its requests.
     */
    public static void setNetworkTimeout(int seconds, int downloadSeconds) {
    }

    public static void start(Context context) {
        Leanplum.context = context.getApplicationContext();
        if (started) {
            return;
        }
        started = true;
        Log.i(TAG, "started app " + appId);
        // Nothing is fetched: the handlers run once on the main thread and the variables keep
        // their defaults.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                variablesReady = true;
                for (VariablesChangedCallback handler : handlers) {
                    handler.variablesChanged();
                }
            }
        });
    }

    public static boolean hasStarted() {
        return started;
    }

    static Context getContext() {
        return context;
    }

    public static void track(String event, Map<String, ?> params) {
        Log.i(TAG, "track " + event + " " + params);
    }

    public static void track(String event) {
        track(event, null);
    }

    public static void addVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.add(handler);
        if (variablesReady) {
            handler.variablesChanged();
        }
    }

    public static void removeVariablesChangedAndNoDownloadsPendingHandler(VariablesChangedCallback handler) {
        handlers.remove(handler);
    }
}
