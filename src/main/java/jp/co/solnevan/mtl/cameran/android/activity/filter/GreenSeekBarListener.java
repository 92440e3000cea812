/*
 * Handles FilterActivity's greenSeekBar. During a drag it keeps the greenValue label over the
 * thumb. Each change stores the progress under "green" in the current filter's adjustments,
 * reapplies them to the renderer and requests a redraw. Releasing the bar sends a tracking event
 * the first time and schedules activity.reloadTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class GreenSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterActivity activity;
	/**
	 * Added to the thumb's left edge to give the label's left margin.
	 */
	final int offset;

	GreenSeekBarListener(FilterActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		// Without a current renderer and filter the change is skipped entirely, label included.
		if (activity.renderer != null && activity.renderer.getCurrentRenderer() != null && activity.renderer.getCurrentRenderer().filterDto != null) {
			// Centred on 100: a progress of 60 shows -40.
			activity.greenValue.setText(String.valueOf(progress - 100));
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.greenValue.getLayoutParams();
			params.leftMargin = offset + activity.greenSeekBar.getSeekBarThumb().getBounds().left;
			activity.greenValue.setLayoutParams(params);
			// Storing before applyAdjustments lets the renderer pick up this value in the same
			// pass.
			FilterManager.getInstance().getAdjustments(activity.renderer.getCurrentRenderer().filterDto.dispNo).put("green", progress);
			FilterManager.getInstance().applyAdjustments(activity.renderer);
			activity.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.greenValue.getLayoutParams();
		params.leftMargin = offset + activity.greenSeekBar.getSeekBarThumb().getBounds().left;
		activity.greenValue.setLayoutParams(params);
		activity.greenValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// greenChanged limits the tracking event to the first release while the flag stays set.
		if (!activity.greenChanged) {
			final int logCode = 4300;
			activity.greenChanged = true;
			EventTracker.trackEventWithOptions(activity.getApplicationContext(), logCode, null);
		}
		// reloadTask is posted 500 ms after each release.
		activity.handler.postDelayed(activity.reloadTask, 500L);
	}

}
