/*
 * Plain container for the views of one filter-list row, plus the row's position and a scale. It
 * has no logic, so the code that fills it decides what each field holds.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lb.auto_fit_textview.AutoResizeTextView;

import jp.co.solnevan.mtl.cameran.android.view.filter.FilterRenderer;

/**
 * フィルターリストレイアウト用
 */
public class FilterViewHolder {
	public ImageView thumbnailView;
	public ImageView previewView;
	public RelativeLayout rootLayout;
	public ImageView iconView;
	public ImageView badgeView;
	public ImageView overlayView;
	public AutoResizeTextView titleText;
	public ImageView checkView;
	public ProgressBar progressBar;
	public FilterRenderer filterView;
	public int position;
	/**
	 * Starts at 1 and is never changed by this class.
	 */
	public int scale = 1;
}
