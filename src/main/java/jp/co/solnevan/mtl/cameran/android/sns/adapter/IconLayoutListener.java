package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import jp.maru.mrd.IconCell;

/**
 * Layout complete listener for setting iconCell layout
 *
 */
class IconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Reads grid sizing from the owner on every layout pass, so later changes to the owner's
	 * values take effect.
	 */
	final SnsTimelineAdapter owner;
	final IconCell cell;
	
	IconLayoutListener(SnsTimelineAdapter owner, IconCell cell) {
		this.owner = owner;
		this.cell = cell;
	}

	/**
	 * Can run many times, so each call must leave the cell in the same state.
	 */
	@Override
	public void onGlobalLayout() {
		cell.setShouldDrawTitle(false);
		cell.setShouldDrawShadow(false);
		// Setting the same params again would lay the window out again, and so on at every pass.
		if (cell.getLayoutParams() != owner.gridLayoutParams) {
			cell.setLayoutParams(owner.gridLayoutParams);
		}
		// A square cell, gridItemSize wide and high.
		Rect rect = new Rect(0, 0, owner.gridItemSize, owner.gridItemSize);
		cell.setIconBounds(rect);
	}
	

}
