/*
 * Drives the screen where the user links Facebook, Twitter or the contact book for finding
 * friends. On first resume it checks for an existing Facebook token. Button taps either start an
 * SNS login through SnsManager, with a dialog choosing the Facebook login behaviour when the
 * Facebook app is installed, or open the SMS verification screen for the contact book. SnsManager
 * reports back through the SnsCallback methods: an auth success starts a unique-id check task,
 * while a cancel or error clears the stored find-friend value, redraws the buttons and closes the
 * progress. setView draws the set or unset button for each network from the filter fields, and
 * execIncentive records a per-network flag and shows a dialog on the call that finds that flag
 * unset. The Facebook UiLifecycleHelper receives onCreate, onResume, onPause, onSaveInstanceState,
 * onDestroy and onActivityResult from this fragment.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.SendType;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsFriendsAddTask;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

/**
 * Receives login results as SnsCallback and clicks from the Facebook login-choice dialog as
 * OnDialogClickListener; the helper callbacks and runnables below are built with this fragment.
 */
public class SnsAccountInviteFriendFragment extends CommonFragment implements
        SnsManager.SnsCallback, SnsAlertDialogFragment.OnDialogClickListener {

    static final String TAG = SnsAccountInviteFriendFragment.class
            .getSimpleName();

    /**
     * Created in onCreateViewExec, so snsLoginout must not run before the view exists; onDestroy
     * releases it.
     */
    SnsManager mSnsManager;

    ApiRequestSnsFriendsAddTask mPhoneNumberAddTask;

    /**
     * These start false; setView reads the three filter fields to pick the set or unset button for
     * each network, and onCreateExec resets mContactFilter to false.
     */
    boolean mTwitterFilter;
    boolean mFacebookFilter;
    boolean mContactFilter;
    boolean mCascadeSnsStatusCheck;

    /**
     * Network of the last tapped button; the Facebook dialog callbacks read it to know which login
     * to start.
     */
    SnsType						mCurrentSnsName;

    /**
     * Kept from onCreateViewExec so the auth-failure paths can call setView again later.
     */
    LayoutInflater				mInflater;
    
    /**
     * Latest unique-id check task; each execCheckUniqueConstraintTask call replaces it.
     */
    ApiRequestCommonTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> mIdCheckTask;


    private UiLifecycleHelper					facebookUiHelper;
    /**
     * Handed to SnsManager before every login in snsLoginout; only the Facebook choice dialog
     * changes it, so a login without the Facebook app uses SUPPRESS_SSO unless the dialog was
     * answered earlier.
     */
    private SessionLoginBehavior 				mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    private UserInfoManager mUserInfo;
    
    /**
     * Lets onResume start the token check once per fragment instance, not on every return to the
     * screen.
     */
    private boolean mFirstRun = true;
	/**
	 * Assigned only when number certification is allowed and the contact filter is on.
	 */
	View	mViewAddressIncentive;
	
    /**
     * Sent as dialog_id to SnsAlertDialogFragment and matched again in the dialog click callbacks.
     */
    private static final int DIALOG_ID_SELECT_FACEBOOK_LOGIN = 1;
    
	/**
	 * Both callbacks are built when the fragment is constructed and hold it; the first is passed
	 * to every UniqueCheckTask.
	 */
	private AsyncTaskCallback<ApiResponseDto> mUniqueConstraintCallBack = new UniqueConstraintCallBack(this);
	AsyncTaskCallback<ApiResponseDto> mPhoneNumberAddCallBack = new PhoneNumberAddCallBack(this);

	/**
	 * cameran ログイン
	 */
    @Override
    public void onCameranSignupSuccess() {
        // Sign-up results are only logged; this screen does not act on them.
        Logger.debug(TAG, "onCameranSignupSuccess");
    }

    @Override
    public void onCameranSignupError(String message) {
        Logger.debug(TAG, "onCameranSignupError");
    }

    /**
     * Facebook ログイン
     */
	@Override
	public void onFacebookLoginError(String message) {
	}

	@Override
	public void onFacebookAuthSuccess() {
        // The progress stays up while the unique-id check runs; if starting the check throws, the
        // exception is only logged and nothing closes the progress here.
        Logger.debug(TAG, "onFacebookAuthSuccess");
        Logger.debug(TAG, "showProgress");
        showProgress();
        try {
			execCheckUniqueConstraintTask(SnsType.FACEBOOK);
		} catch (CoreException e1) {
	        Logger.logException(e1);
		}
	}

	@Override
	public void onFacebookAuthCancel() {
        Logger.debug(TAG, "onFacebookAuthCancel");
        // Cancel, permission error and general error all end in AuthFailedFacebook; only the
        // general error shows a toast first.
        AuthFailedFacebook();
	}

	@Override
	public void onFacebookAuthPermissionError(String message) {
		Logger.warn(TAG, "onFacebookAuthPermissionError");
		AuthFailedFacebook();
	}
	
	@Override
	public void onFacebookAuthError(String message) {
        Logger.warn(TAG, "onFacebookAuthError");
        ToastUtil.showToast(getActivity(),R.string.message_sns_login_error);
		AuthFailedFacebook();
	}
	
	/**
	 * Share results are not used on this screen; these bodies stay empty to fulfil SnsCallback.
	 */
	@Override
	public void onFacebookShareSuccess() {
	}

	@Override
	public void onFacebookShareOAuthError(String message) {
	}

	@Override
	public void onFacebookShareError(String message) {
	}

	@Override
	public void onFacebookSharePhotoError(String message) {
	}

    /**
     * Facebook認証が認証できなかった場合の処理
     */
    private void AuthFailedFacebook()
    {
    	// Facebook フィルタON/OFFどちらにとってもOFFにする
    	setFindFriend(SnsType.FACEBOOK, false);
    	
        // setView redraws from mFacebookFilter, not from the value just cleared, so it brings back
        // the set button only while that field is false; a null getView() makes it return at once.
        try {
			setView(getView(),mInflater);
		} catch (CoreException e) {
            Logger.logException(e);
		}

        // Runs even when setView throws, so this path never leaves the progress open.
        Logger.debug("dismissProgress");
        dismissProgress();
    }

	/**
	 * Twitter ログイン
	 */
	
	@Override
	public void onTwitterLoginError(String message) {
        Logger.warn("onTwitterLoginErrorこれって表示される？");
	}

	@Override
	public void onTwitterAuthSuccess() {
		// Same flow as onFacebookAuthSuccess, checking the Twitter id instead.
		Logger.debug(TAG, "onTwitterAuthSuccess");
        Logger.debug(TAG, "showProgress");
        showProgress();
        try {
			execCheckUniqueConstraintTask(SnsType.TWITTER);
		} catch (CoreException e) {
	        Logger.logException(e);
		}
	}

	@Override
	public void onTwitterAuthCancel() {
		Logger.debug(TAG, "onTwitterAuthCancel");
        AuthFailedTwitter();
	}
	
	@Override
	public void onTwitterAuthError(String message) {
        Logger.warn(TAG, "onTwitterAuthError");
        // Shows a toast before the shared failure path, as onFacebookAuthError does.
        ToastUtil.showToast(getActivity(),2131493738);
		AuthFailedTwitter();
	}
	
	@Override
	public void onTwitterShareSuccess() {
	}

	@Override
	public void onTwitterShareOAuthError(String message) {
	}

	@Override
	public void onTwitterShareError(String message) {
	}

	@Override
	public void onTwitterSharePhotoError(String message) {
	}

	/**
	 * Twitter認証が認証できなかった場合の処理
	 */
	private void AuthFailedTwitter()
	{
		// Twitter フィルタON/OFFどちらにとってもOFFにする
    	setFindFriend(SnsType.TWITTER, false);
		
		try {
			// Same redraw as in AuthFailedFacebook, this time driven by mTwitterFilter.
			setView(getView(),mInflater);
		} catch (CoreException e) {
            Logger.logException(e);
		}

		Logger.debug("dismissProgress");
		dismissProgress();
	}
	
	@SuppressWarnings("unchecked")
    final void execCheckUniqueConstraintTask(SnsType displayName) {
		Logger.debug(TAG, "executeIdCheckTask snsName:%s", displayName.name());
		
		// The request carries only the id of the network just authorised; the other id field is
		// not assigned here.
		ApiRequestSnsAccountUniqueCheckDto dto = new ApiRequestSnsAccountUniqueCheckDto();
		switch(displayName)
		{
		case FACEBOOK:
			dto.facebookId = FacebookInfoManager.getInstance(getActivityNotNull()).getId();
			break;
		case TWITTER:
			// The Twitter id goes through String.valueOf, while the Facebook id is assigned as
			// returned.
			dto.twitterId = String.valueOf(TwitterInfoManager.getInstance(getActivityNotNull()).getId());
			break;
			
		default:
			// Types other than FACEBOOK and TWITTER return without starting AsyncTaskCallback task, which leaves
			// the progress spinner from the auth-success callbacks on screen.
			Logger.warn(TAG, "executeIdCheckTask undefine snsName:%s", displayName.name());
			return;
		}
		
		// The result reaches mUniqueConstraintCallBack; the task is added, set not to check the
		// exec token, then run with the dto built above.
		mIdCheckTask = new UniqueCheckTask(this, getActivityNotNull(), mUniqueConstraintCallBack);
		addTask(mIdCheckTask);
		mIdCheckTask.setExecTokenCheck(false);
		mIdCheckTask.executeSafety(dto);
	}
	
	
	@Override
	protected void onCreateExec(Bundle savedInstanceState) {
        FragmentActivity activity = getActivityNotNull();
        Logger.debug(TAG, "onCreate");
	
        // setView reads mUserInfo, so this must be assigned before any setView call.
        mUserInfo = UserInfoManager.getInstance(activity);
		
		// タイトル変更通知
        if(activity instanceof SnsWelcomeActivity){
        	((SnsWelcomeActivity)activity).setCurrentFragment(this);
		}
		
		// フィルタ
		mContactFilter = false;
        mCascadeSnsStatusCheck = true;
	}

	@Override
    protected View onCreateViewExec(LayoutInflater         inflater           ,
                                    ViewGroup              container          ,
                                    Bundle                 savedInstanceState) throws CoreException {
        Logger.debug(TAG, "onCreateView()");

		FragmentActivity activity = getActivityNotNull();
        // attachToRoot is false because the fragment returns the view and the fragment manager
        // attaches it.
        View v = inflater.inflate(R.layout.sns_account_invite_friend, container, false);
        
        mInflater = inflater;
		// Runs before mSnsManager exists; setView only wires listeners and sets visibility.
		setView(v,inflater);
		
        mSnsManager = new SnsManager(getActivityNotNull());
        mSnsManager.setCallback(this);

        // The helper takes SnsManager's Facebook status callback, so the manager must be built
        // first; its onCreate gets the saved state.
        facebookUiHelper = new UiLifecycleHelper(activity, mSnsManager.getFbStatusCallback());
        facebookUiHelper.onCreate(savedInstanceState);
        
        return v;
    }
	
	 @Override
    public void onSaveInstanceState(Bundle outState) {
        // The helper is null until onCreateViewExec has run, so every forwarding call checks for
        // it.
        if (facebookUiHelper != null) {
            facebookUiHelper.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
	    public void onDestroy() {
        if (facebookUiHelper != null) {
            facebookUiHelper.onDestroy();
        }
        // A login running when the screen pauses goes on; it is cancelled only here.
        if(mSnsManager!=null){
        	mSnsManager.destroy();
        }
        super.onDestroy();
    }
	    
	@Override
    public void onResume() {
        Logger.debug(TAG, "onResume");

        if (facebookUiHelper != null) {
            facebookUiHelper.onResume();
        }

        // Progress opens before the Facebook token check; here only an init failure closes it.
        if(mFirstRun){
        	mFirstRun = false;
	        showProgress();
	        try {
				initFindFriendViews(getActivityNotNull());
			} catch (CoreException e) {
	            Logger.logException(e);
				dismissProgress();
			}
        }
        
		super.onResume();
		// dismissTabWidget here and showTabWidget in onPause pair up across the time this screen
		// is resumed.
		dismissTabWidget();
	}

	final void initTwitterView(Activity activity)
    {
    	TwitterManager twitter = new TwitterManager(activity);
    	// The check result goes to TwitterTokenCheckCallback, which gets both this fragment and
    	// the manager.
    	twitter.checkToken(new TwitterTokenCheckCallback(this, twitter));
    }
    
    private void initFindFriendViews(Activity activity)
    {
    	// Facebook
    	FacebookManager facebook = new FacebookManager(activity);
    	// Facebook is the only network checked at first resume; FacebookTokenCheckCallback gets
    	// this fragment and the activity.
    	facebook.hasValidToken(new FacebookTokenCheckCallback(this, activity));
    }

    @Override
    public void onPause() {
    	Logger.debug(TAG, "onPause");
        if (facebookUiHelper != null) {
            facebookUiHelper.onPause();
        }
        super.onPause();
        showTabWidget();
    }


    //SNS
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult");
        if(facebookUiHelper != null){
            // Forwarding lets a Facebook login that ran in another activity report to the status
            // callback taken from SnsManager.
            facebookUiHelper.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onClickExec(View view) throws CoreException {
        int id = view.getId();
        View rootView = getView();

        // -- button
        switch(id){
        	case R.id.sns_account_header_btn_back:
			  prevFragment();			
			  break;
        	case R.id.sns_account_btn_set_facebook:
                // Set before the dialog opens because onDialogPositiveClick and
                // onDialogNegativeClick start the login for mCurrentSnsName.
                mCurrentSnsName = SnsType.FACEBOOK;
                // With the Facebook app installed the user first picks the login behaviour;
                // otherwise the login starts at once with the current mFacebookLoginBehavior.
                if(FacebookManager.installedFacebookApp(getActivityNotNull())) {
                    showAlertSelectFacebookAccount();

                } else {
                    snsLoginout(mCurrentSnsName, true);
                }
                
                // 初期化のため一旦非表示
                ViewUtil.findViewById(rootView, R.id.sns_account_btn_set_facebook).setVisibility(View.GONE);
                // Buttons switch to unset before the login finishes; the failure paths call
                // setView to redraw them.
                ViewUtil.findViewById(rootView, R.id.sns_account_btn_unset_facebook).setVisibility(View.VISIBLE);
                break;
            case R.id.sns_account_btn_set_twitter:
                mCurrentSnsName = SnsType.TWITTER;
                snsLoginout(mCurrentSnsName, true);
                
                // 初期化のため一旦非表示
                ViewUtil.findViewById(rootView, R.id.sns_account_btn_set_twitter).setVisibility(View.GONE);
                ViewUtil.findViewById(rootView, R.id.sns_account_btn_unset_twitter).setVisibility(View.VISIBLE);
            	break;
        	case R.id.sns_account_btn_set_address:
                mCurrentSnsName = SnsType.ADDRESS;
                nextFragmentForResult(new SnsAccountAuthSmsFragment(), SendType.SEND_AUTH_ADDRESS.ordinal());
                break;
        	default:
                Logger.warn(TAG, "onClick unknow viewId");
                break;
        }
	}


    final void setView(View v, LayoutInflater inflater) throws CoreException
    {
    	// getView() is null when the fragment has no view, which can happen for late auth
    	// callbacks; then nothing is drawn.
    	if(null == v){
    		return;
    	}
    	
		// The three stored find-friend values are only logged; button state below comes from the
		// filter fields.
		UserInfoManager manager =  UserInfoManager.getInstance(getActivityNotNull().getApplicationContext());

		Logger.debug(TAG, "init address:%s",manager.getFindFriendFromAddress());
    	Logger.debug(TAG, "init fb:%s", manager.getFindFriendFromFacebook());
    	Logger.debug(TAG, "init tw:%s", manager.getFindFriendFromTwitter());
		
    	ViewUtil.findViewById(v, R.id.sns_account_header_btn_back).setOnClickListener(this);
    	ImageView btn = (ImageView)ViewUtil.findViewById(v, R.id.sns_account_header_black_fillter);
    	btn.setOnClickListener(this);


        // Facebook
    	ViewUtil.findViewById(v, R.id.sns_account_btn_set_facebook).setOnClickListener(this);

    	// Filter on shows the unset button and hides the incentive with INVISIBLE, which keeps its
    	// layout space; filter off shows the set button and the incentive.
    	if(mFacebookFilter){
    		ViewUtil.findViewById(v, R.id.sns_account_btn_set_facebook).setVisibility(View.GONE);
    		ViewUtil.findViewById(v, R.id.sns_account_btn_unset_facebook).setVisibility(View.VISIBLE);

            // インセンティブ非表示
            ViewUtil.findViewById(v, R.id.sns_account_incentive_facebook).setVisibility(View.INVISIBLE);
    	}
    	else {
    		ViewUtil.findViewById(v, R.id.sns_account_btn_set_facebook).setVisibility(View.VISIBLE);
    		ViewUtil.findViewById(v, R.id.sns_account_btn_unset_facebook).setVisibility(View.GONE);
            ViewUtil.findViewById(v, R.id.sns_account_incentive_facebook).setVisibility(View.VISIBLE);
    	}

    	// Twitter
    	ViewUtil.findViewById(v, R.id.sns_account_btn_set_twitter).setOnClickListener(this);
    	if(mTwitterFilter){
    		ViewUtil.findViewById(v, R.id.sns_account_btn_set_twitter).setVisibility(View.GONE);
    		ViewUtil.findViewById(v, R.id.sns_account_btn_unset_twitter).setVisibility(View.VISIBLE);

            // インセンティブ非表示
            ViewUtil.findViewById(v, R.id.sns_account_incentive_twitter).setVisibility(View.INVISIBLE);
    	}
    	else {
    		ViewUtil.findViewById(v, R.id.sns_account_btn_set_twitter).setVisibility(View.VISIBLE);
    		ViewUtil.findViewById(v, R.id.sns_account_btn_unset_twitter).setVisibility(View.GONE);
            ViewUtil.findViewById(v, R.id.sns_account_incentive_twitter).setVisibility(View.VISIBLE);
    	}

        // address
        if(mUserInfo.getAllowNumberCertification()) {
        	ViewUtil.findViewById(v, R.id.sns_account_btn_set_address).setOnClickListener(this);
            if(mContactFilter) {
                ViewUtil.findViewById(v, R.id.sns_account_btn_set_address).setVisibility(View.GONE);
                ViewUtil.findViewById(v, R.id.sns_account_btn_unset_address).setVisibility(View.VISIBLE);
                // The incentive view is stored only in this branch; the off branch leaves its
                // visibility as the layout has it.
                mViewAddressIncentive = ViewUtil.findViewById(v, R.id.sns_account_incentive_address);
                mViewAddressIncentive.setVisibility(View.INVISIBLE);
            } else {
                ViewUtil.findViewById(v, R.id.sns_account_btn_set_address).setVisibility(View.VISIBLE);
                ViewUtil.findViewById(v, R.id.sns_account_btn_unset_address).setVisibility(View.GONE);
            }
            ((TextView) v.findViewById(R.id.sns_account_btn_description)).setText(R.string.find_friends_description);
        } else {
        	ViewUtil.findViewById(v, 2131362183).setVisibility(View.GONE);
            ViewUtil.findViewById(v, 2131362188).setVisibility(View.GONE);
            ((TextView)ViewUtil.findViewById(v, R.id.sns_account_btn_description)).setText(R.string.find_friends_description2);
        }
    }
    
    private void showAlertSelectFacebookAccount() {
        Bundle args = new Bundle();
        args.putString("message", getStringSafety(R.string.message_change_process_select_facebook_account));
        // dialog_id brings the click back to this fragment's dialog callbacks as
        // DIALOG_ID_SELECT_FACEBOOK_LOGIN.
        args.putInt("dialog_id", DIALOG_ID_SELECT_FACEBOOK_LOGIN);
        args.putInt("mode", 2);
        args.putString("label_nega", getString(R.string.coomon_btn_toolchip_favorite_home_off));
        SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, args);
    }

	@Override
	public void onDialogPositiveClick(int dialogId) {
		switch (dialogId) {
		case DIALOG_ID_SELECT_FACEBOOK_LOGIN:
		    // The behaviour must be set before snsLoginout, which passes it to SnsManager;
		    // positive allows SSO with fallback.
		    mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
		    snsLoginout(mCurrentSnsName, true);
			break;
		}
		
	}

	@Override
	public void onDialogNegativeClick(int dialogId) {
		switch (dialogId) {
		case DIALOG_ID_SELECT_FACEBOOK_LOGIN:
		    // Negative forces the login without SSO.
		    mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
		    snsLoginout(mCurrentSnsName, true);
			break;
		}
	}
	
    /**
     * Cancel starts no login; the Facebook buttons stay as onClickExec left them.
     */
    @Override
	public void onDialogCancel(int dialogId) {
	}
	
    /////////////// 電話番号追加
    
    
    private void execPhoneNumberAddTask()
    {
		// The Handler binds to the looper of the calling thread and goes with the fragment to the
		// new worker thread.
		Handler handler = new Handler();
		
		Thread thread = new Thread(new PhoneNumberAddRunnable(this, handler));
		thread.start();
    }

	private int getIncentiveId(SnsType snsType)
	{
		// FACEBOOK gives 4, TWITTER 5, ADDRESS 6; any other type gives -1.
		int ret = -1;
		switch(snsType)
		{
		case FACEBOOK:
			ret = 4; break;
		case TWITTER:
			ret = 5; break;
		case ADDRESS:
			ret = 6; break;
		}
		return ret;
	}

	/**
	 * 各フィルタフラグ設定
	 */
	final void setFindFriend(SnsType snsDispName, boolean filter)
	{
		// Writes only to UserInfoManager; the filter fields setView reads are not touched, so
		// callers redraw on their own. Other types are ignored.
		switch(snsDispName)
		{
			case FACEBOOK:
				mUserInfo.setFindFriendFromFacebook(filter);
				break;
				
			case TWITTER:
				mUserInfo.setFindFriendFromTwitter(filter);
				break;
				
			case ADDRESS:
				mUserInfo.setFindFriendFromAddress(filter);
				break;

			default:
				
				break;
		}
	}
	

	final void snsLoginout(final SnsType snsType, boolean isLogin)
	{
		String service = null;
		// Only FACEBOOK and TWITTER map to a service name; ADDRESS or any other type returns with
		// no effect.
		switch(snsType)
		{
		case FACEBOOK:
			service = SnsConstants.facebookName;
			break;

		case TWITTER:
			service = SnsConstants.twitterName;
			break;
			
		default:
			return;
		}
		
		// ログインの場合はここでリターン
		if(isLogin) {
            try {
    			// The Facebook behaviour is set even before a Twitter login; a CoreException from
    			// either call is logged and the method still returns.
    			mSnsManager.setFacebookLoginBehavior(mFacebookLoginBehavior);
            	mSnsManager.login(service, false);
            } catch (CoreException e){
            	Logger.logException(e);
            }
			return;
		}
		
		
		// ログイン状態を破棄
		Handler handler = new Handler();
		// Logging out runs on a new thread with a Handler from the calling thread; the runnable
		// gets the service name and the type.
		Thread thread = new Thread(new SnsLogoutRunnable(this, service, handler, snsType));
		thread.start();
	}

	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle data) {
		Logger.debug(TAG, "onFragmentResult");

        // Results from the contact-book SMS verification screen come back here, keyed by the
        // ordinal passed to nextFragmentForResult in onClickExec, so both sides must keep using
        // SendType.SEND_AUTH_ADDRESS.ordinal().
        if(requestCode == SendType.SEND_AUTH_ADDRESS.ordinal()){
        	if(resultCode == Activity.RESULT_OK){
        		// Example: after RESULT_OK with getAuthPhoneNo true and the flag for id 6 unset,
        		// progress opens and the phone-number add thread starts; if the flag is already
        		// set, nothing happens.
        		if(mUserInfo.getAuthPhoneNo() && !getIncentiveFirstFlagState(getIncentiveId(SnsType.ADDRESS))) {
	        		// インセンティブ初回対応
        			// アドレス帳認証押下済みで、次回表示の場合にAPIメソッド実行
        			Logger.debug("showProgress");
			        showProgress();
    				execPhoneNumberAddTask();
        		}
        	}
        }
	}
	
	final void execIncentive(SnsType snsType)
	{
		// The flag is read before it is set, so only the call that finds it unset shows the
		// dialog: the first call reads false and shows it, later calls read true and skip it. The
		// find-friend value is set true either way.
		boolean isFirst = getIncentiveFirstFlagState(getIncentiveId(snsType));
		setIncentiveFirstFlag(getIncentiveId(snsType));
		setFindFriend(snsType, true);

		// 各SNSのインセンティブ初回対応
		if(!isFirst) {
			showDialogIncentive(snsType);
		}
	}
	
	private void showDialogIncentive(SnsType snsType)
	{
        int contentId = 0;
    	switch (snsType) {
	        case FACEBOOK:
                contentId = R.string.incentive_dialog_facebook_content;
	            break;
	        case TWITTER:
                contentId = R.string.incentive_dialog_twitter_content;
	            break;
	        case ADDRESS:
                contentId = R.string.incentive_dialog_address_content;
	            break;
	        default:
	            break;
    	}
    	
        final Dialog dialog = new Dialog(getActivityNotNull());
        // requestFeature must come before setContentView or the platform throws; ColorDrawable(0)
        // is a transparent window background.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.incentive_dialog_layout);

        View vBack = dialog.findViewById(R.id.incentive_dialog_background);
        // The layout's background view is hidden in this dialog.
        vBack.setVisibility(View.GONE);
        TextView tv = ((TextView) dialog.findViewById(R.id.incentive_dialog_content));
        tv.setText(contentId);

        Button ok = (Button) dialog.findViewById(R.id.incentive_dialog_bt_ok);
        ok.setText(R.string.common_ok);
        // The OK listener gets this fragment and the dialog itself.
        ok.setOnClickListener(new IncentiveDialogClickListener(this, dialog));

        // The network name is the tag passed to showDialog.
        showDialog(dialog, snsType.name());
    }

}
