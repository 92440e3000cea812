package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

/**
 * Ui要素の移動をカスタマイズするためのインターセプタインタフェース
 *
 */
public interface PageTransformer {
    /**
     * ページの位置に応じて移動を適用する。
     * 
     * @param page 適用された移動のページView
     * @param position ページの現在の位置を示すReal value
     */
    void transformPage(View page, float position);
}
