/*
 * Second step of the delayed focus sequence: once the ID field has focus, switches its keyboard to
 * the email-address text variation.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.text.InputType;

class CameranIdInputTypeRunnable implements Runnable {

    final CameranIdFocusRunnable runnable;

    CameranIdInputTypeRunnable(CameranIdFocusRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        this.runnable.fragment.cameranIdEditText.setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
