/*
 * Surface view that shows the live camera picture through an injected CameraHelper, turns single
 * touches into focus and metering areas and pinches into zoom, and starts picture capture.
 * setCameraHelper must be called before startPreview, takePicture or any touch handling, because
 * all of them use the helper. takePicture stores the listener, the helper then calls
 * onPictureTaken, which starts a PictureDecoder thread; that thread posts a PictureRecycler back
 * to this thread's Handler, which delivers the bitmap and clears the listener. The fields picture,
 * listener, resize, resizeMinSize, zoom and zoomStart are shared with those classes and with
 * ZoomGestureListener.
 */
package com.sybevia.android.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.sybevia.android.DebugConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * カメラのプレビュークラス
 */

@TargetApi (Build.VERSION_CODES.CUPCAKE)
public class CameraPreview extends SurfaceView implements Preview, GestureDetector.OnGestureListener, Camera.PictureCallback {

    /* ****************************************************************************
     *         コンストラクタ
     * ****************************************************************************
     */
    public CameraPreview(Context context) {
        super(context);
        init(context);
    }

    /* ****************************************************************************
     *         内部制御メソッド
     * ****************************************************************************
     */
    private void init(Context context) {
        this.context = context;

        // scaleListener already exists here: field initializers run after super() and before the
        // rest of the constructor body.
        scaleDetector = new ScaleGestureDetector(context, scaleListener);
        // Push-buffer surfaces are required on older platform versions for a camera to draw its
        // preview into the surface.
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * タップした位置に焦点を合わせる
     *
     * 発生した例外は無視する
     * @param event タップイベントオブジェクト
     * @return 常にfalse
     */
    private boolean handleTap(final MotionEvent event) {

        try {
            // Any exception from focusing is swallowed, and false is returned so the gesture is
            // never reported as consumed.
            focusAt(event);
        } catch (final Exception ex) {

        }
        return false;
    }

    /**
     * プレビューを開始する
     */
    @Override
    public void startPreview(int w, int h, PreviewCallback callback) {

        // サイズを設定
        if (calcOptimalSizeByAspect) {
            // サイズを設定
            cameraHelper.setPreviewArea(w, h, 0, 0);
        } else {
            // サイズを設定
            cameraHelper.setPreviewArea(w, h, 0, w);
        }

        // Re-measures the view after the preview area changes and before the display is attached.
        requestLayout();

        // 回転に合わせる
        cameraHelper.setRotation(cameraHelper.getRotation());

        // プレビューを置き換え
        try {
            // The display must be attached before startPreview; a failure is rethrown unchecked,
            // so the preview is not started and the caller gets an IllegalStateException.
            cameraHelper.setPreviewDisplay(this.getHolder());
        } catch (final IOException e) {
            if (DebugConfig.isEnabled()) {
                Log.e(TAG, "CameraLib IOException caused by setPreviewDisplay()", e);
            }
            throw new IllegalStateException(e.getMessage(), e);
        }

        // プレビュー再開
        cameraHelper.startPreview();
        // The callback is optional; it runs only after the helper has started the preview.
        if (callback != null) {
            callback.onPreviewStarted();
        }
    }

    // Does nothing in this view; pause state is read from the helper's isPaused instead.
    @Override
    public void pausePreview() {
    }

    /**
     * 指定したポイントへ焦点を合わせる
     * @param event タップイベントオブジェクト
     */
    public void focusAt(final MotionEvent event) {
        // 一時停止中は合わせない
        if (cameraHelper.isPaused()) {
            // While the helper reports a pause, touches neither set areas nor trigger focus.
            return;
        }

        // APIレベルが14未満の場合は合わせない
        if (Build.VERSION.SDK_INT <= 13) {
            // Focus and metering areas exist only from API level 14, so earlier versions return
            // here.
            return;
        }

        // タッチエリア外ならフォーカスしない
        if ((event.getY() < touchMinY) || (event.getY() > touchMaxY)) {
            // touchMinY and touchMaxY are both 0 until setFocusRangeView is called, so until then
            // every touch with y above 0 is ignored.
            return;
        }

        // IS11LG ではフォーカスしない
        if ("IS11LG".equals(Build.MODEL)) {
            // Focusing is skipped on one specific device model.
            return;
        }

        // Maps view pixels to the camera's -1000 to 1000 space, e.g. x 810 in a view 1080 wide
        // gives 810/1080*2000-1000 = 500; the float coordinate makes this a float division.
        final double x = (event.getX() / getWidth() * 2000 - 1000);
        final double y = (event.getY() / getHeight() * 2000 - 1000);
        // Rotates the point by the negative of the helper's rotation; with rotation 90, cos is 0
        // and sin is -1, so (500, -200) becomes (-200, -500).
        final double orientation = Math.toRadians(cameraHelper.getRotation() * -1);
        int nx = (int) Math.round((x * Math.cos(orientation) - y * Math.sin(orientation)));
        int ny = (int) Math.round((x * Math.sin(orientation) + y * Math.cos(orientation)));
        // Clamps the rotated point into the -1000 to 1000 range on both axes.
        if (nx < -1000) {
            nx = -1000;
        }
        if (nx > 1000) {
            nx = 1000;
        }
        if (ny < -1000) {
            ny = -1000;
        }
        if (ny > 1000) {
            ny = 1000;
        }
        // Half the box side is the larger of half the touch size and 10; MotionEvent.getSize is a
        // normalized value, usually 0 to 1, so in practice the box is 20 by 20.
        final int half = (int) Math.max((event.getSize() / 2), 10);
        int l = nx - half;
        int t = ny - half;
        int r = nx + half;
        int b = ny + half;
        // Edges that pass the range limits are cut back, e.g. nx 995 gives r = 1005, which becomes
        // 1000.
        if (l < -1000) {
            l = -1000;
        }
        if (t < -1000) {
            t = -1000;
        }
        if (r > 1000) {
            r = 1000;
        }
        if (b > 1000) {
            b = 1000;
        }
        // 1000 is the highest weight the camera API accepts for an area.
        final FocusArea focusArea = new FocusArea(new Rect(l, t, r, b), 1000);

        try {
            // Each kind of area is set only when the device supports at least one.
            if (cameraHelper.getMaxFocusAreas() > 0) {
                cameraHelper.setFocusAreas(focusArea);
            }
            // Metering areas are also skipped on one specific device model.
            if ((cameraHelper.getMaxMeteringAreas() > 0) && !"Nexus 9".equals(Build.MODEL)) {
                // Nexus 9 では測光エリアを設定しない
                cameraHelper.setMeteringAreas(focusArea);
            }
            // touchAutoFocus is false by default, so by default the areas are set but no focus run
            // starts.
            if (touchAutoFocus) {
                // フォーカス範囲のアニメーションを開始
                showFocusRange(event.getX(), event.getY());
                cameraHelper.startAutoFocus(); //指定ポイントに向かう
            }
        } catch (final RuntimeException e) {
            // 例外は無視する
        }
    }

    /**
     * フォーカスエリアのビューを設定する
     * @param focusRangeView フォーカスエリアのビュー
     * @param surfaceSize surfaceのサイズ
     * @param touchMinY タッチの最小値
     * @param touchMaxY タッチの最大値
     */
    public void setFocusRangeView(CameraFocusRangeView focusRangeView, int surfaceSize, int touchMinY, int touchMaxY) {
        this.focusRangeView = focusRangeView;
        this.touchMinY = touchMinY;
        this.touchMaxY = touchMaxY;

        if (this.focusRangeView != null) {
            // The indicator is one seventh of the surface size with integer division, e.g. 1400
            // gives 200.
            this.focusRangeView.setSize(surfaceSize / 7);
        }
    }

    /**
     * フォーカス範囲のアニメーションを開始する
     * @param x x座標
     * @param y y座標
     */
    private void showFocusRange(float x, float y) {
        // Below API level 11, or with no indicator view set, nothing is shown.
        if ((Integer.valueOf(Build.VERSION.SDK_INT) < 11) || (focusRangeView == null)) {
            // 未対応ならアニメーションはしない
            return;
        }

        // 一時停止中は実行しない
        if (cameraHelper.isPaused()) {
            // While paused the indicator is hidden instead of animated.
            focusRangeView.setVisibility(View.GONE);
            return;
        }

        // ポイントに向かってアニメーションするように設定
        focusRangeView.animateTo((int) x, (int) y);

        // Brings the indicator above its siblings, then redraws it and makes it visible.
        focusRangeView.bringToFront();
        focusRangeView.invalidate();
        focusRangeView.setVisibility(View.VISIBLE);
    }

    /* ****************************************************************************
     *         シーケンシャルメソッド
     * ****************************************************************************
     */

    @Override
    public void stopPreview() {
    }

    @Override
    public void releasePreview() {
    }

    /**
     * 撮影する
     */
    @Override
    public void takePicture(final PictureListener listener, final boolean overlay) {
        // The listener stays in the field until PictureRecycler has delivered the result and set
        // it back to null.
        this.listener = listener;
        cameraHelper.takePicture(this, overlay);
    }

    /**
     * サポートされているか判定する
     * @return 常にfalse
     */
    @Override
    public boolean isSupported() {
        // Always reports false.
        return false;
    }

    /* ****************************************************************************
     *         フィールド
     * ****************************************************************************
     */

    /** log tag */
    private static final String TAG = "DefaultPreview";

    /** cameraHelper */
    CameraHelper cameraHelper;

    /** preview rect */
    private Rect rect;

    /** コンテキスト */
    Context context;

    /** bitmap */
    Bitmap picture;

    /** listener */
    PictureListener listener;

    /** 拡大処理リサイズ */
    boolean resize = false;

    /** 複数点タッチでドラッグ中か */
    private boolean touchDragging;

    /** フォーカス範囲の描画ビュー */
    private CameraFocusRangeView focusRangeView;

    /** フォーカスエリアのタッチ判定設定の最小Y値 */
    private int touchMinY;

    /** フォーカスエリアのタッチ判定設定の最大Y値 */
    private int touchMaxY;

    /** 拡大処理最小リサイズ */
    int resizeMinSize;

    /** ズームタッチリスナ */
    private ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener = new ZoomGestureListener(this);

    /** GestureDetector */
    private ScaleGestureDetector scaleDetector;

    /** ズーム開始時の値 */
    int zoomStart;

    /** zoom */
    int zoom;

    /** 縦横比に最適なサイズを算出するか */
    private boolean calcOptimalSizeByAspect = false;

    /** プレビュー時、バックグランドで開くか */
    private boolean silent = false;

	/* ****************************************************************************
     *         publicメソッド
	 * ****************************************************************************
	 */

    /**
     * バックグランドで開く
     */
    public boolean isSilent() {
        return silent;
    }

    /**
     * 撮影コールバック
     */
    @Override
    public void onPictureTaken(final byte[] data, final Camera camera) {

        // Clearing the field first means PictureDecoder's out-of-memory path, which recycles any
        // existing picture, cannot recycle a bitmap from an earlier shot that the listener may
        // still hold.
        picture = null;
        // The Handler binds to the Looper of the thread calling this method, so PictureRecycler
        // later runs on that thread; that thread must have a Looper.
        final Handler handler = new Handler();
        new Thread(new PictureDecoder(this, data, camera, handler)).start();

        // サイレント撮影時はリスナへ通知する
        if (isSilent() && (listener != null)) {
            listener.onSilentPictureTaken();
        }
    }

    // onTouchEvent ignores touches outside this rectangle; while it is null, the whole view
    // accepts touches.
    public void setRect(final Rect rect) {
        this.rect = rect;
    }

    /**
     * bitmapに変換する
     * @param data プレビューフレームのデータ
     * @param camera カメラ
     * @return 変換した画像
     */
    Bitmap decodePicture(final byte[] data, final Camera camera) {

        ByteArrayOutputStream stream = null;

        Bitmap result;
        // Get the YUV image
        final int imageFormat = camera.getParameters().getPreviewFormat();
        // For silent capture the data is treated as a raw preview frame, so its size and format
        // come from the current preview parameters rather than from the picture settings.
        final Camera.Parameters parameters = camera.getParameters();
        final int previewHeight = parameters.getPreviewSize().height;
        final int previewWidth = parameters.getPreviewSize().width;
        if (DebugConfig.isEnabled()) {
            Log.d(TAG, "CameraLib onPreviewFrame " + previewWidth + "x" + previewHeight);
        }
        // YuvImage accepts only the NV21 and YUY2 formats, so any other preview format fails here.
        final YuvImage yuv_image = new YuvImage(data, imageFormat, previewWidth, previewHeight, null);

        // Convert YUV to JPEG
        final Rect rect = new Rect(0, 0, previewWidth, previewHeight);
        try {
            stream = new ByteArrayOutputStream();
            // The frame is compressed to JPEG at quality 100 and decoded again, because
            // BitmapFactory cannot read raw YUV bytes.
            yuv_image.compressToJpeg(rect, 100, stream);

            result = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
        } finally {
            try {
                // The stream is always set by this point because the ByteArrayOutputStream
                // constructor does not throw.
                stream.close();
            } catch (final Exception ignore) {
            }
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Locks the view so touch handling does not interleave with other code that locks on this
        // object.
        synchronized (this) {
            // touchable starts as false, so all touches are ignored until setTouchable(true) is
            // called.
            if (!touchable) {
                return false;
            }

            boolean result = false;
            final int touchCount = event.getPointerCount();
            // Only the first pointer's coordinates are tested; a touch outside the rectangle hides
            // the indicator and is not consumed.
            if (rect != null) {
                // アクティビティから設定されたビューの範囲外ならピンチイン/タッチを行わない
                final int x = (int)event.getX();
                final int y = (int)event.getY();
                if (!rect.contains(x, y)) {
                    if (focusRangeView != null) {
                        focusRangeView.setVisibility(View.GONE);
                    }
                    return result;
                }
            }
            // With one pointer, a down shows the indicator, a move makes it follow, and an up
            // focuses unless an earlier multi-pointer move set touchDragging.
            if (touchCount == 1) {
                // タッチ処理
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // タッチ開始
                        touchDragging = false;
                        // フォーカス範囲のアニメーションを開始
                        showFocusRange(event.getX(), event.getY());
                        break;
                    case MotionEvent.ACTION_UP:
                        if (!touchDragging) {
                            focusAt(event); //タッチ終了とドラッグしてなかったら一点タッチとする
                        } else {
                            // フォーカス範囲を非表示にする
                            if (focusRangeView != null) {
                                focusRangeView.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // フォーカス範囲のアニメーションを開始
                        showFocusRange(event.getX(), event.getY());
                        break;
                }
            } else {
                // ズームに変更
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // タッチ開始
                        touchDragging = false;
                        break;
                    // In a pinch the sequence is down, second pointer down, moves, second pointer
                    // up, up; a move with two pointers sets touchDragging, so the last
                    // single-pointer up hides the indicator instead of focusing.
                    case MotionEvent.ACTION_MOVE:
                        // 2点タッチ
                        touchDragging = true;
                        break;
                }

                // フォーカス範囲を非表示にする
                if (focusRangeView != null) {
                    focusRangeView.setVisibility(View.GONE);
                }
            }
            // Every event that gets this far, whatever its pointer count, goes to the scale
            // detector, which drives ZoomGestureListener; its return value becomes this method's
            // result.
            result = scaleDetector.onTouchEvent(event);
            return result;
        }
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
                           final float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
        // A long press is handled like a tap and focuses at the pressed point.
        handleTap(e);
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                            final float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(final MotionEvent event) {
        // Focuses at the tapped point and always returns false.
        return handleTap(event);
    }

    @Override
    public void setCameraHelper(CameraHelper cameraHelper) {
        // Must be set before startPreview, takePicture, focusing or zoom, because all of them use
        // the helper.
        this.cameraHelper = cameraHelper;
    }

    public void setOnTouchAutoFocus(boolean touchAutoFocus) {
        // When true, focusAt also animates the indicator and starts an auto-focus run after
        // setting the areas.
        this.touchAutoFocus = touchAutoFocus;
    }

    /** タッチしたときに自動的にオートフォーカス処理をするか */
    private boolean touchAutoFocus = false;

    public void setResize(boolean resize) {

        // Read by PictureDecoder: when true, the captured JPEG is subsampled toward the display
        // width.
        this.resize = resize;
    }

    public void setResizeMinSize(int size) {

        // 0 means no minimum; otherwise PictureDecoder uses the larger of this value and the
        // display width.
        this.resizeMinSize = size;
    }

    public void setCalcOptimalSizeByAspect(boolean set) {
        // When true the fourth setPreviewArea argument is 0; otherwise it is the view width.
        this.calcOptimalSizeByAspect = set;
    }

    public void setSilent(final boolean silent) {
        this.silent = silent;
        // If no helper is set yet, only the local flag changes; setCameraHelper does not pass this
        // flag on later.
        if (this.cameraHelper != null) {
            this.cameraHelper.setSilent(silent);
        }
    }

    public void setTouchable(boolean touchable) {
        // Nothing is accepted until this has been called with true.
        this.touchable = touchable;
    }
    private boolean touchable; // タッチ受付可能か
}
