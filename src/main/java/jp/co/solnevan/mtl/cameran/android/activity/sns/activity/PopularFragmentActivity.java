package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.WelcomeResultListener;
import jp.co.solnevan.mtl.cameran.android.sns.account.CategoryTabFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * The popular tab of the SNS home: the popular, new and official (famous) posts.
 */
public class PopularFragmentActivity extends BaseSnsActivity implements WelcomeResultListener {

    private Fragment popFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // After a restore, the fragment manager has already re-added the fragments, so this
            // takes the one in the container instead of adding another.
            if (savedInstanceState != null) {
                popFragment = getFragmentManagerSafe().findFragmentById(R.id.fragment_layout);
            } else {
                // Subclasses choose the top through newTopFragment. MyPageFragmentActivity uses
                // this to show its menu.
                popFragment = newTopFragment();
                // Added rather than replaced: the first fragment of the container.
                getFragmentManagerSafe().beginTransaction().add(R.id.fragment_layout, popFragment).commit();
            }
        } catch (CoreException e) {
            Logger.error(e);
            // Any CoreException here, including one from super.onCreate, leads to restartApp
            // instead of leaving an empty tab.
            SnsHomeActivity.restartApp(this);
        }
    }

    @Override
    protected void clearBackStack() throws CoreException {
        final FragmentManager fm = getFragmentManagerSafe();
        while (fm.getBackStackEntryCount() != 0) {
            // Each pass must drop an entry, or the loop never ends.
            popBackStackSafely();
        }
        // A new popular tab replaces whatever remains in the container.
        popFragment = newTopFragment();
        // Welcome results can arrive after the state is saved. In that case this replace may be
        // lost on restore.
        fm.beginTransaction().replace(R.id.fragment_layout, popFragment).commitAllowingStateLoss();
    }

    /**
     * The fragment at the top of the tab.
     */
    protected Fragment newTopFragment() {
        return new CategoryTabFragment();
    }

    @Override
    public void onResultWelcome(int resultCode) {
        // After a sign-up or login the tab is shown again from its top; other results change nothing.
        if (resultCode == Activity.RESULT_OK) {
            try {
                clearBackStack();
            } catch (CoreException e) {
                // The error is only logged, so the tab may be left partly cleared.
                Logger.error(e);
            }
        }
    }
}
