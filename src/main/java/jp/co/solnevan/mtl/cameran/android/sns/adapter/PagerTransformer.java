/*
 * Animates the pages of a TransformableViewPager inside one post row and updates that row's
 * overlay views as pages slide. It is called for each page with the page's offset from the current
 * one. Pages more than one width away are made transparent, and pages within one width get their
 * alpha, translation and scale reset. While pages slide left, the blur view fades in during the
 * move between pages 0 and 1. The next and previous arrows are shown or hidden from the pager's
 * current item.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.view.PageTransformer;
import jp.co.solnevan.mtl.cameran.android.view.TransformableViewPager;

/**
 * ViewPager transformer class for page sliding
 *
 */
class PagerTransformer implements PageTransformer {
	
	final SnsTimelineAdapter owner;
	
	private TransformableViewPager pager;
	private PostViewHolder holder;
	
	public PagerTransformer(SnsTimelineAdapter owner, TransformableViewPager pager, PostViewHolder holder) {
		this.owner = owner;
		this.pager = pager;
		this.holder = holder;
	}

	private void resetViewProperties(View view) {
		com.nineoldandroids.view.ViewHelper.setAlpha(view, 1.0f);
		com.nineoldandroids.view.ViewHelper.setTranslationX(view, 0);
		com.nineoldandroids.view.ViewHelper.setScaleX(view, 1.0f);
		com.nineoldandroids.view.ViewHelper.setScaleY(view, 1.0f);
	}

	@Override
	public void transformPage(View view, float position) {

        int lastIndex = pager.getAdapter().getCount() - 1;

        boolean showNext = pager.getCurrentItem() != lastIndex;
        holder.nextArrow.setVisibility(showNext ? View.VISIBLE : View.INVISIBLE);

		if (position < -1) { // (-\infty, -1) Off screen left
			com.nineoldandroids.view.ViewHelper.setAlpha(view, 0.0f);
		} else if (position < 0) { // [-1,0) Slide to left

			resetViewProperties(view);

			if ((pager.getCurrentItem() == 0 && position >= -0.8f) || pager.getCurrentItem() == 1 && position <= -0.8f) {
				// Example: position -0.6 gives alpha 0.4, and at -1 the value reaches about 0.67.
				float alpha = Math.min(0.7f, Math.abs(position / 3 * 2));
				com.nineoldandroids.view.ViewHelper.setAlpha(holder.blurView, alpha);
			}
			holder.prevArrow.setVisibility(pager.getCurrentItem() == 0 ? View.INVISIBLE : View.VISIBLE);

		} else if (position <= 1) { // [0, 1] Slide to right

			resetViewProperties(view);

			if (pager.getCurrentItem() == 0 && position == 1)
				holder.prevArrow.setVisibility(View.INVISIBLE);

		} else { // (1,+Infinity]
			// This page is way off-screen to the right.
			com.nineoldandroids.view.ViewHelper.setAlpha(view, 0.0f);
		}
	}

}
