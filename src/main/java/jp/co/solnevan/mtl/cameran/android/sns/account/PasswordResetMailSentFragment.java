package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

/**
 * Shows that the password reset mail was sent (forgotten password); closing finishes the host activity.
 */
public class PasswordResetMailSentFragment extends CommonFragment {

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_mail_sent_fragment, container, false);
        ((TextView) view.findViewById(R.id.account_mail_sent_message)).setText(getMessageId());
        view.findViewById(R.id.account_mail_sent_close_button).setOnClickListener(this);
        return view;
    }

    /**
     * The message of the screen.
     */
    protected int getMessageId() {
        return R.string.account_msg_password_reset_mail_sent;
    }

    @Override
    protected void onViewReady(View v) {
        if (v.getId() == R.id.account_mail_sent_close_button) {
            // Finishing the activity closes this screen with anything else it hosts. With no
            // activity, the error is only logged.
            try {
                requireActivity().finish();
            } catch (CoreException e) {
                Logger.logException(e);
            }
        }
    }
}
