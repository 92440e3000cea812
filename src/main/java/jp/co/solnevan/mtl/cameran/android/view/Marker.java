/*
 * Declares an empty package-private interface with no methods.
 */
package jp.co.solnevan.mtl.cameran.android.view;

interface Marker {
}
