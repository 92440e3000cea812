/*
 * Callbacks a dialog host receives, each given the dialog ID from the arguments Bundle.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

public interface SnsAlertDialogFragment$OnDialogClickListener {
	 abstract public void onDialogPositiveClick(final int dialogID);
	 abstract public void onDialogNegativeClick(final int dialogID);
	 abstract public void onDialogCancel(final int dialogID);
}
