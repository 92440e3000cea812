/*
 * Follows the account shown in an official-posts row once a signed-out user has signed in, then
 * reloads the list. OfficialPostsFragment creates it with the tapped follow view, and the account
 * data is read from that view's tag only when the callback fires.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.view.View;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsPostDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class FollowAfterSignInListener implements OnTabSelectedListener {

	final OfficialPostsFragment fragment;
	final View view;
	
	FollowAfterSignInListener(OfficialPostsFragment fragment, View view) {
		this.fragment = fragment;
		this.view = view;
	}
	
	@Override
	public void onTabSelected(int position) {
		ApiResponseSnsOfficialPostsPostDto data = (ApiResponseSnsOfficialPostsPostDto) view
				.getTag(R.id.official_user_data);

		// The follow is sent only when the user's follow flag is not the true flag, because
		// toggleFollow would otherwise unfollow an account the user already follows.
		if (!SnsConstants.flagTrue.equals(data.user.follow)) {
			// まだフォローしていなければフォローする
			LinkedHashMap<LogParam, String> logParams = new LinkedHashMap<LogParam, String>();
			logParams.put(LogParam.user_id, data.user.identifier);
			try {
				((BaseSnsActivity) fragment.requireActivity()).setPendingLogParams(logParams);
				((BaseSnsActivity) fragment.requireActivity()).toggleFollow(data.user, fragment.adapter);
			} catch (CoreException e) {
				Logger.error(e);
			}
		}
		// Runs whether or not a follow was sent or failed, so the list always reloads after
		// sign-in.
		fragment.loadData(false);
	}

}
