/*
 * Declares only an empty package-private class with no members.
 */
package jp.co.solnevan.mtl.cameran.android.util;

class LogPlaceholder {
}
