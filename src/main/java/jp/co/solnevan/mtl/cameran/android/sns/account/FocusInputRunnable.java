/*
 * Step for SnsSignupFragment that sets up soft-key handling, focuses the nickname field and opens
 * the keyboard for it, in that order.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

class FocusInputRunnable implements Runnable{
    final SnsSignupFragment owner;
    FocusInputRunnable(SnsSignupFragment owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.setupSoftKeyLayout();
        owner.nicknameEditText.requestFocus();
        owner.showSoftKeyboard(owner.nicknameEditText);
    }
}
