/*
 * Wraps one android.hardware.Camera: open() releases any previous camera, opens the given id and
 * sets the display orientation, and the other methods read or change its parameters. Two pieces of
 * state steer the rest. camera is null while closed, and the parameter getters that check it then
 * return null or 0. paused is cleared by startPreview and set by stopPreview, release and a
 * picture taken with the shutter; it gates startAutoFocus and takePicture. setPreviewArea picks
 * the preview and picture sizes by aspect ratio through chooseSize.
 */
package com.sybevia.android.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * android.hardware.Camera をラップするカメラヘルパー
 *
 * カメラは {@link #open(int)} で開き、{@link #release()} で解放します。
 * 開いていない間、取得系のメソッドはnull(または0)を返します。
 */
public class DefaultCameraHelper implements CameraHelper {

    /** 開いているカメラ */
    private Camera camera;

    /** 選択中のカメラID(解放後も保持する) */
    private int cameraId = -1;

    /** プレビュー停止中か */
    private boolean paused = true;

    /** サイレント撮影か */
    private boolean silent;

    /** シャッターを通知するリスナ */
    private PictureListener stateListener;

    /** 撮影画像の回転 */
    private int rotation;

    /** プレビューの表示向き */
    private int displayOrientation;

    /** プレビューサイズの短辺(縦画面での幅)の上限(0なら上限なし) */
    private int maxSize;

    /** プレビューの表示領域 */
    private final Rect previewArea = new Rect();

    /**
     * 指定したカメラを開く
     * @param id カメラID
     * @throws RuntimeException カメラを開けなかった場合
     */
    public void open(int id) {
        // Releasing first means opening another id never leaves the earlier camera held.
        release();
        final Camera opened = Camera.open(id);
        // A null result becomes an exception, so callers see one failure path; camera stays null
        // from the release above.
        if (opened == null) {
            throw new IllegalStateException("camera open failed: " + id);
        }
        camera = opened;
        cameraId = id;
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // 縦画面で正しい向きに表示する(前面カメラは鏡像の分を補正する)
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Example: a front camera mounted at 270 gets 90 and one at 90 gets 270; a back camera
            // uses its mount angle as is.
            setOrientation((360 - info.orientation % 360) % 360);
        } else {
            setOrientation(info.orientation % 360);
        }
    }

    /**
     * カメラが開いているか
     * @return 開いているならtrue
     */
    public boolean isOpened() {
        return camera != null;
    }

    /**
     * プレビューサイズの短辺(縦画面での幅)の上限を設定する
     * @param maxSize 上限(0なら上限なし)
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * 焦点を合わせる
     * @param callback 完了を受け取るコールバック
     */
    public void autoFocus(Camera.AutoFocusCallback callback) {
        // Needs an open camera; unlike startAutoFocus, this checks neither camera nor paused.
        camera.autoFocus(callback);
    }

    @Override
    public List<String> getSupportedFocusModes() {
        return camera == null ? null : camera.getParameters().getSupportedFocusModes();
    }

    @Override
    public void setFocusMode(String mode) {
        final List<String> modes = getSupportedFocusModes();
        // A mode that isn't supported is ignored, and so is any call while closed, since modes is
        // null then.
        if (modes != null && modes.contains(mode)) {
            final Camera.Parameters params = camera.getParameters();
            params.setFocusMode(mode);
            camera.setParameters(params);
        }
    }

    @Override
    public List<String> getSupportedFlashModes() {
        return camera == null ? null : camera.getParameters().getSupportedFlashModes();
    }

    @Override
    public void setFlashMode(String mode) {
        final List<String> modes = getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            final Camera.Parameters params = camera.getParameters();
            params.setFlashMode(mode);
            camera.setParameters(params);
        }
    }

    @Override
    public void startAutoFocus() {
        if (camera != null && !paused) {
            // A null callback starts focusing without reporting the result.
            camera.autoFocus(null);
        }
    }

    @Override
    public void takePicture(final Camera.PictureCallback callback, boolean silent) {
        // The preview must be running: a silent picture takes the next preview frame, and
        // takePicture also needs a live preview.
        if (camera == null || paused) {
            throw new IllegalStateException("preview is not running");
        }
        if (silent) {
            // シャッター音を鳴らさないようにプレビューのフレームを取り込む
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    // The callback gets raw preview-frame bytes in the preview format (see
                    // getPreviewFormat), not the JPEG that the shutter path below delivers.
                    callback.onPictureTaken(data, cam);
                }
            });
        } else {
            // The raw callback is null and the given callback is the JPEG one, so it receives the
            // compressed image.
            camera.takePicture(new Camera.ShutterCallback() {
                @Override
                public void onShutter() {
                    if (stateListener != null) {
                        stateListener.onSilentPictureTaken();
                    }
                }
            }, null, callback);
            // 撮影後はプレビューが止まる
            paused = true;
        }
    }

    @Override
    public void release() {
        if (camera != null) {
            // The preview stops before release; camera becomes null so isOpened and the getters
            // see it as closed, while cameraId stays for reopening.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        paused = true;
    }

    @Override
    public int getCameraId() {
        return cameraId;
    }

    @Override
    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        // Needs an open camera, and must come before startPreview for frames to reach the surface.
        camera.setPreviewDisplay(holder);
    }

    @Override
    public void startPreview() {
        camera.startPreview();
        // paused is cleared only after the platform call returns, so a failed start leaves it
        // true.
        paused = false;
    }

    @Override
    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
        paused = true;
    }

    @Override
    public void setRotation(int orientation) {
        // Always stored, but written to the camera only if one is open at the time of the call.
        rotation = orientation;
        if (camera != null) {
            final Camera.Parameters params = camera.getParameters();
            params.setRotation(orientation);
            camera.setParameters(params);
        }
    }

    @Override
    public Camera.Size getPreviewSize() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    @Override
    public Camera.Size getPictureSize() {
        return camera == null ? null : camera.getParameters().getPictureSize();
    }

    @Override
    public int getPreviewFormat() {
        return camera.getParameters().getPreviewFormat();
    }

    @Override
    public void setStateListener(PictureListener listener) {
        this.stateListener = listener;
    }

    @Override
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public boolean isSilent() {
        return silent;
    }

    @Override
    public boolean isPaused() {
        // Counts a closed camera as paused too, so it never reports a running preview.
        return camera == null || paused;
    }

    @Override
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public void setOrientation(int degrees) {
        // open() calls this after camera is assigned, so the computed orientation reaches the new
        // camera.
        displayOrientation = degrees;
        if (camera != null) {
            camera.setDisplayOrientation(degrees);
        }
    }

    @Override
    public int getMaxZoom() {
        if (camera == null) {
            return 0;
        }
        final Camera.Parameters params = camera.getParameters();
        // 0 means no zoom; setZoom uses it to skip cameras without zoom and a closed camera.
        return params.isZoomSupported() ? params.getMaxZoom() : 0;
    }

    @Override
    public int getZoom() {
        return camera == null ? 0 : camera.getParameters().getZoom();
    }

    @Override
    public void setZoom(int zoom) {
        final int max = getMaxZoom();
        if (max > 0) {
            final Camera.Parameters params = camera.getParameters();
            // Clamps the request into 0..max: with max 30, -5 becomes 0 and 45 becomes 30.
            params.setZoom(Math.max(0, Math.min(zoom, max)));
            camera.setParameters(params);
        }
    }

    @Override
    public int getMaxFocusAreas() {
        return camera == null ? 0 : camera.getParameters().getMaxNumFocusAreas();
    }

    @Override
    public int getMaxMeteringAreas() {
        return camera == null ? 0 : camera.getParameters().getMaxNumMeteringAreas();
    }

    @Override
    public void setFocusAreas(FocusArea... focusAreas) {
        final Camera.Parameters params = camera.getParameters();
        params.setFocusAreas(toAreas(focusAreas));
        camera.setParameters(params);
    }

    @Override
    public void setMeteringAreas(FocusArea... meteringAreas) {
        final Camera.Parameters params = camera.getParameters();
        params.setMeteringAreas(toAreas(meteringAreas));
        camera.setParameters(params);
    }

    /**
     * 表示領域に合わせてプレビューサイズと撮影サイズを選ぶ
     *
     * 縦横比が表示領域に最も近く、短辺が上限以下のサイズのうち最大のものを選ぶ。
     * 撮影サイズはプレビューと縦横比が最も近いもののうち最大のものを選ぶ。
     */
    @Override
    public void setPreviewArea(int width, int height, int left, int top) {
        // The area is recorded even when no size gets chosen; a closed camera or a zero or
        // negative side stops here.
        previewArea.set(left, top, left + width, top + height);
        if (camera == null || width <= 0 || height <= 0) {
            return;
        }
        final Camera.Parameters params = camera.getParameters();
        // Example: a 1080x1920 area gives an aspect of about 1.78; with maxSize 720, a 1920x1080
        // size is skipped and 1280x720 (also 1.78) can win.
        final Camera.Size preview = chooseSize(params.getSupportedPreviewSizes(), aspect(width, height), maxSize);
        if (preview == null) {
            return;
        }
        params.setPreviewSize(preview.width, preview.height);
        // The picture size matches the chosen preview's ratio with no limit, so it is the largest
        // supported size of nearly that ratio.
        final Camera.Size picture = chooseSize(params.getSupportedPictureSizes(), aspect(preview.width, preview.height), 0);
        if (picture != null) {
            params.setPictureSize(picture.width, picture.height);
        }
        camera.setParameters(params);
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public boolean isFrontCamera() {
        if (cameraId < 0) {
            return false;
        }
        final Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 長辺/短辺の比を返す
     */
    static float aspect(int width, int height) {
        // Doesn't depend on orientation: 1920x1080 and 1080x1920 both give about 1.78, so a
        // portrait area can match landscape sensor sizes.
        return (float) Math.max(width, height) / Math.min(width, height);
    }

    /**
     * 縦横比が最も近く、短辺が上限以下のうち最大のサイズを選ぶ
     * @param sizes 候補
     * @param aspect 長辺/短辺の比
     * @param limit 短辺の上限(0なら上限なし)
     * @return 選んだサイズ(候補がなければnull)
     */
    static Camera.Size chooseSize(List<Camera.Size> sizes, float aspect, int limit) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        // Both a null list and a list with no usable size under the limit return null.
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.width <= 0 || size.height <= 0) {
                continue;
            }
            if (limit > 0 && Math.min(size.width, size.height) > limit) {
                continue;
            }
            final float diff = Math.abs(aspect(size.width, size.height) - aspect);
            // Diffs within 0.01 count as a tie, and a tie goes to the larger area. Example:
            // against 1.78, 1280x720 and then 1920x1080 (same diff) keep 1920x1080, while 800x600
            // (1.33) loses to both.
            if (best == null || diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private static List<Camera.Area> toAreas(FocusArea... areas) {
        final List<Camera.Area> result = new ArrayList<Camera.Area>();
        for (FocusArea area : areas) {
            // Each FocusArea becomes a platform Area with the same rectangle and weight; passing
            // no areas gives an empty list.
            result.add(new Camera.Area(area.area, area.weight));
        }
        return result;
    }
}
