package jp.co.solnevan.mtl.cameran.android.view;

/**
 * Empty package-private class with no members.
 */
class Placeholder {
}
