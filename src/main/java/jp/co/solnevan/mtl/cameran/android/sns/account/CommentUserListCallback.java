/*
 * Applies a comment-user list response to the owning fragment, using the same merge steps as the
 * other list callbacks. On success it appends accounts to the shared list, the adapter and the
 * paging cursor; on failure it shows an error and a refresh control.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentUserListDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class CommentUserListCallback implements Callback<ApiResponseSnsCommentUserListDto> {

	final SnsUserListFragment owner;

	CommentUserListCallback(SnsUserListFragment owner) {

		this.owner = owner;
		
	}

	@Override
	public void onResult(ApiResponseSnsCommentUserListDto dto) {

		owner.dismissProgress();

		if(dto == null || !SnsConstants.apiVersion.equals(dto.status)) {

			if(dto != null) {
				owner.handleApiError(dto.error);
			} else {
				owner.showRetryToast();
			}
			owner.adapter.showRefresh();

		} else {

			Logger.debug(SnsUserListFragment.TAG, "size:" + dto.comments.size());
			
			// When the load was a refresh, the previously retained accounts are released and
			// cleared. The footer is removed and re-added so that it appears once, at the end of
			// the list.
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

			owner.users.addAll(dto.comments);

			CameranApp.retainAccounts(dto.comments);

			for (ApiResponseSnsAccountsAccountDto account : dto.comments) {
				owner.page = account.identifier;
				owner.adapter.add(account);
			}

			// A count other than 100 is read as the last page, so the loading footer is hidden and
			// removed from the list.
			if(dto.comments.size() != 100) {
				owner.adapter.hideFooter();
				owner.listView.removeFooterView(owner.adapter.getFooterView());
			}

			owner.adapter.notifyDataSetChanged();
		}

		owner.commentUserListTask = null;
	}
}
