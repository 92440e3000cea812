/*
 * Closes the signup fragment's dialog and reports a positive click with the index fixed at
 * construction, the same as FirstDialogClickListener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class SecondDialogClickListener implements View.OnClickListener {
    final SnsSignupFragment fragment;
    final int index;

    SecondDialogClickListener(SnsSignupFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.onDialogPositiveClick(index);
    }
}
