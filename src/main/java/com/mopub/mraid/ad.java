/*
 * Runs a background download of one URL and saves the response body into a Pictures folder at the
 * root of external storage, then registers the saved file with the platform media scanner.
 * doInBackground does all network and file work off the main thread and reports only a Boolean.
 * The file name comes from the redirect target in the Location header when there is one, otherwise
 * from the request URI, and an image extension is added from Content-Type. onPostExecute runs on
 * the main thread and turns that Boolean into exactly one call on the listener b.
 */
package com.mopub.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;

import com.mopub.common.Preconditions;
import com.mopub.common.util.ResponseHeader;
import com.mopub.common.util.Streams;
import com.mopub.mobileads.factories.HttpClientFactory;
import com.mopub.network.HeaderUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads an image into the Pictures directory and hands it to the media scanner.
 */
class ad extends AsyncTask<String, Void, Boolean> {
    /**
     * Holds the application context, not the one passed in, so the running task keeps no reference
     * to the caller's own context object; it is used only to open the media scanner connection.
     */
    private final Context a;
    private final ae b;

    public ad(Context context, ae listener) {
        this.a = context.getApplicationContext();
        this.b = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The first argument must be the URL to fetch; calling execute with no arguments or a null
        // first argument fails here, before any network access.
        Preconditions.checkState(params.length > 0);
        Preconditions.checkNotNull(params[0]);

        boolean succeeded = true;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        File pictures = a();
        // The result of mkdirs is ignored; if the folder already exists nothing changes, and if it
        // cannot be created the FileOutputStream below throws and the task reports failure.
        pictures.mkdirs();

        final URI uri = URI.create(params[0]);
        final HttpClient httpClient = HttpClientFactory.create();
        final HttpGet httpGet = com.mopub.common.HttpClient.initializeHttpGet(uri.toString());

        try {
            final HttpResponse response = httpClient.execute(httpGet);
            inputStream = response.getEntity().getContent();

            // Only the name is taken from the Location header; the body is still read from this
            // first response.
            final String location = HeaderUtils.extractHeader(response, ResponseHeader.LOCATION);
            final URI downloadedUri;
            if (location != null) {
                downloadedUri = URI.create(location);
            } else {
                downloadedUri = uri;
            }

            // For example, a path ending in "photo" with "Content-Type: image/png" gives
            // "photo.png".
            String fileName = a(downloadedUri, response);

            File file = new File(pictures, fileName);
            outputStream = new FileOutputStream(file);

            Streams.copyContent(inputStream, outputStream);
            // The scan is requested only after the whole body has been copied to the file.
            a(file.toString());
        } catch (IOException e) {
            // Any IOException from the request, the read or the write turns the result into false;
            // runtime exceptions are not caught here.
            succeeded = false;
        } finally {
            // Both streams are closed whether or not the copy succeeded.
            Streams.closeStream(inputStream);
            Streams.closeStream(outputStream);
        }

        return succeeded;
    }

    /*
    * Takes the last path segment as the file name and appends the extension from an
    * image Content-Type when the name does not already end with it.
    */
    private String a(final URI downloadedUri, final HttpResponse response) {
        final String lastUriPathSegment = downloadedUri.getPath();
        if (lastUriPathSegment == null) return null;

        // getPath returns the whole path, so File.getName keeps only its last segment, e.g.
        // "/img/a/photo" becomes "photo".
        String fileName = new File(lastUriPathSegment).getName();
        Header header;
        header = response.getFirstHeader("Content-Type");
        if (header != null) {
            // Parameters are split off at ';', e.g. "image/jpeg; q=1" gives "image/jpeg" and "
            // q=1", and the first part containing "image/" supplies the extension ".jpeg".
            String[] values = header.getValue().split(";");
            for (String value : values) {
                if (value.contains("image/")) {
                    String ext = "." + value.split("/")[1];
                    // A name that already ends with the extension is kept as is, so "photo.jpeg"
                    // does not become "photo.jpeg.jpeg".
                    return fileName.endsWith(ext) ? fileName : (fileName + ext);
                }
            }
        }

        return fileName;
    }

    private void a(String file) {
        af scanClient = new af(file, null);
        MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(a, scanClient);
        // The scan client receives its connection before connect() is called.
        scanClient.a(mediaScannerConnection);
        mediaScannerConnection.connect();
    }

    @Override
    protected void onPostExecute(final Boolean succeeded) {
        // A null result counts as failure, just like false.
        if (succeeded == null || !succeeded) {
            b.onFailure();
        } else {
            b.onSuccess();
        }
    }

    private File a() {
        return new File(Environment.getExternalStorageDirectory(), "Pictures");
    }
}
