package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * Saturation slider: the label shows progress minus 100, anchored by its right margin; the raw
 * progress is stored under "saturation".
 */
class SaturationSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final FilterActivity activity;
	final int offset;

	SaturationSeekBarListener(FilterActivity activity, int offset) {
		this.activity = activity;
		this.offset = offset;
	}

	@Override
	public void onProgressChanged(SeekBar seekbar, int progress, boolean fromTouch) {
		if (activity.renderer != null && activity.renderer.getCurrentRenderer() != null && activity.renderer.getCurrentRenderer().filterDto != null) {
			activity.chromaValue.setText(String.valueOf(progress - 100));
			final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.chromaValue.getLayoutParams();
			// Right margin equals offset minus the thumb's right edge; for example offset 600 with
			// a thumb right of 250 gives 350.
			params.rightMargin = offset - activity.chromaSeekBar.getSeekBarThumb().getBounds().right;
			activity.chromaValue.setLayoutParams(params);
			FilterManager.getInstance().getAdjustments(activity.renderer.getCurrentRenderer().filterDto.dispNo).put("saturation", progress);
			FilterManager.getInstance().applyAdjustments(activity.renderer);
			activity.requestRender();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekbar) {
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.chromaValue.getLayoutParams();
		params.rightMargin = offset - activity.chromaSeekBar.getSeekBarThumb().getBounds().right;
		activity.chromaValue.setLayoutParams(params);
		activity.chromaValue.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		// Logs code 4360 only once, guarded by chromaChanged.
		if (!activity.chromaChanged) {
			final int logCode = 4360;
			activity.chromaChanged = true;
			EventTracker.trackEventWithOptions(activity.getApplicationContext(), logCode, null);
		}
		// Posts alignTask 500 ms after each release.
		activity.handler.postDelayed(activity.alignTask, 500L);
	}

}
