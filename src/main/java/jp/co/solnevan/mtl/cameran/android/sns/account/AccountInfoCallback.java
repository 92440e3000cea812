/*
 * Handles the account-fetch result for SnsProfileFragment. On a successful status it stores the
 * returned name and description through IconManager and starts an async icon download. Whatever
 * the status, it then fills the nickname and profile fields and their original values from
 * UserInfoManager, and shows any saved icon. It writes the fragment's iconBitmap, originalNickname
 * and originalProfile; SaveProfileCallback later compares the edited text against those originals.
 * Icon view updates, both here and in IconDownloadCallback, are posted through a Handler to the
 * thread that ran onResult.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Handler;

import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

/**
 * プロフィール情報をAPIでセット、画面UIにも反映
 *
 */
class AccountInfoCallback implements Callback<ApiResponseSnsAccountsDto> {
	final SnsProfileFragment f;
	
	/**
	 * コンストラクタ
	 * @param f SnsProfileFragment
	 */
	AccountInfoCallback(SnsProfileFragment f) {
		this.f = f;
	}
	
	@Override
	public void onResult(ApiResponseSnsAccountsDto result) {
		f.dismissProgress();
		try {
			// Created on the calling thread, so both icon updates are posted back to that thread.
			Handler handler = new Handler();
			if (result != null && SnsConstants.apiVersion.equals(result.status)) {
				// プレファレンスに保存
				IconManager.setIconPath(f.requireActivity(), result.account.displayName);
				IconManager.setSavedName(f.requireActivity(), result.account.description);
				// 画像があれば非同期でダウンロードして表示
				if (result.account.iconFile != null) {
					IconManager.loadIconAsync(f.requireActivity(), result.account.iconFile,
						new IconDownloadCallback(this, handler));
				}
			}
			UserInfoManager um = UserInfoManager.getInstance(f.requireActivity());
			f.originalNickname = um.getSerialNumber();
			f.originalProfile = um.getKeySnsDescription();
			f.nicknameEdit.setText(f.originalNickname);
			f.profileEdit.setText(f.originalProfile);
			String iconPath = IconManager.getIconPath();
			// 保存された画像があれば表示
			if (iconPath != null) {
				f.iconBitmap = IoUtil.loadBitmap(iconPath);
				if (f.iconBitmap != null) {
					handler.post(new AccountIconRunnable(this));
				}
			}
		} catch (CoreException e) {
			Logger.logException(e);
		} catch (WrappedException e) {
			Logger.logException(e);
			SnsHomeActivity.restartApp(f.getActivity());
			// Returning skips updateCompleteButton after the restart; a CoreException instead
			// falls through to it.
			return;
		}
		f.updateCompleteButton();
	}
	
}
