package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.WelcomeResultListener;
import jp.co.solnevan.mtl.cameran.android.sns.account.LikePictureListFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.MoreMenuFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * The "others" tab of the SNS home: the menu of the own account (profile, friends, settings).
 */
public class MyPageFragmentActivity extends BaseSnsActivity implements WelcomeResultListener {

    private MoreMenuFragment menuFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            menuFragment = new MoreMenuFragment();
            getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, menuFragment).commit();
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    @Override
    protected void clearBackStack() throws CoreException {
        final FragmentManager fm = getFragmentManagerSafe();
        while (fm.getBackStackEntryCount() != 0) {
            popBackStackSafely();
        }
        menuFragment = new MoreMenuFragment();
        fm.beginTransaction().replace(R.id.fragment_layout, menuFragment).commitAllowingStateLoss();
    }

    /**
     * Shows the menu, the top of the tab.
     */
    public void showTop() throws CoreException {
        clearBackStack();
    }

    /**
     * Shows the photos the user liked (favorites) over the menu.
     */
    public void showFavoriteTab() throws CoreException {
        replaceFragment(new LikePictureListFragment());
    }

    @Override
    public void onResultWelcome(int resultCode) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                showTop();
            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }
}
