package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Click callback from MenuTableView rows.
 */
public interface OnOptionSelectedListener
{
    /**
     * オプションを選択された場合に呼ばれる
     * @param parent 親
     * @param view   選択されたビュー
     * @param position item position
     * @param id   選択されたビューのID
     */
    public void onOptionSelected(ViewGroup parent, View view, int position, long id);
}
