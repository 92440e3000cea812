/*
 * Handles FilterActivity's contrastSeekBar. During a drag it keeps the contrastValue label over
 * the thumb. Each change stores the progress under "contrast" in the current filter's adjustments,
 * reapplies them to the renderer and requests a redraw. Releasing the bar sends a tracking event
 * the first time and schedules activity.scrollTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class ContrastSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterActivity activity;
	/**
	 * Added to the thumb's left edge, so the label follows the thumb horizontally.
	 */
	final int offset;

	ContrastSeekBarListener(FilterActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		// Without a current renderer and filter there is no adjustment map to write, so the change
		// is skipped.
		if (activity.renderer != null && activity.renderer.getCurrentRenderer() != null && activity.renderer.getCurrentRenderer().filterDto != null) {
			// Centred on 100: a progress of 100 shows 0 and a progress of 175 shows 75.
			activity.contrastValue.setText(String.valueOf(progress - 100));
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.contrastValue.getLayoutParams();
			params.leftMargin = offset + activity.contrastSeekBar.getSeekBarThumb().getBounds().left;
			activity.contrastValue.setLayoutParams(params);
			// Store first, then apply, then requestRender, so that the redraw reflects this value.
			FilterManager.getInstance().getAdjustments(activity.renderer.getCurrentRenderer().filterDto.dispNo).put("contrast", progress);
			FilterManager.getInstance().applyAdjustments(activity.renderer);
			activity.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.contrastValue.getLayoutParams();
		params.leftMargin = offset + activity.contrastSeekBar.getSeekBarThumb().getBounds().left;
		activity.contrastValue.setLayoutParams(params);
		activity.contrastValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// contrastChanged stops repeat tracking events while it stays set.
		if (!activity.contrastChanged) {
			final int logCode = 4370;
			activity.contrastChanged = true;
			EventTracker.trackEventWithOptions(activity.getApplicationContext(), logCode, null);
		}
		// scrollTask is scheduled 500 ms after each release.
		activity.handler.postDelayed(activity.scrollTask, 500L);
	}

}
