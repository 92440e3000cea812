// Stand-in for Localytics (analytics service): a session that queues its events and screens while
// open; upload() hands the queue to the log instead of the Localytics server and empties it.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {
    private static final String TAG = "Localytics";
    private final List<String> queue = new ArrayList<String>();
    private final String appKey;
    private boolean open;

    public LocalyticsSession(Context context) {
        this(context, null);
    }

    public LocalyticsSession(Context context, String key) {
        if (context == null) {
            throw new IllegalArgumentException("context cannot be null");
        }
        this.appKey = key;
    }

    public synchronized void open() {
        if (!open) {
            open = true;
            queue.add("open");
        }
    }

    public synchronized void close() {
        if (open) {
            open = false;
            queue.add("close");
        }
    }

    /**
     * Nothing is sent: the queue is written to the log only when IS_LOGGABLE is set and then
     * dropped, where Localytics uploads it to its server.
     */
    public synchronized void upload() {
        if (Constants.IS_LOGGABLE) {
            for (String item : queue) {
                Log.v(TAG, "upload " + appKey + " " + item);
            }
        }
        queue.clear();
    }

    public void tagEvent(String event) {
        tagEvent(event, null);
    }

    public synchronized void tagEvent(String event, Map<String, String> attributes) {
        if (event == null || event.isEmpty()) {
            throw new IllegalArgumentException("event cannot be null or empty");
        }
        queue.add("event " + event + (attributes == null ? "" : " " + attributes));
    }

    public synchronized void tagScreen(String screen) {
        if (screen == null || screen.isEmpty()) {
            throw new IllegalArgumentException("screen cannot be null or empty");
        }
        queue.add("screen " + screen);
    }
}
