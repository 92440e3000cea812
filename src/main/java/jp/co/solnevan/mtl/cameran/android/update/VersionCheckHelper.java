/*
 * Package-private class with no members.
 */
package jp.co.solnevan.mtl.cameran.android.update;

class VersionCheckHelper {
}
