/*
 * Profile editing screen. Creating the view fetches the account with SnsAccountsTask, and
 * AccountInfoCallback fills the nickname, description and icon. Tapping the icon opens an image
 * picker (request 1), whose result goes to a cropper (request 0) that writes iconFile; the cropped
 * image is shown and saved as the profile URL. The completion button checks lengths and sends the
 * nickname, description and optional icon through SnsPostModifyAccountTask, whose result
 * SaveProfileCallback handles. The package-private fields are shared with those helper classes,
 * and the back button restores the profile URL read in onInitView before closing.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraCropperActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsAccountsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.PartialEffectEditText;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/**
 * プロフィール設定画面
 *
 */
public class SnsProfileFragment extends CommonFragment {

	private static final String TAG = SnsProfileFragment.class.getSimpleName();

	private String originalProfileUrl;
	/**
	 * Written by onInitView, both account callbacks and the crop result; the bitmap held here at
	 * onDestroy is recycled there.
	 */
	Bitmap iconBitmap;
	EditText nicknameEdit;
	PartialEffectEditText profileEdit;
	ImageView iconView;

	/**
	 * Loaded by AccountInfoCallback; SaveProfileCallback broadcasts null for any field whose text
	 * still equals these.
	 */
	String originalNickname;
	String originalProfile;
	/**
	 * Null until an image is picked. It is set to the crop target before cropping and reset to
	 * null when cropping does not succeed. When non-null, it is sent with the save and passed to
	 * IconManager.updateIcon.
	 */
	File iconFile;

	private Button completeButton;

	/**
	 * Non-null while a save is running, which makes onLoginSuccess ignore further taps;
	 * SaveProfileCallback clears it on failure.
	 */
	SnsPostModifyAccountTask saveTask;

	/**
	 * Listener and callback fields are created with the fragment, so they exist before any view is
	 * bound.
	 */
	private View.OnFocusChangeListener profileFocusListener = new ProfileLengthFocusListener(this);

	private Callback<ApiResponseDto> saveCallback = new SaveProfileCallback(this);

	/**
	 * An icon decoded in onInitView is shown at once; otherwise the placeholder drawable stays
	 * until a callback sets one.
	 */
	private void bindViews(View v) {
		iconView = (ImageView) v.findViewById(R.id.sns_settings_profile_signup_icon_imageview);
		iconView.setOnClickListener(this);
		if (iconBitmap != null) {
			iconView.setImageBitmap(iconBitmap);
		} else {
			iconView.setImageResource(R.drawable.btn_account_icon);
		}

		nicknameEdit = (EditText) v.findViewById(R.id.edit_text);
		nicknameEdit.setSingleLine(true);
		nicknameEdit.addTextChangedListener(nicknameWatcher);
		nicknameEdit.setOnFocusChangeListener(nicknameFocusListener);
		Bundle extras = nicknameEdit.getInputExtras(true);
		if (extras != null) {
			extras.putBoolean("allowEmoji", true);
		}

		profileEdit = (PartialEffectEditText) v.findViewById(R.id.profile_edit_text);
		profileEdit.setOnFocusChangeListener(profileFocusListener);
		extras = profileEdit.getInputExtras(true);
		if (extras != null) {
			extras.putBoolean("allowEmoji", true);
		}

		completeButton = (Button) v.findViewById(R.id.sns_settings_profile_completion_button);
		completeButton.setOnClickListener(this);

		View backButton = v.findViewById(R.id.sns_settings_profile_back_button);
		backButton.setOnClickListener(this);
	}

	/**
	 * Fetches the account for getAccountId and getUserId. The task is built with accountCallback
	 * and registered with addAsyncTask, and AccountInfoCallback later fills the views.
	 */
	private void submitProfile() throws CoreException {
		hideHeaderProgress();
		// プロフィール情報を取得
		SnsAccountsTask task = new SnsAccountsTask(requireActivity(), accountCallback);
		// プロフィール情報取得タスク開始
		task.requestSnsAccounts(getAccountId(), getUserId());
		// 管理対象に追加
		this.addAsyncTask(task);
	}

	private Callback<ApiResponseSnsAccountsDto> accountCallback = new AccountInfoCallback(this);

	private TextWatcher nicknameWatcher = new ProfileNicknameWatcher(this);

	private View.OnFocusChangeListener nicknameFocusListener = new NicknameFocusListener(this);

	/**
	 * ニックネームが入力されていれば完了ボタンを有効にする
	 */
	final void updateCompleteButton() {
		if (nicknameEdit != null) {
			boolean focused = !StringUtils.isEmpty(nicknameEdit.getText().toString());
			completeButton.setEnabled(focused);
		}
	}

	/**
	 * bindViews must run before submitProfile, because AccountInfoCallback writes into the edit
	 * fields and icon view that bindViews binds.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
		// レイアウトを生成
		View v = inflater.inflate(R.layout.sns_setting_profile_layout, container, false);
		// Viewsをバインド
		bindViews(v);
		// プロフィールを表示
		submitProfile();
		// 設定したViewを返す
		return v;
	}

	/**
	 * A failed decode leaves iconBitmap null so the placeholder is used; a WrappedException also
	 * restarts the app.
	 */
	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		Logger.debug(TAG, "onCreateExec");
		// This value is saved so the back button can restore it through setProfileUrl.
		originalProfileUrl = UserInfoManager.getInstance(requireActivity().getApplicationContext()).getProfileUrl();
		String iconPath = IconManager.getIconPath();
		if (iconPath != null) {
			try {
				iconBitmap = IoUtil.loadBitmap(iconPath);
			} catch (CoreException e) {
				iconBitmap = null;
			} catch (WrappedException e) {
				iconBitmap = null;
				SnsHomeActivity.restartApp(requireActivity());
			}
		}
	}

	@Override
	protected void onViewReady(View v) throws CoreException {
		Intent intent;
		switch (v.getId()) {
		// The profile URL may have been changed by a cropped image, so leaving restores it.
		case R.id.sns_settings_profile_back_button:
			// 元の設定値に戻して画面を閉じる
			UserInfoManager.getInstance(requireActivity().getApplicationContext()).setProfileUrl(originalProfileUrl);
			showErrorAndClose();
			break;
		case R.id.sns_settings_profile_completion_button:
			// Same limits as the focus listeners, but here a 16-long nickname or a 151-long
			// profile stops the save.
			if (CodePointUtil.codePointLength(nicknameEdit.getText().toString()) > 15) {
				LayoutUtil.setContentLayoutByName(getActivity(), getStringSafe(R.string.msg_sns_account_nickname_invalid, new Object[]{15}));
				return;
			}
			if (CodePointUtil.codePointLength(profileEdit.getText().toString()) > 150) {
				LayoutUtil.setContentLayoutByName(getActivity(), getStringSafe(R.string.msg_sns_setting_profile_invalid, new Object[]{150}));
				return;
			}
			onLoginSuccess();
			break;
		case R.id.sns_settings_profile_signup_icon_imageview:
			// One device model uses ACTION_GET_CONTENT instead of ACTION_PICK.
			if ("SOL23".equals(DeviceInfo.getDeviceModel())) {
				intent = new Intent(Intent.ACTION_GET_CONTENT);
			} else {
				intent = new Intent(Intent.ACTION_PICK);
			}
			intent.setType("image/*");
			// 画像選択のリクエストコードは1
			startActivityForResultSafe(intent, 1);
			break;
		}
	}

	/**
	 * Starts the save only when none is running. An empty description is sent as a fixed marker
	 * string. The log records 0 or 1 for whether text and an image were included, and event 3150
	 * is then tracked.
	 */
	private void onLoginSuccess() {
		if (saveTask == null) {
			try {
				LinkedHashMap<LogParam, String> logParam = new LinkedHashMap<LogParam, String>();
				// プロフィールを保存する
				hideHeaderProgress();
				hideKeyboard();
				saveTask = new SnsPostModifyAccountTask(requireActivity(), saveCallback);
				String description = profileEdit.getText().toString();
				if (StringUtils.isEmpty(description)) {
					saveTask.setDescription("null#1234567890");
					logParam.put(LogParam.prof_text, "0");
				} else {
					saveTask.setDescription(description);
					logParam.put(LogParam.prof_text, "1");
				}
				if (iconFile != null) {
					saveTask.setIconFile(iconFile);
					logParam.put(LogParam.prof_img, "1");
				} else {
					logParam.put(LogParam.prof_img, "0");
				}
				saveTask.modifyDisplayName(nicknameEdit.getText().toString());

				// ここで設定したPostTaskが実際に通信タスクとして実行される
				this.addAsyncTask(saveTask);

				EventTracker.trackEventWithOptions(this.getActivity(), 3150, logParam);
			} catch (CoreException e) {
				Logger.logException(e);
				// プログレスを非表示
				dismissProgress();
				// Clearing saveTask lets the user tap completion again after the failure.
				saveTask = null;
			}
		}
	}

	/**
	 * Request 1 receives the picked image and forwards it to the cropper with request 0, creating
	 * iconFile as the crop target; request 0 receives the crop outcome. A cancelled pick leaves
	 * any earlier iconFile in place.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode:%d resultCode:%d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// アイコン変更（1:画像選択 0:画像切り抜き）
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					iconFile = new File(StorageUtil.externalPath(".icon"));
					// 画像切り抜きActivityへ遷移
					startActivityForResult(CameraCropperActivity.createIntent(getActivity(), 0, uri, iconFile, 180, true), 0);
				} else {
					Logger.error(TAG, "onActivityResult not found image");
				}
			} else {
				Logger.debug(TAG, "onActivityResult failed to crop image");
			}
		} else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// Falls back to the returned URI's path when no crop target was set.
			if (iconFile == null && data != null && data.getData() != null && data.getData().getPath() != null) {
				iconFile = new File(data.getData().getPath());
			}
			if (iconFile != null && iconFile.exists()) {
				try {
					iconBitmap = IoUtil.loadBitmap(iconFile);
					// After the image is shown, its file path becomes the profile URL, which the
					// back button undoes.
					iconView.setImageBitmap(iconBitmap);
					// デバイス設定変更
					UserInfoManager.getInstance(requireActivity()).setProfileUrl(iconFile.getAbsolutePath());
				} catch (CoreException e) {
					Logger.logException(e);
				} catch (WrappedException e) {
					Logger.logException(e);
					SnsHomeActivity.restartApp(getActivity());
				}
			} else {
				LayoutUtil.setContentLayoutByName(getActivity(), getStringSafe(R.string.msg_sns_cannot_open_file, new Object[0]));
			}
		} else if (requestCode == 0 && resultCode == 1) {
			// Result code 1 from the cropper discards the picked file and shows an error dialog.
			iconFile = null;
			// 画像を開けなかった場合はダイアログを表示
			try {
				Bundle options = new Bundle();
				options.putInt("dialog_id", 0);
				options.putInt("mode", 1);
				options.putString("label_posi", getString(R.string.label_ok));
				options.putString("message", getString(R.string.msg_open_image_err));
				CameranDialogFragment.show(requireFragmentManager(), options);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		} else if (requestCode == 0) {
			// Any other crop result, such as a cancel, also discards the file so it is not sent
			// with the save.
			iconFile = null;
		}
	}
	
	@Override
	public void onDestroy() {
		EventTracker.trackEventWithOptions(this.getActivity(), 3140, null);
		if (iconBitmap != null) {
			if (iconView != null) {
				// The view is cleared before recycling, so it never draws a recycled bitmap.
				iconView.setImageBitmap(null);
			}
			iconBitmap.recycle();
			iconBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hidden while editing and shown again in onStop.
		hideTabBar();
		updateCompleteButton();
	}

	@Override
	public void onStop() {
		showTabBar();
		super.onStop();
	}

}
