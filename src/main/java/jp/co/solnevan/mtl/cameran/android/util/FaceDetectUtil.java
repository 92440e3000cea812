/*
 * Reports whether Android's FaceDetector finds at least one face in a bitmap. Detection runs on a
 * temporary RGB_565 copy, which is always recycled afterwards, and the source is recycled too when
 * the caller asks.
 */
package jp.co.solnevan.mtl.cameran.android.util;

import android.graphics.Bitmap;
import android.media.FaceDetector;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class FaceDetectUtil {

    private static final String TAG = FaceDetectUtil.class.getSimpleName();

    /**
     * Caps detection at two faces, so findFaces returns 0, 1 or 2.
     */
    private static final int MAX_FACES = 2;

    private FaceDetectUtil() {}

    private static int findFaces(Bitmap sourceBitmap, boolean isRecycle) {
        // FaceDetector accepts only RGB_565 bitmaps, so a copy in that format is made and the
        // source is never passed to the detector.
        Bitmap workingBitmap = sourceBitmap.copy(Bitmap.Config.RGB_565, true);

        FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
        FaceDetector faceDetector = new FaceDetector(workingBitmap.getWidth(), workingBitmap.getHeight(), faces.length);

        long startTime = System.currentTimeMillis();
        int faceCount = faceDetector.findFaces(workingBitmap, faces);
        Logger.debug(
                TAG,
                "bitmap %dx%d findFaces %d faces find time:%d[msec]",
                workingBitmap.getWidth(),
                workingBitmap.getHeight(),
                faceCount,
                (System.currentTimeMillis() - startTime));

        // The source is recycled only on request and only after detection. Errors from either
        // recycle are ignored.
        if (isRecycle) {
            try {
                sourceBitmap.recycle();
            } catch (Exception e) {}
        }
        try {
            workingBitmap.recycle();
        } catch (Exception e) {}

        return faceCount;
    }

    /**
     * True for one or more faces. With isRecycle set, the caller must not draw or read the bitmap
     * afterwards.
     */
    public static boolean isFindFace(Bitmap bitmap, boolean isRecycle) {
        return findFaces(bitmap, isRecycle) > 0;
    }

}
