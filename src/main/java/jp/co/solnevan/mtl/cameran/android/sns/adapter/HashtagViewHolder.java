/*
 * Holds the single label view of a HashtagSuggestAdapter row; both divider rows and hashtag rows
 * use it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.TextView;

class HashtagViewHolder {

    public TextView label;
}
