/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

class PlaceholderHolder {
}
