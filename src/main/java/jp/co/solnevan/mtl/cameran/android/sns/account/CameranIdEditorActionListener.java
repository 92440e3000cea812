/*
 * Saves the ID settings when the keyboard's send action fires on the ID field. The event counts as
 * handled only if the save call returns without throwing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class CameranIdEditorActionListener implements TextView.OnEditorActionListener {

    final SnsSettingsIdManagementFragment fragment;

    CameranIdEditorActionListener(SnsSettingsIdManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other actions, and a thrown CoreException, return false so the widget falls back to its
        // default handling.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            try {
                this.fragment.saveSettings();
                return true;
            } catch (CoreException e) {
                Logger.logError(e);
            }
        }
        return false;
    }
}
