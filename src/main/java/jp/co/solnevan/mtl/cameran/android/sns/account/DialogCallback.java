/*
 * Receives the button and cancel events of CameranDialogFragment, each with the dialog id from its
 * arguments.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

public interface DialogCallback{
    public abstract void onPositiveClick(int dialogId);

    public abstract void onNegativeClick(int dialogId);

    public abstract void onCancelClick2(int dialogId);
}
