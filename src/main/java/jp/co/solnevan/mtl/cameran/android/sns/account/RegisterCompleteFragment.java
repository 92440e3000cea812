package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.R;

/**
 * Shows that the confirmation mail of a new address was sent (mail registration); closing finishes the host activity.
 */
public class RegisterCompleteFragment extends PasswordResetMailSentFragment {

    @Override
    protected int getMessageId() {
        // Only the message differs. The layout and close behavior come from the parent.
        return R.string.account_msg_register_mail_sent;
    }
}
