/*
 * Holds the child views of one list row; they are found once at inflation and reused whenever
 * FilterSortAdapter recycles that row.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.filtersort;

import android.widget.ImageView;
import android.widget.TextView;

import calvizo.core.view.SlideButton;

class ViewHolder {
    /** サムネイル */
    ImageView thumbView;

    /** 名前 */
    TextView nameView;

    /** ドラッグハンドル */
    ImageView dragHandleView;

    /** ONOFFスイッチ */
    SlideButton slideButton;
}
