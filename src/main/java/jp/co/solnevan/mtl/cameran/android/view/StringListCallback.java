package jp.co.solnevan.mtl.cameran.android.view;

import java.util.List;

/**
 * Receives a list of loaded names.
 */
public interface StringListCallback {
    /** 
     * 文字列リストが取得された
     * @param names 取得された名前のリスト
     */
    public void onNamesLoaded(List<String> names);
}
