/*
 * Closes the signup fragment's dialog and reports a negative click with the fixed index. It is the
 * only one of the three dialog listeners that calls onDialogNegativeClick.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class ThirdDialogClickListener implements View.OnClickListener {
    final SnsSignupFragment fragment;
    final int index;

    ThirdDialogClickListener(SnsSignupFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        fragment.dialog.dismiss();
        fragment.onDialogNegativeClick(index);
    }
}
