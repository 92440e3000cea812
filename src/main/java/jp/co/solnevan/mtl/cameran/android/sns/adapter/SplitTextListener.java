/*
 * Receives the lines produced when a SplitStringTextView finishes splitting its text and stores
 * them on the owning adapter. It then hides the split view and, if the pager already has an
 * adapter, rewinds it to page 0 and pushes the lines in as page descriptions.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.view.SplitStringTextView;
import jp.co.solnevan.mtl.cameran.android.view.StringListCallback;
import jp.co.solnevan.mtl.cameran.android.view.TransformableViewPager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * Text split completion listener
 *
 */
class SplitTextListener implements StringListCallback {
	
	final SnsTimelineAdapter owner;
	final SplitStringTextView view;
	
	SplitTextListener(SnsTimelineAdapter owner, SplitStringTextView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onNamesLoaded(List<String> names) {

		// スプリットテキスト処理完了の場合 
		Logger.debug(SnsTimelineAdapter.TAG, "onFinishSplitString");
		owner.pagerNames = names;
		view.setVisibility(View.INVISIBLE);
		if (owner.pagerNames != null) {
			if (owner.transformableViewPager.getAdapter() != null) {
				TransformableViewPager viewPager = owner.getViewPager();
				if (viewPager != null) {
					viewPager.setCurrentPage(0, true);
				}
				// The cast requires the pager's adapter to be a ShopAccountPagerAdapter.
				ShopAccountPagerAdapter adapter = (ShopAccountPagerAdapter) owner.transformableViewPager.getAdapter();
				adapter.setDescriptions(owner.pagerNames);
				adapter.notifyDataSetChanged();
			}
		}

	}


}
