/*
 * Shows the soft keyboard through the fragment whenever the ID field gains focus; losing focus
 * does nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

class CameranIdFocusListener implements View.OnFocusChangeListener {

    final SnsSettingsIdManagementFragment fragment;

    CameranIdFocusListener(SnsSettingsIdManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.fragment.showSoftKeyboard(v);
        }
    }
}
