package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Wraps a ready-made dialog so that a DialogFragment can show it; the dialog is returned as given,
 * not rebuilt.
 */
class DialogHolderFragment extends DialogFragment {
    final CommonFragment owner;

    final Dialog dialog;

    DialogHolderFragment(CommonFragment owner, Dialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }
}
