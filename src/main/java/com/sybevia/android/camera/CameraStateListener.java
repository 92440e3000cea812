package com.sybevia.android.camera;

/**
 * CameraView のカメラの状態を受け取るリスナ
 */
public interface CameraStateListener {

    /**
     * カメラが開かれた
     */
    void onCameraOpened();

    /**
     * カメラを開けなかった
     * @param e 原因
     */
    void onCameraOpenFailed(Exception e);

    /**
     * プレビューが開始された
     */
    void onPreviewStarted();

    /**
     * カメラが解放された
     */
    void onCameraReleased();
}
