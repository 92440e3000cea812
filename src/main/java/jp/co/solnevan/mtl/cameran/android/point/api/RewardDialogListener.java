/*
 * Receives dialogId and which: 0 positive, 1 negative, 2 back key.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

public interface RewardDialogListener {
    public void onDialogResult(int dialogId, int which);
}
