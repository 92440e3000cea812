/*
 * Global layout listener for an IconCell. On each layout pass it turns off title and shadow
 * drawing and sets the icon bounds to a square whose side is 66 dp converted through
 * DisplayUtils.dpToPx.
 */
package jp.co.solnevan.mtl.cameran.android.activity.camera;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

import jp.maru.mrd.IconCell;
import calvizo.core.http.DisplayUtils;

/**
 * IconCell のレイアウトリスナー
 */
class IconLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	final CameraActivity activity;
	final IconCell cell;
    
    IconLayoutListener(CameraActivity activity, IconCell cell) {
        this.activity = activity;
		this.cell = cell;
	}

    @Override
    public void onGlobalLayout() {
        this.cell.setShouldDrawTitle(false);
    	this.cell.setShouldDrawShadow(false);
    	
    	int width = DisplayUtils.dpToPx(activity.getApplicationContext(), 66);
    	// The same converted value is used for both width and height, starting at the origin.
    	Rect rect = new Rect(0, 0, width, width);
    	this.cell.setIconBounds(rect);
    }
}
