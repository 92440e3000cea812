/*
 * Refreshes the profile image and then opens the reward-point screen. The intent is started from
 * the parent activity with request code 108, so the result goes to that parent. A CoreException
 * from either step is logged, and any later step is skipped.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Intent;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class RewardPointActionCallback implements OnTabSelectedListener {

	final MoreMenuFragment fragment;
	
	RewardPointActionCallback(MoreMenuFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onTabSelected(int position) {
		try {
			// プロフィールを更新する
			fragment.updateProfileImage(fragment.getView());
			// ポイント獲得画面へ遷移
			Intent intent = RewardGetPointFragmentActivity.createIntent(fragment.context, 0, 0L);
			fragment.obtainActivity().getParent()
					.startActivityForResult(intent, 108);
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

}
