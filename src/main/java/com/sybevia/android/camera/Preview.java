package com.sybevia.android.camera;

/**
 * カメラのプレビューのインターフェース
 *
 * CameraView はこのインターフェースを通じてプレビューの表示と撮影を行います。
 */
public interface Preview {

    /**
     * プレビューを開始する
     * @param width 表示領域の幅
     * @param height 表示領域の高さ
     * @param callback 開始を通知するコールバック
     */
    void startPreview(int width, int height, PreviewCallback callback);

    /**
     * プレビューを一時停止する
     */
    void pausePreview();

    /**
     * プレビューを停止する
     */
    void stopPreview();

    /**
     * プレビューを解放する
     */
    void releasePreview();

    /**
     * 撮影する
     * @param listener 撮影結果を受け取るリスナ
     * @param silent シャッター音なしで撮影するならtrue
     */
    void takePicture(PictureListener listener, boolean silent);

    /**
     * サポートされているか判定する
     * @return サポートされているならtrue
     */
    boolean isSupported();

    /**
     * カメラヘルパーを設定する
     * @param cameraHelper カメラヘルパー
     */
    void setCameraHelper(CameraHelper cameraHelper);
}
