package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.os.Bundle;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.account.InquiryCategoryFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Hosts the inquiry screens opened from the support menu: the category list, then its details.
 */
public class SnsInquiryCategoryFragmentActivity extends BaseSnsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, new InquiryCategoryFragment()).commit();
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
