/*
 * Handles FilterActivity's blueSeekBar. During a drag it keeps the blueValue label over the thumb.
 * Each change stores the progress under "blue" in the current filter's adjustments, reapplies them
 * to the renderer and requests a redraw. Releasing the bar sends a tracking event the first time
 * and schedules activity.updateTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class BlueSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterActivity activity;
	/**
	 * Added to the thumb's left edge to set the label's left margin.
	 */
	final int offset;

	BlueSeekBarListener(FilterActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		// Without a current renderer and filter the change is dropped and the label is not
		// updated.
		if (activity.renderer != null && activity.renderer.getCurrentRenderer() != null && activity.renderer.getCurrentRenderer().filterDto != null) {
			// The label is centred on 100: a progress of 130 shows 30 and a progress of 0 shows
			// -100.
			activity.blueValue.setText(String.valueOf(progress - 100));
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.blueValue.getLayoutParams();
			params.leftMargin = offset + activity.blueSeekBar.getSeekBarThumb().getBounds().left;
			activity.blueValue.setLayoutParams(params);
			// Storing comes before applyAdjustments so that the new value is part of the applied
			// set.
			FilterManager.getInstance().getAdjustments(activity.renderer.getCurrentRenderer().filterDto.dispNo).put("blue", progress);
			FilterManager.getInstance().applyAdjustments(activity.renderer);
			activity.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.blueValue.getLayoutParams();
		params.leftMargin = offset + activity.blueSeekBar.getSeekBarThumb().getBounds().left;
		activity.blueValue.setLayoutParams(params);
		activity.blueValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// blueChanged limits the tracking event to the first release while the flag stays set.
		if (!activity.blueChanged) {
			final int logCode = 4310;
			activity.blueChanged = true;
			EventTracker.trackEventWithOptions(activity.getApplicationContext(), logCode, null);
		}
		// updateTask is posted with a 500 ms delay after each release.
		activity.handler.postDelayed(activity.updateTask, 500L);
	}

}
