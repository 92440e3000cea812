/*
 * Lets the user enter a new mail address and, once it passes local checks, asks the server to send
 * a confirmation mail to it. The send button's handler normalizes the input and stops at an empty,
 * malformed or unchanged address with a message; otherwise it calls requestChangeMail. That method
 * builds an encrypted payload with TokenStore, starts a VerifyEmailCheckMailTask and keeps it in
 * changeMailTask. ChangeMailAddressCallback clears that field when the reply arrives, which is
 * what lets a later send go through.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseVerifyEmailCheckMailDto;
import jp.co.solnevan.mtl.cameran.android.task.api.VerifyEmailCheckMailTask;
import jp.co.solnevan.mtl.cameran.android.util.MailUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.lib.json.core.JsonObject;

/**
 * Settings > account > change of the mail address: the new address is checked and a confirmation
 * mail is sent to it (the other version's SnsSettingChangeMailAddressFragment on this version's
 * base and tasks). The current address comes in the "mail_address" argument.
 */
public class ChangeMailAddressFragment extends CommonFragment {

    /**
     * Argument key for the current address; when it is absent, oldMailAddress stays null and the
     * same-address check never matches.
     */
    public static final String MAIL_ADDRESS = "mail_address";

    /** The current address. */
    private String oldMailAddress;

    private EditText addressEdit;

    /**
     * Package-private so that ChangeMailAddressCallback can clear it; while it is non-null, a
     * request is in flight.
     */
    VerifyEmailCheckMailTask changeMailTask;

    /**
     * Built with this fragment so the reply can dismiss the progress and push the next screen on
     * it.
     */
    private Callback<ApiResponseVerifyEmailCheckMailDto> changeMailCallback = new ChangeMailAddressCallback(this);

    @Override
    protected void onInitView(Bundle savedInstanceState) {
        // Missing arguments leave the old address null instead of failing.
        oldMailAddress = getArguments() != null ? getArguments().getString(MAIL_ADDRESS) : null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.account_change_mail_fragment, container, false);
        v.findViewById(R.id.account_change_mail_back_button).setOnClickListener(this);
        v.findViewById(R.id.account_change_mail_send_button).setOnClickListener(this);
        addressEdit = (EditText) v.findViewById(R.id.account_change_mail_edit);
        return v;
    }

    @Override
    protected void onViewReady(View view) throws CoreException {
        switch (view.getId()) {
            case R.id.account_change_mail_back_button:
                requireActivity().onBackPressed();
                break;

            case R.id.account_change_mail_send_button:
                // Without a network, nothing is checked or sent.
                if (!checkNetwork(requireActivity())) {
                    break;
                }
                // The at-sign is normalized before every check, so the empty, format and
                // same-address tests all see the normalized text, and the same text is sent.
                String mailAddress = MailUtils.normalizeAtSign(addressEdit.getText().toString());
                // The checks run in order: empty, then format, then same as the current address.
                // Only an address that passes all three reaches the request; for example, a valid
                // address equal to oldMailAddress shows the same-address message and sends
                // nothing.
                if (mailAddress.length() == 0) {
                    LayoutUtil.setContentLayout(requireActivity(), R.string.msg_sns_resister_mail_address_alert_no_input);
                } else if (!MailUtils.isValidEmail(mailAddress)) {
                    LayoutUtil.setContentLayout(requireActivity(), R.string.msg_sns_resister_mail_address_alert_format_err);
                } else if (mailAddress.equals(oldMailAddress)) {
                    LayoutUtil.setContentLayout(requireActivity(), R.string.account_msg_change_mail_same_address);
                } else {
                    requestChangeMail(mailAddress);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sends the new address, encrypted like the other mail requests; one request at a time.
     */
    private void requestChangeMail(String newAddress) throws CoreException {
        // Guards against double taps: a second send while the first task runs is ignored until the
        // callback resets the field.
        if (changeMailTask != null) {
            return;
        }
        hideHeaderProgress();
        JsonObject map = new JsonObject();
        // These fields form the JSON that encryptWithEToken turns into dto.verify below.
        map.put("timestamp", System.currentTimeMillis());
        map.put("username", newAddress);
        map.put("password", "");
        map.put("type", "response");

        ApiRequestVerifyEmailCheckMailDto dto = new ApiRequestVerifyEmailCheckMailDto();
        TokenStore store = new TokenStore(requireActivity());
        // The request carries the account id, the ids token built by TokenStore, the encrypted
        // JSON and the address itself.
        dto.token = getAccountId();
        dto.idsToken = store.buildIdsToken();
        dto.verify = store.encryptWithEToken(map.toString());
        dto.email = newAddress;

        // Stored before start, so the guard at the top of this method holds from this point on.
        changeMailTask = new VerifyEmailCheckMailTask(requireActivity(), changeMailCallback);
        changeMailTask.start(new ApiRequestVerifyEmailCheckMailDto[]{dto});
        addAsyncTask(changeMailTask);
    }
}
