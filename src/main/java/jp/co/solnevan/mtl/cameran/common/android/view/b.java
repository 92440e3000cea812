/*
 * Shows a remotely fetched image in a full-size ImageView with a ProgressBar centred above it.
 * Callers set the URI and an optional maximum width, then call show(). show() downloads and
 * decodes the image on a worker thread, hands the result to storeImage, and posts the display back
 * to the main thread through a Handler on the main looper.
 */
package jp.co.solnevan.mtl.cameran.common.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import calvizo.core.exception.CoreException;
import calvizo.core.http.BitmapUtils;
import calvizo.core.http.Http;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Web上の画像を読み込んで表示するビュー(読み込み中は中央にプログレスを出す)
 *
 * 読み込んだ画像は URI の最後のパス名で {@link #storeImage(String, Bitmap)} に渡す。
 */
public class b extends FrameLayout {

    /** コンテキスト */
    protected Context mContext;

    private final ImageView mImageView;
    private final View mProgressView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mUri;
    private int mMaxImageWidth;

    public b(Context context) {
        super(context);
        mContext = context;
        mImageView = new ImageView(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mProgressView = new ProgressBar(context);
        addView(mProgressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public void setMaxImageWidth(int maxImageWidth) {
        mMaxImageWidth = maxImageWidth;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    public void dismissProgress() {
        mProgressView.setVisibility(View.INVISIBLE);
    }

    /** 画像をバックグラウンドで読み込み、最大幅に縮めて表示し、保存する */
    public void show() {
        // The fields are copied before the thread starts, so setUri or setMaxImageWidth calls made
        // during a load do not affect it; each call starts its own thread, and the image from the
        // load that finishes last stays displayed.
        final String uri = mUri;
        final int maxWidth = mMaxImageWidth;
        mProgressView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    byte[] bytes = Http.fetchBytes(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = BitmapUtils.calculateSampleSize(bytes, maxWidth);
                    bitmap = BitmapUtils.decodeByteArray(bytes, options);
                    // An image wider than maxWidth is scaled with its aspect ratio kept: 1000x750
                    // with maxWidth 400 becomes 400x300 (750 * 400 / 1000); a maxWidth of 0 skips
                    // this step.
                    if (bitmap != null && maxWidth > 0 && bitmap.getWidth() > maxWidth) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth,
                                bitmap.getHeight() * maxWidth / bitmap.getWidth(), true);
                    }
                } catch (CoreException e) {
                    Logger.logException(e);
                } catch (OutOfMemoryError e) {
                    Logger.logException(e);
                }
                final Bitmap image = bitmap;
                if (image != null) {
                    // storeImage runs on the worker thread and receives the last path segment,
                    // e.g. photo.png for .../img/photo.png; it is skipped when nothing was
                    // decoded.
                    storeImage(uri.substring(uri.lastIndexOf('/') + 1), image);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the previous bitmap stays in place, but the progress view is
                        // hidden in either case.
                        if (image != null) {
                            mImageView.setImageBitmap(image);
                        }
                        dismissProgress();
                    }
                });
            }
        }).start();
    }

    /** 読み込んだ画像の保存(サブクラスが行う) */
    protected void storeImage(String fileName, Bitmap image) {
    }
}
