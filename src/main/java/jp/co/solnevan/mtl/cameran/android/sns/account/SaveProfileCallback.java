/*
 * Handles the profile-save response for SnsProfileFragment. On a successful status it writes the
 * edited nickname and description through IconManager, updates the icon when a new file was
 * picked, broadcasts the change and closes the screen, leaving saveTask set. Otherwise, or if that
 * work throws CoreException, it shows the API error or a retry toast. It then clears saveTask so
 * another save can start.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.receiver.NamedInfoBroadcastReceiver;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

class SaveProfileCallback implements Callback<ApiResponseDto> {
	final SnsProfileFragment f;
	
	SaveProfileCallback(SnsProfileFragment f) {
		this.f = f;
	}
	
	@Override
	public void onResult(ApiResponseDto result) {
		f.dismissProgress();
		if (result != null && SnsConstants.apiVersion.equals(result.status)) {
			try {
				String nickname = f.nicknameEdit.getText().toString();
				String description = f.profileEdit.getText().toString();
				IconManager.setIconPath(f.requireActivity(), nickname);
				IconManager.setSavedName(f.requireActivity(), description);
				// プロフィール情報をプリファレンス・アイコン画像ファイルに保存
				if (f.iconFile != null) {
					IconManager.updateIcon(f.requireActivity(), f.iconFile.getAbsolutePath(), 2);
				}
				// 変更内容をブロードキャストで通知して画面を閉じる
				f.requireActivity().sendBroadcast(NamedInfoBroadcastReceiver.createInfoIntent(
					nickname.equals(f.originalNickname) ? null : nickname,
					f.iconFile,
					description.equals(f.originalProfile) ? null : description
				));
				// The broadcast above carries null for a nickname or description equal to the
				// fetched original: an unchanged "a" sends null, while "b" sends "b". iconFile is
				// passed as is.
				f.showErrorAndClose();
				return;
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
		if (result != null && result.error != null) {
			f.handleApiError(result.error);
		} else {
			f.showRetryToast();
		}
		f.saveTask = null;
	}
	
}
