/*
 * Four share destinations and a save-from-menu entry, as bare constants.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

enum ShareTargetType {
	TWITTER,
	FACEBOOK,
	MIXI,
	PUSH,
	MENU_SAVE;
}
