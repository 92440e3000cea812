/*
 * Applies a follow or follower list response to the owning fragment. The same callback serves list
 * modes 0 and 1, because both load through loadFollowList.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowListDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class FollowListCallback implements
		Callback<ApiResponseSnsFollowListDto> {

	final SnsUserListFragment owner;

	FollowListCallback(SnsUserListFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onResult(ApiResponseSnsFollowListDto dto) {
		owner.dismissProgress();

		if(dto == null || !SnsConstants.apiVersion.equals(dto.status)) {

			if(dto != null) {
				owner.handleApiError(dto.error);
			} else {
				owner.showRetryToast();
			}
			owner.adapter.showRefresh();

		} else {

			Logger.debug(SnsUserListFragment.TAG, "size:" + dto.users.size());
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

			// Accounts join the shared list as they are retained, so that a later refresh or
			// onDestroy can release them from that list.
			owner.users.addAll(dto.users);

			CameranApp.retainAccounts(dto.users);

			// Example: a batch whose last account has identifier "4812" leaves page at "4812", and
			// loadFollowList sends that value as lastUserIdentifier for the next page.
			for (ApiResponseSnsAccountsAccountDto user : dto.users) {
				owner.page = user.identifier;
				owner.adapter.add(user);
			}

			if(dto.users.size() != 100) {
				owner.adapter.hideFooter();
				owner.listView.removeFooterView(owner.adapter.getFooterView());
			}

			owner.adapter.notifyDataSetChanged();
		}

		// Nulling the task after either branch is what lets the next loadFollowList call pass its
		// guard.
		owner.followListTask = null;
	}
}
