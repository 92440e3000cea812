/*
 * Inflates a fixed layout and, while its view is being created, sends the user straight back. It
 * disables interaction on the hosting activity, clears the shared pending objects and asks the
 * parent home activity for a forced reload.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * アカウントリフレッシュ完了画面
 */
public class AccountRefreshCompleteFragment extends CommonFragment {

    private static final String TAG = AccountRefreshCompleteFragment.class
            .getSimpleName();

    /**
     * Both casts assume the host is a BaseSnsActivity and the parent is a SnsHomeActivity. A
     * CoreException from either require call stops the remaining steps and is only logged.
     */
    private void returnToHome() {
    	try {
			((BaseSnsActivity) requireActivity()).setInteractive(false);
			CameranApp.pendingObjects.clear();
			((SnsHomeActivity)requireParentActivity()).requestForceReload();

		} catch (CoreException e) {
			Logger.logException(e);
		}
    }

    private void setupView(View contentView, LayoutInflater inflater) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	Logger.debug(TAG, "onCreateView");
        View contentView = inflater.inflate(
                R.layout.sns_account_reflesh_complete_layout, container, false);

        setupView(contentView, inflater);
        // Runs before the view is returned, so the reload is requested during view creation.
        returnToHome();

    	return contentView;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreate");
    }

    @Override
    protected void onViewReady(View contentView) {
	}
}
