package com.sybevia.android.camera;

/**
 * プレビュー開始のコールバック
 */
public interface PreviewCallback {

    /**
     * プレビューが開始された
     */
    void onPreviewStarted();
}
