/*
 * Screen shown after a password change that offers only a close button. Creating the view disables
 * interaction on the host BaseSnsActivity. Tapping close finishes the activity, and onInitView
 * does nothing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class ChangedPasswordFragment extends CommonFragment {

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) throws CoreException {
        View view = inflater.inflate(R.layout.sns_settings_changed_password_fragment_layout, container, false);
        // The fragment is the click listener, and onViewReady switches on the view id to handle
        // this button.
        view.findViewById(R.id.sns_settings_changed_password_fragment_close_button).setOnClickListener(this);

        ((BaseSnsActivity) requireActivity()).setInteractive(false);
        return view;
    }

    @Override
    protected void onViewReady(View v) {
        switch (v.getId()) {
            case R.id.sns_settings_changed_password_fragment_close_button:
                try {
                    // This finishes the whole activity, not only this fragment.
                    requireActivity().finish();
                } catch (CoreException e) {
                    Logger.logException(e);
                }
                break;
        }
    }
}
