/*
 * Lets the user edit their nickname, profile text and icon. On creation it decodes the current
 * icon from local storage and saves the stored icon path. The view then asks the server for the
 * account's nickname, description and icon URL and fills the fields with them. Tapping the icon
 * opens a picker. Its result starts a crop that writes a new local file, which is then shown as
 * the icon. Completing sends the edited values, plus the cropped file if there is one, in one
 * request; cancel restores the saved icon path and goes back. Each request shows the progress
 * indicator, and its callback dismisses it.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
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
import jp.co.solnevan.mtl.cameran.android.activity.ImageCropActivityHelper;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsAccountsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.view.SimejiEditText;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DeviceInfo;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import calvizo.core.exception.CoreException;
import calvizo.core.view.WebImageView;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

public class SnsSettingsProfileFragment extends CommonFragment {

	private static final String TAG = SnsSettingsProfileFragment.class.getSimpleName();

	/**
	 * Upper limit for the profile text, counted with CodePointUtil.length in onClickExec; a length
	 * of 151 gives a toast and sends no request.
	 */
	private static final int MAX_LENGTH_DISCRIPTION = 150;

	EditText mNicknameEditText;
	SimejiEditText mCommentEditText;
	WebImageView mAccountIconWebImageView;

	private Button mCompletionButton;
	/** アイコン画像 */
	File mFile;

	/**
	 * Icon path read from UserInfoManager in onCreateExec. Cancel writes it back, so a crop stored
	 * during this visit does not stay in the stored setting.
	 */
	private String mIconPathBeforeChange;

	/**
	 * Decoded icon currently on screen. This fragment owns it and recycles it in onDestroy, after
	 * the image view has let go of it.
	 */
	Bitmap mBitmap;

	/**
	 * Snapshots of the field text, taken whenever the nickname or profile field loses focus.
	 */
	String mNamePre;
	String mDiscPre;

	/**
	 * Non-null while a modify request is in flight. startModifyAccountTask does nothing while it
	 * is set and the callback clears it, so repeated taps send one request.
	 */
	ApiRequestSnsPostModifyAccountTask mPostModifyAccountTask;

	@SuppressWarnings("unused")
	public SnsSettingsProfileFragment() {
		super();
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateExec");
		// Saved before onActivityResult can overwrite the stored path with a new crop.
		mIconPathBeforeChange = UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).getAccountIconPath();
		String imgPath = SnsAccountUtil.getIconImagePath();
		if (imgPath != null) {
			try {
				// On a decode failure there is no bitmap, so the default image stays; a
				// WrappedException also restarts the home activity.
				mBitmap = IOUtil.getBitmap(imgPath);
			} catch (CoreException e) {
				mBitmap = null;
			} catch (WrappedException e) {
				mBitmap = null;
				SnsHomeActivity.restartActivity(getActivityNotNull());
			}
		}
	}

	@Override
	protected View onCreateViewExec(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.sns_layout_settings_profile, container, false);
		init(root, inflater);
		// The accounts request starts only after init, because its callback writes into the edit
		// texts that init finds.
		startSnsAccountsApiTask();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		dismissTabWidget();
		// Brings the completion button in line with the current nickname text, since the watcher
		// only fires on later edits.
		validatePostButton();
	}


	@Override
	public void onDestroy() {
		// スタンプ
		stampAsync(k.OTHER_PROFILE_EDIT_BACK, null, /* boost */true);

		// The image view is cleared before recycle so it never draws a recycled bitmap.
		if (mBitmap != null) {
			if (mAccountIconWebImageView != null) {
				ImageView iv = mAccountIconWebImageView.getImageView();
				if (iv != null) {
					iv.setImageBitmap(null);
				}
			}

			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		// Pairs with dismissTabWidget in onResume, so the tab bar is hidden only between onResume
		// and onStop.
		showTabWidget();
		super.onStop();
	}

	private void init(View v, LayoutInflater inflater) {
		//画像を更新
		mAccountIconWebImageView = (WebImageView) v.findViewById(R.id.account_icon_webimageview);
		mAccountIconWebImageView.setOnClickListener(this);
		mAccountIconWebImageView.setDefaultImageId(R.drawable.sns_thumb_no_node);

		// Shows the bitmap decoded in onCreateExec at once; otherwise the default image set above
		// stays.
		if (mBitmap != null) {
			mAccountIconWebImageView.getImageView().setImageBitmap(mBitmap);
		}

		mAccountIconWebImageView.show();

		//--------------------------------------------------
		// ニックネーム
		//--------------------------------------------------
		mNicknameEditText = (EditText) v.findViewById(R.id.name_edit_text);
		mNicknameEditText.setSingleLine(true);
		mNicknameEditText.addTextChangedListener(mNameTextWatcher);
		mNicknameEditText.setOnFocusChangeListener(mNameFocusChangedListener);

		// Passing true makes the EditText create the extras bundle if it is missing, and the
		// allowEmoji flag is then offered to the input method.
		Bundle nameInputBundle = mNicknameEditText.getInputExtras(true);
		if(nameInputBundle != null) {
			nameInputBundle.putBoolean("allowEmoji", true);
		}

		//--------------------------------------------------
		// プロフィール
		//--------------------------------------------------
		mCommentEditText = (SimejiEditText) v.findViewById(R.id.disc_edit_text);
		// The profile field has no text watcher; only the nickname controls the completion button.
		mCommentEditText.setOnFocusChangeListener(mCommentFocusChangedListener);

		Bundle discInputBundle = mCommentEditText.getInputExtras(true);
		if(discInputBundle != null) {
			discInputBundle.putBoolean("allowEmoji", true);
		}

		mCompletionButton = (Button)v.findViewById(R.id.completion_btn);
		mCompletionButton.setOnClickListener(this);

		v.findViewById(R.id.cancel_btn).setOnClickListener(this);
	}

	private View.OnFocusChangeListener mNameFocusChangedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus == false) {
				mNamePre = mNicknameEditText.getText().toString();
			}
		}
	};

	private View.OnFocusChangeListener mCommentFocusChangedListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus == false) {
				mDiscPre = mCommentEditText.getText().toString();
			}
		}
	};

	private TextWatcher mNameTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(final Editable s) {
			validatePostButton();
		}

		@Override
		public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
		}
	};

	/**
	 * Enables completion only when the nickname is non-empty, so clearing the field disables the
	 * button. Does nothing until init has found the views.
	 */
	final void validatePostButton() {
		if(mNicknameEditText!=null) {
			boolean nicknameEmpty = calvizo.core.http.StringUtils.isEmpty(mNicknameEditText.getText().toString());
			boolean isEnabled = true;
			if (nicknameEmpty) {
				isEnabled = false;
			}
			mCompletionButton.setEnabled(isEnabled);
		}
	}

	@Override
	protected void onClickExec(View v) throws CoreException {
		switch (v.getId()) {
			case R.id.completion_btn:
				// Checks run in order with CodePointUtil.length: nickname over 15 first, then
				// profile text over MAX_LENGTH_DISCRIPTION. The request starts only when both
				// pass, so a 16-long nickname shows only the nickname toast.
				if(CodePointUtil.length(mNicknameEditText.getText().toString()) > 15) {
					ToastUtil.showToast(getActivity(), getStringSafety(R.string.error_too_long, 15));
				}else if(CodePointUtil.length(mCommentEditText.getText().toString()) > MAX_LENGTH_DISCRIPTION) {
					ToastUtil.showToast(getActivity(), getStringSafety(R.string.sns_error_too_long_discription, MAX_LENGTH_DISCRIPTION));
				}else{
					startModifyAccountTask();
				}
				break;
			case R.id.cancel_btn:
				// Undoes any icon path that a crop stored during this visit, then returns to the
				// previous fragment.
				UserInfoManager.getInstance(getActivityNotNull().getApplicationContext()).setAccountIconPath(mIconPathBeforeChange);
				prevFragment();
				break;
			case R.id.account_icon_webimageview: {
				// SOL23端末のみACTION_GET_CONTENTを使用
				Intent i = "SOL23".equals(DeviceInfo.getDeviceModel()) ?
						new Intent(Intent.ACTION_GET_CONTENT) :
						new Intent(Intent.ACTION_PICK);
				// onActivityResult matches request code 1 to start the crop.
				i.setType("image/*");
				// 画像チョイスアクティビティ開始
				startActivityForResultSafety(i, 1);
				break;
			}
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode:%d resultCode:%d", requestCode, resultCode);

		//common
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 is the gallery pick, which starts AsyncTaskCallback crop; request code 0 is the crop
		// result. The crop writes into mFile, a new ".icon" file in app storage, at size 180.
		if (requestCode == 1) {
			if(resultCode == Activity.RESULT_OK) {
				if (data.getData() != null) {
					Uri uri = data.getData();
					ImageCropActivityHelper helper = new ImageCropActivityHelper();

					// Each pick creates a fresh target file. A non-null mFile also tells
					// startModifyAccountTask to upload an icon.
					mFile = new File(StorageUtil.createAppFilepath(".icon"));
					helper.startCrop(this, uri, mFile, 180, true);

				} else {
					Logger.error(TAG, "onActivityResult not found image");
				}
			}else{
				Logger.debug(TAG, "onActivityResult failed to crop image");
			}
		} else if(requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// When no crop target was kept, falls back to the path of the returned data URI.
			if(mFile == null) {
				mFile = new File(data.getData().getPath());
			}
			// On success the crop file becomes the shown icon and its path becomes the stored
			// account icon path; a WrappedException restarts the home activity.
			if( mFile != null && mFile.exists()) {
				try {
					mBitmap = IOUtil.getBitmap(mFile);
					mAccountIconWebImageView.getImageView().setImageBitmap(mBitmap);
					UserInfoManager.getInstance(getActivityNotNull()).setAccountIconPath(mFile.getAbsolutePath());
				} catch (CoreException e) {
					Logger.logException(e);
				} catch (WrappedException e) {
					Logger.logException(e);
					SnsHomeActivity.restartActivity(getActivity());
				}
			}else{
				ToastUtil.showToast(getActivity(), getStringSafety(R.string.error_photoinfo_null));
			}
		}else if(requestCode == 0 && resultCode == 1) {
			try {
				Bundle args = new Bundle();
				args.putInt("dialog_id", 0);
				args.putInt("mode", 1);
				args.putString("label_posi", getString(R.string.error_generic_btn));
				args.putString("message", getString(R.string.sns_error_recover_failure));
				SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), args);
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * プロフィール編集:SnsAccounts返却
	 **/
	private AsyncTaskCallback<ApiResponseSnsAccountsDto> mAccountsCallback = new AsyncTaskCallback<ApiResponseSnsAccountsDto>() {

		/**正常終了*/
		@Override
		public void onSuccess(ApiResponseSnsAccountsDto response) {
			/**処理終了(リスナ)*/
			responseSnsAccounts(response);

		}

		/**エラー終了*/
		@Override
		public void onError(ApiResponseSnsAccountsDto response){
			/**処理終了(リスナ)*/
			responseSnsAccounts(response);
		}

		// Shared by success and error, and dismisses the progress shown in
		// startSnsAccountsApiTask. Fields are overwritten only with non-empty values, but the
		// stored nickname and description take the response values as they are, null or empty
		// included.
		void responseSnsAccounts(ApiResponseSnsAccountsDto result) {
			/**レスポンス受信*/
			dismissProgress();

			try {
				if (result.isSuccess()) {
					/**レスポンス結果が「成功」の場合*/
					UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());
					String name = result.nickName;
					String comment = result.description;
					String image = result.icon;

					//nickname
					if(name != null && name.equals("") == false) {
						mNicknameEditText.setText(name);
					}

					//profile text
					if(comment != null && comment.equals("") == false) {
						mCommentEditText.setText(comment);
					}

					userInfoManager.setAccountImagePathUrl(image);

					//set userinfo.
					userInfoManager.setNickName(name);
					userInfoManager.setDescription(comment);
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	};

	private AsyncTaskCallback<ApiResponseDto> mCallback = new AsyncTaskCallback<ApiResponseDto>() {

		/**正常終了*/
		@Override
		public void onSuccess(ApiResponseDto result)
		{
			/**処理終了(リスナ)*/
			responsePosts(result);

			// プロフィール更新フラグ設定
			SnsHomeActivity activity = (SnsHomeActivity)getActivityNotNull();
			// Casts the host, so this fragment must be inside SnsHomeActivity. The flag is set
			// only on success, after responsePosts has run.
			activity.setProfileFlg(true);

			stampAsync(k.OTHER_PROFILE_EDIT_COMMIT_COMPLETE, true);
		}

		/**エラー終了*/
		@Override
		public void onError(ApiResponseDto result){
			/**処理終了(リスナ)*/
			responsePosts(result);
		}

		//アカウント情報投稿
		void responsePosts(ApiResponseDto result) {
			/**レスポンス受信*/
			dismissProgress();

			// Cleared on both outcomes so a later tap can submit again.
			mPostModifyAccountTask = null;

			try {
				if (result.isSuccess()) {
					/**レスポンス結果が「成功」の場合*/
					UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());

					String name = mNicknameEditText.getText().toString();
					String comment = mCommentEditText.getText().toString();

					//set userinfo.
					userInfoManager.setNickName(name);
					userInfoManager.setDescription(comment);

					// When a cropped icon was uploaded, the local file is deleted. When there was
					// no new icon, SnsAccountUtil.resetIconImage is called instead.
					if (mFile != null) {
						mFile.delete();
						mFile = null;
					} else {
						//ニックネームだけ変更した場合。
						SnsAccountUtil.resetIconImage();
					}

					//set the bitmap again.
					mBitmap =null;
					// Reloads the icon from SnsAccountUtil's path. The default drawable is used
					// when the path is absent or cannot be decoded.
					String imgPath = SnsAccountUtil.getIconImagePath();
					if(imgPath!=null) {
						try {
							mBitmap = IOUtil.getBitmap(imgPath);
						} catch (CoreException e) {
							mBitmap = null;
						} catch (WrappedException e) {
							mBitmap = null;
						}
					}
					if(mBitmap == null) {
						mAccountIconWebImageView.getImageView().setImageResource(R.drawable.sns_thumb_no_node);
					}else{
						mAccountIconWebImageView.getImageView().setImageBitmap(mBitmap);
					}
					mAccountIconWebImageView.show();
				}
			} catch (CoreException e) {
				Logger.logException(e);
			}
		}

	};

	/**
	 * SnsAccount各値を取得
	 */
	private void startSnsAccountsApiTask() {
		// プログレス表示開始
		showProgress();

		// アカウント情報取得API実行（自分）
		ApiRequestSnsAccountsTask task = new ApiRequestSnsAccountsTask(getActivityNotNull(), mAccountsCallback);
		// Sends the app token and signup id, and the response arrives in mAccountsCallback.
		task.execute(getAppToken(), getSignupId());
		addTask(task);
	}

	//アカウント情報投稿API呼び出し
	private void startModifyAccountTask() {
		if (mPostModifyAccountTask == null) {
			try {

				//アカウント情報変更項目
				LinkedHashMap<l, String> log = new LinkedHashMap<>();

				// プログレス表示開始
				showProgress();
				// ソフトキーボードを隠す
				hideSoftInput();

				mPostModifyAccountTask = new ApiRequestSnsPostModifyAccountTask(getActivityNotNull(), mCallback);

				String disc = mCommentEditText.getText().toString();
				if(calvizo.core.http.StringUtils.isEmpty(disc)){
					// An empty profile text is sent as this fixed value rather than left blank.
					// The log records "0" for empty text and "1" otherwise.
					mPostModifyAccountTask.setDescription("null#1234567890");
					log.put(l.prof_text, "0");
				}else{
					mPostModifyAccountTask.setDescription(disc);
					log.put(l.prof_text, "1");
				}

				// The icon file is attached only after a successful crop, and in that case the log
				// marks prof_img "1".
				if(mFile!=null) {
					mPostModifyAccountTask.setIconFile(mFile);
					log.put(l.prof_img, "1");
				}else{
					log.put(l.prof_img, "0");
				}

				String nickname = mNicknameEditText.getText().toString();
				// Description and icon are set on the task first, and the nickname goes as the
				// execute argument.
				mPostModifyAccountTask.execute(nickname);
				addTask(mPostModifyAccountTask);

				//スタンプ
				stampAsync(k.OTHER_PROFILE_EDIT_COMMIT, log, true);

			} catch (CoreException e) {
				// Undoes the progress and the task field so the button can try again.
				e.printStackTrace();
				dismissProgress();
				// タスククリア
				mPostModifyAccountTask = null;
			}
		}
	}
}
