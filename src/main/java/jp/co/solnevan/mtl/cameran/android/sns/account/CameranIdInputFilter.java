/*
 * Lets typed or pasted text into the ID field only when the whole inserted text is ASCII letters,
 * digits or underscores.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.InputFilter;
import android.text.Spanned;

class CameranIdInputFilter implements InputFilter {

    final SnsSettingsIdManagementFragment fragment;

    CameranIdInputFilter(SnsSettingsIdManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String filtering = source.toString();
        String regularExpression = "^[a-zA-Z0-9_]+$"; //$NON-NLS-1$

        // One bad character drops the whole insertion, so pasting "ab-c" inserts nothing.
        if (!filtering.matches(regularExpression)) {
            return ""; //$NON-NLS-1$
        } else {
            return source;
        }
    }
}
