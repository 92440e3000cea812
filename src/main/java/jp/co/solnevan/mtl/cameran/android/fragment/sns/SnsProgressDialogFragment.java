/*
 * Keeps a single progress dialog per FragmentManager by looking it up under a fixed tag built from
 * the class name. show() checks the tag first, so a repeated call only updates cancelability
 * instead of adding a second dialog. hide() dismisses whatever instance the tag finds, allowing
 * state loss so it can still run after the host has saved its state. The dialog uses its own style
 * and layout and ignores touches outside it.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;

public class SnsProgressDialogFragment extends DialogFragment {
    private static final String TAG = SnsProgressDialogFragment.class.getSimpleName();

    /**
     * Returns the fragment registered under TAG only when it is of this type; when nothing, or an
     * unrelated fragment, holds the tag, it returns null.
     */
    private static final SnsProgressDialogFragment getDialog(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(TAG);
        return (f != null && f instanceof SnsProgressDialogFragment) ? (SnsProgressDialogFragment) f : null;
    }

    public static final void hide(FragmentManager fm) {
        SnsProgressDialogFragment dialog = getDialog(fm);
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    public static final void show(FragmentManager fm, boolean cancelable) {
        SnsProgressDialogFragment dialog = getDialog(fm);
        if (dialog == null) {
            dialog = new SnsProgressDialogFragment();
            dialog.setCancelable(cancelable);
            DialogUtil.show(dialog, fm, TAG);
            try {
                // Commits the add at once so that findFragmentByTag already sees the new dialog on
                // the next show or hide; otherwise a quick second show could still find nothing
                // and add another. Any exception from this is swallowed.
                fm.executePendingTransactions();
            } catch (Exception ex) {
            }
        } else {
            dialog.setCancelable(cancelable);
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog) {
        if(getActivity() != null) {
            try {
                getActivity().getParent();
            } catch (Exception ex) {
            }
        }
        super.onCancel(dialog);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.SnsProgressDialog);
		dialog.setContentView(R.layout.sns_progress_dialog);
		// Touches outside the dialog never close it; back can still cancel it when setCancelable
		// was given true.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

}
