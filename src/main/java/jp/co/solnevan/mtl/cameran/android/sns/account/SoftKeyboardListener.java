/*
 * Shows or hides the signup fragment's tab bar as the soft keyboard appears or disappears, acting
 * only while the fragment is resumed. It reaches the fragment through the runnable that installed
 * it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.view.SoftKeyListener;

class SoftKeyboardListener implements SoftKeyListener {
    final SoftKeyboardRunnable runnable;

    SoftKeyboardListener(SoftKeyboardRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onSoftKeyVisibilityChanged(boolean isSoftKeyShown) {
        Logger.a("onSoftKeyShown=" + isSoftKeyShown);
        // Changes that arrive while the fragment is not resumed are ignored, leaving the tab bar
        // as it was.
        if (runnable.fragment.resumed) {
            if (isSoftKeyShown) {
                runnable.fragment.hideTabBar();
            } else {
                runnable.fragment.showTabBar();
            }
        }
    }
}
