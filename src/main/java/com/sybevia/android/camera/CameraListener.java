package com.sybevia.android.camera;

/**
 * カメラリスナのインターフェース
 */
public interface CameraListener {

    /**
     * 状態が変化した
     * @param state 状態
     * @param initilized プレビュー開始するならtrue
     * @param cameraHelper カメラヘルパー
     */
    void onStateChanged(int state, boolean initilized, CameraHelper cameraHelper);

}
