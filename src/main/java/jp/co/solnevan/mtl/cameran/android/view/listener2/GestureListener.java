/*
 * Callbacks for the start and end of a drag gesture.
 */
package jp.co.solnevan.mtl.cameran.android.view.listener2;

public interface GestureListener {

	void onDragStart();

	void onDragEnd();

}
