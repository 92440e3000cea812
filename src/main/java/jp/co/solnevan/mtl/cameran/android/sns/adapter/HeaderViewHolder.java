/*
 * Holds the title text view of one section header row.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.widget.TextView;

class HeaderViewHolder {
	
	TextView titleView;
}
