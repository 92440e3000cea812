/*
 * Callback that receives the index of the tab just selected.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

public interface OnTabSelectedListener {
    public void onTabSelected(int index);
}
