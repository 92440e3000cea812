package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.os.Bundle;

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
            if (savedInstanceState == null) {
                getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, new ForgotPasswordFragment()).commit();
            }
        } catch (CoreException e) {
            Logger.error(e);
            finish();
        }
    }

    @Override
    protected void clearBackStack() throws CoreException {
        finish();
    }
}
