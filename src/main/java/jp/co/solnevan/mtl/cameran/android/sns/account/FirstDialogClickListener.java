/*
 * Closes the signup fragment's dialog and reports a positive click carrying the index fixed at
 * construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class FirstDialogClickListener implements View.OnClickListener {
    final SnsSignupFragment fragment;
    /**
     * Passed unchanged to onDialogPositiveClick; this class does not interpret it.
     */
    final int index;

    FirstDialogClickListener(SnsSignupFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.onDialogPositiveClick(index);
    }
}
