/*
 * Selects which server version field the response is compared against: critical and recommend, or
 * the shop version.
 */
package jp.co.solnevan.mtl.cameran.android.update;

public enum UpdateCheckType {

	/**
	 * アプリ本体のバージョンチェック（critical / recommend）
	 */
	normal,

	/**
	 * ショップ機能のバージョンチェック
	 */
	shop;

}
