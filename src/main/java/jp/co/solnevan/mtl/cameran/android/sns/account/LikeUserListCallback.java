/*
 * Applies a post like-user list response to the owning fragment. On success the accounts join the
 * shared user list and the adapter and move the paging cursor; on a null or mismatched-status
 * response it reports the error and offers a refresh.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserListDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class LikeUserListCallback implements Callback<ApiResponseSnsUserListDto> {

	final SnsUserListFragment owner;

	LikeUserListCallback(SnsUserListFragment owner) {

		this.owner = owner;
	}

	@Override
	public void onResult(ApiResponseSnsUserListDto dto) {
		owner.dismissProgress();

		if(dto == null || !SnsConstants.apiVersion.equals(dto.status)) {
			if(dto != null) {
				owner.handleApiError(dto.error);
			} else {
				owner.showRetryToast();
			}
			owner.adapter.showRefresh();

		}
		else{

			Logger.debug(SnsUserListFragment.TAG, "size:" + dto.likes.size());

			// refreshing holds the refresh argument of the last loadLikeList call, so the list is
			// replaced only when that call passed true.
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
				owner.page = account.identifier;
				owner.adapter.add(account);
			}

			// A full page is 100 accounts; any other count removes the footer, so the list ends at
			// this batch.
			if(dto.likes.size() != 100) {
				owner.adapter.hideFooter();
				owner.listView.removeFooterView(owner.adapter.getFooterView());
			}

			owner.adapter.notifyDataSetChanged();
		}

		// Released so that the null check in loadLikeList lets the next request start.
		owner.likeUserListTask = null;
	}
}
