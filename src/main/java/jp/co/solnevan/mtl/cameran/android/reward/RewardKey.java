/*
 * Keys for the reward preferences; each constant's name() is the key actually stored.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

enum RewardKey {
	/** 「今すぐ使う」ボタンの表示非表示用ホワイリスト */
	rwd_white_list,

	/** 「今すぐ使う」ボタンの表示非表示用ブラックリスト */
	rwd_black_list,

	/** true:「今すぐ使う」を押したことのある会員 */
	rwd_click_use_point_btn,
}
