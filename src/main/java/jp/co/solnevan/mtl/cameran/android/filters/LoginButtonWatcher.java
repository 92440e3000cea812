/*
 * Watches a text field on the signup popup: every edit hides the attention view and switches the
 * cameran button background between the active selector and the off image, depending on whether
 * the text is blank.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import android.text.Editable;
import android.text.TextWatcher;

import jp.co.solnevan.mtl.cameran.android.R;
import calvizo.core.http.StringUtils;

class LoginButtonWatcher implements TextWatcher {

    final SnsSignupPopup popup;

    LoginButtonWatcher(SnsSignupPopup popup) {
        this.popup = popup;
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 8 is View.GONE, so the attention message disappears as soon as the text changes.
        popup.attentionView.setVisibility(8);
        // cameranButton may be null, in which case only the attention view is hidden.
        if (popup.cameranButton != null) {
            boolean notEmpty = StringUtils.isNotBlank(s);
            popup.cameranButton.setBackgroundResource(notEmpty ? R.drawable.selector_btn_login_cameran : R.drawable.c_welcome_btn_cameran_off);
        }
    }
}
