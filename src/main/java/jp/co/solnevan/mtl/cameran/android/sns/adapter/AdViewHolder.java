package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import com.mopub.mobileads.MoPubView;

/**
 * View holder class for Ad list item
 *
 */
class AdViewHolder {
	
	/**
	 * Holds the ad view of one ad row.
	 */
	MoPubView adView;

}
