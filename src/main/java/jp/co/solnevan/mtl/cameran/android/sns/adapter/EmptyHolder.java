/*
 * Declares an empty holder type with no fields or methods.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

class EmptyHolder {
}
