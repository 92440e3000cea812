/*
 * Package-private class with no fields or methods.
 */
package jp.co.solnevan.mtl.cameran.android.util;

class EmptyHolder {
}
