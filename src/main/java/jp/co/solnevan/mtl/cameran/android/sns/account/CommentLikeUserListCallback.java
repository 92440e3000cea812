/*
 * Applies a comment-like user list response to the owning fragment. On success it appends the
 * accounts to the fragment's user list and adapter and advances its paging cursor; otherwise it
 * reports the error.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentLikeUserListDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class CommentLikeUserListCallback implements
		Callback<ApiResponseSnsCommentLikeUserListDto> {

	final SnsUserListFragment owner;

	CommentLikeUserListCallback(SnsUserListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(ApiResponseSnsCommentLikeUserListDto dto) {

		owner.dismissProgress();

		// A null response shows the retry toast, while a response whose status is not
		// SnsConstants.apiVersion goes to handleApiError. In both cases the adapter shows its
		// refresh control.
		if(dto == null || !SnsConstants.apiVersion.equals(dto.status)) {
			if(dto != null) {
				owner.handleApiError(dto.error);
			} else {
				owner.showRetryToast();
			}
			owner.adapter.showRefresh();

		} else{
			Logger.debug(SnsUserListFragment.TAG, "size:" + dto.likes.size());

			if(owner.refreshing) {
				if(owner.users != null) {
					CameranApp.releaseAccounts(owner.users);
					owner.users.clear();
				}

				owner.page = "0";
				owner.adapter.reset();
				owner.listView.removeFooterView(owner.adapter.getFooterView());
				owner.listView.addFooterView(owner.adapter.getFooterView(), null, false);
			}

			owner.users.addAll(dto.likes);

			CameranApp.retainAccounts(dto.likes);

			for (ApiResponseSnsAccountsAccountDto account : dto.likes) {
				// The cursor ends as the identifier of the last account in the batch, and the next
				// page request sends that value.
				owner.page = account.identifier;
				owner.adapter.add(account);
			}

			if(dto.likes.size() != 100) {
				owner.adapter.hideFooter();
				owner.listView.removeFooterView(owner.adapter.getFooterView());
			}

			owner.adapter.notifyDataSetChanged();
		}

		// This is cleared on every outcome because loadCommentLikeList only starts a request while
		// this field is null.
		owner.commentLikeUserListTask = null;
	}
}
