package jp.co.solnevan.mtl.cameran.android.view.listener;

/**
 * スワイプ操作を受け取るリスナ
 */
public interface OnSwipeListener {

	/**
	 * 左にスワイプしたときに呼ばれる
	 */
	void onSwipeLeft();

	/**
	 * 右にスワイプしたときに呼ばれる
	 */
	void onSwipeRight();

}
