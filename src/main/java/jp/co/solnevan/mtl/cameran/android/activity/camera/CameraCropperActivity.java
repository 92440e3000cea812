/*
 * Lets the user crop an input image and hands the result on. createIntent packs the caller code,
 * input Uri, output file Uri, size and save mode into extras that initLayout reads back. onResume
 * decodes the input at a reduced size, using the media store file path first and a ContentResolver
 * stream second, and passes it with any EXIF data to cropView. The OK button scales the crop, puts
 * it in SourceBitmapHolder, saves it to outputUri through SaveBitmapTask (synchronously or in the
 * background), then either finishes with RESULT_OK or opens FilterActivity. onPause recycles the
 * decoded bitmap, so every resume decodes it again.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.SourceBitmapHolder;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.BitmapUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * トリミング用Activity
 */
public class CameraCropperActivity extends BaseActivity implements View.OnClickListener {
    
    private static final String LOG_TAG = CameraCropperActivity.class.getSimpleName();
    
    /**
     * Set from the EXTRA_OUTPUT extra in initLayout; package-visible because SaveBitmapTask reads
     * it and writes the crop to this Uri's path.
     */
    Uri outputUri; // トリミング後の最終的な画像保存先
    private Uri inputUri; // 入力画像のUri
    
    private CropImageView cropView;
    /**
     * onClick ignores every click while this is true; onPause resets it to false.
     */
    private boolean busy; // クリック処理のロック用
    /**
     * Decoded in onResume and recycled in onPause, so it is only usable between those two calls.
     */
    private Bitmap masterBitmap; // トリミング元画像
    
    private boolean saveSync; // トリミング後に同期保存するかどうか
    /**
     * 0, which is also the default when the extra is missing, makes the OK button finish with
     * RESULT_OK; any other value opens FilterActivity instead.
     */
    private int callFrom; // 呼び出し元

    /**
     * リサイズのサンプルサイズを計算します。
     * @param width
     * @param height
     * @return サンプルサイズ
     */
    private int calculateSampleSize(int width, int height) {
        // Each required side is at least 640 px, or the screen size if larger. Only the short
        // sides set the sample size. On a 1080x1920 screen the required sides become 1920 long and
        // 1080 short. A 4000x3000 image then gives floor(3000/1080) = 2. A 2000x1000 image passes
        // the check through its long side but gives floor(1000/1080) = 0.
        int reqWidth = Math.max(640, CameranApp.screenWidth);
        int reqHeight = Math.max(640, CameranApp.screenHeight);
        // 長辺を width、短辺を height にそろえる
        if (height > width) {
            int nop = height;
            height = width;
            width = nop;
        }
        if (reqHeight > reqWidth) {
            int nop = reqHeight;
            reqHeight = reqWidth;
            reqWidth = nop;
        }
        
        int sampleSize = 1;
        // Images that fit the required size on both sides keep sample size 1, so small images are
        // decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            // 短辺どうしの比から求める
            sampleSize = (int) Math.floor((float) height / reqHeight);
        }
        
        // Sizes are logged short side first, then long side.
        Logger.debug(LOG_TAG, "getSampleSize src=%dx%d req=%dx%d, inSample=%d", height, width,
                reqHeight, reqWidth, sampleSize);
        return sampleSize;
    }
    
    /**
     * Intentを作成して返す
     * @param activity Activity
     * @param callFrom 呼び出し元
     * @param inputUri 入力画像のUri
     * @param outputFile 出力先のFile
     * @param outputX 出力サイズ
     * @param saveSync 同期で保存するかどうか
     * @return CameraCropperActivityを起動するためのIntent
     */
    public static Intent createIntent(Activity activity, int callFrom, Uri inputUri, File outputFile, int outputX,
            boolean saveSync) {
        
        // ファイルを生成
        if (outputFile == null) {
            // Only when no output file is given: old cached JPEG files are deleted and a new
            // timestamped path is built, and its parent directory is created if it is missing.
            StorageUtil.deleteJpgCacheFiles(activity);
            String path = StorageUtil.buildTimestampFileName(true, false);
            outputFile = new File(path);
            File parent = outputFile.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }
        
        // トリミング画像保存用のIntent
        Intent intent = new Intent(activity, CameraCropperActivity.class);
        // These string keys and the data Uri must match what initLayout reads. A mismatched key
        // shows up there only as a default value.
        intent.putExtra("INTENT_KEY_CALL_FROM_TO", callFrom);
        intent.setData(inputUri);
        // The output is passed as a file Uri, and SaveBitmapTask later writes to its path.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("INTENT_KEY_OUTPUT_X", outputX);
        intent.putExtra("INTENT_KEY_SAVE_SYNC", saveSync);
        return intent;
    }
    
    /**
     * 入力画像を取得します
     * @return 入力画像
     */
    private Bitmap loadMasterBitmap() {
        // A null input Uri returns null; onResume also checks for this before calling.
        if (inputUri == null) {
            return null;
        } else {
            Bitmap result = null;
            // If the auto-sized decode throws WrappedException, decoding is retried at sample size
            // 2, then 3, 4 and so on.
            int sampleRate = 2; // 再試行時の最初のサンプルサイズ
            try {
                result = loadAutoResizedBitmap(inputUri);
            } catch (WrappedException e) {
                // The loop has no upper bound. It returns the result of the first call that does
                // not throw, even if that result is null.
                for (int i = sampleRate; ; i ++) {
                    try {
                        result = loadSampledBitmap(i, inputUri);
                        return result;
                    } catch (WrappedException e1) {
                        continue;
                    }
                }
            }
            return result;
        }
    }
    
    /**
     * 入力画像を指定のサンプルサイズで取得します
     * @param sampleSize サンプルサイズ
     * @param imageUri 入力画像のUri
     * @return 入力画像
     * @throws WrappedException
     */
    private Bitmap loadSampledBitmap(int sampleSize, Uri imageUri) throws WrappedException {
        Bitmap result;
        
        // With no file path from the media store, the resolver stream is used instead. That branch
        // picks its own sample size through calculateSampleSize and ignores sampleSize.
        String imagePath = queryFilePath(imageUri);
        if (imagePath == null) {
            result = loadBitmapFromResolver(imageUri);
            if (result == null) {
                // Result code 1 is requested here, but null is still returned to the caller.
                finishWithResult(1);
            }
        } else {
            // 元画像を読み込み
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode only fills outWidth and outHeight, which are just logged here
            // before the real decode.
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFileWithOptions(imagePath, options);
            Logger.info(LOG_TAG, "originalSize %dx%d", options.outWidth, options.outHeight);
            
            // 実際に読み込み
            options.inDither = true;
            options.inSampleSize = sampleSize;
            options.inJustDecodeBounds = false;
            result = BitmapUtils.decodeFileWithOptions(imagePath, options);
        }
        
        return result;
    }
    
    /**
     * 入力画像をリサイズして取得します
     * @param imageUri 入力画像のUri
     * @return 入力画像
     * @throws WrappedException
     */
    private Bitmap loadAutoResizedBitmap(Uri imageUri) throws WrappedException {
        Bitmap result;
        
        // Uses the same file-path-or-stream choice as loadSampledBitmap, but the file branch is
        // also sized by calculateSampleSize.
        String imagePath = queryFilePath(imageUri);
        if (imagePath == null) {
            result = loadBitmapFromResolver(imageUri);
            if (result == null) {
                finishWithResult(1);
            }
        } else {
            // 元画像を読み込み
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            
            BitmapUtils.decodeFileWithOptions(imagePath, options);
            
            Logger.debug(LOG_TAG,
                    "loadMasterTextureAutoResize originalSize %dx%d", options.outWidth, options.outHeight);
            
            // 実際に読み込み
            options.inScaled = false;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Computed from the bounds pass; for example, 4000x3000 on a 1080x1920 screen gives 2.
            options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            
            result = BitmapUtils.decodeFileWithOptions(imagePath, options);
        }
        
        return result;
    }
    
    /**
     * Uriからファイルのパスを取得します
     * @param uri Uri
     * @return ファイルのパス
     */
    private String queryFilePath(Uri uri) {
        try {
            // Queries the DATA column. Any exception, a null cursor or an empty cursor ends in
            // null, and callers then fall back to a stream.
            Cursor cursor = getContentResolver().query(uri, new String[] {
                MediaStore.MediaColumns.DATA
            }, null, null, null);
            if (cursor != null) {
                try {
                    // Only the first row is read.
                    if (cursor.moveToNext()) {
                        int column_index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                        return cursor.getString(column_index);
                    }
                } finally {
                    // The finally closes the cursor even when the row's value is being returned.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return null;
    }
    
    /**
     * ContentResolverのuriからBitmapを取得します。
     * @param imageUri ContentResolverのuri
     * @return Bitmap
     */
    private Bitmap loadBitmapFromResolver(Uri imageUri) {
        
        Bitmap result = null;
        final int outWidth;
        final int outHeight;
        
        InputStream inputStream = null;
        
        try {
            // The first stream is used only for the bounds pass. It is then closed and reopened
            // for the real decode, because the first decode has already read from it.
            inputStream = getContentResolver().openInputStream(imageUri);
            
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeStreamWithOptions(inputStream, null, options);
            outWidth = options.outWidth;
            outHeight = options.outHeight;
            
            Logger.debug(LOG_TAG,
                    "getBitmapFromContentResolver originalSize %dx%d", outWidth, outHeight);
            
            options.inScaled = false;
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = calculateSampleSize(outWidth, outHeight);
            options.inJustDecodeBounds = false;
            
            IoUtil.closeQuietly(inputStream);
            inputStream = getContentResolver().openInputStream(imageUri);
            result = BitmapUtils.decodeStreamWithOptions(inputStream, null, options);
            Logger.debug(LOG_TAG, "getBitmapFromContentResolver bitmap id:" + result);
            
        } catch (Exception e) {
            /* do nothing */
        } finally {
            // Any exception above is swallowed, so a failure to open or decode returns null; the
            // finally closes whichever stream is open.
            IoUtil.closeQuietly(inputStream);
        }
        
        return result;
    }

    @Override
    protected void finishWithResult(int resultCode) {
        super.finishWithResult(resultCode);
        // Passing 0 for both animations turns off the transition when this activity closes.
        overridePendingTransition(0, 0);
    }
    
    @Override
    protected void initLayout(Bundle savedInstanceState) {
        enableFullscreen();

        setContentView(R.layout.camera_cropper_layout);
        
        // Intentからデータを読み込む
        callFrom = getIntent().getIntExtra("INTENT_KEY_CALL_FROM_TO", 0);
        inputUri = getIntent().getData();
        outputUri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Defaults when an extra is missing: callFrom 0, cropSize 640, saveSync false. cropSize is
        // only used in the log below.
        final int cropSize = getIntent().getIntExtra("INTENT_KEY_OUTPUT_X", 640);
        saveSync = getIntent().getBooleanExtra("INTENT_KEY_SAVE_SYNC", false);
        
        // Both are 1; they are logged and then passed to cropView.a.
        int width = 1;
        int height = 1;
        
        Logger.debug(LOG_TAG,
                "onCreateExec imageUri=%s cropSize=%d aspect(%d,%d) saveSync=%s",
                outputUri, cropSize, width, height, saveSync);
        
        // Viewをキャッシュ
        cropView = (CropImageView) findViewById(R.id.crop_imageview);
        
        // 固定比率クロップ
        cropView.setFixedAspectRatio(true);
        cropView.a(width, height);
        cropView.setGuidelines(2);
        
        // OnClickListenerを設定
        findViewById(R.id.back_btn).setOnClickListener(this);
        Button rotateBtn = (Button) findViewById(R.id.crop_rotate_btn);
        Button okBtn = (Button) findViewById(R.id.crop_ok_btn);
        rotateBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // キーイベントはすべてキャンセルとして終了する
        finishWithResult(RESULT_CANCELED);
        // Every key event, back or otherwise, cancels the activity and is consumed by returning
        // true, so no other key handling runs.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped entirely while busy is true.
        if (!busy) {
            switch (v.getId()) {
                // 右回転
                case R.id.crop_rotate_btn: {
                    cropView.a(90);
                    break;
                }
                // 決定
                case R.id.crop_ok_btn: {
                    
                    // トリミング画像を保存する
                    SourceBitmapHolder.clear();
                    
                    // SourceBitmapHolder was cleared just before this, so a failure here leaves no
                    // older bitmap in it.
                    try {
                        Bitmap croppedBitmap = cropView.getCroppedImage();
                        
                        // The target is max(640, screen width), used for both sides. On a 1080 px
                        // wide screen scaleBitmap gets 1080 and 1080; on a 480 px screen it gets
                        // 640 and 640.
                        int scaleTo = 640;
                        scaleTo = Math.max(scaleTo, CameranApp.screenWidth);

                        croppedBitmap = BitmapUtils.scaleBitmap(croppedBitmap, scaleTo, scaleTo);
                        // The scaled bitmap goes into the holder before saving, and the save task
                        // adds the file path there only on success. With saveSync the save runs on
                        // this thread before continuing; otherwise execute returns at once and the
                        // file may still be being written.
                        SourceBitmapHolder.setBitmap(croppedBitmap);
                        
                        // 出力画像を保存
                        if(saveSync){
                            //同期で保存する場合
                            new SaveBitmapTask(this, getApplicationContext(), croppedBitmap).saveBitmap();
                        }else{
                            //非同期で保存する場合
                            new SaveBitmapTask(this, getApplicationContext(),croppedBitmap).execute();
                        }

                        // callFrom 0 returns the result to the caller. Any other value starts
                        // FilterActivity and leaves this activity open.
                        if (callFrom == 0) {
                            // 呼び出し元へ結果を返す
                            finishWithResult(RESULT_OK);
                        } else {
                            // フィルター画面を開く
                            Intent intent = new Intent(this, FilterActivity.class);
                            startActivityQuietly(this, intent);
                            // Passing 0, 0 right after starting the activity suppresses the
                            // opening animation.
                            overridePendingTransition(0, 0);
                        }
                    } catch (Exception e) {
                        // Any failure in cropping, scaling, saving synchronously or starting the
                        // activity finishes with result code 1.
                        finishWithResult(1);
                    }
                    break;
                }
                // 戻るボタン
                case R.id.back_btn: {
                    finishWithResult(RESULT_CANCELED);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cropView stays null if initLayout never assigned it.
        if (cropView != null) {
            cropView.a();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Because the bitmap is recycled here, onResume has to decode masterBitmap again on each
        // resume.
        busy = false;
        
        // bitmapのメモリを解放
        BitmapUtils.recycleBitmap(masterBitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (inputUri != null) {
            // Runs on the main thread on every resume, because onPause recycled the previous
            // bitmap.
            masterBitmap = loadMasterBitmap();

            if (masterBitmap != null) {
                // EXIF is read only when a file path is known; a stream-only input or an
                // IOException leaves exif null.
                String imagePath = queryFilePath(inputUri);
                ExifInterface exif = null;
                if(!TextUtils.isEmpty(imagePath)){
                    try {
                        exif = new ExifInterface(imagePath);
                    } catch (IOException e) { /* do nothing */ }
                }
                
                cropView.a(masterBitmap, exif);
                cropView.a(180);
                cropView.a(180);

                Logger.info(LOG_TAG, "bitmap %dx%d", masterBitmap.getWidth(), masterBitmap.getHeight());
            	// Reached only when decoding succeeded.
            	resumeFromBackground();
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Runs when the user chooses to leave, for example with the home button, and schedules a
        // background check.
        scheduleBackgroundCheck();
    }
}
