/*
 * Declares an empty package-private class with no members or behaviour.
 */
package jp.co.solnevan.mtl.cameran.android.view.crop;

class CropPlaceholder {
}
