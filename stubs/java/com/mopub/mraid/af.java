// Stand-in for the MoPub SDK (ad service): hands a downloaded picture to the media scanner and
// disconnects when the scan is done (obfuscated name as the project's files call it).
package com.mopub.mraid;

import android.media.MediaScannerConnection;
import android.net.Uri;

class af implements MediaScannerConnection.MediaScannerConnectionClient {
    private final String filename;
    private final String mimeType;
    private MediaScannerConnection connection;

    af(String filename, String mimeType) {
        this.filename = filename;
        this.mimeType = mimeType;
    }

    void a(MediaScannerConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onMediaScannerConnected() {
        if (connection != null) {
            connection.scanFile(filename, mimeType);
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
