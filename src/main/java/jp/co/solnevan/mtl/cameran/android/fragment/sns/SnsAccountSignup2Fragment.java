/*
 * Shows a sign-up prompt to users not yet registered for the SNS side of the app, with Facebook,
 * Twitter, nickname-only registration, login and agreement buttons, in a home-tab or
 * notification-tab layout. A nickname tap runs signup(), and its callback stores the returned
 * token and icon. A Facebook or Twitter tap checks the stored token and runs OAuth if needed, then
 * a social login task whose result feeds activate(); that callback saves the account through
 * saveAccountInfo(). Both success paths enter the incentive chain
 * requestIncentiveInfo()/retryRequestIncentiveInfo() and end in
 * SnsWelcomeActivity.startActivityFollow, while failures go through execError().
 * mRunningSignupTask, the task fields and selectedButton are the shared state that keep taps from
 * overlapping and tell later callbacks which SNS was chosen.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import java.io.File;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.AgreementActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.NotificationFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonNotificationBannerItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager.OnLoginIncentiveListener;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager.AuthCallback;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsSocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.StringUtil2;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.view.DetectableSoftKeyRelativeLayout;
import calvizo.core.http.StringUtils;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;

/**
 * SNSテンプレート 
 * 
 * チュートリアルや認証が終わっていないユーザーをいれて、見せるやつ
 * 
 */
public class SnsAccountSignup2Fragment extends CommonFragment 
implements OnClickListener, OnLoginIncentiveListener, AuthCallback {
	
	final String TAG = SnsAccountSignup2Fragment.class.getSimpleName();
	
	/**
	 * Tags set on the five buttons in init(); onClick copies the tapped view's tag into
	 * selectedButton and branches on it, and signup() compares selectedButton against the same
	 * literal strings.
	 */
	private final String TAG_FACEBOOK = "facebook";
	private final String TAG_TWITTER = "twitter";
	private final String TAG_CAMERAN = "cameran";
	private final String TAG_LOGIN = "login";
	private final String TAG_AGREE = "agree";

	/**
	 * Limit counted in Unicode code points, not chars: onClick rejects a nickname over 15, the
	 * watcher hides the warning below 15, and signup() cuts the display name to this length with
	 * CodePointUtil. An emoji stored as a surrogate pair counts once.
	 */
	private final int MAX_LENGTH_NICKNAME = 15;
	
	/**
	 * Sentinel that ends the incentive chain: nextRequestIncentive returns it after id 5 or for
	 * any unknown id, and requestIncentiveInfo then finishes instead of checking another id.
	 */
	private final int INCENTIVE_FINISHED = 0;
	
	/**
	 * Host activity taken from getParent() in onCreateViewExec and cleared in onDestroy; once it
	 * is null, execError only resets the task flags and skips all UI work.
	 */
	SnsHomeActivity activity;
	
	private EditText 				nicknameEditText;
	View 							attentionView;
	private FacebookManager 		facebookManager;
	private UiLifecycleHelper 		facebookUiHelper;
	private Button 					facebookButton;
	private Button 					twitterButton;
	Button 							cameranButton;
	private Button 					loginButton;
    private PopupWindow 			popup;
    Dialog 							dialog;
    
    /**
     * True between onResume and onPause.
     */
    boolean 						mActiveFragment;
    
    /**
     * Set when the nickname sign-up starts and cleared by execError or by a CoreException in
     * onClick; while it is true, onClick ignores every tap.
     */
    boolean mRunningSignupTask;
    
    String mReferrer;
    
    String mDisplayName;
    private String 					mAccountIconFile;
    File mFile;
    
    /**
     * 以降、処理分岐用変数
     */
    /** 0：ホーム, 3：通知 */
    int mTabType;
    
    /**
     * Values of mTabType, chosen by whether the host is a NotificationFragmentActivity; they
     * select the layout, the analytics keys and the requestee code sent by startCandidate.
     */
    private final int TAB_TYPE_HOME = 0;
	private final int TAB_TYPE_NOTIFICAION = 3;
	
	/** 現在リクエスト中のインセンティブID */
	int mCurrentRequestIncentiveId;

	/**
	 * These task fields are cleared in their callbacks' finally blocks or in execError, so null
	 * means no request of that kind is pending.
	 */
	private ApiRequestCommonTask<ApiRequestSnsActivateDto, ApiResponseDto> mActivateTask;
	private ApiRequestCommonTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> mSignupTask;
	/** サインアップ成功時の戻りデータ */
	ApiResponseSnsSignupDto signupDto;
    
    /**
     * Attaches mSoftKeyShowListener to the main layout. It is posted 200 ms after the soft input
     * mode is set to hidden, and onPause removes it again so it cannot attach a listener while the
     * fragment is paused.
     */
    private Runnable mTabVisibilityControlRunnable = new Runnable() {
    	
    	@Override
    	public void run() {
    		if (mMainViewLayout != null) {
    			mMainViewLayout.setListener(mSoftKeyShowListener);
    		}
    	}
    };
    
    /**
     * Tag of the last tapped button. Callbacks that arrive later (auth errors, cancels, signup)
     * read it to know which SNS the user picked.
     */
    String selectedButton; 
    /* End 以降、処理分岐用変数 */
    
    DetectableSoftKeyRelativeLayout mMainViewLayout;
    
    /**
     * Created during fragment construction, so it posts onto that thread's looper, the main
     * thread.
     */
    private Handler mHandler = new Handler();
    
    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        	// Counts code points so that a surrogate pair is one character, matching the checks in
        	// onClick and signup().
        	int length = s.toString().codePointCount(0, s.toString().length());
        	
        	// The watcher only ever hides the warning; onClick is what shows it, for a blank name.
        	if (length < MAX_LENGTH_NICKNAME) {
        		attentionView.setVisibility(View.GONE);
        	}
        	
        	// 先頭の空白は入力させない
        	if (s.toString().indexOf(" ") == 0 || s.toString().indexOf("　") == 0) {
        		// Both the ASCII and the full-width space are checked, and a leading one clears
        		// the whole text, not only the space, so typing " abc" leaves an empty field.
        		// clear() fires this watcher again with empty text, which passes both checks.
        		s.clear();
        		attentionView.setVisibility(View.GONE);
        	}

        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    
    /**
     * Twitter認証用マネージャ
     */
    private TwitterManager mTwitterManager;
    
  	/**
  	 * ソーシャルログインの戻りデータ
  	 */
  	ApiResponseMailAddressLoginDto mLoginData;

    /** インセンティブ取得用トークン **/
  	String mToken;
  	
  	jp.co.solnevan.mtl.cameran.common.android.view.SoftKeyListener mSoftKeyShowListener;
  	
  	/**
  	 * By default Facebook login skips single sign-on. The two buttons of dialog 35 switch this
  	 * value before startSnsOauth hands it to FacebookManager.
  	 */
  	private SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

	// 通常のサインアップAPIタスク
	private AsyncTaskCallback<ApiResponseSnsSignupDto> mSignupTaskCallback = new AsyncTaskCallback<ApiResponseSnsSignupDto>() {

		@Override
		public void callback(boolean result, ApiResponseSnsSignupDto data, String errorCode) {
			Logger.debug("mSignupTaskCallback result=%s errorCode=%s data=%s", result, errorCode, data);
			// On success the response goes to execSuccess, which saves the token and starts the
			// incentive chain. A failure or a CoreException goes to execError with no data, so the
			// generic error toast is shown.
			if (result) {
				try {

					execSuccess(data);

				} catch (calvizo.core.exception.CoreException e) {
					Logger.logException(e);
					execError(null);
				} finally {
					// The finally block clears the task even when execSuccess throws, so a later
					// sign-up is not blocked by a stale reference.
					mSignupTask = null;
				}
			} else {
				execError(null);
			}
		}

	};
	
	/**
	 * SNS認証タスクコールバック
	 */
	private AsyncTaskCallback<ApiResponseDto> mActivateTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {

		@Override
		public void callback(boolean result, ApiResponseDto data, String errorCode) {
			if (result) {
				try {
					// Reads mLoginData, which socialLoginCallback stored before it called
					// activate(); the activation response itself is not used here.
					execSuccess(mLoginData.userId);
				} catch (calvizo.core.exception.CoreException e) {
					Logger.logException(e);
					execError(null);
				} finally {
					mActivateTask = null;
				}
			} else {
				execError(null);
			}
		}
	};
	
	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("onCreateViewExec");

		// The fragment's own activity is embedded in a SnsHomeActivity reached through
		// getParent(). The Facebook helper is built against that parent and must receive onCreate
		// here before the onResume and onPause calls later in the lifecycle.
		activity = (SnsHomeActivity) getActivityNotNull().getParent();
		facebookManager = new FacebookManager(activity);
		facebookUiHelper = new UiLifecycleHelper(activity, facebookManager.getStatusCallback());
		facebookUiHelper.onCreate(savedInstanceState);
		
		// A NotificationFragmentActivity host gets the notification layout plus a rotating banner,
		// and any other host gets the home layout; mTabType is set before init() because init()
		// reads it.
		Activity parent = getActivityNotNull();
		
		// 通知画面
		if (parent instanceof NotificationFragmentActivity) {
			mTabType = TAB_TYPE_NOTIFICAION;
	    	View view = inflater.inflate(R.layout.sns_account_signup_include_notification, container, false);
	    	init(view, inflater);
			
			/** ROMバナー生成 */
	    	final ApiResponseApplicationJsonDto romNoticeData = jp.co.solnevan.mtl.cameran.android.util.c.b(getAppContext());
						    
			// The banner is built only when romNoticeCelebrities has at least one entry; otherwise
			// the flipper keeps the visibility set in the layout.
			if (romNoticeData != null
					&& romNoticeData.romNoticeCelebrities != null
					&& romNoticeData.romNoticeCelebrities.size() > 0) {
				final ViewFlipper flipper = (ViewFlipper) view.findViewById(R.id.flipper);
				
				Animation AnimFadeIn = AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.flipper_in);
				Animation AnimFadeOut = AnimationUtils.loadAnimation(parent.getApplicationContext(), R.anim.flipper_out);

				flipper.setInAnimation(AnimFadeIn);
				flipper.setOutAnimation(AnimFadeOut);
				// With auto-start and a 5000 ms interval, each banner item stays about five
				// seconds before the fade animations swap to the next one.
				flipper.setAutoStart(true);
				flipper.setFlipInterval(5000);
				flipper.setVisibility(View.VISIBLE);
				
				// One item view per celebrity entry, in list order; with a single entry the
				// flipper has nothing to flip to.
				for (final ApiResponseApplicationJsonNotificationBannerItemDto dto : romNoticeData.romNoticeCelebrities) {
					final View item = getNotificationItem(inflater, container, dto);
					flipper.addView(item);
				}
			}
	    	
			return view;
			
		// ホーム画面
		} else {
			mTabType = TAB_TYPE_HOME;
			View view = inflater.inflate(R.layout.sns_account_signup_include_home, container, false);
			this.init(view, inflater);
			return view;
		}
	}
	
	/**
	 * Builds one banner row. newsType 1 picks one string resource and any other value the other.
	 * The display name is wrapped in a coloured font tag, and both image URLs go through
	 * CipherUtils.decrypt before ImageLoader loads them asynchronously into the row's image views.
	 */
	private View getNotificationItem(LayoutInflater inflater, ViewGroup container, ApiResponseApplicationJsonNotificationBannerItemDto itemData) {
		final View item = inflater.inflate(R.layout.activity_notification_list_followroll_notification_item, container, false);
		
		final ImageView userImage = (ImageView) item.findViewById(R.id.image_user);
		final ImageView photoImage = (ImageView) item.findViewById(R.id.image_photo);
		final TextView comment = (TextView) item.findViewById(R.id.text_comment);
		
		int resId = itemData.newsType == 1 ? 2131493004 : 2131492998;
	    
	    // The formatted string is passed to Html.fromHtml below, which turns the font tag into a
	    // colour span on the name.
	    final String text = getString(resId, TextUtils.concat("<font color=#dd5672>",itemData.displayName,"</font>"));
		
	    ImageLoader.getInstance().displayImage(CipherUtils.decrypt(itemData.userImageURL, true), userImage);
		ImageLoader.getInstance().displayImage(CipherUtils.decrypt(itemData.postImageURL, true), photoImage);
		comment.setText(Html.fromHtml(text));
		
		return item;
	}
	
	/**
	 * Binds the views, registers this fragment as click listener on all five buttons and tags each
	 * so onClick can tell them apart, then resizes views for the screen aspect ratio. It must run
	 * after mTabType is set, because banner_image is looked up only for the notification type.
	 */
	private void init(View view, LayoutInflater inflater) {
		nicknameEditText = (EditText) view.findViewById(R.id.account_signup_nick);
		attentionView = view.findViewById(R.id.text_warn);
		nicknameEditText.addTextChangedListener(watcher);
		facebookButton = (Button) view.findViewById(R.id.button_fb);
		facebookButton.setOnClickListener(this);
		facebookButton.setTag(TAG_FACEBOOK);
		twitterButton = (Button) view.findViewById(R.id.button_tw);
		twitterButton.setOnClickListener(this);
		twitterButton.setTag(TAG_TWITTER);
		cameranButton = (Button) view.findViewById(R.id.button_cameran);
		cameranButton.setOnClickListener(this);
		cameranButton.setTag(TAG_CAMERAN);
		loginButton = (Button) view.findViewById(R.id.button_login);
		loginButton.setOnClickListener(this);
		loginButton.setTag(TAG_LOGIN);
		View agreeButton = view.findViewById(R.id.button_agree);
		agreeButton.setOnClickListener(this);
		agreeButton.setTag(TAG_AGREE);
		
		Context context = getActivityNotNull().getApplicationContext();
		
        // 画面比率に応じてレイアウトを調整
        if (!CameranDisplayUtil.isAspectto427to240(context)
        		&& !CameranDisplayUtil.isAspect15to9(context)) {
    		// Screens that are neither 427:240 nor 15:9 change only on 16:10 or the SOL24 model.
    		// The header's top margin is zeroed, the Twitter and nickname-button top margins are
    		// doubled (12 px becomes 24 px), and the agree and login top margins become 10 dp.
    		// Edits go into the LayoutParams before the view is returned, so the first layout pass
    		// uses them.
    		if (CameranDisplayUtil.isAspect16to10(context) || Build.MODEL.equals("SOL24")) {
    			// バナーは通知の場合だけ下げる
    			if (mTabType == TAB_TYPE_NOTIFICAION) {
    				RelativeLayout.LayoutParams 
    				titleBannerParams = (RelativeLayout.LayoutParams)
    								   ((ImageView) view.findViewById(R.id.banner_image)).getLayoutParams();
    				titleBannerParams.topMargin = calvizo.core.http.DisplayUtils.dpToPx(context, 110);
    			}
 
    			RelativeLayout.LayoutParams 
    			headerTextParams = (RelativeLayout.LayoutParams)
						((TextView)view.findViewById(R.id.text_intograph)).getLayoutParams();
    			
    			headerTextParams.topMargin 	  = 0;

    			LinearLayout.LayoutParams 
        		twLayoutParams = (LinearLayout.LayoutParams)
        								twitterButton.getLayoutParams();
    			twLayoutParams.topMargin *= 2;

    			LinearLayout.LayoutParams 
        		btnParams = (LinearLayout.LayoutParams)
        								cameranButton.getLayoutParams();
    			btnParams.topMargin *= 2;

    			LinearLayout.LayoutParams 
    			agreeParams = (LinearLayout.LayoutParams)
						 		agreeButton.getLayoutParams();

    			agreeParams.topMargin 	= calvizo.core.http.DisplayUtils.dpToPx(context, 10);

    			LinearLayout.LayoutParams
        		loginParams = (LinearLayout.LayoutParams) loginButton.getLayoutParams();

    			loginParams.topMargin = calvizo.core.http.DisplayUtils.dpToPx(context, 10);
    		}
    	} else {
    		// 427:240 and 15:9 screens get a 120 dp title image and a 40 dp nickname field, and
    		// the header's bottom margin and the Facebook top margin are halved with integer
    		// division, so a 15 px margin becomes 7 px.
    		RelativeLayout.LayoutParams 
    		titleImageViewParams = (RelativeLayout.LayoutParams)
    							   ((ImageView) view.findViewById(R.id.img_label)).getLayoutParams();
    		titleImageViewParams.height = calvizo.core.http.DisplayUtils.dpToPx(context, 120);
    		
    		RelativeLayout.LayoutParams headerParams = (RelativeLayout.LayoutParams)
    				((TextView)view.findViewById(R.id.text_intograph)).getLayoutParams();
    		headerParams.topMargin = 0;
    		headerParams.bottomMargin /= 2;
    		
    		LinearLayout.LayoutParams 
    		titleEditTextParams = (LinearLayout.LayoutParams)
    								nicknameEditText.getLayoutParams();
    		titleEditTextParams.height = calvizo.core.http.DisplayUtils.dpToPx(context, 40);
    		
    		LinearLayout.LayoutParams 
    		fbLayoutParams = (LinearLayout.LayoutParams)
    								facebookButton.getLayoutParams();
    		fbLayoutParams.topMargin /= 2;
    		
    		// 15:9 screens also shrink the Facebook, Twitter and nickname buttons to 36 dp.
    		if (CameranDisplayUtil.isAspect15to9(context)) {
    			int buttonHeight = calvizo.core.http.DisplayUtils.dpToPx(context, 36);
    			((LinearLayout.LayoutParams) facebookButton.getLayoutParams()).height = buttonHeight;
    			((LinearLayout.LayoutParams) twitterButton.getLayoutParams()).height = buttonHeight;
    			((LinearLayout.LayoutParams) cameranButton.getLayoutParams()).height = buttonHeight;
    		}
    	}
	}
	
	/**
	 * Left empty: init() registers this fragment as each button's View.OnClickListener, so taps
	 * arrive in onClick instead.
	 */
	@Override
	protected void onClickExec(View v) {
	}
	
	/**
	 * Handles the positive button of the custom dialogs by id. 20 reruns the Facebook login
	 * decision. 35 starts Facebook OAuth with single sign-on through the installed app, falling
	 * back if it fails. Ids without a case, such as 100 and 200, only close.
	 */
	public void onDialogPositiveClick(int dialogId) {
		Logger.debug("onDialogPositiveClick");
		switch (dialogId) {
		case 20:
			facebookLogin();
			break;

		case 35:
			mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
			startSnsOauth(SnsConstants.facebookName);
			break;
		
		default:
			break;
		}
	}
	
	/**
	 * Negative button: 20 only hides the progress indicator, while 35 still starts Facebook OAuth
	 * but with SSO suppressed, so either answer to dialog 35 leads to authorization.
	 */
	public void onDialogNegativeClick(int dialogId) {
		switch (dialogId) {
		case 20:
			dismissProgress();
			Logger.debug("dismissProgress");
			break;

		case 35:
			mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
			startSnsOauth(SnsConstants.facebookName);
			break;

		default:
			break;
		}
	}
	
	
	/** SNS認証成功時の処理 */
	@Override
	public void onAuthSuccess(String sns) {
		// Reached through the AuthCallback passed to authorize(-1, this). It shows progress and
		// starts the matching social login task, which returns at once if one is already pending.
		// An unrecognised sns name does nothing.
		Logger.debug(TAG, "onAuthSuccess %s", sns);
		
		if (SnsConstants.twitterName.equals(sns)) {
			// Twitter認証
			try {
				showProgress();
				startSocialTwitterLoginTask();
			} catch (calvizo.core.exception.CoreException e) {
				dismissProgress();
				Logger.logException(e);
			}
			
		// Facebook認証
		} else if(SnsConstants.facebookName.equals(sns)) {
			try {
				showProgress();
				startSocialFacebookLoginTask();
			} catch (calvizo.core.exception.CoreException e) {
				dismissProgress();
				Logger.logException(e);
			}
			
		} 
	}
	
	@Override
	public void onAuthError(String sns) {
		// Calls logout on the chosen SNS's manager first, then shows dialog 100 for Twitter or 200
		// for Facebook; both are single-button dialogs whose OK leads to no further action.
		Logger.error(TAG, "onAuthError:" + sns);
		onCancel(selectedButton);

		if(SnsConstants.twitterName.equals(selectedButton)) {
			// Twitter連携でエラー
			showDialogFragment(100);
			
		} else if(SnsConstants.facebookName.equals(selectedButton)) {
			// Facebook連携でエラー
			showDialogFragment(200);
		}
		
	}
	
	@Override 
	public void onCancel() {
		// A user cancel is handled the same way as the start of an auth error, logging out of
		// whichever SNS selectedButton names.
		Logger.debug("onCancel");
		onCancel(selectedButton);
	}
	
	
	/**
	 * Twitter logs out through a freshly built TwitterManager and Facebook through
	 * facebookManager. Any other value, including null before the first tap, does nothing.
	 */
	private void onCancel(String sns) {
		Logger.debug(TAG, "onCancel %s", sns);
		if(SnsConstants.twitterName.equals(sns)) {
			TwitterManager manager = new TwitterManager(getActivity());
			manager.logout();
		} else if(SnsConstants.facebookName.equals(sns)) {
			facebookManager.logout();
		}
	}
	
	/** サインアップ情報取得 */
	final void signup() throws calvizo.core.exception.CoreException {
	    
		// ユーザー情報マネージャ
		UserInfoManager um = UserInfoManager.getInstance(activity);
		
		// Cameran新規登録情報生成
		ApiRequestSnsSignupDto request = new ApiRequestSnsSignupDto();

		// The request is built from device data (UUID, locale, push registration id, OS) plus any
		// linked SNS credentials, and runs with the token check off. The response arrives in
		// mSignupTaskCallback.
		request.uuid = um.getUUID();
		request.locale = Locale.getDefault().toString();
		request.deviceToken = GCMManager.getRegistrationId(activity);
		request.os = DeviceUtil.getOSForAPI();
		
	    // ■sns各種情報生成
		final String fbval = "facebook";
		final String twval = "twitter";

		final FacebookInfoManager fbInfo = FacebookInfoManager.getInstance(activity);
		final TwitterInfoManager twInfo = TwitterInfoManager.getInstance(activity);

		// Facebook、Twitterの各情報を格納
		if (false == twval.equals(selectedButton)) {
			// Facebookの情報の取得
			if(fbInfo.hasValidToken())
			{
				request.facebookId    = fbInfo.getId();
				request.facebookName  = fbInfo.getScreenName();
				request.facebookToken = fbInfo.getToken();
			}
		}

		if (false == fbval.equals(selectedButton)) {
			// Twitterの情報格納
			if(twInfo.hasValidToken())
			{
				// The five Twitter fields are filled together, and only when the stored id is
				// non-empty.
				String id = twInfo.getId();
				if (!StringUtils.isEmpty(id)) {
						request.twitterId          = String.valueOf(id);
						request.twitterName        = twInfo.getUserName();
						request.twitterScreenName  = twInfo.getScreenName();
						request.twitterToken       = twInfo.getToken();
						request.twitterTokenSecret = twInfo.getTokenSecret();
				}
			}
		}
		
		// 電話帳連携の項目追加
		if (um.getAuthPhoneNo() && StringUtils.isNotEmpty(um.getSelfPhoneNo())) {
			// ハッシュ化した電話番号（認証済みかつ電話番号が取得できていれば指定）
			request.phoneNumber =
					ContactManager.getSHA256Hash(um.getSelfPhoneNo());
		}		
		
		// cameranアカウントの情報は指定しない
		request.cameranId			= null;
		request.cameranPassword		= null;
		
		// アカウント名の取得（連携先のが優先）
		if (twval.equals(selectedButton)) {
			// An SNS screen name fills in only a blank nickname, and the SNS image becomes the
			// icon only while that token is valid.
			if (StringUtil2.isBlankEx(mDisplayName)) {
				mDisplayName 	 = twInfo.getScreenName();
			}
			
			if (twInfo.hasValidToken() && StringUtils.isNotEmpty(twInfo.getUserImage())) {
				mAccountIconFile = twInfo.getUserImage();
			}
			
		} else if (fbval.equals(selectedButton)) { 
			if (StringUtil2.isBlankEx(mDisplayName)) {
				mDisplayName 	 = fbInfo.getScreenName();
			}
			
			if (fbInfo.hasValidToken() && StringUtils.isNotEmpty(fbInfo.getUserImage())) {
				mAccountIconFile = fbInfo.getUserImage();
			}
		} 

		// The display name is cut to code points 0..15, matching MAX_LENGTH_NICKNAME.
		// mAccountIconFile is not reset here, so it may still hold an image taken by an earlier
		// startSocialTwitterLoginTask.
		request.displayName		= CodePointUtil.substring(mDisplayName, 0, MAX_LENGTH_NICKNAME);
		request.iconFile		= mAccountIconFile;

		/** アイコン保存先ファイル */
		mFile = new File( StorageUtil.createAppFilepath(".icon") );

		// タスク実行
		mSignupTask = new ApiRequestCommonTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto>(activity, mSignupTaskCallback);
		mSignupTask.setExecTokenCheck(false);
		mSignupTask.executeSafety(request);
	}
	
	/**
	 * サインアップした際の成功時処理
	 */
	private void execSuccess(ApiResponseSnsSignupDto data) throws calvizo.core.exception.CoreException {
		// Keeps the returned token in mToken for the incentive requests and also saves it as the
		// app token, then saves the icon and starts the chain at id 3. setSignupId runs before the
		// chain, so the id-3 check (getSignupId() != null) is true whenever the response carried a
		// display name, and that incentive is requested.
		final Activity activity = getActivityNotNull();
		
		signupDto = data;
		mToken = data.token;
		
		// ユーザ情報を更新
		UserInfoManager um = UserInfoManager.getInstance(activity);
		um.setAppToken(data.token);
		um.setSignupId(data.displayName);
		um.setRegistSns(true);
		
		// SNS側のアイコンを保存
		saveIcon(data.iconFile);
		
		// インセンティブ取得
		mCurrentRequestIncentiveId = 3;
		requestIncentiveInfo();
	}

	
	/**
	 * 処理に失敗した場合の処理
	 */
	final void execError(ApiResponseDto data) {
		// 共通処理
		dismissProgress();
		Logger.debug("dismissProgress");
		// If onDestroy has already cleared the host activity, only the flags are reset. Otherwise
		// the response's error text is shown if present, else a common error toast. The SNS
		// registration flag is then set back to false and the token store is rolled back. Both
		// paths clear mRunningSignupTask so taps work again.
		if (activity == null) {
			// 処理を中断
			mRunningSignupTask = false;
			mSignupTask		   = null;
			return;
		} else {
			if (data != null && data.error != null) {
				activity.showErrorToast(data.error);
			} else {
				activity.showToastCommonError();
			}
			
			// 登録状態を戻す
			UserInfoManager.getInstance(activity).setRegistSns(false);
			CommonTokenInfoManager.getInstance(activity).rollback();
			mRunningSignupTask = false;
			mSignupTask		   = null;
			
		}
	}
	
	@Override
	protected boolean getIncentiveFirstFlagState(int incentiveId) {
		// Maps each incentive id to a first-time flag in UserInfoManager. 0 and unknown ids give
		// false, and a CoreException from any lookup is logged and also gives false, so the chain
		// skips that id rather than stopping. Ids 1 and 9 share the like-or-comment flag; this
		// fragment's chain only reaches 3, 4 and 5.
		boolean retResult = false;
		try {
			switch (incentiveId) {
			
			case INCENTIVE_FINISHED:
				retResult = false;
				break;
				
			case 1:
			case 9:
				retResult = UserInfoManager.getInstance(activity).getFirstLikeOrComment();
				break;
				
			case 8:
				retResult = UserInfoManager.getInstance(activity).getFirstFollow();
				break;
				
			case 3:
				retResult = UserInfoManager.getInstance(activity).getSignupId() != null;
				break;
				
			case 2:
				retResult = UserInfoManager.getInstance(activity).getFirstPostCameran();
				break;
				
			case 6:
				retResult = UserInfoManager.getInstance(activity).getFirstContactCoordination();
				break;
				
			case 7:
				retResult = UserInfoManager.getInstance(activity).getFirstInviteFriend();
				break;
				
			case 4:
				retResult = UserInfoManager.getInstance(activity).getFirstFacebookCoordination();
				break;
				
			case 5:
				retResult = UserInfoManager.getInstance(activity).getFirstTwitterCoordination();
				break;
				
			default:
				break;
			}
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
		
		return retResult;
	}
	
	public void setReferer(String referrer) {
		mReferrer = referrer;
	}

	@Override
	public void onLoginIncentiveSuccess() {
		// Listener callback for repairIncentiveInfoAsync. It hides progress and tells a timeline
		// or notification host that login finished; any other host type is not notified.
		dismissProgress();
		
		try {
			Activity activity = getActivityNotNull();
			if (activity instanceof TimeLineFragmentActivity) {
				((TimeLineFragmentActivity) activity).onLogin();
			} else if (activity instanceof NotificationFragmentActivity) {
				((NotificationFragmentActivity) activity).onLogin();
			}
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

	@Override
	public void onLoginIncentiveFailed() {
		dismissProgress();
		
		// A failure shows a toast only in debug builds; otherwise the user just sees the progress
		// indicator disappear.
		if (ConfigUtil.isDebug()) {
			ToastUtil.showToast(getActivity(), "[debug]インセンティブの取得に失敗しました");
		}
	}
	
	/**
	 * インセンティブ情報再取得処理
	 */
	final void startIncentiveInfoTask(final String token) {
		// インセンティブログインタスク発行
		IncentiveManager im = new IncentiveManager(getActivityNotNull());
		// This fragment is passed as the listener, so the result arrives in
		// onLoginIncentiveSuccess or onLoginIncentiveFailed.
		im.repairIncentiveInfoAsync(token, this);
	}
	
	/**
	 * インセンティブ準備のリクエストを投げる
	 */
	final void requestIncentiveInfo() {
		// 全て調べ終わった
		if (INCENTIVE_FINISHED == mCurrentRequestIncentiveId) {
			// End of the chain: closes progress and the popup, opens the follow screen through
			// startCandidate and clears mSignupTask.
			dismissProgress();
			dismiss();
			startCandidate();
			// サインアップ処理を終わらせる
			mSignupTask = null;
		}
		// はじめてのタイプ判断
		else if (getIncentiveFirstFlagState(mCurrentRequestIncentiveId)) {
			// Only ids whose first-time flag is set are sent to the server, and the next id is
			// tried from that request's callback, so the chain's requests run one after another.
			// An id whose flag is false advances at once by direct recursion, at most four calls
			// deep, since the chain has four states.
			final IncentiveManager im = new IncentiveManager(activity);

			im.requestIncentive(mToken, mCurrentRequestIncentiveId, new IncentiveManager.IncentiveTaskCallback() {

				@Override
				public void callback() {
					retryRequestIncentiveInfo();
				}
			});
		} else {
			retryRequestIncentiveInfo();
		}
	}
	
	/**
	 * mCurrentRequestIncentiveIdに次のidを格納してもう一回調べる
	 */
	final void retryRequestIncentiveInfo() {
		// Advances the id and re-enters requestIncentiveInfo; starting from 3, the chain visits 3,
		// 4 and 5 and then finishes.
		mCurrentRequestIncentiveId = nextRequestIncentive(mCurrentRequestIncentiveId);
		requestIncentiveInfo();
	}
	
	/**
	 * 次に調べるIDを判断する
	 */
	private int nextRequestIncentive(int currentRequestIncentiveId) {
		// Any id other than 3 or 4 maps to INCENTIVE_FINISHED, so 5 goes to 0, and a start from
		// any other id ends after a single check.
		switch (currentRequestIncentiveId) {
		case 3: 	currentRequestIncentiveId = 4; 					break;
		case 4: 	currentRequestIncentiveId = 5; 					break;
		default:	currentRequestIncentiveId = INCENTIVE_FINISHED; break;
		}
		
		return currentRequestIncentiveId;
	}
	
	private void startCandidate() {
		try {
			// Shows a toast, then opens SnsWelcomeActivity's follow flow with requestor "8" and
			// requestee "9" when mTabType is 0 (the home value) or "10" for any other tab.
			ToastUtil.showToast(getActivity(), R.string.tag_oregaoreda);
			
			String requestor;
			String requestee;
			
			requestor = "8";			// サインアップ画面
			
			if (mTabType == 0){
				requestee = "9";	// ホーム画面
			} else {
				requestee = "10";	// 通知画面
			}
			
			SnsWelcomeActivity.startActivityFollow(getActivity(), requestor, requestee);
			
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}
	
	private void showDialogFragment(int dialogId) {
		// Every dialog starts with the default OK and cancel labels. 35 overrides the message and
		// negative label and uses two buttons, while 100 and 200 use one button with a Twitter or
		// Facebook error message. Any other id builds the bundle and shows nothing.
		Bundle extra = new Bundle();
		extra.putInt("dialog_id", dialogId);
		extra.putString("label_posi", activity.getString(R.string.label_dlg_ok));
		extra.putString("label_nega", activity.getString(R.string.label_dlg_cancel));
		
		switch (dialogId) {
		
		// Facebookアプリ経由のログイン確認
		case 35:
			final String message 			=  activity.getString(R.string.message_dlg_claim_abandon_credential_inceptra);
			final String messageNegative 	=  activity.getString(R.string.label_dlg_claim_abandon_credential_inceptra_cancel);
			
			extra.putString("message", message);
			extra.putString("label_nega", messageNegative);
			
			showTwoButtonDialog(extra);
			
			break;
			
		case 100:
			extra.putInt("mode", 1);
			extra.putString("message"
				, activity.getString(R.string.message_dlg_claim_twitter_authorization_error));
			showSingleButtonDialog(extra);
			break;
			
		case 200:
			extra.putInt("mode", 1);
			extra.putString("message"
				, activity.getString(R.string.message_dlg_claim_facebook_authorization_error));
			showSingleButtonDialog(extra);
			break;
			
		default:
			break;
		}
	}
	
	private void showSingleButtonDialog(Bundle extra) {
		// Only one dialog is shown at AsyncTaskCallback time; a request that arrives while a dialog is visible is
		// dropped.
		if(null == dialog || !dialog.isShowing()) {
			final int dialogId  = extra.getInt("dialog_id");
            String posi   = extra.getString("label_posi");
            String message = extra.getString("message");

            // The no-title feature is requested before setContentView, as Window.requestFeature
            // requires. The zero-colour drawable makes the window background transparent, so only
            // the layout's own shapes show.
            dialog = new Dialog(activity);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_singlebtn_layout);
            
            // タイトルレイアウトを非表示にする
            dialog.findViewById(R.id.layout_dialog_title).setVisibility(View.GONE);
            // Messageメッセージをセットする
            ((TextView)dialog.findViewById(R.id.textView_message)).setText(message);
            // positiveボタンを設定する
            Button positive = ((Button) dialog.findViewById(R.id.button_positive));
            positive.setText(posi);
            positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes through the field, which still points at this dialog because no other
					// can be created while it is showing.
					dialog.dismiss();
					onDialogPositiveClick(dialogId);
				}
			});
            
            dialog.show();
		}
	}
	
	private void showTwoButtonDialog(Bundle extra) {
		// Uses the same one-at-a-time guard as the single-button dialog: a request made while a
		// dialog from either method is showing is dropped.
		if(null == dialog || !dialog.isShowing()) {
			final int dialogId    = extra.getInt("dialog_id");
            String posi   	= extra.getString("label_posi");
            String nega   	= extra.getString("label_nega");
            String message 	= extra.getString("message");

            dialog = new Dialog(activity);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_claim);
            
            // タイトルレイアウトを非表示にする
            dialog.findViewById(R.id.layout_dialog_title).setVisibility(View.GONE);
            // Messageメッセージをセットする
            ((TextView)dialog.findViewById(R.id.textView_message)).setText(message);
            // positiveボタンを設定する
            Button positive = ((Button) dialog.findViewById(R.id.button_positive));
            positive.setText(posi);
            positive.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the click is dispatched, so a handler that
					// opens another dialog (id 20 leading to facebookLogin and dialog 35) gets
					// past the isShowing guard.
					dialog.dismiss();
					onDialogPositiveClick(dialogId);
				}
			});
            // negativeボタンを設定する
            Button negative = ((Button) dialog.findViewById(R.id.button_negative));
            negative.setText(nega);
            negative.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					onDialogNegativeClick(dialogId);
				}
			});
            
            dialog.show();
		}
		
	}

	
	/**
	 * Asks TwitterManager to validate the stored token. A valid token goes straight to the social
	 * login task with progress still shown; an invalid one hides progress and starts OAuth, whose
	 * outcome returns through onAuthSuccess or onAuthError.
	 */
	private void twitterLogin() {
		TwitterManager manager = new TwitterManager(getActivity());
		manager.checkToken(new TwitterManager.TokenCheckCallback() {
			
			@Override
			public void onResult(boolean valid) {
				if (valid) {
					// トークンが有効 → ソーシャルログイン
					try {
						startSocialTwitterLoginTask();
					} catch (calvizo.core.exception.CoreException e) {
						dismissProgress();
						Logger.logException(e);
					}
				} else {
					// トークンが無効 → 認証画面呼び出し
					dismissProgress();
					Logger.debug("dismissProgress");
					startSnsOauth(SnsConstants.twitterName);
				}
			}
		});
	}
	
	/**
	 * With the Facebook app installed, dialog 35 lets the user choose whether OAuth may use single
	 * sign-on; otherwise OAuth starts at once with the current mFacebookLoginBehavior.
	 */
	final void facebookLogin() {
		Logger.debug("facebookLogin");
		if (FacebookManager.installedFacebookApp(activity.getApplicationContext())) {
			showDialogFragment(35);
		} else {
			startSnsOauth(SnsConstants.facebookName);
		}
	}
	
	@Override
	public void onClick(View view) {
		// Taps are ignored while a nickname sign-up runs and refused with a toast when there is no
		// network. The nickname text and the tag are captured before branching, so later callbacks
		// see the values from tap time.
		Logger.debug(TAG, "onClick tag=%s", view.getTag());
		if(mRunningSignupTask){
			return;
		} else if (!calvizo.core.http.AppUtils.isNetworkAvailable(getActivity())) {
			showToast(R.string.toast_cannot_connect_noconnect);
			return;
		}
		
		mDisplayName = nicknameEditText.getText().toString();
        attentionView.setVisibility(View.GONE);
        selectedButton = (String) view.getTag();
        
        if (TAG_FACEBOOK.equals(selectedButton)) {    // Facebook
        	Logger.debug("showProgress");
			if (mTabType == TAB_TYPE_HOME) {
				stampAsync(k.HOME_ROM_CLICK_FB, true);
			} else if (mTabType == TAB_TYPE_NOTIFICAION){
				stampAsync(k.NOTIFICATION_ROM_CLICK_FB, true);
			}
			// Progress is shown before the asynchronous token check. On an invalid token it is
			// hidden again before facebookLogin, which may put up a dialog.
			showProgress();
			facebookManager.hasValidToken(new FacebookManager.TokenCheckCallback() {
                @Override
                public void onResult(boolean valid) {
                    if (valid) {
                    	try {
                    		startSocialFacebookLoginTask();
                    	} catch (calvizo.core.exception.CoreException e) {
                    		dismissProgress();
                    		Logger.logException(e);
                    	}
                    } else {
                        Logger.debug("dismissProgress");
                        dismissProgress();
                        facebookLogin();
                    }
                }
            });
			
        } else if(TAG_TWITTER.equals(selectedButton)) {  // Twitter
        	// As in every branch, an analytics stamp keyed to the current tab is recorded before
        	// the login starts.
        	Logger.debug(TAG, "snsOauth");
			Logger.debug("showProgress");
			if (mTabType == TAB_TYPE_HOME) {
				stampAsync(k.HOME_ROM_CLICK_TW, true);
			} else if (mTabType == TAB_TYPE_NOTIFICAION){
				stampAsync(k.NOTIFICATION_ROM_CLICK_TW, true);
			} 
			showProgress();
			twitterLogin();
			
		} else if(TAG_CAMERAN.equals(selectedButton)) {  // Cameran新規登録
			// 入力チェック
			if (StringUtil2.isBlankEx(mDisplayName)) {
				// 空の場合注意文字
				attentionView.setVisibility(View.VISIBLE);
				// A blank name shows the inline warning, which the text watcher hides once the
				// user types.
				return;
			} else if (mDisplayName.codePointCount(0, mDisplayName.length()) > MAX_LENGTH_NICKNAME) {
				// Over 15 code points gives a toast with the limit; 16 emoji count as 16 here even
				// though they are 32 chars.
				ToastUtil.showToast(activity, activity.getString(R.string.toast_nickname_limit, MAX_LENGTH_NICKNAME));
				return;
			}

			try {
				// The check at the top of onClick already returned when the flag was set, so this
				// path sets it, shows progress and calls signup().
				if(mRunningSignupTask){
					Logger.debug(TAG, "連打対応");
				} else {
					mRunningSignupTask = true;
					Logger.debug("showProgress");
					showProgress();
					{
						if (mTabType == TAB_TYPE_HOME) {
							stampAsync(k.HOME_ROM_CLICK_CAMERAN, true);
						} else if (mTabType == TAB_TYPE_NOTIFICAION){
							stampAsync(k.NOTIFICATION_ROM_CLICK_CAMERAN, true);
						}
						
						signup();
					}
				}
			} catch (calvizo.core.exception.CoreException e) {
				// A CoreException before the task starts undoes the flag and the progress; later
				// failures come back through mSignupTaskCallback.
				mRunningSignupTask = false;
				dismissProgress();
				Logger.debug("dismissProgress");
				Logger.logException(e);
			}
			
		} else if(TAG_LOGIN.equals(selectedButton)) {
			try {
				if (mTabType == TAB_TYPE_HOME) {
					stampAsync(k.HOME_ROM_CLICK_LOGIN, true);
				} else if (mTabType == TAB_TYPE_NOTIFICAION){
					stampAsync(k.NOTIFICATION_ROM_CLICK_LOGIN, true);
				}
				// Closes the popup before leaving for the login screen, passing the same requestor
				// code "8" that startCandidate uses for this screen.
				dismiss();
				SnsWelcomeActivity.startActivityLogin(getActivity(), "8", null);
			} catch (calvizo.core.exception.CoreException e) {
				Logger.logException(e);
			}
			
		} else if(TAG_AGREE.equals(selectedButton)) {
			try {
				// Closes the popup, stamps the tap through the host activity's stampAsync and
				// opens the agreement screen.
				dismiss();
				activity.stampAsync(k.TUTO_NEW_AGREE_BTN, null);
				AgreementActivity.startActivity(getActivity());
			} catch (calvizo.core.exception.CoreException e) {
				Logger.logException(e);
			}
			
		}
	}
	
	/**
	 * Social-login success path: persists the account from mLoginData, then continues the chain
	 * from mCurrentRequestIncentiveId. That id is not set here, so with its initial 0 the chain
	 * ends at once: progress closes and the follow screen opens.
	 */
	private void execSuccess(final String userId) throws calvizo.core.exception.CoreException {
			saveAccountInfo();
			requestIncentiveInfo();
	}
	
	final void saveAccountInfo() throws calvizo.core.exception.CoreException {
		// Writes the user id and the login tokens to the token store and commits it. Then it marks
		// the user registered with the returned token and identifier, saves the icon and sets
		// start mode 2. Every value comes from mLoginData, so socialLoginCallback must have stored
		// it first.
		UserInfoManager um = UserInfoManager.getInstance(getActivityNotNull());
		
		CommonTokenInfoManager snsDb =
				CommonTokenInfoManager.getInstance(getActivityNotNull());
		
		// アクティベート後にユーザーIDを再保存
		snsDb.setSnsUserId(mLoginData.userId);
		snsDb.decCommonTokens(um.getUUID(), mLoginData.emergencyToken, mLoginData.idsToken);
		snsDb.commit();
		
		// ユーザー情報を更新
		um.setAppToken(mLoginData.token);
		um.setSignupId(mLoginData.identifier);
		um.setRegistSns(true);
		
		// SNS側のアイコンを保存
		saveIcon(mLoginData.iconFile);

		um.setSnsStartMode(2);
	}
	
	private void saveIcon(String iconFile) {
		// A null icon path skips saving; an empty string is still passed on.
		if (iconFile != null) {
			SnsAccountUtil.saveIconImage(getActivityNotNull(), iconFile, 1, null);
		}
	}
	
	/**
	 * Builds the activation request and runs it, and the result lands in mActivateTaskCallback. A
	 * CoreException from the builder, raised for any empty argument, propagates to
	 * socialLoginCallback, which hands it to execError.
	 */
	final void activate(final String uuid, final String signupUrl, final String veriId, final String emergencyToken) throws calvizo.core.exception.CoreException {
		
		ApiRequestSnsActivateDto request = 
				createApiRequestSnsActivateDto(getActivity(), uuid, signupUrl, veriId, emergencyToken);
		
		// タスク実行
		mActivateTask = new ApiRequestCommonTask<ApiRequestSnsActivateDto, ApiResponseDto>(getActivity(), mActivateTaskCallback);
		mActivateTask.executeSafety(request);
	}
	
	public static ApiRequestSnsActivateDto createApiRequestSnsActivateDto(final Context context, final String uuid, final String signupUrl, final String veriId, final String emergencyToken) throws calvizo.core.exception.CoreException {
		// Needs a non-null context and four non-empty strings; otherwise it throws CoreException
		// and builds nothing.
		if (context != null && 
			!StringUtils.isEmpty(uuid) &&
			!StringUtils.isEmpty(signupUrl) &&
			!StringUtils.isEmpty(veriId) &&
			!StringUtils.isEmpty(emergencyToken)) {
			final ApiRequestSnsActivateDto result = new ApiRequestSnsActivateDto();
			
			result.uuid = uuid;
			result.locale = Locale.getDefault().toString();
			result.deviceToken = GCMManager.getRegistrationId(context);
			result.os = DeviceUtil.getOSForAPI();
			// idsToken is veriId run through encToken with the key that getKey derives from
			// signupUrl, and the emergency token travels as the request token.
			result.idsToken   = CommonTokenInfoManager.encToken(veriId,
					CommonTokenInfoManager.getKey(signupUrl));
			
			// 緊急用トークン
			result.token = emergencyToken;
			
			return result;
		} else {
			throw new calvizo.core.exception.CoreException("any param is null");
		}
	}
	
	/**
	 * The Twitter manager is kept in mTwitterManager so onResume can ask it whether this resume is
	 * an OAuth return. Facebook reuses facebookManager with the current login behaviour, and both
	 * report to this fragment's AuthCallback methods.
	 */
	final void startSnsOauth(String sns) {
		Logger.debug(TAG, "startSnsOauth %s", sns);
		if (SnsConstants.twitterName.equals(sns)) {
			mTwitterManager = new TwitterManager(getActivity());
			mTwitterManager.authorize(-1, this);
		} else if(SnsConstants.facebookName.equals(sns)) {
			facebookManager.setLoginBehavior(mFacebookLoginBehavior);
			facebookManager.authorize(-1, this);
		}
	}

	final void startSocialTwitterLoginTask() throws calvizo.core.exception.CoreException {

		// Only one social login request runs at AsyncTaskCallback time; a second tap or callback while one is
		// pending is ignored.
		if (mSocialLoginTask != null) return;
		// タスク実行
		ApiRequestSocialLoginDto request = new ApiRequestSocialLoginDto();
		// Sends the stored Twitter id, token and secret. It also fills a blank nickname with the
		// Twitter screen name and takes the Twitter image as the icon, values a later nickname
		// sign-up reuses.
		UserInfoManager um = UserInfoManager.getInstance(getActivityNotNull());
	    final TwitterInfoManager twInfo = TwitterInfoManager.getInstance(getActivityNotNull());

		request.uuid					= um.getUUID();	
		request.locale     				= Locale.getDefault().toString();
		request.deviceToken             = GCMManager.getRegistrationId(getActivityNotNull());
		request.os                      = DeviceUtil.getOSForAPI();
		
		request.twitterId				= twInfo.getId();
		request.twitterToken			= twInfo.getToken();
		request.twitterTokenSecret		= twInfo.getTokenSecret();
		
		// アカウント名の取得（連携先のが優先）
		if (StringUtil2.isBlankEx(mDisplayName)) {
			mDisplayName 	 = twInfo.getScreenName();
		}
			
		if (StringUtils.isNotEmpty(twInfo.getUserImage())) {
			mAccountIconFile = twInfo.getUserImage();
		}
		
		// The token check is off, as in signup(). The callback clears mSocialLoginTask on every
		// result, which lets the next login start.
		mSocialLoginTask = new ApiRequestSnsSocialLoginTask(getActivityNotNull(), SnsConstants.twitterName, socialLoginCallback);
		mSocialLoginTask.setExecTokenCheck(false);
		mSocialLoginTask.executeSafety(request);
	}
	
	final void startSocialFacebookLoginTask() throws calvizo.core.exception.CoreException {
		
		// Same pending-task guard as the Twitter version. The Facebook request carries only the id
		// and the token, and takes no nickname or icon.
		if (mSocialLoginTask != null) return;
		// タスク実行
		ApiRequestSocialLoginDto request = new ApiRequestSocialLoginDto();
		UserInfoManager um = UserInfoManager.getInstance(getActivityNotNull());
	    final FacebookInfoManager fbInfo = FacebookInfoManager.getInstance(getActivityNotNull());

		request.uuid					= um.getUUID();	
		request.locale     				= Locale.getDefault().toString();
		request.deviceToken             = GCMManager.getRegistrationId(getActivityNotNull());
		request.os                      = DeviceUtil.getOSForAPI();
			
		request.facebookId				= fbInfo.getId();
		request.facebookToken			= fbInfo.getToken();

		mSocialLoginTask = new ApiRequestSnsSocialLoginTask(getActivityNotNull(), SnsConstants.facebookName, socialLoginCallback);
		mSocialLoginTask.setExecTokenCheck(false);
		mSocialLoginTask.executeSafety(request);
	}
	
	ApiRequestCommonTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> mSocialLoginTask = null;
	
	/**
	 * On success the response is kept in mLoginData for mActivateTaskCallback and saveAccountInfo,
	 * and its ids token, signup URL, veri id and emergency token feed activate(). A successful
	 * result with null data starts nothing. Failures pass the response to execError so that its
	 * error text can be shown.
	 */
	private AsyncTaskCallback<ApiResponseMailAddressLoginDto> socialLoginCallback = new AsyncTaskCallback<ApiResponseMailAddressLoginDto>() {

		@Override
		public void callback(boolean result, ApiResponseMailAddressLoginDto data, String errorCode) {

			if (result) {
				try {
					// ログイン情報とりいれ
					if (data != null) {
						mLoginData = data;
						activate(mLoginData.idsToken, mLoginData.signupUrl, mLoginData.veriId, mLoginData.emergencyToken);
					}
				} catch (calvizo.core.exception.CoreException e) {
					Logger.logException(e);
					execError(data);
				} finally {
					// Cleared in finally so that a CoreException from activate() still lets the
					// next login run.
					mSocialLoginTask = null;
				}
			} else {
				mSocialLoginTask = null;
				execError(data);
			}
		}
	};
	
	// ------------------------------------------------------------------------
	// STATE
	// ------------------------------------------------------------------------
	@Override
	public void onResume() {
		// On a return from Twitter OAuth, onResumeOAuthCallback reports true, flag becomes false,
		// and the refresh is skipped. Otherwise the SNS buttons are restyled, an already
		// registered user is sent back with prevFragment, and the start screen is stamped per tab.
		// setCurrentFragment runs in every case except that registered return.
		Logger.debug("onResume");
		super.onResume();
        
        facebookUiHelper.onResume();
        
        mActiveFragment = true;
	    boolean flag = true;
	    
        // Twitter連携後の戻りの場合は処理しない
	    if (mTwitterManager != null) {
	    	// &= keeps flag false once any check clears it.
	    	flag &= !mTwitterManager.onResumeOAuthCallback();
	    }
	  
	    if (flag == true) {
	    	changeStatusSnsButton(activity);
	    	
	    	try {
	                // 登録済みの場合は戻る
	        	if (UserInfoManager.getInstance(getActivityNotNull()).isRegistSns()){
					prevFragment();
					return;
	        	} else {
	        		
	        		if (mTabType == TAB_TYPE_HOME) {
	        			stampAsync(k.HOME_ROM_START, true);
	        			stampScreen(k.HOME_ROM_START);
	    			} else if (mTabType == TAB_TYPE_NOTIFICAION){
	        			stampAsync(k.NOTIFICATION_ROM_START, true);
	        			stampScreen(k.NOTIFICATION_ROM_START);
	    			}	        		
	        	}
	        	
				// The nickname field gets focus while the keyboard is forced hidden below; the
				// main layout lookup is cached after the first resume.
				nicknameEditText.requestFocus();
				
				if (mMainViewLayout == null) {
					mMainViewLayout = ((SnsHomeActivity)getParentNotNull()).getMainLayout();
				}
				
                // ソフトキー状態に応じたタブ表示制御
                setTabVisibilityBySoftKeyStatus(true);
	    	} catch (calvizo.core.exception.CoreException e) {
	    		Logger.logException(e);
	    	}
	    }
	    
		setCurrentFragment(this);
	}
	
	/**
	 * ソフトキーを隠した状態にし、タブ表示制御を遅延実行する
	 */
	private void setTabVisibilityBySoftKeyStatus(boolean modifyListener) {
		// Sets SOFT_INPUT_STATE_ALWAYS_HIDDEN on the parent window first, then attaches the
		// soft-key listener 200 ms later through the posted runnable.
		try {
			getParentNotNull().getWindow().setSoftInputMode(
		            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			mHandler.postDelayed(mTabVisibilityControlRunnable, 200);
			
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * For each button, one of two background drawables is chosen by whether the string from its
	 * info manager is empty. A null context or a button not yet bound is skipped, and a
	 * CoreException leaves that button unchanged.
	 */
	private void changeStatusSnsButton(Activity context) {
		if (context == null) return;

		if (facebookButton != null) {
			try {
				String id = new FacebookManager(context).getInfoManager().a();
				if (StringUtils.isNotEmpty(id)) {
					facebookButton.setBackgroundResource(2130838242);
				} else {
					facebookButton.setBackgroundResource(2130838241);
				}
			} catch (calvizo.core.exception.CoreException e) {
				Logger.logException(e);
			}
		}
		if (twitterButton != null) {
			try {
				TwitterManager manager = new TwitterManager(context);
				String id = manager.getInfoManager().a();
				if (StringUtils.isNotEmpty(id)) {
					twitterButton.setBackgroundResource(2130838244);
				} else {
					twitterButton.setBackgroundResource(2130838243);
				}
			} catch (calvizo.core.exception.CoreException e) {
				Logger.logException(e);
			}
		}
	}
	
	@Override
	public void onPause() {
		Logger.debug("onPause");
		facebookUiHelper.onPause();
		
		// Pairs with onResume: removing the pending runnable and clearing the layout listener
		// keeps soft-key callbacks from reaching a paused fragment.
		mHandler.removeCallbacks(mTabVisibilityControlRunnable);
		
		if (mMainViewLayout != null) {
			mMainViewLayout.setListener(null);
		}
		
		mActiveFragment = false;
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		Logger.debug("onDestroy");
		// Once activity is null, execError skips its UI work for task callbacks that arrive after
		// destruction.
		activity = null;
		facebookManager = null;
		facebookUiHelper = null;
		super.onDestroy();
	}
	
	/**
	 * Twitter連携画面からの戻りを処理
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult requestCode=%SnsConstants resultCode=%SnsConstants data=%s",
				requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);

		// Only handles requests that SnsWelcomeActivity recognises. Result code 102 reruns
		// twitterLogin with progress shown, and any other code is ignored.
		if (SnsWelcomeActivity.isResult(requestCode)) {
			if (resultCode == 102) {
				showProgress();
				twitterLogin();
			} 
		}
	}
	
	/**
	 * Closes the popup if one is held and drops the reference, so further calls do nothing.
	 */
	public void dismiss() {
		Logger.debug(TAG, "dismiss");
		if(popup != null) {
			popup.dismiss();
			popup = null;
		}
	}
}
