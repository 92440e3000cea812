package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.WelcomeResultListener;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.NewsFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsSignupFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * The news tab of the SNS home; unregistered users see the sign-up first.
 */
public class NotificationFragmentActivity extends BaseSnsActivity implements WelcomeResultListener {

    private NewsFragment newsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // After a restore, the fragment manager brings the fragments back itself, and adding
            // them again would stack a second news list. newsFragment stays null in that case.
            if (savedInstanceState == null) {
                newsFragment = new NewsFragment();
                getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, newsFragment).commit();
                // Sign-up is pushed on top of the news, so popping it reveals them.
                if (!UserInfoManager.getInstance(this).isLoggedIn()) {
                    replaceFragment(new SnsSignupFragment());
                }
            }
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    @Override
    protected void clearBackStack() throws CoreException {
        final FragmentManager fm = getFragmentManagerSafe();
        // Pops one entry per pass, so popBackStackSafely must drop an entry each time for the loop
        // to end.
        while (fm.getBackStackEntryCount() != 0) {
            popBackStackSafely();
        }
        // An unregistered user gets the sign-up pushed again over the container.
        if (!UserInfoManager.isUserRegistered(getApplicationContext())) {
            replaceFragment(new SnsSignupFragment());
        } else {
            newsFragment = new NewsFragment();
            // Runs from results and callbacks that may come after the state is saved. In that case
            // the replace can be lost on restore.
            fm.beginTransaction().replace(R.id.fragment_layout, newsFragment).commitAllowingStateLoss();
        }
    }

    /**
     * After a sign-up on this tab: the news of the new account.
     */
    public void handlePendingShare() {
        try {
            // Errors are only logged, so the tab may be left partly cleared.
            clearBackStack();
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * After a login from the sign-up popup: the news of the account.
     */
    public void onLoginSucceeded() {
        handlePendingShare();
    }

    @Override
    public void onResultWelcome(int resultCode) {
        // A cancelled welcome leaves the sign-up in place.
        if (resultCode == Activity.RESULT_OK) {
            handlePendingShare();
        }
    }
}
