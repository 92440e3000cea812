/*
 * Maps gesture callbacks onto a ZoomableImageView. A double tap resets a zoomed view to scale 1
 * and INIT mode, or else zooms to maxZoom around the tap point. A confirmed single tap is passed
 * to the view's tap listener, if one is set.
 */
package jp.co.solnevan.mtl.cameran.android.view.crop;

import android.view.GestureDetector;
import android.view.MotionEvent;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ZoomableImageView view;

	ZoomGestureListener(ZoomableImageView view) {
		this.view = view;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		boolean consumed = false;
		try{
			if (view.isZoomed()) {
				view.resetZoom();
				view.zoom = 1.0f;
				view.mode = ViewMode.INIT;
			} else {
				view.zoomTo(event.getX(), event.getY(), view.maxZoom);
			}
			consumed = true;
		} catch (CoreException e) {
			Logger.logException(e);
		}
		return consumed;
	}
	
	@Override
	public boolean onSingleTapConfirmed (MotionEvent e){
		if (view.tapListener != null) {
			view.tapListener.onTap();
		}
		// Returns false, so the single tap is never reported as consumed.
		return false;
	}
}
