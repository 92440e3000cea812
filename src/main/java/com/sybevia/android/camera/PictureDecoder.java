/*
 * Decodes the bytes of a captured shot into preview.picture on a separate thread started by
 * CameraPreview.onPictureTaken, then posts a PictureRecycler to the given Handler to deliver the
 * result. There are three paths: with resize on, the JPEG is subsampled toward the display width;
 * in silent mode the bytes are treated as a preview frame and converted by decodePicture;
 * otherwise the JPEG is decoded at full size. On OutOfMemoryError it recycles any existing
 * picture, requests garbage collection and retries once; if the retry also fails, the error
 * escapes and no recycler is posted.
 */
package com.sybevia.android.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import com.sybevia.android.DebugConfig;

class PictureDecoder implements Runnable {

    final CameraPreview preview;
    final byte[] data;
    final Camera camera;
    final Handler handler;

    PictureDecoder(CameraPreview preview, byte[] data, Camera camera, Handler handler) {
        this.preview = preview;
        this.data = data;
        this.camera = camera;
        this.handler = handler;
    }

    @Override
    public void run() {

        if (preview.resize) {
            // The target width is the display width in pixels.
            int resize = ((WindowManager) preview.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

            if (preview.resizeMinSize != 0) {
                // A nonzero minimum can only raise the target, e.g. display 720 with minimum 1080
                // gives 1080.
                resize = Math.max(preview.resizeMinSize, resize);
            }

            if (DebugConfig.isEnabled()) {
                Log.d(TAG, "CameraLib onPictureTaken resize=" + resize);
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            // Integer division, e.g. width 3264 with target 1080 gives 3; an image narrower than
            // the target gives 0, and BitmapFactory treats any sample size of 1 or less as full
            // size.
            int scale = opts.outWidth / resize;
            if (DebugConfig.isEnabled()) {
                Log.d(TAG, "CameraLib opts.outWidth=" + opts.outWidth + " opts.outHeight=" + opts.outHeight + " width=" + resize + " scale=" + scale);
            }
            opts.inSampleSize = scale;
            // The second pass decodes the actual pixels with the chosen sample size.
            opts.inJustDecodeBounds = false;

            try {
                preview.picture = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            } catch (OutOfMemoryError e) {
                if (DebugConfig.isEnabled()) {
                    Log.w(TAG, "CameraLib OutOfMemoryError " + e.getMessage());
                }
                // Usually null here, because onPictureTaken cleared it before starting this
                // thread.
                if (preview.picture != null) {
                    preview.picture.recycle();
                }
                System.gc();
                preview.picture = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
            }

        } else {
            try {
                // In silent mode the bytes are a raw preview frame, not a JPEG, so they need
                // decodePicture.
                if (preview.isSilent()) {
                    preview.picture = preview.decodePicture(data, camera);
                } else {
                    preview.picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            } catch (OutOfMemoryError e) {
                if (DebugConfig.isEnabled()) {
                    Log.w(TAG, "CameraLib OutOfMemoryError " + e.getMessage());
                }
                if (preview.picture != null) {
                    preview.picture.recycle();
                }
                System.gc();
                if (preview.isSilent()) {
                    preview.picture = preview.decodePicture(data, camera);
                } else {
                    preview.picture = BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        }
        // The recycler runs on the Handler's thread only after decoding has finished, whichever
        // path was taken.
        handler.post(new PictureRecycler(this));
    }

    /**
     * log tag
     */
    private static final String TAG = "DefaultPreview";

}
