/*
 * Runs the account signup screen: the user picks a profile icon and a nickname, and both are
 * prefilled from a saved icon or from Facebook, then Twitter. Next checks the nickname length,
 * calls the signup API, keeps the returned tokens pending, then calls the activate API. On success
 * the tokens are committed and the profile is saved, then incentive IDs 3, 4, 5 and 6 are checked
 * in turn, each only if its first-time flag allows. The follow-candidate fragment opens last.
 * Activate reads signUpDto, which only the signup callback sets, so signup must succeed first;
 * either failure goes to execError, which rolls the tokens back.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.ImageCropActivityHelper;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.MTLUserLogConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManageSns;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.util.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.Http;
import calvizo.core.http.StringUtils;

/**
 * アカウント作成画面
 */
public class SnsAccountSignupFragment extends CommonFragment {

	/** プロフィール画像 */
	private ImageView mAccountIconImageView;

	/** ニックネーム入力テキスト */
	private EditText mNicknameEditText;

	/**
	 * Kept as a field so setEnableControll can enable or disable it while a request runs.
	 */
	private View nextButton;

	/**
	 * Kept for the same reason as nextButton.
	 */
	private View backButton;

	/** サインアップ後のユーザー識別トークン */
	private String mToken;

	/** アカウント作成API Task */
	private ApiRequestCommonTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> mSignupTask;

	/** ユーザートークン登録API Task */
	private ApiRequestCommonTask<ApiRequestSnsActivateDto, ApiResponseDto> mActivateTask;

	/** 取得したアイコンファイル */
	private File mFile;
	
	/** TwitterName */
	private String mTwitterName = null; 
	
	/** FacebookName */
	private String mFacebookName = null;
	
	/** 遷移元（1の場合はフッターを非表示） */
	private int mReferrer = 0;
	
	/** アカウント作成APIの戻り値 */
	private ApiResponseSnsSignupDto signUpDto;
	
	/** ニックネームの文字数定数 */
	private final int MAX_LENGTH_NICKNAME = 15;
	
	/** タグ */
	private static final String TAG = SnsAccountSignupFragment.class.getSimpleName();

	/**
	 * Reads the "referrer" argument; with no arguments it stays 0, and init hides the footer only
	 * when it is 1.
	 */
	@Override
	protected void onCreateExec(Bundle savedInstanceState) throws R2SystemException {
		Logger.d(TAG, "onCreateExec");
		mReferrer = (getArguments() != null)? getArguments().getInt("referrer") : 0;
	}

	/**
	 * init wires every view and reads mReferrer, so the argument must already be read in
	 * onCreateExec.
	 */
	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws R2SystemException, InflateException {
		Logger.d(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.sns_account_signup_layout, container, false);
		init(v, inflater);
		return v;
	}

	/**
	 * Controls are re-enabled each time the screen returns, and the tab bar is hidden only while
	 * this screen is in front; onPause shows it again.
	 */
	@Override
	public void onResume() {
		Logger.d(TAG, "onResume");
		super.onResume();
		this.setEnableControll(true);
		dismissTabWidget();
	}

	@Override
	public void onPause() {
		Logger.d(TAG, "onPause");
		super.onPause();
		showTabWidget();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
			Logger.d(TAG, "onActivityResult requestCode:%d resultCode:%d", requestCode, resultCode);
			super.onActivityResult(requestCode, resultCode, data);

			// Request code 1 is the gallery pick started in onClickExec. The picked image is
			// cropped into a new ".icon" file in app storage, with 180 and true passed to the
			// helper. mFile points at that target before the crop result arrives.
			if (requestCode == 1) {
				if (resultCode == getActivityNotNull().RESULT_OK) {
					if (data.getData() != null) {
						Uri uri = data.getData();
						ImageCropActivityHelper helper = new ImageCropActivityHelper();
						mFile = new File(StorageUtil.createAppFilepath(".icon"));
						helper.startCrop(this, uri, mFile, 180, true);
					} else {
						ToastUtil.showToast(getActivity(), "Can't get image");
						Logger.e(TAG, "onActivityResult not found image");
					}
				} else {
					Logger.d(TAG, "onActivityResult failed to crop image");
				}
			} else if (requestCode == 0) {
				if (resultCode == getActivityNotNull().RESULT_OK) {
					if (mFile == null) mFile = new File(data.getData().getPath());
					if (mFile != null && mFile.exists()) {
						// ImageView skips reloading when given the URI it already shows, so
						// clearing it first makes the same ".icon" path redraw with the new
						// content.
						mAccountIconImageView.setImageURI(null);
						mAccountIconImageView.setImageURI(Uri.fromFile(mFile));
					} else {
						ToastUtil.showToast(getActivity(), "Can't get image");
					}
				}
			}
		}
		catch ( R2SystemException e ){
			Logger.exception(e);
		}
	}

	@Override
	protected void onClickExec(View v) throws R2SystemException {
		// The keyboard is hidden before any branch, so validation toasts are not covered by it.
		this.hideSoftInput();
		int viewId = v.getId();
		switch(viewId) {
		// 次へボタン押下
		case R.id.sns_account_next_button:
			String nickname = mNicknameEditText.getText().toString();
			if (StringUtils.isEmpty(nickname)) {
				ToastUtil.showToast(getActivity(), getStringSafety(R.string.msg_sns_account_nickname_required));
			} else if (nickname.codePointCount(0, nickname.length()) > MAX_LENGTH_NICKNAME) {
				ToastUtil.showToast(getActivity(), getStringSafety(R.string.msg_sns_account_nickname_invalid, MAX_LENGTH_NICKNAME));
			} else {
				// アカウント作成APIコール
				signup();
			}
			break;

		// プロフィール画像選択
		case R.id.sns_account_signup_icon_imageview:
            // The chosen image comes back to onActivityResult under request code 1.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResultSafety(intent, 1);
			break;
		
		// 戻るボタン押下
		case R.id.sns_account_back_button:
			prevFragment();
			break;
			
		default:
			Logger.w(TAG, "onClick unknown viewId:%d", viewId);
			break;
		}
	}

	/**
	 * 初期化
	 * @param v 使用するView
	 * @param inflater LayoutInflater
	 * @throws R2SystemException
	 */
	private void init(View v, LayoutInflater inflater) throws R2SystemException {
		// Builds the screen state in a fixed order: icon, then nickname, then buttons, then footer
		// visibility.
		Context context = getActivityNotNull().getApplicationContext();
		UserInfoManager info = UserInfoManager.getInstance(context);

		mAccountIconImageView = (ImageView)v.findViewById(R.id.sns_account_signup_icon_imageview);
		mAccountIconImageView.setOnClickListener(this);
		// This may start a background download and show progress while the rest of init continues.
		this.setAccountIconAsync(info);

		mNicknameEditText = (EditText)v.findViewById(R.id.edit_text);
		// getInputExtras(true) creates the extras bundle if needed; "allowEmoji" is passed to the
		// input method for this field.
		Bundle bundle = mNicknameEditText.getInputExtras(true);
        if (bundle != null) {
            bundle.putBoolean("allowEmoji", true);
        }
        mNicknameEditText.setSingleLine(true);
        mNicknameEditText.setOnFocusChangeListener(mNameFocusChangedListener);
		// The nickname may be null when neither Facebook nor Twitter has an id.
		mNicknameEditText.setText(getNickname(info));
		
		nextButton = v.findViewById(R.id.sns_account_next_button);
		backButton = v.findViewById(R.id.sns_account_back_button);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// 遷移元が1の場合はフッターを非表示
		if(mReferrer == 1){
			v.findViewById(R.id.sns_account_footer_relativelayout).setVisibility(View.GONE);
		}
	}
	
	/** ニックネーム変更用のリスナ */
	private View.OnFocusChangeListener mNameFocusChangedListener = new View.OnFocusChangeListener() {
       // Only warns when the text exceeds 15 code points, on both gaining and losing focus. It
       // never shortens the text.
       @Override
		public void onFocusChange(View v, boolean hasFocus) {
			EditText editText = (EditText) v;
			String value = editText.getText().toString();
			if (value.codePointCount(0, value.length()) > MAX_LENGTH_NICKNAME) {
				ToastUtil.showToast(getActivity(), getStringSafety(R.string.msg_sns_account_nickname_invalid, MAX_LENGTH_NICKNAME));
			}
		}
	};

	/**
	 * 初期値として設定するニックネームの取得
	 * @param info ユーザー情報管理
	 * @return 設定するニックネーム
	 * @throws R2SystemException
	 */
	private String getNickname(UserInfoManager info) throws R2SystemException {
		// Uses Facebook when its id is non-empty, otherwise Twitter, otherwise null. The chosen
		// name is also stored in mFacebookName or mTwitterName, so the activate callback can tell
		// whether the user kept it.
		String nickname = null;
		FacebookInfoManager faceInfo = FacebookInfoManager.getInstance(getActivityNotNull());
		TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(getActivityNotNull());
		// 取得順序としてFacebookNickName -> TwitterNickName という優先順位とする
		if (StringUtils.isNotEmpty(faceInfo.getId())) {
			nickname = faceInfo.getScreenName();
			mFacebookName = nickname;
		} else if (StringUtils.isNotEmpty(twitterInfo.getId())) {
			nickname = twitterInfo.getScreenName();
			mTwitterName = nickname;
		}
		return nickname;
	}

	/**
	 * アカウントアイコンを設定
	 *
	 * @param info ユーザー情報管理
	 * @throws R2SystemException
	 */
	private void setAccountIconAsync(UserInfoManager info) throws R2SystemException {

		// A previously saved icon file wins and the method returns early. In that case mFile stays
		// null, so signup sends an icon only if a new one is picked.
		String url = info.getAccountIconPath();
		if ( StringUtils.isNotEmpty(url) ){
			File file = new File(url);
			if ( file.exists() ){
				Logger.d(TAG, "setAccountIconAsync hit old input");
				mAccountIconImageView.setImageURI(Uri.fromFile(file));
				return;
			}
		}

		FacebookInfoManager faceInfo = FacebookInfoManager.getInstance(getActivityNotNull());
		TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(getActivityNotNull());
		// 取得順序としてFacebookの画像 -> Twitterの画像 という優先順位とする
		if (StringUtils.isNotEmpty(faceInfo.getUserImage())) {
			url = faceInfo.getUserImage();
		} else if (StringUtils.isNotEmpty(twitterInfo.getUserImage())) {
			url = twitterInfo.getUserImage();
		}

		if (url != null) {
			final String getFileUrl = url;
			showProgress();
			// The Handler is created on the calling thread, so the posted runnables update views
			// there while Http.download runs on the new thread.
			final Handler handler = new Handler();
			new Thread(new Runnable() {

				@Override
				public void run() {
					final File iconfile = new File(StorageUtil.createAppFilepath(".icon"));

					try {
						Logger.d(TAG, "setAccountIconAsync try... %s", getFileUrl);
						Http.download(getFileUrl, iconfile);
						Logger.d(TAG, "setAccountIconAsync save %s", iconfile.getAbsolutePath());
						handler.post(new Runnable() {

							@Override
							public void run() {
								// mFile is assigned only after the download succeeds, so signup
								// never uploads a missing icon from this path.
								mFile = iconfile;
								mAccountIconImageView.setImageURI(Uri.fromFile(iconfile));
								dismissProgress();
							}
						});

					} catch (R2SystemException e) {
						Logger.e(TAG, "setAccountIconAsync %s", e.getMessage());
						// A partly written file is removed on failure, and progress is dismissed
						// in both outcomes.
						if ( iconfile != null && iconfile.exists() && iconfile.canWrite() ){
							iconfile.delete();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissProgress();
							}
						});
					}
				}
			}).start();
		} else {
			Logger.d(TAG, "setAccountIconAsync no icon");
		}
	}

	/** アカウント作成APIコールバック */
	private AsyncTaskCallback<ApiResponseSnsSignupDto> mSignupTaskCallback = new AsyncTaskCallback<ApiResponseSnsSignupDto>() {

		@Override
		public void onFinishTask(ApiResponseSnsSignupDto result) {
			mSignupTask = null;
			try {
				if ( ApiRequestCommonTask.isSuccess(result) ) {
					UserInfoManager info = UserInfoManager.getInstance(getActivityNotNull());
					CommonTokenInfoManager commomInfo = CommonTokenInfoManager.getInstance(getActivityNotNull());

					// トークンを保留状態で保存しておく
					commomInfo.decCommonTokens(info.getUUID(), result.emergencyToken, result.idsToken);
					signUpDto = result;
					// Activate gets the tokens back from commomInfo rather than from result. If
					// any is empty, createApiRequestSnsActivateDto throws, which lands in the
					// catch below and goes to execError.
					activate(info.getUUID(), commomInfo.getEToken(), commomInfo.getIdsToken(), result.token);

				} else {
					throw new R2SystemException("result is fault...");
				}
			} catch ( R2SystemException e ) {
				Logger.exception(e);
				execError(result);
			}
		}
	};

	/** ユーザートークン登録コールバック */
	private AsyncTaskCallback<ApiResponseDto> mActivateTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {

		// Runs only after activate, and relies on signUpDto set by the signup callback.
		@Override
		public void onFinishTask(ApiResponseDto result) {
            try {
                if (ApiRequestCommonTask.isSuccess(result)) {
                    UserInfoManager info = UserInfoManager.getInstance(getActivityNotNull());
                    CommonTokenInfoManager commomInfo = CommonTokenInfoManager.getInstance(getActivityNotNull());
                    // Commit makes the pending tokens permanent; mToken then authorizes the
                    // incentive requests.
                    commomInfo.commit();
                    mToken = signUpDto.token;

                    info.setAppToken(signUpDto.token);
                    info.setSignupId(signUpDto.identifier);
                    commomInfo.setSnsUserId(signUpDto.userId);
                    info.setNickName(mNicknameEditText.getText().toString());
                    // The icon path is saved only when a picked or downloaded file exists.
                    if (mFile != null && mFile.exists()) {
                        info.setAccountIconPath(mFile.getAbsolutePath());
                    }
                    info.setRegistSns(true);
                    info.setSnsStartMode(2);

                    // ニックネームの種別（1=入力/2=Facebook名/3=Twitter名）
                    String nickNameType = "1";
                    String nickName = mNicknameEditText.getText().toString();
                    if (!StringUtils.isEmpty(nickName)) {
                        if (nickName.equals(mFacebookName)) {
                            nickNameType = "2";
                        } else if (nickName.equals(mTwitterName)) {
                            nickNameType = "3";
                        }
                    }

                    LinkedHashMap<MTLUserLogConstants.KEYS, String> exts = new LinkedHashMap<MTLUserLogConstants.KEYS, String>();
                    exts.put(MTLUserLogConstants.KEYS.name_type, nickNameType);

                    // Starts the incentive chain at 3; requestIncentiveInfo then walks 3, 4, 5, 6
                    // and finishes at 0.
                    mCurrentRequestIncentiveId = 3;
                    requestIncentiveInfo();

                } else {
                    execError(result);
                }
            } catch (R2SystemException e) {
                Logger.exception(e);
                execError(result);
            }
		}
	};

	/* -----------------------------------------------------
	 /* TaskError
	------------------------------------------------------ */
	/**
	 * エラー実行
	 * @param result
	 */
	private void execError(ApiResponseDto result) {
		dismissProgress();
		setEnableControll(true);

		if ( result != null && result.error != null ){
			showError(result.error);
		}
		else {
			showToastCommonError();
		}

		// Clears the registered flag and drops any pending tokens, so a later signup starts from
		// an unsaved state.
		try {
			UserInfoManager info = UserInfoManager.getInstance(getActivityNotNull());
			info.setRegistSns(false);
            CommonTokenInfoManager commomInfo = CommonTokenInfoManager.getInstance(getActivityNotNull());
            commomInfo.rollback();
        } catch (R2SystemException e) {
			Logger.exception(e);
		}
	}

	/* -----------------------------------------------------
	/* 送信処理
	------------------------------------------------------ */
	/** アカウント作成APIコール */
	private void signup() throws R2SystemException {
		// 既に実行中ならなにもしない
		if ( mSignupTask != null ) {
			return;
		}

		// 接続チェック
		if( !AppUtils.isNetworkAvailable(getActivityNotNull()) ){
			showToast(R.string.msg_network_unconected);
			return;
		}
		// プログレス表示
		showProgress();

		// パラメータ作成
		UserInfoManager info = UserInfoManager.getInstance(getActivityNotNull());

		ApiRequestSnsSignupDto params = new ApiRequestSnsSignupDto();
		// The icon is sent only when a picked or downloaded file exists.
		if ( mFile != null && mFile.exists() ){
			params.iconFile = mFile.getAbsolutePath();
		}
		params.uuid = info.getUUID();
		params.locale = Locale.getDefault().toString();
		params.deviceToken = GCMManager.getRegistrationId(getActivityNotNull());
		params.os = DeviceUtil.getOSForAPI();

		FacebookInfoManager facebook = FacebookInfoManager.getInstance(getActivityNotNull());
		// Facebook fields are sent only with a valid token; Twitter also needs a non-empty id.
		if ( facebook.hasValidToken() ){
			params.facebookId = facebook.getId();
			params.facebookName = facebook.getScreenName();
			params.facebookToken = facebook.getToken();
		}

		TwitterInfoManager twitter = TwitterInfoManager.getInstance(getActivityNotNull());
		if ( twitter.hasValidToken() ){
			String id = twitter.getId();
			if ( !StringUtils.isEmpty(id) ) {
				params.twitterId = String.valueOf(id);
				params.twitterName = twitter.getUserName();
				params.twitterScreenName = twitter.getScreenName();
				params.twitterToken = twitter.getToken();
				params.twitterTokenSecret = twitter.getTokenSecret();
			}
		}
		// The phone number is sent only as a SHA-256 hash, and only when phone authentication is
		// set and a number is stored.
		if ( info.getAuthPhoneNo() && StringUtils.isNotEmpty(info.getSelfPhoneNo()) ){
			params.phoneNumber = ContactManager.getSHA256Hash(info.getSelfPhoneNo());
		}

		params.cameranId = null;
		params.cameranPassword = null;

		// The length limit is applied again here, cutting to MAX_LENGTH_NICKNAME code points
		// before sending.
		String nickName = CodePointUtil.substring(mNicknameEditText.getText().toString(), 0, MAX_LENGTH_NICKNAME);
		params.displayName = nickName;

		mSignupTask = new ApiRequestCommonTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto>(getActivityNotNull(), mSignupTaskCallback) {

			@Override
			protected ApiResponseSnsSignupDto getContents(ApiRequestSnsSignupDto... params)	throws CameranHttpException {
				return ApiManageSns.requestSnsSignup(params[0]);
			}

		};
		mSignupTask.setExecTokenCheck(false);
		addTask(mSignupTask);
		mSignupTask.executeSafety(params);
		// Controls stay disabled until execError or the next onResume re-enables them.
		setEnableControll(false);
	}

	/** ユーザートークン登録APIコール */
	private void activate(String uuid, String eToken, String idsToken, String snsToken) throws R2SystemException {
		// This can throw for empty tokens; the throw reaches the signup callback's catch.
		ApiRequestSnsActivateDto params = createApiRequestSnsActivateDto(getActivityNotNull(), uuid, eToken, idsToken, snsToken);

		mActivateTask = new ApiRequestCommonTask<ApiRequestSnsActivateDto, ApiResponseDto>(getActivityNotNull(), mActivateTaskCallback) {

			@Override
			protected ApiResponseDto getContents(ApiRequestSnsActivateDto... params)	throws CameranHttpException {
				return ApiManageSns.requestSnsActivate(params[0]);
			}
		};
		// Registered with addTask like the signup task; its result arrives in
		// mActivateTaskCallback.
		addTask(mActivateTask);
		mActivateTask.executeSafety(params);
	}

	/**
	 * Public and static so it can be built from any Context. It throws unless the context is
	 * non-null and all four strings are non-empty.
	 */
	public static ApiRequestSnsActivateDto createApiRequestSnsActivateDto(Context context, String uuid, String eToken, String idsToken, String snsToken) throws R2SystemException {

		if (context == null || StringUtils.isEmpty(uuid) || StringUtils.isEmpty(eToken) || StringUtils.isEmpty(idsToken) || StringUtils.isEmpty(snsToken)) {
			throw new R2SystemException("any param is null");
		}

		ApiRequestSnsActivateDto params = new ApiRequestSnsActivateDto();
		params.uuid = uuid;
		params.locale = Locale.getDefault().toString();
		params.deviceToken = GCMManager.getRegistrationId(context);
		params.os = DeviceUtil.getOSForAPI();

		// Only idsToken is encrypted, with a key derived from eToken; snsToken is sent as it is.
		params.idsToken = CommonTokenInfoManager.encToken(idsToken, CommonTokenInfoManager.getKey(eToken));
		params.token = snsToken;

		return params;
	}

	/**
	 * ボタン等コントロール可否
	 * @param enable
	 */
	private void setEnableControll(boolean enable) {

		try {
			((CommonFragmentActivity)getActivityNotNull()).setAllowCtrl(enable);
			if ( mAccountIconImageView != null ) mAccountIconImageView.setEnabled(enable);
			if ( mNicknameEditText != null ) mNicknameEditText.setEnabled(enable);
			if ( nextButton != null ) nextButton.setEnabled(enable);
			if ( backButton != null ) backButton.setEnabled(enable);
		} catch (R2SystemException e) {
			Logger.exception(e);
			// If the activity cannot be obtained, every view is disabled whatever enable asked
			// for.
			if ( mAccountIconImageView != null ) mAccountIconImageView.setEnabled(false);	
			if ( mNicknameEditText != null ) mNicknameEditText.setEnabled(false);
			if ( nextButton != null ) nextButton.setEnabled(false);
			if ( backButton != null ) backButton.setEnabled(false);
		}
	}

	/** リクエスト中のインセンティブID */
	private int mCurrentRequestIncentiveId;
	/** インセンティブ取得処理最終ID */
	private final int INCENTIVE_FINISHED = 0;

	/**
	 * Each call handles one incentive ID. Every listener outcome, and a false first-flag state,
	 * advances via retryRequestIncentiveInfo. So the chain runs at most four requests, from 3 to
	 * 6, before reaching 0.
	 */
	private void requestIncentiveInfo() {
		// The finish step sets RESULT_OK on the activity and opens the follow-candidate fragment.
		if (mCurrentRequestIncentiveId == INCENTIVE_FINISHED) {
			dismissProgress();
			try {
				getActivityNotNull().setResult(Activity.RESULT_OK);
			} catch (R2SystemException e) {
				Logger.exception(e);
			}

			SnsFollowCandidateUserFragment fragment = new SnsFollowCandidateUserFragment();
			nextFragment(fragment);
		
		} else if (getIncentiveFirstFlagState(mCurrentRequestIncentiveId)) {
			try {
				IncentiveManager incentiveManager = new IncentiveManager(getActivityNotNull());
				incentiveManager.requestIncentive(mToken, mCurrentRequestIncentiveId, new IncentiveManager.OnIncentiveGetListener() {

					@Override
					public void onIncentiveHaveAlready() {
						Logger.w(TAG, "onIncentiveHaveAlready incentiveId=%d", mCurrentRequestIncentiveId);

						retryRequestIncentiveInfo();
					}

					@Override
					public void onIncentiveGetSuccess(ApiResponseFilterDLDto response) {
						Logger.d(TAG, "onIncentiveGetSuccess incentiveId=%d", mCurrentRequestIncentiveId);
						try {
							// ユーザーログ送信
							LinkedHashMap<MTLUserLogConstants.KEYS, String> exts = new LinkedHashMap<MTLUserLogConstants.KEYS, String>();
	                        // The hosting activity's referer is logged under the root key.
	                        exts.put(MTLUserLogConstants.KEYS.root, ((SnsWelcomeActivity)getActivityNotNull()).getReferer());
							// Each ID gets its own log code: 3 account creation, 4 Facebook, 5
							// Twitter, 6 contacts.
							switch (mCurrentRequestIncentiveId) {
							case 3:
								// 初回CAMERANアカウント作成
								stampAsync(MTLUserLogConstants.CODE.INCENTIVE_CREATE_CAMERAN_ACCOUNT, exts, true);
								break;
							case 4:
								//FaceBook初回連携
								stampAsync(MTLUserLogConstants.CODE.INCENTIVE_USE_FACEBOOK, exts, true);
								break;

							case 5:
								//Twitter初回連携
								stampAsync(MTLUserLogConstants.CODE.INCENTIVE_USE_TWITTER, exts, true);
								break;
							case 6:
								//アドレス帳アップロード
								stampAsync(MTLUserLogConstants.CODE.INCENTIVE_USE_CONTACTS, exts, true);
								break;

							default:
								break;
							}
						} catch (R2SystemException e) {
							Logger.exception(e);
						}
						
						// The chain advances whether logging succeeded or failed.
						retryRequestIncentiveInfo();
					}

					@Override
					public void onIncentiveGetFailed() {
						Logger.e(TAG, "onIncentiveGetFailed incentiveId=%d", mCurrentRequestIncentiveId);
						retryRequestIncentiveInfo();
					}
				});
			} catch (R2SystemException e) {
				Logger.exception(e);
				retryRequestIncentiveInfo();
			}

		} else {
			retryRequestIncentiveInfo();
		}
	}

	/**
	 *  次のインセンティブの確認へ
	 */
	private void retryRequestIncentiveInfo() {
		mCurrentRequestIncentiveId = nextRequestIncentive(mCurrentRequestIncentiveId);
		requestIncentiveInfo();
	}

	/**
	 *  次のインセンティブID取得
	 *
	 * @param incentive 直近のインセンティブ値
	 */
	private int nextRequestIncentive(int incentive) {
		switch (incentive) {
		case 3:
			return 4;
		case 4:
			return 5;
		case 5:
			return 6;
		case 6:
		default:
			return INCENTIVE_FINISHED;
		}
	}
}
