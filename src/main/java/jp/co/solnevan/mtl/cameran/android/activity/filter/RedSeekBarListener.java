/*
 * Reacts to the red adjustment seek bar on the filter screen. Each progress change updates a value
 * label above the thumb, stores the value in the current filter's adjustment map, reapplies the
 * adjustments to the renderer and requests a redraw. The label is placed and shown when a touch
 * starts. On release, the listener sends an analytics event the first time and posts the
 * activity's deferred task. All state it touches lives on the shared FilterActivity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class RedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Activity whose renderer, label, seek bar, handler and flags this listener reads and writes.
     */
    final FilterActivity filterActivity;
    /**
     * Pixel offset added to the thumb's left bound so the label lines up over the thumb.
     */
    final int thumbOffset;

    RedSeekBarListener(FilterActivity filterActivity, int thumbOffset) {
        this.filterActivity = filterActivity;
        this.thumbOffset = thumbOffset;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Logger.verbose("onProgressChanged RED progress=" + progress + " fromUser=" + fromUser);
        // Nothing happens, not even the label update, until a renderer with a current filter DTO
        // exists, since the adjustment map is keyed by that DTO's dispNo.
        if (filterActivity.renderer == null || filterActivity.renderer.getCurrentRenderer() == null
                || filterActivity.renderer.getCurrentRenderer().filterDto == null) {
            return;
        }
        // The label shows the value relative to the neutral midpoint of 100
        filterActivity.redValue.setText(String.valueOf(progress - 100));
        // Keep the label above the seek bar thumb
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterActivity.redValue
                .getLayoutParams();
        // Each change moves the label with the thumb, using the thumb's current left bound plus
        // the fixed offset.
        params.leftMargin = this.thumbOffset + filterActivity.redSeekBar.getSeekBarThumb()
                .getBounds().left;
        filterActivity.redValue.setLayoutParams(params);
        // The raw progress is stored, e.g. 150 rather than the label's 50, under "red" for the
        // current filter's dispNo.
        FilterManager.getInstance().getAdjustments(filterActivity.renderer.getCurrentRenderer().filterDto.dispNo)
                .put("red", progress);
        FilterManager.getInstance().applyAdjustments(filterActivity.renderer);
        filterActivity.requestRender();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterActivity.redValue
                .getLayoutParams();
        params.leftMargin = this.thumbOffset + filterActivity.redSeekBar.getSeekBarThumb()
                .getBounds().left;
        filterActivity.redValue.setLayoutParams(params);
        filterActivity.redValue.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The event is sent only on the first release, while redChanged is still false; later
        // releases skip it.
        if (!filterActivity.redChanged) {
            filterActivity.redChanged = true;
            EventTracker.trackEventWithOptions(filterActivity.getApplicationContext(), 4290,
                    null);
        }
        // Posted on every release, 500 ms later, whether or not the event was sent.
        filterActivity.handler.postDelayed(filterActivity.deferredTask, 500L);
    }
}
