/*
 * Hosts one preview child and drives a DefaultCameraHelper through the camera lifecycle. When the
 * preview's surface is created, the camera opens with the last used id, or else the first back
 * camera. Once camera and surface are both ready, startPreview passes the preview its size and
 * this view as the callback. onPreviewStarted then asks for a new layout, and onMeasure sizes the
 * child to the camera's preview ratio. A listener hears of open, failure, preview start and
 * release, and surfaceReady keeps a preview from starting without a surface.
 */
package com.sybevia.android.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.sybevia.android.DebugConfig;

/**
 * カメラのプレビューを表示するビュー
 *
 * プレビュー({@link Preview})を子ビューとして持ち、カメラの開閉・プレビュー・撮影を制御します。
 * カメラはプレビューのサーフェスが作られたときに、選択中のカメラ(未選択なら背面カメラ)で開きます。
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, PreviewCallback {

    private static final String TAG = "CameraView";

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * カメラヘルパーを返す
     * @return カメラヘルパー
     */
    public CameraHelper getCameraHelper() {
        return cameraHelper;
    }

    /**
     * プレビューを設定する(子ビューとして追加する)
     * @param preview プレビュー
     */
    public void setPreview(Preview preview) {
        // The old preview is removed from the layout and from surface callbacks before the new one
        // is added, so its surface events no longer reach this view.
        if (this.preview instanceof View) {
            removeView((View) this.preview);
        }
        if (this.preview instanceof SurfaceView) {
            ((SurfaceView) this.preview).getHolder().removeCallback(this);
        }
        this.preview = preview;
        // Reset because the new preview's surface may not exist yet; surfaceCreated or
        // surfaceChanged sets it again.
        surfaceReady = false;
        preview.setCameraHelper(cameraHelper);
        if (preview instanceof View) {
            // Index 0 places the preview below any other children, so they draw on top of it.
            addView((View) preview, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (preview instanceof SurfaceView) {
            ((SurfaceView) preview).getHolder().addCallback(this);
        }
    }

    public void setCameraStateListener(CameraStateListener listener) {
        this.listener = listener;
    }

    /** 正方形の枠が常にプレビューで覆われるようにする */
    public void setSquareFrame(boolean squareFrame) {
        // These layout setters call requestLayout because onMeasure and onLayout read the flags.
        this.squareFrame = squareFrame;
        requestLayout();
    }

    /** プレビューを上下中央に置く(falseなら上端に揃える) */
    public void setPreviewAlignCenter(boolean previewAlignCenter) {
        this.previewAlignCenter = previewAlignCenter;
        requestLayout();
    }

    /** プレビューの幅をビューの幅いっぱいにする(falseならビューに収める) */
    public void setFillParentWidth(boolean fillParentWidth) {
        this.fillParentWidth = fillParentWidth;
        requestLayout();
    }

    /** プレビューサイズの短辺(縦画面での幅)の上限 */
    public void setMaxSize(int maxSize) {
        // Only affects sizes the helper picks later in setPreviewArea.
        cameraHelper.setMaxSize(maxSize);
    }

    /**
     * 指定したカメラを開く
     *
     * 開けなかった場合はリスナへ通知する。サーフェスがあればプレビューを開始する。
     * @param cameraId カメラID
     */
    public void openCamera(int cameraId) {
        // open releases any open camera first and throws when opening fails; the listener gets the
        // exception and no preview starts.
        try {
            cameraHelper.open(cameraId);
        } catch (RuntimeException e) {
            if (DebugConfig.isEnabled()) {
                Log.e(TAG, "CameraLib open failed", e);
            }
            if (listener != null) {
                listener.onCameraOpenFailed(e);
            }
            return;
        }
        if (listener != null) {
            listener.onCameraOpened();
        }
        // Does nothing if the surface isn't ready yet; surfaceChanged then starts the preview,
        // because the helper is still paused after open.
        startPreview();
    }

    /**
     * カメラを解放する
     */
    public void releaseCamera() {
        // The camera is released first, then the preview, and the listener is told last.
        cameraHelper.release();
        if (preview != null) {
            preview.releasePreview();
        }
        if (listener != null) {
            listener.onCameraReleased();
        }
    }

    /**
     * プレビューを開始する(カメラとサーフェスの準備ができていなければ何もしない)
     */
    public void startPreview() {
        if (preview == null || !surfaceReady || !cameraHelper.isOpened()) {
            return;
        }
        // Uses the preview's own size once it is laid out, falling back to this view's size when
        // the preview is not a View or has a zero width or height.
        final View view = preview instanceof View ? (View) preview : this;
        preview.startPreview(view.getWidth() > 0 ? view.getWidth() : getWidth(),
                view.getHeight() > 0 ? view.getHeight() : getHeight(), this);
    }

    /**
     * プレビューを停止する
     */
    public void stopPreview() {
        cameraHelper.stopPreview();
        if (preview != null) {
            preview.stopPreview();
        }
    }

    /**
     * 撮影する
     * @param pictureListener 撮影結果を受け取るリスナ
     * @param autoFocus 焦点を合わせてから撮影するならtrue
     */
    public void takePicture(final PictureListener pictureListener, boolean autoFocus) {
        // The picture listener is also registered on the helper so the shutter callback can reach
        // it.
        cameraHelper.setStateListener(pictureListener);
        if (autoFocus) {
            // Goes straight to the camera, so the camera must be open here.
            cameraHelper.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    // 合焦できなくても撮影する
                    preview.takePicture(pictureListener, cameraHelper.isSilent());
                }
            });
        } else {
            preview.takePicture(pictureListener, cameraHelper.isSilent());
        }
    }

    @Override
    public void onPreviewStarted() {
        // The camera's preview size is known now, so layout is redone to match its ratio.
        requestLayout();
        if (listener != null) {
            listener.onPreviewStarted();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // A camera that is already open, for example from openCamera before the surface existed,
        // is kept. The helper keeps cameraId after release, so reopening returns to the last
        // camera used.
        if (!cameraHelper.isOpened()) {
            openCamera(cameraHelper.getCameraId() >= 0 ? cameraHelper.getCameraId() : findBackCamera());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        // Restarts only a camera that is open but stopped, for example after surfaceDestroyed or
        // after a picture with the shutter stopped the preview.
        if (cameraHelper.isOpened() && cameraHelper.isPaused()) {
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The preview stops because its surface is going away; the camera itself stays open.
        surfaceReady = false;
        if (cameraHelper.isOpened()) {
            cameraHelper.stopPreview();
        }
    }

    /**
     * 最初の背面カメラのIDを返す(なければ0)
     */
    private int findBackCamera() {
        // Falls back to id 0 when no camera faces back, including when there are no cameras at
        // all.
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraHelper.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return i;
            }
        }
        return 0;
    }

    /**
     * プレビューの大きさを、カメラのプレビューサイズの縦横比(縦長)に合わせて決める
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);

        // Example: a 1080x1920 view and a 1280x720 preview size give longSide 1280 and shortSide
        // 720. With fillParentWidth the child is 1080x1920 (1080*1280/720). Otherwise the height
        // is min(1920, 1920) and the width 1920*720/1280, again 1080.
        int childWidth = width;
        int childHeight = height;
        final Camera.Size size = cameraHelper.getPreviewSize();
        if (size != null && size.width > 0 && size.height > 0 && width > 0) {
            // センサーは横長なので、縦画面では長辺を縦にする
            final int longSide = Math.max(size.width, size.height);
            final int shortSide = Math.min(size.width, size.height);
            if (fillParentWidth || height <= 0) {
                childHeight = width * longSide / shortSide;
            } else {
                // When the view is shorter than the ratio needs, the child fits the height and
                // narrows: a height of 1600 with the sizes above gives 900x1600.
                childHeight = Math.min(height, width * longSide / shortSide);
                childWidth = childHeight * shortSide / longSide;
            }
            // Applies only when the child came out wider than tall. Both sides are scaled so the
            // height equals the old width and the ratio is kept, so 900x600 becomes 1350x900.
            if (squareFrame && childHeight < childWidth) {
                final int side = childWidth;
                childWidth = childWidth * side / childHeight;
                childHeight = side;
            }
        }
        // Children get exactly the computed size, so they may be larger than this view; onLayout
        // centres them.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int width = right - left;
        final int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int cw = child.getMeasuredWidth();
            final int ch = child.getMeasuredHeight();
            // Always centred horizontally, so a child wider than the view gets a negative left and
            // is cropped equally on both sides. Vertically it is centred or pinned to the top,
            // depending on previewAlignCenter.
            final int l = (width - cw) / 2;
            final int t = previewAlignCenter ? (height - ch) / 2 : 0;
            child.layout(l, t, l + cw, t + ch);
        }
    }

    /** カメラヘルパー */
    private final DefaultCameraHelper cameraHelper = new DefaultCameraHelper();

    /** プレビュー */
    private Preview preview;

    /** 状態リスナ */
    private CameraStateListener listener;

    /** サーフェスが使えるか */
    private boolean surfaceReady;

    private boolean squareFrame;

    private boolean previewAlignCenter = true;

    private boolean fillParentWidth;
}
