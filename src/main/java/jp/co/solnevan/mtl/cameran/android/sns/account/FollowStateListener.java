/*
 * Completes a follow action that was put off for an unregistered user until the SNS page, opened
 * by the fragment, reports a tab selection. The fragment creates this listener with the account
 * row that was tapped.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FollowStateListener implements OnTabSelectedListener {

	final SnsUserListFragment owner;
	final ApiResponseSnsAccountsAccountDto dto;

	FollowStateListener(SnsUserListFragment owner,
			ApiResponseSnsAccountsAccountDto dto) {

		this.owner = owner;
		this.dto = dto;
	}

	@Override
	public void onTabSelected(int tabId) {

		try {
			// The follow is toggled only when dto.follow equals SnsConstants.flagFalse; a row with
			// any other follow value is left as it is.
			if(SnsConstants.flagFalse.equals(dto.follow)) {

				LinkedHashMap<LogParam, String> logParams =
						new LinkedHashMap<LogParam, String>();
				logParams.put(LogParam.user_id, dto.identifier);

				((BaseSnsActivity)owner.requireActivity()).setPendingLogParams(logParams);

				((BaseSnsActivity)owner.requireActivity()).toggleFollow(dto, owner.adapter);
			}
		} catch (CoreException e) {
			Logger.error(e);
		}

		// This runs even after a CoreException, so the row is redrawn with its current follow
		// state.
		owner.adapter.notifyDataSetChanged();
	}
}
