package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.support.v4.app.Fragment;

import jp.co.solnevan.mtl.cameran.android.sns.account.LikePictureListFragment;
import jp.co.solnevan.mtl.cameran.android.sns.account.MoreMenuFragment;

import calvizo.core.exception.CoreException;

/**
 * The "others" tab of the SNS home: the menu of the own account (profile, friends, settings).
 * It runs as the popular tab does, with the menu at its top.
 */
public class MyPageFragmentActivity extends PopularFragmentActivity {

    @Override
    protected Fragment newTopFragment() {
        // This replaces the popular tab's top, so both onCreate and clearBackStack put the menu in
        // the container.
        return new MoreMenuFragment();
    }

    /**
     * Shows the menu, the top of the tab.
     */
    public void showTop() throws CoreException {
        // Pops every pushed screen and puts a new menu in the container.
        clearBackStack();
    }

    /**
     * Shows the photos the user liked (favorites) over the menu.
     */
    public void showFavoriteTab() throws CoreException {
        replaceFragment(new LikePictureListFragment());
    }
}
