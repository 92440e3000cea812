/*
 * Callback with one no-argument method, which ZoomGestureListener calls on a confirmed single tap.
 */
package jp.co.solnevan.mtl.cameran.android.view.crop;

public interface TapListener {
	void onTap();
}
