/*
 * Two constants that tag an auth value as either an identifier or a token.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

enum AuthTokenType {
	ID,
	TOKEN;
}
