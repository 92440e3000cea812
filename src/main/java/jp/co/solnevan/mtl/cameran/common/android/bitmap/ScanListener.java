/*
 * Passes the media scanner's completion callback on to the BaseImageSaver that started the scan.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * ギャラリー登録結果処理.
 *
 */
class ScanListener implements MediaScannerConnection.OnScanCompletedListener {

    final BaseImageSaver imageSaver;

    /**
     * コンストラクタ.
     * @param aImageSaver ImageSaver
     */
    ScanListener(BaseImageSaver aImageSaver) {
        imageSaver = aImageSaver;
    }

    /**
     * onScanCompleted receiver.
     */
    @Override
    public void onScanCompleted(String filePath, Uri uri) {
        // uri is null when the scan failed.
        imageSaver.onScanCompleted(filePath, uri);
    }
}
