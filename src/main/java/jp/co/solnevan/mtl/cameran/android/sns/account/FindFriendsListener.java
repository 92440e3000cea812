/*
 * Processes one page of found friends for the fragment. On success it sets a review-dialog reason
 * and appends each returned friend to the adapter. It then decides whether the list footer, which
 * drives paging, stays: Facebook (mode 1) keeps paging only while full pages of 100 arrive, and
 * every other mode stops after one request. On failure it shows the adapter's refresh state. For
 * Twitter or Facebook, one specific error code per provider is treated as an auth failure.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;

import calvizo.core.exception.CoreException;

class FindFriendsListener implements Callback<ApiResponseSnsPostFindFriendsDto> {
    final SnsFindFriendsFragment owner;

    FindFriendsListener(SnsFindFriendsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseSnsPostFindFriendsDto result) {
        if (ApiBaseTask.isSuccess(result)) {
            try {
                ReviewDialog.setReason(ReviewDialog.REASON_7);
                ReviewDialog.setNextTimeFlag(owner.requireActivity(), true);
            } catch (CoreException e) {
            }
            // 結果を表示
            if (null != result.friends && result.friends.size() > 0) {
                // pageIndex advances only when the page held at least one friend.
                owner.pageIndex++;
                for (ApiResponseSnsPostFindFriendsFriendsDto item : result.friends) {
                    // In mode 3, removeContactList runs for each item before that item is added to
                    // the adapter.
                    if (owner.findMode == 3) {
                        // 電話帳から見つけた友だちの場合、名前を表示しない
                        owner.removeContactList(item);
                    }
                    owner.friendsAdapter.add(item);
                }
            } else {
                // A null or empty friends list ends paging: the footer is removed and the
                // adapter's paging is reset.
                owner.friendsList.removeFooterView(owner.friendsAdapter.getFooterView());
                // 次のページがない
                owner.friendsAdapter.reset(); // ページングを次のアクセスで最初からにする
            }

            if (owner.findMode == 3) {
                // 電話帳から見つけた友だちのみ。
                owner.maybeShowInviteGuide();
            }

            // Only Facebook keeps paging. Every other mode ends paging after one request; the
            // friends just found stay listed.
            if (owner.findMode != 1) {
                // facebook以外はアクセスを一度投げた時点でページングを最初に
                owner.friendsList.removeFooterView(owner.friendsAdapter.getFooterView());
            }

            // This check runs after the adds, so the not-found view appears only when the adapter
            // holds no friends at all, not merely when this page was empty.
            if (owner.friendsAdapter.getCount() <= 0) {
                // 見つかった友達がゼロの場合、「見つかりませんでした」を表示
                owner.notFoundView.setVisibility(View.VISIBLE);
            }

            // For example, in Facebook mode with 60 friends returned, 60 < 100, so the footer is
            // removed; with exactly 100 it stays and a later scroll can load another page. For
            // mode 2 this repeats the removal already done above.
            if ((null == result.friends || result.friends.size() < 100) && (owner.findMode == 1 || owner.findMode == 2)) {
                // facebook,twitterの場合は見つかった友達数が100未満の場合次ページは無効。
                owner.friendsList.removeFooterView(owner.friendsAdapter.getFooterView());
            }

            // The contact friends are added last, after the footer and not-found decisions have
            // been made.
            if (owner.findMode == 3) {
                // 電話帳から見つけた友だちのみ。
                owner.addContactFriends();
            }
        } else {
            // アクセス失敗
            owner.friendsAdapter.showRefresh();
            if (owner.findMode == 2) {
                // err.057 here, and err.042 in the Facebook branch below, are handled as auth
                // failures with the server's error shown. Any other failure only shows that
                // provider's friend-fetch error message.
                if (ApiBaseTask.hasErrorCode(result, "err.057")) {
                    owner.showErrorToast(result.error);
                    owner.onTwitterAuthFailed();
                } else {
                    // サーバーエラー
                    LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_tw_get_friend_error);
                }
            } else if (owner.findMode == 1) {
                if (ApiBaseTask.hasErrorCode(result, "err.042")) {
                    owner.showErrorToast(result.error);
                    owner.onFacebookAuthFailed();
                } else {
                    // サーバーエラー
                    LayoutUtil.setContentLayout(owner.getActivity(), R.string.msg_fb_get_friend_error);
                }
            }
        }
        // Cleared on both the success and the failure branch.
        owner.findFriendsTask = null;
    }
}
