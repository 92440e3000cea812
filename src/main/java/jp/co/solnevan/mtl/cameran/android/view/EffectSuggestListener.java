package jp.co.solnevan.mtl.cameran.android.view;

import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;

/**
 * メンションやハッシュタグの入力に関するリスナー
 * 
 */
public interface EffectSuggestListener {
    /**
     * 入力候補のアイテムを通知します。
     * 
     * @param item アイテム
     */
    public void onSuggestionSelected(InputSuggestItem item);

    /**
     * 入力内容が空になったか否かを通知します。
     * 
     * @param areaVisible true:入力内容が空、false:入力あり
     */
    public void onSuggestionVisibilityChanged(boolean areaVisible);
}
