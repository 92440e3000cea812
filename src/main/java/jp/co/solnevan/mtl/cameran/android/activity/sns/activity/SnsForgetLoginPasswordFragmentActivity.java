/*
 * Puts one first screen, from newFirstFragment, into the fragment container; subclasses override
 * that method to host a different first screen. Clearing the back stack closes the activity rather
 * than returning to that screen.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.account.ForgotPasswordFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Hosts the forgotten-password screen opened from the mail login.
 */
public class SnsForgetLoginPasswordFragmentActivity extends BaseSnsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // After recreation the fragment manager restores the added screen, so adding it again
            // would stack a second copy.
            if (savedInstanceState == null) {
                getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, newFirstFragment()).commit();
            }
        } catch (CoreException e) {
            Logger.error(e);
            finish();
        }
    }

    /**
     * The screen the activity opens with.
     */
    protected Fragment newFirstFragment() {
        return new ForgotPasswordFragment();
    }

    @Override
    protected void clearBackStack() throws CoreException {
        finish();
    }
}
