/*
 * Keeps the text and progress views of the load-more row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

/**
 * 読み込み行
 *
 */
class LoadRowViewHolder {
	View textView;
	View progressView;
}
