// Stand-in for the DownloadManager port (com.mozillaonline.providers): a small replacement with
// the port's API that hands each call on to the system's android.app.DownloadManager.
package com.mozillaonline.providers;

import android.app.ActivityThread;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class DownloadManager {
    public static final String COLUMN_ID = android.app.DownloadManager.COLUMN_ID;
    public static final String COLUMN_TITLE = android.app.DownloadManager.COLUMN_TITLE;
    public static final String COLUMN_DESCRIPTION = android.app.DownloadManager.COLUMN_DESCRIPTION;
    public static final String COLUMN_URI = android.app.DownloadManager.COLUMN_URI;
    public static final String COLUMN_LOCAL_URI = android.app.DownloadManager.COLUMN_LOCAL_URI;
    public static final String COLUMN_STATUS = android.app.DownloadManager.COLUMN_STATUS;
    public static final String COLUMN_REASON = android.app.DownloadManager.COLUMN_REASON;
    public static final String COLUMN_TOTAL_SIZE_BYTES = android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES;
    public static final String COLUMN_BYTES_DOWNLOADED_SO_FAR = android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR;
    public static final int STATUS_PENDING = android.app.DownloadManager.STATUS_PENDING;
    public static final int STATUS_RUNNING = android.app.DownloadManager.STATUS_RUNNING;
    public static final int STATUS_PAUSED = android.app.DownloadManager.STATUS_PAUSED;
    public static final int STATUS_SUCCESSFUL = android.app.DownloadManager.STATUS_SUCCESSFUL;
    public static final int STATUS_FAILED = android.app.DownloadManager.STATUS_FAILED;
    public static final String ACTION_DOWNLOAD_COMPLETE = android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    public static final String EXTRA_DOWNLOAD_ID = android.app.DownloadManager.EXTRA_DOWNLOAD_ID;

    private final ContentResolver resolver;
    private final String packageName;
    private android.app.DownloadManager system;

    /**
     * The resolver and package name are stored but never read here, unlike the port, which sends
     * its inserts and queries through that resolver to its own download provider; here every id
     * and cursor comes from the system service of the application that
     * ActivityThread.currentApplication() returns.
     */
    public DownloadManager(ContentResolver resolver, String packageName) {
        this.resolver = resolver;
        this.packageName = packageName;
    }

    private synchronized android.app.DownloadManager system() {
        if (system == null) {
            Context context = ActivityThread.currentApplication();
            system = (android.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return system;
    }

    public long enqueue(Request request) {
        return system().enqueue(request.request);
    }

    public Cursor query(Query query) {
        return system().query(query.query);
    }

    public int remove(long... ids) {
        if (ids == null || ids.length == 0) {
            throw new IllegalArgumentException("input param 'ids' can't be null");
        }
        return system().remove(ids);
    }

    public static class Request {
        final android.app.DownloadManager.Request request;

        public Request(Uri uri) {
            request = new android.app.DownloadManager.Request(uri);
        }

        public Request setDestinationUri(Uri uri) {
            request.setDestinationUri(uri);
            return this;
        }

        public Request setTitle(CharSequence title) {
            request.setTitle(title);
            return this;
        }

        public Request setDescription(CharSequence description) {
            request.setDescription(description);
            return this;
        }

        public Request addRequestHeader(String header, String value) {
            request.addRequestHeader(header, value);
            return this;
        }
    }

    public static class Query {
        final android.app.DownloadManager.Query query = new android.app.DownloadManager.Query();

        public Query setFilterById(long... ids) {
            query.setFilterById(ids);
            return this;
        }

        public Query setFilterByStatus(int flags) {
            query.setFilterByStatus(flags);
            return this;
        }
    }
}
