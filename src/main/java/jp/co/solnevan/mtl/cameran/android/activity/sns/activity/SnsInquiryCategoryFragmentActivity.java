package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.support.v4.app.Fragment;

import jp.co.solnevan.mtl.cameran.android.sns.account.InquiryCategoryFragment;

/**
 * Hosts the inquiry screens opened from the support menu: the category list, then its details.
 */
public class SnsInquiryCategoryFragmentActivity extends SnsForgetLoginPasswordFragmentActivity {

    @Override
    protected Fragment newFirstFragment() {
        // The parent's setup is kept, including finishing on clearBackStack. Only the first screen
        // differs.
        return new InquiryCategoryFragment();
    }
}
