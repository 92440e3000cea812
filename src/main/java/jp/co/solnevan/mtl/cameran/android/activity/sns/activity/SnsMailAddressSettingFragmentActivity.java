/*
 * Picks its first screen from the intent and gives the chosen fragment its arguments before adding
 * it to the container. A setup failure and clearing the back stack both close the activity.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.sns.account.MailAddressSettingsFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.RegisterMailAddressFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Hosts the mail address screens opened from the account menus: the settings of the registered
 * address ("user_mail_status_user_name"), or its registration when there is none
 * ("from_change_device_menu" when opened for a change of device).
 */
public class SnsMailAddressSettingFragmentActivity extends BaseSnsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                String mailAddress = getIntent().getStringExtra("user_mail_status_user_name");
                Fragment fragment;
                Bundle args = new Bundle();
                // TextUtils.isEmpty is true for null and for "", so an absent extra and an empty
                // one both open registration; any other text opens settings with that text as
                // "key_mail_address".
                if (!TextUtils.isEmpty(mailAddress)) {
                    fragment = new MailAddressSettingsFragment();
                    args.putString("key_mail_address", mailAddress);
                } else {
                    fragment = new RegisterMailAddressFragment();
                    // A missing "from_change_device_menu" extra counts as false.
                    args.putBoolean("from_change_device", getIntent().getBooleanExtra("from_change_device_menu", false));
                }
                // Each branch puts only its own key into the one Bundle, so the fragment sees just
                // one argument.
                fragment.setArguments(args);
                getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, fragment).commit();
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
