/*
 * Handles FilterActivity's skinSeekBar. During a drag it keeps the skinValue label over the thumb.
 * Each change stores the progress under "bihada" in the current filter's adjustments, reapplies
 * them and requests a redraw. Releasing the bar sends a tracking event the first time and
 * schedules activity.layoutTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class BihadaSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterActivity activity;
	/**
	 * Added to the thumb's left edge to place the label: an offset of 40 with the thumb at 120
	 * gives a left margin of 160.
	 */
	final int offset;

	BihadaSeekBarListener(FilterActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		// Without a current renderer and filter there is nowhere to store the value, so the change
		// is ignored, label included.
		if (activity.renderer != null && activity.renderer.getCurrentRenderer() != null && activity.renderer.getCurrentRenderer().filterDto != null) {
			// Integer division: a progress of 59 shows 2.
			activity.skinValue.setText(String.valueOf(progress / 20));
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.skinValue.getLayoutParams();

			params.leftMargin = offset + activity.skinSeekBar.getSeekBarThumb().getBounds().left;
			activity.skinValue.setLayoutParams(params);
			// The value is stored before applyAdjustments so that the renderer picks it up in the
			// same pass.
			FilterManager.getInstance().getAdjustments(activity.renderer.getCurrentRenderer().filterDto.dispNo).put("bihada", progress);
			FilterManager.getInstance().applyAdjustments(activity.renderer);
			activity.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.skinValue.getLayoutParams();
		params.leftMargin = offset + activity.skinSeekBar.getSeekBarThumb().getBounds().left;
		activity.skinValue.setLayoutParams(params);
		activity.skinValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// While skinChanged stays set, later releases skip the tracking event.
		if (!activity.skinChanged) {
			final int logCode = 4371;
			activity.skinChanged = true;
			EventTracker.trackEventWithOptions(activity.getApplicationContext(), logCode, null);
		}
		// The task runs 500 ms after the finger lifts.
		activity.handler.postDelayed(activity.layoutTask, 500L);
	}

}
