/*
 * Contract for a camera wrapper that CameraPreview drives for preview output, rotation, zoom,
 * focus and metering areas, flash and focus modes, and picture capture. When CameraPreview starts
 * a preview it calls setPreviewArea, setRotation, setPreviewDisplay and then startPreview, in that
 * order. Its focus code checks isPaused and the maximum area counts before setting areas, and its
 * zoom listener keeps requested zoom values between zero and getMaxZoom.
 */
package com.sybevia.android.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * カメラヘルパーのインターフェース
 *
 * いろいろな Android カメラをラップし、シンプルなインターフェイスで公開します。
 */
public interface CameraHelper {

    /**
     * サポートされている焦点モードの一覧を返す
     * @return 焦点モードのコレクション
     */
    public List<String> getSupportedFocusModes();

    /**
     * 焦点モードを設定する
     * @param mode 焦点モード
     */
    public void setFocusMode(String mode);

    /**
     * サポートされているフラッシュモードの一覧を返す
     * @return フラッシュモードのコレクション
     */
    public List<String> getSupportedFlashModes();

    /**
     * フラッシュモードを設定する
     * @param mode フラッシュモード
     */
    public void setFlashMode(String mode);

    /**
     * 焦点を合わせる
     */
    public void startAutoFocus();

    /**
     * 撮影する
     * @param callback コールバック
     * @param silent オプション
     */
    public void takePicture(Camera.PictureCallback callback, boolean silent);

    /**
     * カメラを解放する
     */
    public void release();

    int getCameraId();

    void setPreviewDisplay(SurfaceHolder holder) throws IOException;

    void startPreview();

    void stopPreview();

    void setRotation(int orientation);

    Camera.Size getPreviewSize();

    Camera.Size getPictureSize();

    int getPreviewFormat();

    void setStateListener(PictureListener listener);

    /**
     * CameraPreview.setSilent forwards its flag here when a helper has already been set.
     */
    void setSilent(boolean silent);

    boolean isSilent();

    boolean isPaused();

    int getDisplayOrientation();

    int getRotation();

    void setOrientation(int degrees);

    int getMaxZoom();

    int getZoom();

    /**
     * ZoomGestureListener passes values it has already limited to the range from 0 to getMaxZoom.
     */
    void setZoom(int zoom);

    int getMaxFocusAreas();

    int getMaxMeteringAreas();

    /**
     * CameraPreview passes areas in camera space from -1000 to 1000, and only when
     * getMaxFocusAreas is above zero.
     */
    void setFocusAreas(FocusArea... focusAreas);

    void setMeteringAreas(FocusArea... meteringAreas);

    /**
     * CameraPreview passes the view's width and height with left 0 and a top of either 0 or the
     * width, depending on its calcOptimalSizeByAspect setting.
     */
    void setPreviewArea(int width, int height, int left, int top);

    int getNumberOfCameras();

    boolean isFrontCamera();

}
