/*
 * Focuses the ID field, then queues a second step 100 ms later on the current thread's looper that
 * changes the field's input type.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

class CameranIdFocusRunnable implements Runnable {

    final SnsSettingsIdManagementFragment fragment;

    CameranIdFocusRunnable(SnsSettingsIdManagementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.cameranIdEditText.requestFocus();
        new Handler().postDelayed(new CameranIdInputTypeRunnable(this), 100);
    }
}
