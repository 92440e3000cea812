/*
 * Runs on the thread that created the Handler and hands preview.picture to the listener; if the
 * listener returns false, the bitmap is recycled. Afterwards it requests garbage collection and
 * sets the listener to null, so the listener must still be set when this runs and each takePicture
 * must supply a new one.
 */
package com.sybevia.android.camera;

class PictureRecycler implements Runnable {

    final PictureDecoder decodeTask;

    PictureRecycler(PictureDecoder decodeTask) {
        this.decodeTask = decodeTask;
    }

    @Override
    public void run() {
        if (!decodeTask.preview.listener.onPictureTaken(decodeTask.preview.picture) && decodeTask.preview.picture != null) {
            // リスナが受け取らなかった画像は解放する
            decodeTask.preview.picture.recycle();
        }
        //一応完了後にもっかいしておく
        System.gc();
        decodeTask.preview.listener = null;
    }

}
