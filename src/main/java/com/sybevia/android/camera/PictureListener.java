package com.sybevia.android.camera;

import android.graphics.Bitmap;

/**
 * 撮影のリスナ
 */
public interface PictureListener {

    /**
     * 撮影した画像がデコードされた
     * @param bitmap 撮影した画像(デコードに失敗した場合はnull)
     * @return 画像を受け取ったならtrue(falseなら画像は解放される)
     */
    boolean onPictureTaken(Bitmap bitmap);

    /**
     * 画像を取り込んだ(シャッターが切られた、またはサイレント撮影でフレームを取り込んだ)
     */
    void onSilentPictureTaken();
}
