/*
 * Writes a Bitmap to a JPEG file at quality 100 and can optionally register the file with the
 * device media store. Every public save method funnels into saveJpgFileBase. It creates the parent
 * directories, replaces any existing file, compresses and flushes the image, then optionally calls
 * addGalleryJpg. That step first inserts a MediaStore row through the ContentResolver; if the
 * insert throws, it falls back to an asynchronous MediaScannerConnection scan. Subclasses can
 * observe each outcome by overriding the two no-op hooks, and getInstance hands out one shared
 * instance.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.StringUtils;

public class SaveJpgUtil {

  protected Context mContext;
  
  public SaveJpgUtil(Context context) {
    mContext = context;
  }
  
  /**
   * Created by whichever getInstance overload runs first; later calls return this same object
   * whatever context they pass.
   */
  private static SaveJpgUtil sInstance;
  
  /**
   * インスタンス取得
   * @param activity
   */
  synchronized public static SaveJpgUtil getInstance(Activity activity) {
    if (sInstance == null) {
      // Keeps the application context rather than the activity, so the long-lived shared instance
      // holds no reference to the activity.
      sInstance = new SaveJpgUtil(activity.getApplicationContext());
    }
    return sInstance;
  }
  
  synchronized public static SaveJpgUtil getInstance(Context context) {
    if (sInstance == null) {
      // This overload stores the given context as is, so if it runs first the shared instance
      // keeps exactly that context.
      sInstance = new SaveJpgUtil(context);
    }
    return sInstance;
  }
  
  /**
   * 写真を保存(Galleryに追加)
   * 
   * @param filepath
   * @param bitmap
   * @return
   * @throws R2SystemException
   */
  public boolean saveJpgFileAndAddGallery(String filepath, Bitmap bitmap) throws R2SystemException{
    return saveJpgFileBase(filepath, bitmap, true, true);
  }

  /**
   * 写真を保存
   * 
   * @param filepath
   * @param bitmap
   * @param isAddGallery
   * @return
   * @throws R2SystemException
   */
  public boolean saveJpgFile(String filepath, Bitmap bitmap, boolean isAddGallery) throws R2SystemException{
    return saveJpgFileBase(filepath, bitmap, true, isAddGallery);
  }

  /**
   * 写真を保存
   * 
   * @param filepath
   * @param bitmap
   * @param isRecycle
   * @param isAddGallery
   * @return
   * @throws R2SystemException
   */
  public boolean saveJpgFile(String filepath, Bitmap bitmap, boolean isRecycle, boolean isAddGallery) throws R2SystemException{
    return saveJpgFileBase(filepath, bitmap, isRecycle, isAddGallery);
  }

  /**
   * 写真を保存
   * @param filepath
   * @param bitmap
   * @param isRecycle 保存完了時にbitmap.recycleとSystem.gcを行うかのフラグ
   * @param isAddGallery true:Galleryに追加する false:Galleryに追加しない
   * @return true:Success
   * @throws R2SystemException
   */
  private boolean saveJpgFileBase(String filepath, Bitmap bitmap, boolean isRecycle, boolean isAddGallery) throws R2SystemException{
    // Returns false without touching the disk for an empty path or a missing or already recycled
    // bitmap. Because this return comes before the try block, the bitmap is not recycled in this
    // case even when isRecycle is true.
    if (StringUtils.isEmpty(filepath) || bitmap == null || bitmap.isRecycled()) {
      return false;
    }
    FileOutputStream fos = null;
    try {
      File f = new File(filepath);
      
      File dir = f.getParentFile();
      
      dir.mkdirs();
      
      // Any existing file at the path is deleted first, so the new JPEG replaces it rather than
      // being written over old bytes.
      if (f.exists()) {
        f.delete();
      }
      fos = new FileOutputStream(filepath);
      bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
      fos.flush();
      Logger.d(String.format("saveJpgFile success=%s %dx%d" , filepath , bitmap.getWidth(),bitmap.getHeight()));
      if(isAddGallery){
        // Runs only after the JPEG is written, so the size the MediaStore row records from
        // destFile.length() matches the file on disk.
        addGalleryJpg(f);
        Logger.d("addGallery success="+f.getPath());
      }
      return true;

    } catch (FileNotFoundException e) {
      Logger.exception(e);
      throw new R2SystemException(e.getMessage());
    } catch (IOException e) {
      Logger.exception(e);
      throw new R2SystemException(e.getMessage());
    } finally {
      calvizo.core.http.IoUtils.closeQuietly(fos);
      // This sits in finally, so with isRecycle the bitmap is recycled and the garbage collector
      // is requested even when writing or gallery registration throws. Callers passing true must
      // not use the bitmap afterwards.
      if(isRecycle){
        if (bitmap != null) bitmap.recycle();
        System.gc();
      }
    }
  }

  private void addGalleryJpg(final File destFile) throws R2SystemException {
    try {
      // 方法１
      addGalleryJpgContentProvider(destFile);
      // Reports success only when the insert returned without throwing.
      onFinishContentProvider(true, null);
    } catch (R2SystemException e) {
      Logger.exception(e);
      // The failure hook runs before the scanner fallback. If the fallback also throws, its
      // R2SystemException leaves addGalleryJpg.
      onFinishContentProvider(false,e.getMessage());
      // ContentProviderで失敗したらMediaScannerで追加
      addGalleryJpgMediaScannerConnection(destFile);
    }
  }

  protected void onFinishContentProvider(boolean isSuccess,String errmsg){
    //NOP
  }
  
  /**
   * ContentProvider経由で写真を追加する方法
   * 
   * @param destFile
   * @throws R2SystemException
   */
  private void addGalleryJpgContentProvider(File destFile) throws R2SystemException{
    try {
      ContentValues values = new ContentValues();

      ContentResolver resolver = mContext.getContentResolver();
      values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
      // DATE_MODIFIED is stored in seconds, so the millisecond clock is divided by 1000; for
      // example 5500 ms becomes 5.
      values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);
      values.put(MediaStore.Images.Media.SIZE, destFile.length());
      values.put(MediaStore.Images.Media.TITLE, destFile.getName());
      values.put(MediaStore.Images.Media.DATA, destFile.getPath());

      // 写真追加
      resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    } catch (Exception e) {
      Logger.exception(e);
      throw new R2SystemException(e.getMessage());
    }
  }
  
  /**
   * Invoked from the scanner's completion callback, some time after
   * addGalleryJpgMediaScannerConnection has already returned.
   */
  protected void onFinishMediaScan(String path, Uri uri){
    //NOP
  }
  
  /**
   * sdカード更新
   */
  private void addGalleryJpgMediaScannerConnection(File path) throws R2SystemException{
    try {
      String[] filePaths = new String[] {path.getPath()};
      String[] mimeTypes = new String[] {"image/jpeg"};
      MediaScannerConnection.OnScanCompletedListener l = new MediaScannerConnection.OnScanCompletedListener() {
        @Override
        public void onScanCompleted(String path, Uri uri) {
          onFinishMediaScan(path, uri);
        }
      };
      // scanFile returns immediately; the result arrives later through the listener, which
      // forwards it to onFinishMediaScan.
      MediaScannerConnection.scanFile(mContext.getApplicationContext(), filePaths, mimeTypes, l);
    } catch (Exception e) {
      Logger.exception(e);
      throw new R2SystemException(e.getMessage());
    }
  }
  
}
