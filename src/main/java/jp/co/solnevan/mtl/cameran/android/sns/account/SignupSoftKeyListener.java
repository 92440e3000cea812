/*
 * Keyboard visibility listener for SnsSignupFragment that hides the tab bar while the soft
 * keyboard is shown and shows it again when the keyboard hides.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class SignupSoftKeyListener implements jp.co.solnevan.mtl.cameran.common.android.view.SoftKeyListener{
    final SnsSignupFragment owner;
    SignupSoftKeyListener(SnsSignupFragment owner){
        this.owner = owner;
    }

    @Override
    public void onSoftKeyVisibilityChanged(boolean isVisible) {
        Logger.info("onSoftKeyShown="+isVisible);
        // Changes are ignored unless the owner's resumed flag is set, so the tab bar is untouched
        // outside the resumed state.
        if(owner.resumed) {
            if (isVisible) {
                owner.hideTabBar();
            } else {
                owner.showTabBar();
            }
        }
    }
}
