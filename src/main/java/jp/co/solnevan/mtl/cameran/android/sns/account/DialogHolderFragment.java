package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Wraps a ready-made dialog so that a DialogFragment can show it; the dialog is returned as given,
 * not rebuilt. One that the framework re-creates (rotation, a restored process) has no dialog and
 * closes itself.
 */
public class DialogHolderFragment extends DialogFragment {
    final CommonFragment owner;

    final Dialog dialog;

    public DialogHolderFragment() {
        this(null, null);
    }

    DialogHolderFragment(CommonFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
