/*
 * Enumerates three image-handling states; a double-tap zoom reset returns to INIT.
 */
package jp.co.solnevan.mtl.cameran.android.view.crop;

/** 画像操作の状態 */
enum ViewMode {
	INIT,
	DRAG,
	ZOOM
}
