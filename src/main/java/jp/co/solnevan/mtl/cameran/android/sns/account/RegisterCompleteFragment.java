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
 * Shows that the confirmation mail of a new address was sent (mail registration); closing finishes the host activity.
 */
public class RegisterCompleteFragment extends CommonFragment {

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.account_mail_sent_fragment, container, false);
        ((TextView) view.findViewById(R.id.account_mail_sent_message)).setText(R.string.account_msg_register_mail_sent);
        view.findViewById(R.id.account_mail_sent_close_button).setOnClickListener(this);
        return view;
    }

    @Override
    protected void onViewReady(View v) {
        if (v.getId() == R.id.account_mail_sent_close_button) {
            try {
                requireActivity().finish();
            } catch (CoreException e) {
                Logger.logException(e);
            }
        }
    }
}
