/*
 * Writes a Bitmap to a JPEG file and can register the file in the device gallery. writeJpeg does
 * the writing and, when asked, calls saveToGallery, which inserts a MediaStore row and, if that
 * throws, falls back to an asynchronous media scan. Subclasses learn results through two empty
 * hooks: onSaveResult, called synchronously, and onScanCompleted, called later through
 * ScanListener.
 */
package jp.co.solnevan.mtl.cameran.common.android.bitmap;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import calvizo.core.exception.CoreException;
import calvizo.core.http.IoUtils;
import calvizo.core.http.StringUtils;

/**
 * 画像の保存とギャラリー登録を行う基底クラス.
 *
 */
public class BaseImageSaver {

    /**
     * Used for the content resolver and, in scanFile, for its application context.
     */
    protected Context context;

    /**
     * Constructor.
     *
     * @param c Context
     */
    public BaseImageSaver(Context c) {
        context = c;
    }

    /**
     * Gallery登録成功処理.
     *
     * @param filePath ファイルの保存パス
     * @param uri URI
     */
    protected void onScanCompleted(String filePath, Uri uri) {
    }

    /**
     * Gallery登録結果処理.
     *
     * @param success 成功
     * @param message メッセージ
     */
    protected void onSaveResult(boolean success, String message) {
    }

    /**
     * MediaStoreへ登録.
     *
     * @param file File
     * @throws CoreException 例外
     */
    private void insertIntoMediaStore(File file) throws CoreException {
        try {
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = context.getContentResolver();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // MediaStore dates are in seconds, so milliseconds are divided by 1000: 5,999 ms
            // becomes 5.
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.SIZE, file.length());
            values.put(MediaStore.Images.Media.TITLE, file.getName());
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            // The returned row URI is not used; only an exception counts as failure.
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * 画像保存.
     *
     * @param path 保存するファイルPATH
     * @param bitmap Bitmap
     * @param recycle クリアフラグ
     * @param addGallery ギャラリー追加フラグ
     * @return 結果
     * @throws CoreException 例外
     */
    private boolean writeJpeg(String path, Bitmap bitmap, boolean recycle, boolean addGallery)
            throws CoreException {
        boolean result = false;

        // An empty path or null bitmap returns false before the try, so the bitmap is not recycled
        // even when recycle is true.
        if (StringUtils.isEmpty(path) || bitmap == null) {
            return result;
        }

        FileOutputStream outputStream = null;
        try {
            // 同名があった場合に削除する
            File f = new File(path);

            f.getParentFile().mkdirs();

            // Any file already at the path is deleted before the stream opens it.
            if (f.exists()) {
                f.delete();
            }

            outputStream = new FileOutputStream(path);
            // A recycled bitmap, or compress returning false, leaves result false and skips the
            // gallery step, though the stream has already created the file.
            if (!bitmap.isRecycled()
                    && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
                outputStream.flush();
                result = true;
                Logger.debug(
                        String.format("saveJpgFile success=%s %dx%d", path, bitmap.getWidth(),
                                bitmap.getHeight()));

                if (addGallery) {
                    // A CoreException from saveToGallery is not an IOException, so it leaves
                    // writeJpeg unchanged, after the finally block runs.
                    saveToGallery(f);
                    Logger.debug("addGallery success=" + f.getPath());
                }

            }
        } catch (IOException e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        } finally {
            IoUtils.closeQuietly(outputStream);

            // With recycle set, the bitmap is released on every path after the early return,
            // exceptions included, so callers must not use it afterwards.
            if (recycle) {
                bitmap.recycle();
                System.gc();
            }
        }

        return result;
    }

    /**
     * ギャラリーに登録.
     *
     * @param file ファイルパス
     * @throws CoreException 例外
     */
    private void scanFile(File file) throws CoreException {
        try {
            String[] paths = new String[] {
                file.getPath()
            };
            String[] mimeTypes = new String[] {
                "image/jpeg"
            };
            // The scan is asynchronous; ScanListener forwards its completion to onScanCompleted.
            MediaScannerConnection.scanFile(context.getApplicationContext(),
                    paths, mimeTypes, new ScanListener(this));
        } catch (Exception e) {
            Logger.logException(e);
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * ギャラリーに登録.
     *
     * @param file ファイルパス
     * @throws CoreException 例外
     */
    public void saveToGallery(File file) throws CoreException {
        try {
            // MediaStoreへ登録
            insertIntoMediaStore(file);
            // 結果を通知
            onSaveResult(true, null);
        } catch (CoreException e) {
            Logger.logException(e);
            // Failure is reported before the fallback scan, whose outcome arrives only through
            // onScanCompleted; if scanFile itself throws, that exception leaves this method.
            onSaveResult(false, e.getMessage());
            // MediaStoreが失敗した場合はMediaScanで登録
            scanFile(file);
        }
    }

    /**
     * jpg保存.
     *
     * @param path 保存先のパス
     * @param bitmap Bitmap
     * @param addGallery ギャラリー追加フラグ
     * @return 結果
     * @throws CoreException 例外
     */
    public boolean saveJpg(String path, Bitmap bitmap, boolean addGallery) throws CoreException {
        // This overload always recycles the bitmap.
        return writeJpeg(path, bitmap, true, addGallery);
    }

    /**
     * jpg保存.
     *
     * @param path 保存先のパス
     * @param bitmap Bitmap
     * @param recycle クリアフラグ
     * @param addGallery ギャラリー追加フラグ
     * @return 結果
     * @throws CoreException 例外
     */
    public boolean saveJpg(String path, Bitmap bitmap, boolean recycle, boolean addGallery)
            throws CoreException {
        return writeJpeg(path, bitmap, recycle, addGallery);
    }

}
