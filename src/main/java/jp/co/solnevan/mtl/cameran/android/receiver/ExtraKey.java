package jp.co.solnevan.mtl.cameran.android.receiver;

/**
 * The extra keys of the information intent.
 */
enum ExtraKey { NAME, ICON, DISC }
