/*
 * Handles FilterActivity's lightnessSeekBar. Unlike the left-anchored sliders, it places the
 * lightnessValue label by right margin. Each change stores the progress under "brightness" in the
 * current filter's adjustments, reapplies them and requests a redraw. Releasing the bar sends a
 * tracking event once and schedules activity.refreshTask.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

class BrightnessSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterActivity activity;
	/**
	 * Subtracted from by the thumb's right edge: an offset of 600 with the thumb's right edge at
	 * 200 gives a right margin of 400.
	 */
	final int offset;

	BrightnessSeekBarListener(FilterActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		// With no current renderer or filter the change is ignored, label included.
		if (activity.renderer != null && activity.renderer.getCurrentRenderer() != null && activity.renderer.getCurrentRenderer().filterDto != null) {
			// Centred on 100: a progress of 80 shows -20.
			activity.lightnessValue.setText(String.valueOf(progress - 100));
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.lightnessValue.getLayoutParams();
			params.rightMargin = offset - activity.lightnessSeekBar.getSeekBarThumb().getBounds().right;
			activity.lightnessValue.setLayoutParams(params);
			// The value must be stored before applyAdjustments, or the redraw would use the old
			// value.
			FilterManager.getInstance().getAdjustments(activity.renderer.getCurrentRenderer().filterDto.dispNo).put("brightness", progress);
			FilterManager.getInstance().applyAdjustments(activity.renderer);
			activity.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.lightnessValue.getLayoutParams();
		params.rightMargin = offset - activity.lightnessSeekBar.getSeekBarThumb().getBounds().right;
		activity.lightnessValue.setLayoutParams(params);
		activity.lightnessValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// lightnessChanged keeps the tracking event to the first release while it stays set.
		if (!activity.lightnessChanged) {
			final int logCode = 4350;
			activity.lightnessChanged = true;
			EventTracker.trackEventWithOptions(activity.getApplicationContext(), logCode, null);
		}
		// refreshTask runs 500 ms after the finger lifts.
		activity.handler.postDelayed(activity.refreshTask, 500L);
	}

}
