/*
 * Runs a sign-in screen that offers mail address and password login and Facebook or Twitter login,
 * then sends each server answer on to the next step. Mail login runs
 * ApiRequestSnsMailAddressLoginTask into mLoginCallback. Social login first authorizes with the
 * provider, and onAuthSuccess then runs ApiRequestSnsSocialLoginTask into socialLoginCallback. A
 * found account is saved by saveAccountInfo and then goes through the incentive repair listener
 * callbacks to closeFragment. A social login with no account goes on to signup, then activate,
 * then the incentive chain starting at id 3, which ends on the follow-candidate screen. mLoginTask
 * and mSocialLoginTask are also in-flight guards, mRunningSignupTask blocks clicks during signup,
 * and mLoginData, mToken and selectButtonId carry state between these asynchronous steps.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.facebook.SessionLoginBehavior;

import java.io.File;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.SnsForgetLoginPasswordFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsAlertDialogFragment.OnDialogClickListener;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager.OnLoginIncentiveListener;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager.AuthCallback;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsMailAddressLoginTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsSocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.StringUtil;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

public class SnsMailAddressLoginFragment extends CommonFragment implements OnDialogClickListener, OnLoginIncentiveListener, AuthCallback  {

	/**
	 * Log tag used by the verbose logging in the callbacks and listener methods.
	 */
	final String TAG = SnsMailAddressLoginFragment.class.getSimpleName();
	
	private static final float TEXT_SIZE = 16f;
	private static final float TEXT_HINT_SIZE = 11f;

	/**
	 * Id given to SnsAlertDialogFragment and checked in onDialogPositiveClick and
	 * onDialogNegativeClick, so only the Facebook account-choice dialog changes the login
	 * behavior.
	 */
	private final int DIALOG_ID_FACEBOOK_SELECT = 10000;
	
	/**
	 * Upper bound handed to CodePointUtil.substring when the signup display name is cut.
	 */
	private final int MAX_LENGTH_NICKNAME = 15;
	
	private final int INCENTIVE_FINISHED = 0;
	
	private boolean mCloseButtonOn = false;
	
	private boolean mFlgFromFirst = false;
	
	/**
	 * Applied in loginFacebook. It starts as SUPPRESS_SSO, the dialog's positive button sets
	 * SSO_WITH_FALLBACK, and the negative button sets it back to SUPPRESS_SSO.
	 */
	private SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

	EditText mMailAddressEdit;
	
	private EditText mPasswordEdit;
	
	public static final String KEY_CLOSE_BUTTON = "KEY_CLOSE_BUTTON";
	
	/**
	 * Last login response. saveAccountInfo reads its ids and tokens from here instead of taking a
	 * parameter, so it must be assigned before that call.
	 */
	ApiResponseMailAddressLoginDto mLoginData;
	
	/**
	 * Handles the mail address login result: a null response, an error, a found account or no
	 * account each take a different branch.
	 */
	private AsyncTaskCallback<ApiResponseMailAddressLoginDto> mLoginCallback = new AsyncTaskCallback<ApiResponseMailAddressLoginDto>() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(ApiResponseMailAddressLoginDto result) {
			
			// Clearing the task first reopens the guard in the start methods, so the user can log
			// in again whatever the outcome.
			mLoginTask = null;

			// A null response, such as after a failed request, shows only the common error toast
			// and leaves mLoginData unchanged.
			if (result == null) {
				dismissProgress();
				showToastCommonError();
				return;
			}
			
			mLoginData = result;
			
			if (result.error != null) {
				
				// When the server asks for extra authorization, the screen moves to
				// SnsCodeInputFragment with auth type 2 instead of showing an error.
				if (result.error.isCodeRequireAuth()) {
					
					Logger.verbose(TAG, "onPostExecute result= " + result + ", result.error= " + result.error);
					
					dismissProgress();
					SnsCodeInputFragment fragment = new SnsCodeInputFragment();
					Bundle args = new Bundle();
					args.putInt(SnsCodeInputFragment.KEY_SNS_AUTH_TYPE, 2);
					fragment.setArguments(args);
					nextFragment(fragment);
				} else {
					dismissProgress();
					showErrorToast(result.error);
				}
			} else {
				
				// For a found account, the login data is stored and then the incentive repair
				// starts; its listener methods close the screen. A CoreException here is only
				// logged, so the screen stays open.
				if (result.isExists()) {
					dismissProgress();
					try {
						saveAccountInfo();
						startIncentiveInfoTask(result.token);
					} catch (CoreException e) {
						Logger.logException(e);
					}
					
				} else {
					// Unlike the social path, a mail login with no matching account does not sign
					// up; it only shows a toast.
					dismissProgress();
					ToastUtil.showToast(getActivityNotNull(), R.string.error_no_this_account);
				}
			}
		}
	};
	
    /**
     * Requests the incentives one id at a time, recursing through retryRequestIncentiveInfo. For
     * example, after activation sets id 3, the ids run 3, 4, 5 and then 0, and 0 ends the chain on
     * the follow-candidate screen.
     */
    final void requestIncentiveInfo() {
    	
    	// Id 0 is the end value that nextRequestIncentive returns after 5. It dismisses progress,
    	// opens the next screen and drops the signup task reference.
    	if (mCurrentRequestIncentiveId == 0) {
    		
    		dismissProgress();
    		startCandidate();
    		mSignupTask = null;
    		
    	} else {
    		
        	// If getIncentiveFirstFlagState is false for this id, no request is made and the chain
        	// simply moves to the next id.
        	final boolean isRead = getIncentiveFirstFlagState(mCurrentRequestIncentiveId);
        	
    		if (!isRead) {

    			retryRequestIncentiveInfo();
        		
    		} else {
    			
    			IncentiveManager incentiveManager = new IncentiveManager(getActivityNotNull());
    	    	
    	    	// Error, already-granted and success all advance the chain, so one failing
    	    	// incentive does not stop the later ones.
    	    	incentiveManager.requestIncentive(mToken, mCurrentRequestIncentiveId, new IncentiveManager.IncentiveListener() {
    				
    				@Override
    				public void onIncentiveError(int incentiveId, String errorMsg) {
    					
    					Logger.verbose(TAG, "onIncentiveError: " + incentiveId);
    					
    					retryRequestIncentiveInfo();
    				}
    				
    				@Override
    				public void onIncentiveHaveAlready(int incentiveId) {
    					
    					Logger.verbose(TAG, "onIncentiveHaveAlready: " + incentiveId);
    					
    					retryRequestIncentiveInfo();
    				}
    				
    				@Override
    				public void onIncentiveSuccess(int incentiveId) {
    					
    					Logger.verbose(TAG, "onIncentiveSuccess: " + incentiveId);
    					
    					retryRequestIncentiveInfo();
    				}
    			});
    	    	
    		}
    	}
    }
    
    final void retryRequestIncentiveInfo() {
    	
		try {

			// The id is advanced before recursing; if a CoreException is thrown, it is logged and
			// the chain stops at that point.
			mCurrentRequestIncentiveId = nextRequestIncentive(mCurrentRequestIncentiveId);
			requestIncentiveInfo();
			
		} catch (CoreException e) {

			Logger.logException(e); // 例外が発生しても何もしない。
		}
    }

	/**
	 * Maps 3 to 4 and 4 to 5. Any other id, including 5, gives 0, which requestIncentiveInfo
	 * treats as the end.
	 */
	private int nextRequestIncentive(int incentiveId) {
		
		int nextId = 0;
		
		switch (incentiveId) {
		case 3:
			nextId = 4;
			break;
		case 4:
			nextId = 5;
			break;
		default:
			break;
		}
		
		return nextId;
	}

	/**
	 * Signup response stored by mSignupTaskCallback once signup succeeds.
	 */
	ApiResponseSnsSignupDto signupDto;
    
    /**
     * 認証タスク
     */
    final void activate(final String authKey, final String flgBusiness, final String request, final String authToken) throws CoreException {
		// The request is built first, so a missing parameter throws CoreException before any task
		// exists; mSignupTaskCallback catches that and calls execError.
		ApiRequestSnsActivateDto dto = createApiRequestSnsActivateDto(getActivity(), authKey, flgBusiness, request, authToken);
		
		// Anonymous subclass that shows progress when the task starts; the result goes to
		// mActivateTaskCallback.
		mActivateTask = new ApiRequestCommonTask<ApiRequestSnsActivateDto, ApiResponseDto>(getActivity(), mActivateTaskCallback) {
			@Override
			public void onPreExecute(){
				super.onPreExecute();
				showProgress();
			};
		};
		mActivateTask.executeSafety(dto);
	}
	
    private AsyncTaskCallback<ApiResponseDto> mActivateTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(ApiResponseDto result) {
			Logger.debug("onPostExecute");
			// Success starts the incentive chain at id 3. A null result or an error goes to
			// execError, which clears the SNS flag and resets the signup guard.
			if (result != null && result.error == null) {
				// 付与するインセンティブを順に取得する
				mCurrentRequestIncentiveId = 3;
				requestIncentiveInfo();
			} else {
				execError(result);
			}
		}
	};
	
	/**
     * ログイン種別を設定して画面を閉じる
     * @param loginType
     */
    private void closeFragment(int loginType) {
    	// When this screen was reached on the first welcome run, home is opened before the login
    	// type is set and the stack is cleared. The cast requires the host activity to be
    	// SnsWelcomeActivity.
    	try {
			dismissProgress();
			
			SnsWelcomeActivity activityNotNull = (SnsWelcomeActivity)getActivityNotNull();
			
			if (mFlgFromFirst) {
				activityNotNull.startHomeActivity();
			}
			
			activityNotNull.setLoginType(loginType);
			activityNotNull.clearStack();
		} catch (CoreException e) {
			Logger.logException(e); // 例外が発生しても何もしない。
		}
    }
    
	/**
     * アクティベーションタスクのパラメータ作成
     * @param context
     * @param authKey
     * @param request
     * @return
     * @throws CoreException
     */
	public static ApiRequestSnsActivateDto createApiRequestSnsActivateDto(Context context, final String authKey,  final String flgBusiness,  final String request, final String authToken) throws CoreException {

		// A null context or any empty string argument aborts with CoreException, so no partial
		// request is sent.
		if (context == null || StringUtil.isEmpty(authKey) || StringUtil.isEmpty(flgBusiness) || StringUtil.isEmpty(request) || StringUtil.isEmpty(authToken)) {
			throw new CoreException("any param is null");
		}

		ApiRequestSnsActivateDto dto = new ApiRequestSnsActivateDto();
		dto.uuid = authKey;
		dto.locale = Locale.getDefault().toString();
		dto.deviceToken = GCMManager.getRegistrationId(context);
		dto.os = DeviceUtil.getOSForAPI();

		// idsToken is the request string encoded with a key derived from flgBusiness. In this file
		// activate receives the signup's emergencyToken as flgBusiness and its idsToken as
		// request.
		String idsToken = CommonTokenInfoManager.encToken(request, CommonTokenInfoManager.getKey(flgBusiness));
		dto.idsToken = idsToken;
		dto.token = authToken;
		return dto;
	}

	private ApiRequestCommonTask <ApiRequestSnsActivateDto, ApiResponseDto> mActivateTask;
	
	public SnsMailAddressLoginFragment() {
		super();
	}

    final void saveAccountInfo() throws CoreException {
		
		// Requires mLoginData to be set, as both login callbacks do just before calling this. The
		// token preferences are committed before the account fields are written.
		UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
		

		// SIGNUP結果の保存
		CommonTokenInfoManager mPreferenceSaverSns = CommonTokenInfoManager.getInstance(getActivityNotNull());
		mPreferenceSaverSns.setSnsUserId(mLoginData.userId);
		
		
		// 各種TOKENの保存
		mPreferenceSaverSns.decCommonTokens(accountManager.getUUID(), mLoginData.emergencyToken, mLoginData.idsToken);
		
		mPreferenceSaverSns.commit();
		

		// ログイン情報保存
		accountManager.setAppToken(mLoginData.token);
		accountManager.setSignupId(mLoginData.identifier);
		accountManager.setRegistSns(true);
	    
	    // The icon is saved only when the response carries one; the start mode is then set to 2.
	    saveIcon(mLoginData.iconFile);
	    accountManager.setSnsStartMode(2);
    }
    
	private void saveIcon(String accountIcon) {
		
		if (accountIcon != null) {
			SnsAccountUtil.saveIconImage(getActivityNotNull(), accountIcon, 1, null);
		}
	}
	
	private ApiRequestCommonTask <ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> mSignupTask;

    private void startCandidate() {
    	
    	// End of the signup path: after the incentive chain reaches id 0, the follow-candidate
    	// screen opens.
    	SnsFollowCandidateUserFragment fragment = new SnsFollowCandidateUserFragment();
		nextFragment(fragment);	

    }

	
	/**
     * 通信タスクが起動しているかのフラグ
     */
	ApiRequestSnsMailAddressLoginTask mLoginTask;
	
	/**
	 * Running social login task; while it is non-null, no other login can start.
	 */
	ApiRequestCommonTask <ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> mSocialLoginTask;
	/**
	 * Same branches as mLoginCallback, except that a social login with no account goes on to
	 * signup instead of showing a toast.
	 */
	private AsyncTaskCallback <ApiResponseMailAddressLoginDto> socialLoginCallback = new AsyncTaskCallback <ApiResponseMailAddressLoginDto>() {
		
		@Override
		public void onPreExecute() {

			Logger.verbose(TAG, "socialLoginCallback onPreExecute");
		}
		
		@Override
		public void onPostExecute(ApiResponseMailAddressLoginDto result) {
			
			Logger.verbose(TAG, "socialLoginCallback onPostExecute result:" + result);
			
			mSocialLoginTask = null;

			
			if (result == null) {
				dismissProgress();
				showToastCommonError();
				return;
			}
			
			dismissProgress();
			
			mLoginData = result;
			
			if (result.error != null) {
				
				if (result.error.isCodeRequireAuth()) {
					
					Logger.verbose(TAG, "onPostExecute result= " + result + ", result.error= " + result.error);
					
					dismissProgress();
					SnsCodeInputFragment fragment = new SnsCodeInputFragment();
					Bundle args = new Bundle();
					args.putInt(SnsCodeInputFragment.KEY_SNS_AUTH_TYPE, 2);
					fragment.setArguments(args);
					nextFragment(fragment);
					
				} else {
					dismissProgress();
					showErrorToast(result.error);
				}
			} else {
				
				try {
					// No account: signup uses the provider recorded in selectButtonId and shows
					// its own progress when its task starts.
					if (result.isExists()) {
						dismissProgress();
						saveAccountInfo();
						startIncentiveInfoTask(result.token);
					} else {
						// アカウントが無ければ新規登録する
						signup();
					}
				} catch (CoreException e) {
					Logger.logException(e);
				}
			}
		}
	};
	
	/**
	 * 2択の選択画面
	 */
	private void showAlertSelectFacebookAccount() {
		// The dialog reports back through onDialogPositiveClick or onDialogNegativeClick with
		// DIALOG_ID_FACEBOOK_SELECT; mode 2 and the negative label are passed as they stand.
		final Bundle args = new Bundle();

		args.putString("message", getStringSafety(R.string.dialog_message_select_fb_account));
		args.putInt("dialog_id", DIALOG_ID_FACEBOOK_SELECT);
		args.putInt("mode", 2);
		args.putString("label_nega", getString(R.string.dialog_ok));

		SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
	}

 	@Override
 	public void onAuthSuccess(String type) {
 		
 		// Called after provider authorization. The type string picks which social login task
 		// starts, and any other type does nothing.
 		try {
 			if (SnsConstants.facebookName.equals(type)) {

 				showProgress();
 				startSocialFacebookLoginTask();
 			} else if (SnsConstants.twitterName.equals(type)) {
 				showProgress();
 				startSocialTwitterLoginTask();
 			}
 		} catch (CoreException e) {
 			Logger.logException(e);
 		}
 	}

 	@Override
 	public void onCancel() {

 		// A cancelled authorization only drops the progress indicator.
 		dismissProgress();
 	}

 	@Override
 	public void onAuthError(String message) {

 		// An authorization error likewise only drops progress, with no toast.
 		dismissProgress();
 	}
	
	/**
	 * CHECK REG FACEBOOK
	 */
	private boolean hasFacebookAccount() {

		// True when the string from a() is non-empty. onClickExec uses this to go straight to the
		// server login and skip provider authorization.
		return StringUtil.isNotEmpty(getFacebookManager().getInfoManager().a());
	}
	
	int selectButtonId;

	private void startSocialFacebookLoginTask() throws CoreException {

		// Guard shared by all three login starts: nothing is sent while either login task is in
		// flight.
		if (mLoginTask != null || mSocialLoginTask != null) {
			return;
		}
		// Records the provider so that signup sends Facebook data if the server reports no
		// account.
		selectButtonId = R.id.button_login_fb;

		ApiRequestSocialLoginDto mDto = new ApiRequestSocialLoginDto();

		UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
		FacebookInfoManager fbInfo = FacebookInfoManager.getInstance(getActivityNotNull());

		mDto.uuid = accountManager.getUUID();
		mDto.locale = Locale.getDefault().toString();
		mDto.deviceToken = GCMManager.getRegistrationId(getActivityNotNull());
		mDto.os = DeviceUtil.getOSForAPI();
		mDto.facebookId = fbInfo.getId();
		mDto.facebookToken = fbInfo.getToken();

		// The phone number is sent, hashed, only when phone authorization is on and a number is
		// stored.
		if (accountManager.getAuthPhoneNo() && StringUtil.isNotEmpty(accountManager.getSelfPhoneNo())) {
			mDto.phoneNumber = ContactManager.getSHA256Hash(accountManager.getSelfPhoneNo());
		}

		mSocialLoginTask = new ApiRequestSnsSocialLoginTask(getActivityNotNull(), SnsConstants.facebookName, socialLoginCallback);
		mSocialLoginTask.setExecTokenCheck(false);
		mSocialLoginTask.executeSafety(mDto);
	}
	
	/**
	 * CHECK REG TWITTER
	 */
	private boolean hasTwitterAccount() {

		return StringUtil.isNotEmpty(getTwitterManager().getInfoManager().a());
	}

	private void startSocialTwitterLoginTask() throws CoreException {
		
		// Same guard as the Facebook path, so a Twitter login cannot overlap a running mail or
		// Facebook login.
		if (mLoginTask != null || mSocialLoginTask != null) {
			return;
		}
		// Records Twitter as the provider for a later signup.
		selectButtonId = R.id.button_login_tw;

		ApiRequestSocialLoginDto mDto = new ApiRequestSocialLoginDto();
		
		UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
		TwitterInfoManager twInfo = TwitterInfoManager.getInstance(getActivityNotNull());
		
		mDto.uuid = accountManager.getUUID();
		mDto.locale = Locale.getDefault().toString();
		mDto.deviceToken = GCMManager.getRegistrationId(getActivityNotNull());
		mDto.os = DeviceUtil.getOSForAPI();
	    mDto.twitterId = twInfo.getId();
	    mDto.twitterToken = twInfo.getToken();
	    mDto.twitterTokenSecret = twInfo.getTokenSecret();

		if (accountManager.getAuthPhoneNo() && StringUtil.isNotEmpty(accountManager.getSelfPhoneNo())) {
			mDto.phoneNumber = ContactManager.getSHA256Hash(accountManager.getSelfPhoneNo());
		}

		mSocialLoginTask = new ApiRequestSnsSocialLoginTask(getActivityNotNull(), SnsConstants.twitterName, socialLoginCallback);
		mSocialLoginTask.setExecTokenCheck(false);
		mSocialLoginTask.executeSafety(mDto);
	}
	
	/**
	 * MAIL ADDRESS LOGIN TASK
	 */
	private void startMailAddressLoginTask(String mailAddress, String password) throws CoreException {

    	// The guard returns before showProgress, so a rejected second click leaves no spinner
    	// behind.
    	if (mLoginTask != null || mSocialLoginTask != null) {
			return;
		}

    	showProgress();
    	ApiRequestMailAddressLoginDto dto = new ApiRequestMailAddressLoginDto();

		UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
		dto.email = mailAddress;
		dto.password = password;
		dto.uuid = accountManager.getUUID();
		dto.locale = Locale.getDefault().toString();
		dto.deviceToken = GCMManager.getRegistrationId(getActivityNotNull());
		dto.os = DeviceUtil.getOSForAPI();
    	
    	mLoginTask = new ApiRequestSnsMailAddressLoginTask(getActivityNotNull(), mLoginCallback);
    	mLoginTask.setExecTokenCheck(false);
    	mLoginTask.executeSafety(dto);
    	
    	addTask(mLoginTask);
    }

	/**
	 * LOGIN FACEBOOK
	 */
	private void loginFacebook() {
		// Hands this fragment to the host when it is a SnsWelcomeActivity, then authorizes with
		// the chosen behavior and with this fragment as the AuthCallback.
		if (getActivityNotNull() instanceof SnsWelcomeActivity) {
			((SnsWelcomeActivity)getActivityNotNull()).setMailAddressLoginFragment(this);
		}
		getFacebookManager().setLoginBehavior(mFacebookLoginBehavior);
		getFacebookManager().authorize(-1, this);
	}
	
	/**
	 * ONCLICK
	 */
	@Override
	protected void onClickExec(View v) {
		
		// Every button is ignored while signup is running.
		if (mRunningSignupTask) {
			return;
		}
		
		try {
		    switch (v.getId()) {
		    case R.id.button_login_fb:
		    	// Without a network connection, only a toast is shown and nothing is stamped or
		    	// started.
		    	if (!calvizo.core.http.AppUtils.isNetworkAvailable(getActivity())) {
		            showToast(R.string.common_error_no_connection);
		            break;
		        }		    	
		    	stampAsync(k.TUTO_LOGIN_FB_BTN, true);
		    	// A known Facebook account logs in at once. Otherwise, with the Facebook app
		    	// installed the user chooses in a dialog; without the app the negative path runs
		    	// directly with SUPPRESS_SSO.
		    	if (hasFacebookAccount()) {
		    		showProgress();
					startSocialFacebookLoginTask();
				} else {
					if (FacebookManager.installedFacebookApp(getActivityNotNull())) {
						showAlertSelectFacebookAccount();
					} else {
						onDialogNegativeClick(DIALOG_ID_FACEBOOK_SELECT);
					}
				}
		    	break;
		    case R.id.button_login_tw:
		    	if (!calvizo.core.http.AppUtils.isNetworkAvailable(getActivity())) {
		            showToast(R.string.common_error_no_connection);
		            break;
		        }		    	
		    	stampAsync(k.TUTO_LOGIN_TW_BTN, true);
		    	selectButtonId = R.id.button_login_tw;
		    	if (hasTwitterAccount()) {
		    		showProgress();
					startSocialTwitterLoginTask();
				} else {
					// On SDK 11 and above Twitter is authorized in place; older versions finish
					// the activity with result 102.
					if (Build.VERSION.SDK_INT >= 11) {
						getTwitterManager().authorize(-1, this);
					} else {
						((SnsWelcomeActivity)getActivityNotNull()).finishWithSetResult(102);
					}
				}
	    		break;
		    case R.id.button_login_mail_address_login:
		    	String mailAddress = mMailAddressEdit.getText().toString();
		    	String password = mPasswordEdit.getText().toString();
		    	
		    	// The address is checked before the password. For example, if both are empty, only
		    	// the address toast shows.
		    	if (mailAddress.length() == 0) {
		    		ToastUtil.showToast(getActivityNotNull(), R.string.common_error_mail_address_for_login_empty);
		    		break;
		    	}
		    	
		    	if (password.length() == 0) {
		    		ToastUtil.showToast(getActivityNotNull(), R.string.common_error_password_for_login_empty);
		    		break;
		    	}
	    		
				stampAsync(k.TUTO_LOGIN_LOGIN_BTN, true);
				startMailAddressLoginTask(mailAddress, password);
				
				break;
		    case R.id.button_login_mail_address_remind_password:
		    	stampAsync(k.TUTO_LOGIN_FORGET_PASSWORD);
		    	Intent intent = new Intent(getActivityNotNull(), SnsForgetLoginPasswordFragmentActivity.class);
				startActivity(intent);
				
				break;
		    // The close button returns to the previous fragment.
		    case R.id.closeButton:
		    	prevFragment();
		    	break;
		    }
		    
    	} catch (CoreException e) {
    		Logger.logException(e);
    	}
	}
	
    /**
     * Set by signup and reset by execError; while true, signup returns at once and onClickExec
     * ignores clicks.
     */
    private boolean mRunningSignupTask = false;
    
    File mFile;
    
    String mToken;
    
    String mDisplayName;
	
    final void execError(ApiResponseDto result) {
    	try {
			// Shared failure path for signup and activation: it shows the server error if there is
			// one, otherwise the common error.
			dismissProgress();
	        Logger.debug("dismissProgress");
	
	        if (result != null && result.error != null) {
	        	showErrorToast(result.error);
	        } else {
	        	showToastCommonError();
	        }
	        
	        UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
	        // Clears the SNS registration flag and calls rollback on the token preference store,
	        // so a failed signup does not leave the account marked as registered.
	        accountManager.setRegistSns(false);
	
	        CommonTokenInfoManager mPreferenceSaverSns = CommonTokenInfoManager.getInstance(getActivityNotNull());
	        mPreferenceSaverSns.rollback();
	
	        mRunningSignupTask = false;
	    	mSignupTask = null;
    	} catch (CoreException e) {
			// The guard is also reset here, so an exception during cleanup does not leave every
			// button blocked.
			mRunningSignupTask = false;
	    	mSignupTask = null;
    		Logger.logException(e);
    	}
    }

    /**
     * SIGNUP TASK
     */
    final void signup() throws CoreException {

    	// A repeat call while signup is running returns without sending a second request.
    	if (mRunningSignupTask) {
    		return;
    	}
    	mRunningSignupTask = true;

		UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
		ApiRequestSnsSignupDto dto = new ApiRequestSnsSignupDto();
		dto.uuid = accountManager.getUUID();
		dto.locale = Locale.getDefault().toString();
		dto.deviceToken = GCMManager.getRegistrationId(getActivityNotNull());
		dto.os = DeviceUtil.getOSForAPI();

		// selectButtonId picks the provider. With any other value, neither provider's data is sent
		// and mDisplayName keeps its earlier value.
		if (selectButtonId == R.id.button_login_fb) {
			FacebookInfoManager fbInfo = FacebookInfoManager.getInstance(getActivityNotNull());
			// Provider fields are sent only with a valid token, but the display name is read
			// either way.
			if (fbInfo.hasValidToken()) {
				dto.facebookId = fbInfo.getId();
				dto.facebookName = fbInfo.getScreenName();
				dto.facebookToken = fbInfo.getToken();
			}
			mDisplayName = fbInfo.getScreenName();
			if (fbInfo.hasValidToken() && StringUtil.isNotEmpty(fbInfo.getUserImage())) {
				dto.iconFile = fbInfo.getUserImage();
			}
		} else if (selectButtonId == R.id.button_login_tw) {
			TwitterInfoManager twInfo = TwitterInfoManager.getInstance(getActivityNotNull());
			if (twInfo.hasValidToken()) {
				String twitterId = twInfo.getId();
				if (!StringUtil.isEmpty(twitterId)) {
					dto.twitterId = String.valueOf(twitterId);
					dto.twitterName = twInfo.getUserName();
					dto.twitterScreenName = twInfo.getScreenName();
					dto.twitterToken = twInfo.getToken();
					dto.twitterTokenSecret = twInfo.getTokenSecret();
				}
			}
			mDisplayName = twInfo.getScreenName();
			if (twInfo.hasValidToken() && StringUtil.isNotEmpty(twInfo.getUserImage())) {
				dto.iconFile = twInfo.getUserImage();
			}
		}

		if (accountManager.getAuthPhoneNo() && StringUtil.isNotEmpty(accountManager.getSelfPhoneNo())) {
			dto.phoneNumber = ContactManager.getSHA256Hash(accountManager.getSelfPhoneNo());
		}

		// The id and password fields are set to null, so this signup is social only.
		dto.cameranId = null;
		dto.cameranPassword = null;
		// For example, a 20-character screen name is passed with the range 0 to 15 to
		// CodePointUtil.substring.
		dto.displayName = CodePointUtil.substring(mDisplayName, 0, MAX_LENGTH_NICKNAME);

		mFile = new File(StorageUtil.createAppFilepath(".icon"));

		// Anonymous subclass that shows progress when the task starts; the result goes to
		// mSignupTaskCallback.
		mSignupTask = new ApiRequestCommonTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto>(getActivityNotNull(), mSignupTaskCallback) {
			@Override
			public void onPreExecute(){
				super.onPreExecute();
				showProgress();
			};
		};
		mSignupTask.setExecTokenCheck(false);
		mSignupTask.executeSafety(dto);
    }

    private AsyncTaskCallback<ApiResponseSnsSignupDto> mSignupTaskCallback = new AsyncTaskCallback<ApiResponseSnsSignupDto>() {

		@Override
		public void onPreExecute() {
		}

		@Override
		public void onPostExecute(ApiResponseSnsSignupDto result) {
			// A null result or an error ends signup through execError.
			if (result == null || result.error != null) {
				execError(result);
				return;
			}

			signupDto = result;
			mToken = result.token;

			try {
				// Activation receives the UUID, emergencyToken as flgBusiness, idsToken as request
				// and the token. A CoreException from empty values goes to execError.
				activate(UserInfoManager.getInstance(getActivityNotNull()).getUUID(), result.emergencyToken, result.idsToken, result.token);
			} catch (CoreException e) {
				execError(result);
			}
		}
	};
	
    /**
     * TEXTWATCHER
     */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	/**
	 * ON DIALOG PLUS EVENT CALLBACK
	 */
	@Override
	public void onDialogPositiveClick(int dialog_id) {
		try {
			switch (dialog_id) {
			case DIALOG_ID_FACEBOOK_SELECT:
				// Positive choice: Facebook login uses SSO_WITH_FALLBACK.
				mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
				loginFacebook();
				break;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * ON DIALOG MINUS EVENT CALLBACK
	 */
	@Override
	public void onDialogNegativeClick(int dialog_id) {
		try {
			switch (dialog_id) {
			case DIALOG_ID_FACEBOOK_SELECT:
				// Negative choice, also reached directly from onClickExec when the Facebook app is
				// absent: login uses SUPPRESS_SSO.
				mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
				loginFacebook();
				break;
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * ON DIALOG CANCEL EVENT CALLBACK
	 */
	@Override
	public void onDialogCancel(int dialog_id) {
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
		
		UserInfoManager accountManager = UserInfoManager.getInstance(getActivityNotNull());
		

		// On the first welcome run, mFlgFromFirst is set so closeFragment opens home;
		// completeWelcomeFirst then records the run, so later instances skip this.
		if (!accountManager.isCompleteWelcomeFirst()) {
			mFlgFromFirst = true;
			accountManager.completeWelcomeFirst();
		}
		
		// getArguments must be non-null here; a missing KEY_CLOSE_BUTTON means false.
		mCloseButtonOn = getArguments().getBoolean(KEY_CLOSE_BUTTON, false);
		getActivityNotNull().getWindow().setSoftInputMode(
		        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.verbose("onCreateViewExec");
		View view = inflater.inflate(R.layout.activity_sns_mail_address_login, container, false);
		
		view.findViewById(R.id.button_login_fb).setOnClickListener(this);
		view.findViewById(R.id.button_login_tw).setOnClickListener(this);
		mMailAddressEdit = (EditText)view.findViewById(R.id.mailaddress_edit_for_sns);
		// The address field uses the small 11-point size.
		mMailAddressEdit.setTextSize(TEXT_HINT_SIZE);
		mMailAddressEdit.addTextChangedListener(mTextWatcher);
		mPasswordEdit = (EditText)view.findViewById(R.id.password_edit_for_sns);
		view.findViewById(R.id.button_login_mail_address_login).setOnClickListener(this);
		view.findViewById(R.id.button_login_mail_address_remind_password).setOnClickListener(this);
		ImageView closeButton = (ImageView)view.findViewById(R.id.closeButton);
		// The flag changes only the close button's image; its click listener is always set.
		if (mCloseButtonOn) {
			closeButton.setImageResource(R.drawable.btn_close);
		}
		closeButton.setOnClickListener(this);
		
		return view;
	}
    
    /**
     * Incentive id currently being requested; 0 ends the chain.
     */
    int mCurrentRequestIncentiveId;
    
	
    @Override
    public void onResume() {
        Logger.verbose("onResume");
		super.onResume();
		try {
			// Lets the Twitter manager finish an OAuth callback on return to the screen; a
			// CoreException is ignored.
			getTwitterManager().onResumeOAuthCallback();
		} catch (CoreException e) {
		}
	}

	@Override
	public void onDestroy() {
		try {
			// The back stamp is sent only when no SNS registration happened before this screen is
			// destroyed.
			if (!UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()) {
				stampAsync(k.TUTO_LOGIN_BACK);
			}
		} catch (CoreException e) {
		}
		super.onDestroy();
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {

			// A cancelled result logs Facebook out; any other result shows progress and is passed
			// to the Facebook UI helper.
			if (resultCode == Activity.RESULT_CANCELED) {

				dismissProgress();
				getFacebookManager().logout();

			} else {

				super.showProgress();

				getFacebookUiHelper().onActivityResult(requestCode, resultCode, data);
			}
		} catch (CoreException e) {
		}
	}

	@Override
	public void onLoginIncentiveSuccess() {
		Logger.verbose(TAG, "onLoginIncentiveSuccess");
		
		dismissProgress();
		// Each of the three incentive listener outcomes closes the screen with login type 101.
		closeFragment(101);
	}

	@Override
	public void onLoginIncentiveFailed() {
		Logger.verbose(TAG, "onLoginIncentiveFailed");
		
		dismissProgress();
		
		//デバッグビルドだけ
		if (ConfigUtil.isDebug()) {
			ToastUtil.showToast(getActivity(), "インセンティブの取得に失敗しました");
		}
		
		closeFragment(101);
	}

	@Override
	public void onIncentiveHaveAlready() {
		Logger.verbose(TAG, "onIncentiveHaveAlready");
		
		dismissProgress();
		closeFragment(101);
	}
	
	/**
	 * Starts the incentive repair for an existing account; this fragment is the listener, and each
	 * of its callbacks calls closeFragment. The parameter hides the mToken field.
	 */
	final void startIncentiveInfoTask(String mToken) {
		IncentiveManager incentiveManager = new IncentiveManager(getActivityNotNull());
		
		incentiveManager.repairIncentiveInfoAsync(mToken, this);
	}


}
