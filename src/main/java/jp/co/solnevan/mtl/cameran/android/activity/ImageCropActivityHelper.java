/*
 * Builds and launches intents that open CameraCropperActivity on an image URI for a square crop at
 * a given pixel size, started from either an activity or a fragment. Both paths share
 * createCropIntent, which picks the output file (a new timestamped file when none is given) and
 * packs the crop settings as extras. Results come back under request code CROP_IMAGE.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.File;

import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraCropperActivity;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class ImageCropActivityHelper {
    private static final String TAG = ImageCropActivityHelper.class.getSimpleName();

    /** アカウントアイコン用Pic Crop 範囲 */
    public static final int PIC_CROP_SIZE_ACCOUNT_ICON = 180;

    /** フィルタプレビュー用Pic Crop 範囲 */
    public static final int PIC_CROP_SIZE_FILTER_MIN = 640;

    /** cropIntent result number */
    public static final int CROP_IMAGE = 0;

    public static final int PICK_PICUTER = 1;
    public static final int PICK_PICTURE_OTHER_APP = 2;

    public Intent getCropIntent(Context context, Uri targetUri, File outputFile, int size, boolean isSaveSync) {
        return createCropIntent(context, targetUri, outputFile, size, isSaveSync);
    }

    public void startCrop(Activity activity, Uri targetUri, File outputFile, int size,
            boolean isSaveSync) throws
            calvizo.core.exception.CoreException {
        Logger.debug(TAG, "startCrop targetUri:%s", targetUri.getPath());

        Intent intent = createCropIntent(activity.getApplicationContext(), targetUri, outputFile, size,
                isSaveSync);
        // The crop screen is started from the activity's parent, so the CROP_IMAGE result goes to
        // that parent.
        BaseActivity.startActivityForResultSafely(activity.getParent(), intent, CROP_IMAGE);
    }

    public void startCrop(Fragment fragment, Uri targetUri, File outputFile, int size, boolean isSaveSync) {
        Logger.debug(TAG, "startCrop targetUri:%s", targetUri.getPath());

        Intent intent = createCropIntent(fragment.getActivity().getApplicationContext(), targetUri,
                outputFile, size,
                isSaveSync);
        // Started from the fragment itself, so the result returns to that fragment.
        fragment.startActivityForResult(intent, CROP_IMAGE);
    }

    private Intent createCropIntent(Context context, Uri targetUri, File saveFile, int size,
            boolean isSaveSync) {
        Intent intent = new Intent(context, CameraCropperActivity.class);
        File output = saveFile;
        // A null saveFile falls back to createSaveFile, which first calls
        // StorageUtil.deleteJpgCacheFiles and then names a new timestamped file.
        if (output == null) {
            output = createSaveFile(context);
        }

        // Uri対応
        intent.setData(targetUri);

        intent.putExtra("crop", "true");
        // A 1:1 aspect together with equal outputX and outputY below gives a square; for example,
        // size 180 yields a 180 by 180 crop.
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG);

        // Uri対応
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));

        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);

        // Passed through unchanged for the cropper to read.
        intent.putExtra("saveSync", isSaveSync);

        return intent;
    }

    private File createSaveFile(Context context) {

        StorageUtil.deleteJpgCacheFiles(context);
        String outPath = StorageUtil.buildTimestampFileName(true, false);

        // Uri対応
        File retFile = new File(outPath);

        File dir = retFile.getParentFile();
        // Creates any missing parent directories so the returned path has a folder to be written
        // into.
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return retFile;
    }
}
