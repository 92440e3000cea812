/*
 * Handles the account lookup response that ShowQrCodeFragment requests after a QR code scan. When
 * the response is present with the expected status and the account is already followed, it closes
 * the progress, pushes a TimelineFragment for that account, marks the first follow and sends
 * action log 8. When the account is not yet followed, it hands off to fragment.followUser, and
 * that follow result arrives later in FollowResultCallback. A null response or any other status
 * dismisses the progress and shows a retry toast.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class AccountLookupCallback implements Callback<ApiResponseSnsAccountsDto> {
    final ShowQrCodeFragment fragment;

    AccountLookupCallback(ShowQrCodeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseSnsAccountsDto data) {
        // The null check comes first, so a missing response takes the retry branch instead of
        // throwing on data.status.
        if ((data != null) && (SnsConstants.apiVersion.equals(data.status))) {
            try {
                // Progress is dismissed only on this branch; on the follow branch it stays up
                // until FollowResultCallback dismisses it.
                if (SnsConstants.flagTrue.equals(data.account.follow)) {
                    fragment.dismissProgress();
                    TimelineFragment friendListFragment = new TimelineFragment();
                    Bundle b = new Bundle();
                    // These arguments are what the TimelineFragment reads: dto_type 1, the scanned
                    // account identifier and the title string.
                    b.putInt("dto_type", 1);
                    b.putString("id", data.account.identifier);
                    b.putString("title", fragment
                            .getString(R.string.label_sns_find_add_friend_already_read_qr_friend_list_title));
                    friendListFragment.setArguments(b);

                    fragment.pushFragment(friendListFragment);
                    UserInfoManager.getInstance(fragment.requireActivity()).markFirstFollow();
                    // Action log 8 is sent here without extra parameters, unlike the follow path,
                    // which adds the user id.
                    fragment.sendActionLog(
                            8,
                            (LinkedHashMap<LogParam, String>) null);

                } else {
                    fragment.followUser(data.account.identifier, data.account.userType);
                }
            } catch (CoreException e) {
                // A CoreException from any call above is logged and not rethrown.
                Logger.error(e);
            }
        } else {
            fragment.dismissProgress();
            fragment.showRetryToast();
        }
    }
}
