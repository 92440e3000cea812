/*
 * Lists people found through Facebook, Twitter or the device contacts and lets the user follow or
 * invite them; the source is the Mode code stored under the "tag" argument. With an empty list,
 * onResume calls startFindFriends, which starts a chain of asynchronous steps: an account-link or
 * uniqueness check, then an SNS token check or a new login if needed, then startModifyAccountTask,
 * whose response starts startFindFriendsTask. Pages arrive in mFindFriendsCallback, which fills
 * mAdapter and advances mPage. In Facebook mode, scrolling to the last row asks for the next page.
 * Each task field is non-null only while its request runs, so it also blocks a second start.
 * Follow taps toggle the row at once and lock its id in mRunningTaskMap until the server answers.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.ContactPhoneItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsFacebookDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsPhoneNumberDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsTwitterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsFindFriendsEachSnsAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager$OnIncentiveGetListener;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.SnsManager$SnsCallback;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager$AuthCallback;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFindFriendsEachSnsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask$ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.MTLUserLogger;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseErrorDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;

/**
 * 友達みつけるフラグメント
 * 
 *         sns（フェイスブックやツイッターなど）を連携して友達を探す
 */
public class SnsFindFriendsEachSnsFragment extends CommonFragment implements SnsAlertDialogFragment$OnDialogClickListener, IncentiveManager$OnIncentiveGetListener, SnsManager$SnsCallback, AbstractSnsManager$AuthCallback {

    /**
     * Tag for the Logger debug, warn and verbose calls in this class.
     */
    static final String TAG = SnsFindFriendsEachSnsFragment.class.getSimpleName();

   
    /**
     * Dialog id for an invite: its positive button tweets an invite to mInviteFriendDto and its
     * negative button resets that row's invite flag. The Facebook account-choice dialog uses the
     * literal 35 instead.
     */
    private static final int DIALOG_ID_INVITE = 1;
    

    /**
     * Argument key that holds the Mode code. A missing arguments Bundle leaves mMode at 0, which
     * matches no mode.
     */
    public static final String KEY_ARGUMENTS_TAG = "tag";
    
    

    /**
     * Application context rather than the activity, set in onCreateExec and passed to the tasks,
     * the adapter and ContactManager.
     */
    Context mContext;
    /**
     * Rows shown in the list: server results and, in contact mode, rows that addFriendsContact
     * builds from the device contacts. Its footer reflects loading and error states.
     */
    SnsFindFriendsEachSnsAdapter mAdapter;
 
    

    /**
     * Created in onCreateExec with this fragment as its callback. Its Facebook status callback
     * feeds facebookUiHelper, and onDestroy destroys it.
     */
    SnsManager mSnsManager;
 
    
    /**
     * Used for the Facebook login (authorize), invites and the timeout stamp on cancel;
     * inviteFacebook recreates it if it is null.
     */
    FacebookManager mFacebookManager;
   
    /**
     * Used for the Twitter timeout stamp on cancel, the ids check after login and the invite
     * tweet.
     */
    TwitterManager mTwitterManager;
    
    ListView mListView;

    /**
     * Shown only when a Facebook or Twitter search returns an empty page; hidden in contact mode
     * and whenever results arrive.
     */
    TextView mNotFoundTextview;

    /** アカウント情報の登録・更新タスク */
    ApiRequestSnsPostModifyAccountTask mModifyAccountTask;

    /** ユーザーの端末にある電話番号とSNSユーザーIDとがマッチする情報を取得 */
    ApiRequestSnsPostFindFriendsEachSnsTask mFindFriendsTask;

    /**
     * Facebook or Twitter name stored by startCheckAccountIdTask, the only place in this class
     * that sets it. The link-check callback routes on it, and while it is non-null
     * startFindFriends only resets mPage.
     */
    String mCurrentSnsName;

    /**
     * Non-null only while the account-link check runs; the callback's onFinish clears it.
     */
    ApiRequestCommonTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> mCheckAccountLinkTask;

    UserInfoManager mUserInfoManager;

    /**
     * One of the Mode codes from the arguments, or 0 when none were given; most branches below
     * switch on it.
     */
    int mMode;
    /**
     * Index of the next page to request. startFindFriends resets it to START_PAGE, and it advances
     * only after a non-empty page arrives.
     */
    int mPage;

    /** 招待する友達 */
    ApiResponseSnsPostFindFriendsFriendsDto mInviteFriendDto;

    /**
     * Set when startFindFriendsForContacts opens SnsAccountAuthSmsFragment, and cleared by the
     * next call that finds a phone number.
     */
    private Fragment mFragment;

    /**
     * Invite text followed by the link. It is built once in onCreateExec and sent as the tweet by
     * inviteTwitter.
     */
    StringBuilder mTwitterInviteMessage;

    /** 招待メッセージ */
    private String mInviteMessage;
    
    /**
     * Display names keyed by contact lookup key. addFriendsContact lists one row per entry, and
     * removeContactList deletes entries for people already found.
     */
    private HashMap<String, String> mMapDisplayName;
    /**
     * Contact items keyed by phone number; removeContactList uses an item's lookupKey to find its
     * display-name entry.
     */
    private HashMap<String, ContactPhoneItemDto> mMapPhoneNumber;
    /**
     * Mail addresses keyed by the same lookup key as the display names.
     */
    private HashMap<String, String> mMapMailAddress;
    /**
     * Phone numbers keyed by lookup key. When this map is null, addFriendsContact adds no rows.
     */
    private HashMap<String, String> mMapNumberLookupKey;

    /** 招待処理中判定 */
    private boolean mInviteSMS;

    /** pause中かどうかのフラグ */
    private boolean mOnPause;

    /**
     * Login mode handed to mFacebookManager before each authorize. It becomes SSO_WITH_FALLBACK
     * only after the positive button of dialog 35; every other path uses SUPPRESS_SSO.
     */
    private SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    /**
     * First page index, requested after each startFindFriends.
     */
    private static final int START_PAGE;
    /**
     * Page-size threshold: a non-empty page with fewer friends than this is treated as the last
     * one.
     */
    private static final int MAX_RESPONSE;
    
    static {
        START_PAGE = 0;
        MAX_RESPONSE = 100;
    }
    
    /**
     * Binds the views on each onCreateView. It reads mMode and mAdapter, so onCreateExec must have
     * run first. Example: mMode 2 gives the Twitter label followed by the common title suffix,
     * while mMode 0 leaves only the suffix.
     */
    private void init(final View rootView, final LayoutInflater inflater) {
    	rootView.findViewById(R.id.back).setOnClickListener(this);
        mNotFoundTextview = (TextView) rootView.findViewById(R.id.not_found_textview);
        mNotFoundTextview.setVisibility(View.GONE);

        int srcId = 0;
        switch (mMode) {
        case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
            srcId = R.string.sns_each_sns_facebook;
            break;
        case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
            srcId = R.string.sns_each_sns_twitter;
            break;
        case SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK:
            srcId = R.string.sns_each_sns_phone_number_contact;
            break;
        }

        // タイトル文字
        StringBuilder title = new StringBuilder();

        if (srcId > 0) {
            title.append(getStringSafety(srcId));
        }
        title.append(getStringSafety(R.string.sns_find_fragment_title1));

        TextView textTitle = (TextView) rootView.findViewById(R.id.title_text);
        textTitle.setText(title);
        
        mListView = (ListView) rootView.findViewById(R.id.sns_each_list);
        mListView.setScrollingCacheEnabled(false);
        // mOnScrollListener exists only in Facebook mode, so the other modes pass null and never
        // page on scroll.
        mListView.setOnScrollListener(mOnScrollListener);
        // The view can be rebuilt over the same adapter when the fragment returns from the back
        // stack, so the footer is removed before it is added again to avoid a second copy. It is
        // added before setAdapter, which older ListView versions require.
        if (!mAdapter.isFinishGetData()) {
            mListView.removeFooterView(mAdapter.getFooterView());
            mListView.addFooterView(mAdapter.getFooterView(), null, false);
        }

        mListView.setAdapter(mAdapter);
    }
    
    /**
     * Built in onCreateExec for Facebook mode only; null otherwise.
     */
    private AbsListView.OnScrollListener mOnScrollListener;
    
    /**
     * Forwards lifecycle events, saved state and activity results to the Facebook SDK, from
     * onPause, onResume, onSaveInstanceState, onActivityResult and onDestroy.
     */
    private UiLifecycleHelper facebookUiHelper;

    /**
     * Builds the managers and the adapter before any view exists. facebookUiHelper needs
     * mSnsManager's status callback, so mSnsManager must be created first.
     */
    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate()");

        this.mContext = getActivityNotNull().getApplicationContext();
        mPage = START_PAGE;

        mAdapter = new SnsFindFriendsEachSnsAdapter(mContext, 0, false, SnsFindFriendsEachSnsFragment.this);
        mUserInfoManager = UserInfoManager.getInstance(getActivityNotNull());
        mSnsManager = new SnsManager(getActivityNotNull());
        mSnsManager.setCallback(this);

        mFacebookManager = new FacebookManager(getActivityNotNull());
        
        facebookUiHelper = new UiLifecycleHelper(getActivityNotNull(), mSnsManager.getFbStatusCallback());
        facebookUiHelper.onCreate(savedInstanceState);

        if (getActivityNotNull() instanceof CommonFragmentActivity) {
            ((CommonFragmentActivity) getActivityNotNull()).setCurrentFragment(this);
        }

        mInviteMessage = getStringSafety(R.string.sns_find_fragment_invite_each_sns_message);
        mTwitterManager = new TwitterManager(getActivityNotNull());
        mTwitterInviteMessage = new StringBuilder(mInviteMessage);
        mTwitterInviteMessage.append("http://photoapp.example/");

        // mMode is read here, and both the listener below and init depend on it, so this read must
        // stay ahead of them.
        mMode = getArguments() != null ? getArguments().getInt(KEY_ARGUMENTS_TAG) : 0;
        
        if (mMode == SnsFindFriendsEachSnsFragment$Mode.FACEBOOK) {
			// Fires on every scroll-state change and pages only when the last position is visible
			// and the stored load flag is still true. The list's wrapped adapter counts the footer
			// row, so the last position is the footer. startFindFriendsTask ignores repeats while
			// a page is loading.
			mOnScrollListener = new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// 最後の行まで来たら次のページを取得
					final int pos = view.getLastVisiblePosition();
					if (mUserInfoManager.getLoadFacebookClear() && pos == (view.getAdapter().getCount() - 1) ) {
						startFindFriendsTask();
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			};
		}
    }

    /**
     * 再度ログインを促すダイアログ表示
     */
    private void showAlertSelectFacebookAccount() {
        // Dialog 35 in mode 2 with a cancel label. onDialogPositiveClick logs in with SSO and
        // onDialogNegativeClick logs in without it; onDialogCancel does nothing, so dismissing the
        // dialog starts no login.
        Bundle arguments = new Bundle();
        arguments.putString("message", getStringSafety(R.string.facebook_multi_account_error_message));
        arguments.putInt("dialog_id", 35);
        arguments.putInt("mode", 2);
        arguments.putString("label_nega", getString(R.string.cancel1));
        SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), this, arguments);
    }
    
    private void errorFacebook() {
        // Shows a toast, then cancelFacebook leaves the screen unless the fragment is paused.
        ToastUtil.showToast(getActivity(), 2131493461);
        cancelFacebook();
    }

    final void cancelFacebook() {
        cancelFacebook(true);
    }

    /**
     * Writes the Facebook timeout on its own thread, so this method does not wait for it. It then
     * leaves the screen when show is true.
     */
    final void cancelFacebook(final boolean show) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // アプリ設定情報にFacebookのタイムアウト情報を設定
                mFacebookManager.startFbSettingTimeOut();
            }
        }).start();
        if (show) {
            startPrevFragment();
        }
    }

    /**
     * Going back is skipped while mOnPause is set. A failure reported while another activity is in
     * front therefore does not pop this fragment, and the user is still here on return.
     */
    final void startPrevFragment() {
        if (!mOnPause) {
            prevFragment();
        }
    }

    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView()");
        // Inflates without attaching to the container; the fragment manager attaches the root
        // view.
        View rootView = inflater.inflate(R.layout.sns_each_sns_friend_fragment, container, false);
        init(rootView, inflater);
        return rootView;
    }

    /**
     * Releases the Facebook helper and SnsManager, passes the per-mode back event to stampAsync,
     * and calls super last. Mode 0 stamps nothing.
     */
    @Override
    public void onDestroy() {
    	facebookUiHelper.onDestroy();
        mSnsManager.destroy();

        switch (mMode) {
        case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
            stampAsync(k.OTHER_ADD_FRIEND_FACEBOOK_BACK, null, true);
            break;
        case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
            stampAsync(k.OTHER_ADD_FRIEND_TWITTER_BACK, null, true);
            break;
        case SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK:
            stampAsync(k.OTHER_ADD_FRIEND_ADDRESS_BACK , null, true);
            break;
        }
        
        super.onDestroy();
    }

    /**
     * Requests page mPage for the current mode. It does nothing while a request is in flight,
     * because only the callback's onFinish clears mFindFriendsTask. The footer switches to its
     * more-loading state before the request starts.
     */
    final void startFindFriendsTask() {
        if (mFindFriendsTask == null) {
        	mAdapter.visibleFooterMore();
        	ApiRequestDto param = null;
        	
        	switch (mMode) {
            case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
                FacebookInfoManager infoManager = FacebookInfoManager.getInstance(getActivityNotNull());
                ApiRequestSnsPostFindFriendsFacebookDto facebookParam = new ApiRequestSnsPostFindFriendsFacebookDto();
                facebookParam.facebookId = infoManager.getId();
                facebookParam.facebookToken = infoManager.getToken();
                facebookParam.deviceOS = DeviceUtil.getOSForAPI();
                facebookParam.page = mPage;
                param = facebookParam;
                break;
            case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
                TwitterInfoManager twitterInfoManager = TwitterInfoManager.getInstance(getActivityNotNull());
                ApiRequestSnsPostFindFriendsTwitterDto twitterParam = new ApiRequestSnsPostFindFriendsTwitterDto();
                twitterParam.twitterId = twitterInfoManager.getId();
                twitterParam.twitterToken = twitterInfoManager.getToken();
                twitterParam.twitterTokenSecret = twitterInfoManager.getTokenSecret();
                twitterParam.deviceOS = DeviceUtil.getOSForAPI();
                twitterParam.page = mPage;
                param = twitterParam;
                break;
            case SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK:
                // The contact request carries no numbers from this class; only the app token below
                // is set on it.
                ApiRequestSnsPostFindFriendsPhoneNumberDto phoneNumberParam = new ApiRequestSnsPostFindFriendsPhoneNumberDto();
                param = phoneNumberParam;
                break;
            }
            if (param != null) {
                param.token = getAppToken();

                mFindFriendsTask = new ApiRequestSnsPostFindFriendsEachSnsTask(mContext, mFindFriendsCallback);
                // Whether the task checks the token depends on the registration state that
                // isRegistSns reports.
                mFindFriendsTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));
                addTask(mFindFriendsTask);
                mFindFriendsTask.executeSafety(param);
            }
        }
    }

    /**
     * 友達追加処理完了
     */
    AsyncTaskCallback<ApiResponseDto> mFriendsAddTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {

        // Only this response overload does anything: it redraws the list. The error overloads and
        // onFinish are empty.
        @Override
        public void a(ApiResponseDto result) {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
        }

        @Override
        public void a(int errorCode, int level) {
        }

        @Override
        public void onFinish() {
        }
    };

    /**
     * ユーザーの電話番号でカメラン利用者を探す処理完了
     */
    private AsyncTaskCallback<ApiResponseSnsPostFindFriendsDto> mFindFriendsCallback = new AsyncTaskCallback<ApiResponseSnsPostFindFriendsDto>() {

        // Handles one page. Example outside contact mode: page 0 returns 100 friends, so the
        // adapter is cleared, mPage becomes 1 and the footer stays. Page 1 then returns 37, so the
        // footer goes, the load flag turns false and mPage becomes 2.
        @Override
        public void a(ApiResponseSnsPostFindFriendsDto result) {
        	Logger.debug(TAG, "ApiRequestSnsPostFindFriendsEachSnsTask onSuccess()");
        	final int len = result.friends.size();

        	// Contact rows are added only with the first page, ahead of any server rows, so later
        	// pages don't repeat them.
        	if(mPage == START_PAGE) {
        	    // contactリスト取得もここで行う
        	    if(mMode == SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK) {
        	        addFriendsContact();
        	    }
        	}
            
            // An empty page ends paging and leaves mPage unchanged. If the adapter is still empty,
            // it shows the footer loader instead of rows.
            if (len <= 0) {
                // 1件も無い場合
                mAdapter.removeFooterMore();
    			if(mAdapter.isEmpty()) {
    				mAdapter.showFooterLoader();
    			}
            	
            	// This stored flag is the one the Facebook scroll listener checks, so false stops
            	// scroll paging until it is set true again.
            	mUserInfoManager.setLoadFacebookClear(false);
            	
                // 電話帳の場合は電話帳リストを表示する
                if (mMode == SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK) {
                    mNotFoundTextview.setVisibility(View.GONE);
                } else {
                    mNotFoundTextview.setVisibility(View.VISIBLE);
                }
                
            } else {
            	mNotFoundTextview.setVisibility(View.GONE);
            	
                // 最終ページ
                if(len < MAX_RESPONSE) {
                	mAdapter.removeFooterMore();
                	mUserInfoManager.setLoadFacebookClear(false);
                }
                
                // The first non-empty page replaces the list, except in contact mode, where the
                // contacts that addFriendsContact just added stay above the server results.
                if(mPage == START_PAGE && mMode != SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK) {
                    mAdapter.clear();
                }
                // mPage advances before the rows are added, so the next scroll asks for the
                // following page.
                mPage++;
                
                mAdapter.addAll(result.friends);
                mAdapter.notifyDataSetChanged();
            }
        }

        // Both error overloads end the page the same way: the footer goes, and the adapter gets
        // this fragment for its error state. onClickExec restarts the search for a view tagged
        // "refresh".
        @Override
        public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
        	mAdapter.removeFooterMore();
			mAdapter.showApiErrorLoader(SnsFindFriendsEachSnsFragment.this);
        }

        @Override
        public void a(final int errorCode, final int level) {
        	mAdapter.removeFooterMore();
			mAdapter.showErrorLoader(SnsFindFriendsEachSnsFragment.this);
        }

        @Override
        public void onFinish() {
            // Clearing the field here unlocks startFindFriendsTask for the next page or a retry.
            mFindFriendsTask = null;
        }
    };
    
    /**
     * Adds one row per contact that has a phone number or a mail address, in HashMap iteration
     * order, so the order is not fixed. Example: a contact with only a mail address gets a row
     * with contactMailAddress set and no phone number.
     */
    final void addFriendsContact() {
        if(createContactList() <= 0) {
            return;
        }
        // Loading can leave this map null even when display names exist; in that case no rows are
        // built.
        if(mMapNumberLookupKey == null) {
            return;
        }
        
        ApiResponseSnsPostFindFriendsFriendsDto fiendDto;
        
        for(Map.Entry<String, String> item : mMapDisplayName.entrySet()) {
            String phoneNumber = mMapNumberLookupKey.get(item.getKey());
            String mailAddress = mMapMailAddress.get(item.getKey());
            if(phoneNumber == null && mailAddress == null) {
                continue;
            }
            fiendDto = new ApiResponseSnsPostFindFriendsFriendsDto();
            fiendDto.displayName = item.getValue();
            if(phoneNumber != null) {
                fiendDto.contactPhoneNumber = phoneNumber;
                Logger.verbose(TAG, "contactPhoneNumber = " + fiendDto.contactPhoneNumber);
            }
            if(mailAddress != null) {
                fiendDto.contactMailAddress = mailAddress;
                Logger.verbose(TAG, "contactMailAddress = " + fiendDto.contactMailAddress);
            }
            mAdapter.add(fiendDto);
        }
    }
    
    /**
     * Loads the four contact maps once; mMapDisplayName acts as the loaded marker, so a null
     * result is retried on the next call. Returns the number of display names, 0 when there are
     * none. It is called both on the UI thread and on the worker in friendPhoneNumbersGetAndPut.
     */
    private int createContactList() {
        if (mMapDisplayName == null) {
            mMapDisplayName = ContactManager.getDisplayNameMap(mContext);
            mMapPhoneNumber = ContactManager.getPhoneNumberMap(mContext);
            mMapMailAddress = ContactManager.getMailAddressMap(mContext);
            mMapNumberLookupKey = ContactManager.getNumberLookupKeyMap(mContext);
        }
        
        return mMapDisplayName == null ? 0 : mMapDisplayName.size();
    }

    
    /**
     * Drops a found friend's contact from mMapDisplayName through the lookupKey of their phone
     * number, so later addFriendsContact calls no longer list it. Rows already in the adapter
     * stay. It does nothing when the number is unknown or there are no contacts.
     */
    final void removeContactList(ApiResponseSnsPostFindFriendsFriendsDto friend) {
        Logger.verbose(TAG, "removeContactList() 000");
        
        if(createContactList() <= 0) {
            return;
        }
        ContactPhoneItemDto contactPhoneItem = null;
        contactPhoneItem = mMapPhoneNumber.get(friend.phoneNumber);
        if(contactPhoneItem != null) {
            mMapDisplayName.remove(contactPhoneItem.lookupKey);
        }
        
    }
    
    
    /**
     * Facebookログイン
     */
    final void facebookLogin() {
        // When the Facebook app is installed, the user picks between SSO and web login in dialog
        // 35. Otherwise web login (SUPPRESS_SSO) is used directly. An exception of type CoreException also
        // falls back to web login.
        try {
            if (FacebookManager.installedFacebookApp(getActivityNotNull())) {
                // Facebookアプリがある場合はアカウント選択を促す
                showAlertSelectFacebookAccount();
            } else {
                // Facebookログイン(SSO無し)
                mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
                mFacebookManager.setLoginBehavior(mFacebookLoginBehavior);
                // This fragment is the AuthCallback, so the login result comes back through
                // onAuthSuccess, onAuthError or onCancel.
                mFacebookManager.authorize(-1, this);
            }
        } catch (CoreException e) {
            mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
            mFacebookManager.setLoginBehavior(mFacebookLoginBehavior);
            mFacebookManager.authorize(-1, this);
        }
    }
    
    /**
     * ダイアログの肯定ボタン押下
     */
    @Override
    public void onDialogPositiveClick(int dialogId) {
        // Both cases rely on state set elsewhere: case 35 follows showAlertSelectFacebookAccount,
        // and the invite case reads mInviteFriendDto from the last row tap in onClickExec.
        try {
            switch (dialogId) {
            case 35: {
                // 再度ログイン(SSO有り)
                mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
                mFacebookManager.setLoginBehavior(mFacebookLoginBehavior);
                mFacebookManager.authorize(-1, this);
                break;
            }
            case DIALOG_ID_INVITE: {
                LinkedHashMap<l, String> map = new LinkedHashMap<l, String>();
                // The screen name is both passed to stampAsync and used as the target of the
                // invite tweet.
                map.put(l.twitter_id, mInviteFriendDto.screenName);
                stampAsync(k.OTHER_ADD_FRIEND_TWITTER_INVATE, map, true);

                inviteTwitter(mInviteFriendDto.screenName);
                break;
            }
            default:
                break;
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * ダイアログの否定ボタン押下
     */
    @Override
    public void onDialogNegativeClick(int dialogId) {
        switch (dialogId) {
        case DIALOG_ID_INVITE:
            // Declining the invite resets the row to the SnsConstants.flagFalse state.
            setInviteFriendState(SnsConstants.flagFalse);
            break;
        // Declining SSO in dialog 35 still logs in, through the web, rather than cancelling.
        case 35:
            // SSO無しでログイン
            mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
            mFacebookManager.setLoginBehavior(mFacebookLoginBehavior);
            mFacebookManager.authorize(-1, this);
            break;
        default:
            break;
        }
    }

    /**
     * Cancelling either dialog changes nothing: no login starts and the invite flag keeps its
     * value.
     */
    @Override
    public void onDialogCancel(int dialogId) {
    }

    /**
     * Facebookログイン成功
     */
    @Override
    public void onFacebookAuthSuccess() {
        // These Facebook callbacks only log. The login result that moves this screen forward comes
        // through onAuthSuccess, onAuthError and onCancel.
        Logger.debug(TAG, "onFacebookAuthSuccess");

    }

    /**
     * Facebookログイン 失敗
     */
    @Override
    public void onFacebookAuthError(String errorMessage) {
        Logger.warn(TAG, "onFacebookAuthError");

    }

    /**
     * Facebook権限取得失敗
     */
    @Override
    public void onFacebookAuthPermissionError(String errorMessage) {
        Logger.warn(TAG, "onFacebookAuthPermissionError");
    }

    /**
     * Facebookログインキャンセル
     */
    @Override
    public void onFacebookAuthCancel() {
        Logger.debug(TAG, "onFacebookAuthCancel");
    }

    /**
     * カメラン登録成功
     */
    @Override
    public void onCameranSignupSuccess() {

    }

    /**
     * The share and sign-up callbacks are empty; their results change nothing on this screen.
     */
    @Override
    public void onFacebookShareSuccess() {
    }

    /**
     * カメラン登録失敗
     * 
     * @param errorCode
     *            エラーコード
     */
    @Override
    public void onCameranSignupError(String errorCode) {
    }

    /**
     * Facebook共有エラー
     * 
     * @param errorCode
     *            エラーコード
     */
    @Override
    public void onFacebookShareError(String errorCode) {
    }

    /**
     * Facebookログインエラー
     * 
     * @param errorCode
     *            エラーコード
     */
    @Override
    public void onFacebookLoginError(String errorCode) {
    }

    @Override
    public void onFacebookShareOAuthError(String errorCode) {
    }

    @Override
    public void onFacebookSharePhotoError(String errorCode) {
    }

    @Override
    protected void onFinishShowError() {
        // Once an error has been shown, leave the screen unless the fragment is paused.
        startPrevFragment();
    }

    /**
     * Twitterログイン成功
     */
    @Override
    public void onTwitterAuthSuccess() {
        // Passes the Twitter info manager's value and the stored ids Twitter id to idsIdCheck; if
        // it returns false, a toast is shown and the screen is left. Otherwise an unregistered
        // user goes to the Twitter token check and a registered one to the uniqueness check; both
        // can lead to startModifyAccountTask.
        Logger.debug(TAG, "onTwitterAuthSuccess");
        try {
        	if (idsIdCheck(mTwitterManager.getInfoManager().c(), mUserInfoManager.getIdsTwitterId())) {
                stampAsync(k.OTHER_ADD_FRIEND_INVATE_TWITTER_SUCCESS, null, true);
        		if (!mUserInfoManager.isRegistSns()) {
        			startFindFriendsForTwitter();
        		} else {
        			executeUniqueCheckTask();
        		}
        	} else {
        		ToastUtil.showToast(getActivityNotNull(), 2131493467);
        		cancelTwitter();
        	}
        } catch (CoreException e) {
            // A CoreException while reading either id counts as a failed login and leaves the
            // screen.
            Logger.logException(e);
            cancelTwitter();
        }
    }

    /**
     * Twitterログイン エラー
     */
    @Override
    public void onTwitterAuthError(String errorMessage) {
        Logger.warn(TAG, "onTwitterAuthError");
        stampAsync(k.OTHER_ADD_FRIEND_INVATE_TWITTER_FAULT, null);

        errorTwitter();
    }

    private void errorTwitter() {
        // Shows a toast, then cancelTwitter leaves the screen unless the fragment is paused.
        ToastUtil.showToast(getActivity(), 2131493738);
        cancelTwitter();
    }

    final void cancelTwitter() {
        cancelTwitter(true);
    }

    /**
     * Writes the Twitter timeout on its own thread without waiting for it, then leaves the screen
     * when show is true.
     */
    final void cancelTwitter(final boolean show) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // アプリ設定情報にTwitterのタイムアウト情報を設定
                mTwitterManager.startTwTimeOut();
            }
        }).start();

        if (show) {
            startPrevFragment();
        }
    }

    /**
     * Twitterログインキャンセル
     */
    @Override
    public void onTwitterAuthCancel() {
        // Passes the same event to stampAsync as onTwitterAuthError but shows no toast before
        // leaving.
        Logger.debug(TAG, "onTwitterAuthCancel");
        stampAsync(k.OTHER_ADD_FRIEND_INVATE_TWITTER_FAULT, null);
        cancelTwitter();
    }

    /**
     * Twitterシェア失敗
     * 
     * @param errorCode
     *            エラーコード
     */
    @Override
    public void onTwitterShareError(String errorCode) {
    }

    @Override
    public void onTwitterShareOAuthError(String errorCode) {
    }

    @Override
    public void onTwitterSharePhotoError(String errorCode) {
    }

    /**
     * ツイッターシェア成功
     */
    @Override
    public void onTwitterShareSuccess() {
    }
    
    /**
     * Accepts only the SnsConstants.b (Facebook) or SnsConstants.a (Twitter) names. The name is stored before the
     * in-progress check, so the running check's callback uses the latest name.
     */
    private void startCheckAccountIdTask(final String snsName) {
        Logger.debug(TAG, "startCheckAccountIdTask %s", snsName);
        
        if (!SnsConstants.facebookName.equals(snsName) && !SnsConstants.twitterName.equals(snsName)) {
            return;
        }
        
        mCurrentSnsName = snsName;
        
        // 進行中のSNS連携チェックがある時は実行しない
        if (mCheckAccountLinkTask != null) {
            return;
        }
        
        // 端末登録が済んでない時は、SNSトークンをチェックせずAPIを実行
        if (!UserInfoManager.isRegistSns(this)) {
            if (SnsConstants.facebookName.equals(snsName)) {
                startFindFriendsForFacebook();
            } else if (SnsConstants.twitterName.equals(snsName)) {
                startFindFriendsForTwitter();
            }
           
        } else {
            // SNS連携チェック(紐づけに問題ないかチェック)
            mCheckAccountLinkTask = new ApiRequestCommonTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto>(mContext, mCheckAccountLinkTaskCallback) {
            };
            addTask(mCheckAccountLinkTask);
             
             // The link check sends only the app token; the reply carries a token flag for each
             // service, and the callback reads the one matching mCurrentSnsName.
             ApiRequestDto param = new ApiRequestDto();
             param.token = getAppToken();
             mCheckAccountLinkTask.executeSafety(param);
        }
    }

    /**
     * FacebookトークンHTTP疎通チェック
     */
    final void startFindFriendsForFacebook() {
        // Uses a new FacebookManager. An error from the token probe sends the user through
        // facebookLogin, whose success in onAuthSuccess leads back here or to the uniqueness
        // check. A valid token moves on to startModifyAccountTask.
        new FacebookManager(getActivityNotNull()).hasValidToken(new com.facebook.Request.Callback() {
            @Override
            public void onCompleted(com.facebook.Response response) {
                if (response.getError() != null) {
                    // トークンが無効な場合は再ログイン
                    facebookLogin();
                } else {
                    startModifyAccountTask();
                }
            }
        });
    }
    
    /**
     * Sends the current mode's account id with the app token and the encoded ids token; contact
     * mode sets neither id. Success leads to startModifyAccountTask, and an error report to a
     * toast and cancellation. A CoreException is only logged, so no further step starts.
     */
    private void executeUniqueCheckTask() {
    	Logger.debug(TAG, "executeUniqueCheckTask snsName:%s", mCurrentSnsName);
    	try {
    		ApiRequestSnsAccountUniqueCheckDto param = new ApiRequestSnsAccountUniqueCheckDto();
    		
    		switch (mMode) {
            case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
            	param.facebookId = FacebookInfoManager.getInstance(getActivityNotNull()).getId();
            	break;
            case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
            	param.twitterId = String.valueOf(TwitterInfoManager.getInstance(getActivityNotNull()).getId());
            	break;
            default:
            	break;
            }
    		param.token = getAppToken();
    		param.idsToken = CommonTokenInfoManager.getInstance(mContext).getEncodedIdsToken();
    		ApiRequestCommonTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> task = 
    				new ApiRequestCommonTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto>(getActivityNotNull(), mUniqueCheckTaskCallback) {
    				};
    		addTask(task);
    		task.executeSafety(param);
    	} catch(CoreException e) {
            Logger.logException(e);
        }
    }
    
    /**
     * Checks the stored Twitter token through a new TwitterManager. The override a() cancels and
     * leaves the screen; b() moves on to startModifyAccountTask.
     */
    final void startFindFriendsForTwitter() {
        TwitterManager manager = new TwitterManager(getActivityNotNull());
        manager.checkToken(new TwitterAdapter() {
            @Override
            public void a() {
                cancelTwitter();
            }
            @Override
            public void b(Object response) {
                startModifyAccountTask();
            }
        });
    }

    /**
     * SNSアカウント連携チェック処理完了
     */
    private AsyncTaskCallback<ApiResponseSnsAccountsLinkDto> mCheckAccountLinkTaskCallback = new AsyncTaskCallback<ApiResponseSnsAccountsLinkDto>() {

        @Override
        public void a(ApiResponseSnsAccountsLinkDto result) {

            // Example in Facebook mode: a facebookAccountTokenIs of anything but flagTrue, or a
            // null result, leads to startFindFriendsForFacebook instead of registration.
            boolean checkPassed = false;

            Logger.debug(TAG, "mCheckAccountLinkTask onSuccess");
            // The check passes only when the token flag for the current SNS equals SnsConstants.flagTrue. Otherwise
            // the token is verified with the SNS itself.
            if (result != null) {
                if (SnsConstants.facebookName.equals(mCurrentSnsName)) {
                    if (SnsConstants.flagTrue.equals(result.facebookAccountTokenIs)) {
                        checkPassed = true;
                    }

                } else if (SnsConstants.twitterName.equals(mCurrentSnsName)) {
                    if (SnsConstants.flagTrue.equals(result.twitterAccountTokenIs)) {
                        checkPassed = true;
                    }
                }
            }

            // 各SNSチェック
            if (checkPassed) {
                startModifyAccountTask();
            } else {
                if (SnsConstants.facebookName.equals(mCurrentSnsName)) {
                    startFindFriendsForFacebook();
                } else if (SnsConstants.twitterName.equals(mCurrentSnsName)) {
                    startFindFriendsForTwitter();
                }
            }
        }

        // Errors from the link check start nothing further. Only onFinish runs, clearing the field
        // so a later startCheckAccountIdTask can try again.
        @Override
        public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
        }

        @Override
        public void a(int errorCode, int level) {
        }

        @Override
        public void onFinish() {
            mCheckAccountLinkTask = null;
        }
    };
    
    /**
     * SNSアカウントの重複チェック処理完了
     */
    private AsyncTaskCallback<ApiResponseDto> mUniqueCheckTaskCallback = new AsyncTaskCallback<ApiResponseDto>() {
        @Override
        public void a(ApiResponseDto result) {
            // A passed uniqueness check moves on to register the account.
            startModifyAccountTask();
        }

        @Override
        public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
            // Both error overloads show the common error and back out through cancelSns.
            showToastCommonError();
            cancelSns();
        }

        @Override
        public void a(int errorCode, int level) {
            showToastCommonError();
            cancelSns();
        }

        @Override
        public void onFinish() {
        }

        // Any mode other than Twitter, contact mode included, cancels through the Facebook path.
        private void cancelSns() {
            if (mMode == SnsFindFriendsEachSnsFragment$Mode.TWITTER) {
                cancelTwitter();
            } else {
                cancelFacebook();
            }
        }
    };
    
    /**
     * ユーザー端末情報の登録・更新タスク
     */
    final void startModifyAccountTask() {
        // A call is ignored while a previous registration runs. The field is cleared on an error
        // report, in onFinish, or when building the task throws.
        if (mModifyAccountTask != null) {
            Logger.warn(TAG, "startModifyAccountTask 連打防止");
            return;
        }
        try {
            mModifyAccountTask = new ApiRequestSnsPostModifyAccountTask(mContext, mModifyAccountCallback);
            // The account data sent with the request depends on mMode; mode 0 adds none.
            switch (mMode) {
            case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
                mModifyAccountTask.setFacebookInfo();
                break;
            case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
                mModifyAccountTask.setTwitterInfo();
                break;
            case SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK:
                if(hasAuthPhoneNo()) {
                    mModifyAccountTask.setSelfPhoneNumber();
                }else {
                    showToastCommonError();
                    startPrevFragment();
                }
                break;
            }
            addTask(mModifyAccountTask);
            // The task runs without arguments; the setters above already gave it its data.
            mModifyAccountTask.execute();

        } catch (CoreException e) {
            e.printStackTrace();
            mModifyAccountTask = null;
        }
    }

    /**
     * 登録端末の更新処理完了
     */
    private AsyncTaskCallback<ApiResponseDto> mModifyAccountCallback = new AsyncTaskCallback<ApiResponseDto>() {

        @Override
        public void a(ApiResponseDto result) {
            // A finished registration leads straight into the request for page mPage.
            startFindFriendsTask();
        }

        @Override
        public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
        }

        @Override
        public void a(int errorCode, int level) {
            // Both this overload and onFinish clear the field; this path also shows a toast and
            // leaves. The API-error overload adds nothing beyond onFinish.
            mModifyAccountTask = null;
            showToastCommonError();
            startPrevFragment();
        }

        @Override
        public void onFinish() {
            mModifyAccountTask = null;
        }
    };

    /**
     * Resets the current row's invite flag to flagFalse and shows the message; mInviteFriendDto
     * must be set.
     */
    final void inviteError(String errorMessage) {
        setInviteFriendState(SnsConstants.flagFalse);
        ToastUtil.showToast(getActivity(), errorMessage);
    }

    /** 進行中のフォロー／アンフォロー制御情報 */
    Map<String, SnsFindFriendsEachSnsFragment$RunningFollowTaskControl> mRunningTaskMap = new HashMap<String, SnsFindFriendsEachSnsFragment$RunningFollowTaskControl>();

    /**
     * startFollowTask forwards each request's response and onFinish to this shared object; its
     * error overloads and onFinish are empty.
     */
    private AsyncTaskCallback<ApiRequestSnsPostFollowTask$ResponsePostFollow> mPostFollowCallback = new AsyncTaskCallback<ApiRequestSnsPostFollowTask$ResponsePostFollow>() {

        @Override
        public void a(ApiRequestSnsPostFollowTask$ResponsePostFollow result) {

            // Removing the entry unlocks the next follow tap for this user id. Errors carry no user
            // id; startFollowTask's own callback undoes that request (revertFollow).
            SnsFindFriendsEachSnsFragment$RunningFollowTaskControl running = mRunningTaskMap.remove(result.userId);
            // A reply for an id that is no longer locked, such as one already reverted, changes
            // nothing.
            if (running == null)
                return;
            running.adapter.notifyDataSetChanged();
        }

        @Override
        public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
        }

        @Override
        public void a(int errorCode, int level) {
        }

        @Override
        public void onFinish() {
        }
    };
    
    @Override
	public void onPause() {
        Logger.debug(TAG, "onPause()");
        
        facebookUiHelper.onPause();
        
        // While this flag is set, startPrevFragment won't navigate; onResume clears it.
        mOnPause = true;
        
        super.onPause();
    }

    @Override
	public void onResume() {
        Logger.debug(TAG, "onResume()");
        super.onResume();
        
        facebookUiHelper.onResume();

        showTabWidget();
        // The flag is cleared before startFindFriends, so a failure inside it can still leave the
        // screen.
        mOnPause = false;
        // Only an empty list starts a new search, so returning from a pushed screen keeps the
        // loaded rows and page.
        if (mAdapter.getCount() <= 0) {
            try {
                startFindFriends();
            } catch (CoreException e) {
                Logger.logException(e);
            }
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        facebookUiHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
    
	/**
	 * Resets paging and picks the first step by mode. Once mCurrentSnsName is non-null, it does no
	 * more than reset mPage; contact mode never sets that name, so it always goes further.
	 */
	private void startFindFriends() {
		Logger.verbose(TAG, "*** startFindFriends sns=%s mode=%d", mCurrentSnsName, mMode);
		mPage = START_PAGE;
		if(mCurrentSnsName == null) {
            // Only the Facebook and Twitter modes check the network. Offline, a network toast
            // appears after 700 ms, and the screen is left if the list is still empty by then.
            if ((mMode == SnsFindFriendsEachSnsFragment$Mode.FACEBOOK || mMode == SnsFindFriendsEachSnsFragment$Mode.TWITTER) && !calvizo.core.http.AppUtils.isNetworkAvailable(mContext)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        showToastNetworkError();
                        if (mAdapter.getCount() <= 0) {
                            startPrevFragment();
                        }
                    }
                }, 700);
                return;
            }
			if (mMode == SnsFindFriendsEachSnsFragment$Mode.FACEBOOK) {
				startCheckAccountIdTask(SnsConstants.facebookName);
	        } else if(mMode == SnsFindFriendsEachSnsFragment$Mode.TWITTER) {
	        	startCheckAccountIdTask(SnsConstants.twitterName);
	        } else if(mMode == SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK) {
	        	startFindFriendsForContacts();
	        }
        }
    }

    /**
     * 友達招待
     */
    private void inviteFrend() {
        // Passes the total-invite event to stampAsync, then sends the invite by mode;
        // mInviteFriendDto must hold the tapped row.
        LinkedHashMap<l, String> map = MTLUserLogger.createRIDDOption(mContext);
        stampAsync(k.TOTAL_INVITE_ACT, map, true);

        // Cleared first, so only an SMS started by this call arms the cancel handling in
        // onActivityResult.
        mInviteSMS = false;
        try {
            switch (mMode) {
            case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
                map = new LinkedHashMap<l, String>();
                map.put(l.facebook_id, mInviteFriendDto.facebookId);
                stampAsync(k.OTHER_ADD_FRIEND_FACEBOOK_INVATE, map, true);

                inviteFacebook(mInviteFriendDto.facebookId);
                break;
            case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
                map = new LinkedHashMap<l, String>();
                map.put(l.twitter_id, mInviteFriendDto.screenName);
                stampAsync(k.OTHER_ADD_FRIEND_TWITTER_INVATE, map, true);

                inviteTwitter(mInviteFriendDto.screenName);
                break;
            case SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK:
                map = new LinkedHashMap<l, String>();
                map.put(l.tel_number, mInviteFriendDto.contactPhoneNumber);
                stampAsync(k.OTHER_ADD_FRIEND_ADDRESS_INVATE, map, true);
                
                // Example: a stored count of 4 becomes 5, which is stamped and saved before any
                // app opens.
                int inviteCount = mUserInfoManager.getInviteFromContactsCount();
                inviteCount++;
                map = new LinkedHashMap<l, String>();
                map.put(l.tel_invite_count, String.valueOf(inviteCount));
                stampAsync(k.OTHER_ADD_FRIEND_ADDRESS_INVATE_V2, map, true);
                // 招待ボタン押下数カウント
                mUserInfoManager.setInviteFromContactsCount(inviteCount);
                
                // メールアドレスがあればメール、起動できなければSMS
                boolean isStart = false;
                // A null or empty address skips mail. If no mail app opens, SMS is tried, and if
                // that also fails the row resets and an error toast appears.
                if(mInviteFriendDto.contactMailAddress != null && mInviteFriendDto.contactMailAddress.length() > 0) {
                    isStart = inviteMail(mInviteFriendDto.contactMailAddress);
                }
                if(!isStart) {
                    isStart = inviteSMS(mInviteFriendDto.contactPhoneNumber);
                }
                if(!isStart) {
                    inviteError(getStringSafety(R.string.contact_mail_error));
                }
                break;
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * 招待状態変更
     * 
     * @param state
     *            状態
     */
    final void setInviteFriendState(String state) {
        // Changes only the tapped row's invite field and redraws the list.
        mInviteFriendDto.invite = state;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * SMSで招待
     */
    private boolean inviteSMS(String phoneNumber) {
        // Opens the SMS composer for the number, with the invite message and the link as the body.
        // It starts for a result with request code 1 so that onActivityResult sees the return. On
        // success the row is marked invited and mInviteSMS is set; a missing SMS app returns false
        // and changes neither.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto://"));
        intent.setType("vnd.android-dir/mms-sms");
        intent.putExtra("address", phoneNumber);
        intent.putExtra("sms_body", new StringBuilder(mInviteMessage).append("http://photoapp.example/").toString());
        boolean startActivity = true;
        try {
        	startActivityForResult(intent, 1);
            mInviteFriendDto.invite = SnsConstants.flagTrue;
            mInviteSMS = true;
        } catch (ActivityNotFoundException e) {
            startActivity = false;
        }
        return startActivity;
    }
    
    /**
     * メールで招待
     */
    private boolean inviteMail(String to) {
        // ACTION_SENDTO with a mailto URI lets only mail apps answer. The subject is the invite
        // message, and the body is a newline followed by the same link.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, mInviteMessage);
        
        StringBuilder sb = new StringBuilder();
        sb.append("\n").append("http://photoapp.example/");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
       
        boolean startActivity = true;
        try {
        	startActivity(intent);
            // A mail invite is marked SnsConstants.flagTrue as soon as the mail app opens. Nothing resets it on
            // cancel.
            mInviteFriendDto.invite = SnsConstants.flagTrue;
        } catch (ActivityNotFoundException e) {
            startActivity = false;
        }
        return startActivity;
    }

    /**
     * Facebookで招待
     */
    private void inviteFacebook(String id) {
    	// Creates the manager only when it is null; onCreateExec normally sets it.
    	if (mFacebookManager == null) {
    		mFacebookManager = new FacebookManager(getActivityNotNull());
		}
    	
        // The listener only logs an error, so a Facebook invite leaves the row's invite flag
        // unchanged.
        mFacebookManager.invite(id, mInviteMessage, mFacebookListener);
    }

    private WebDialog.OnCompleteListener mFacebookListener = new WebDialog.OnCompleteListener() {

        @Override
        public void onComplete(Bundle values, FacebookException error) {
            if (error != null) {
                Logger.warn(TAG, "InviteFragmentのdialog=%s", error.getMessage());
            }
        }
    };

    /**
     * Twitterで招待
     */
    private void inviteTwitter(String name) {
    	if (mTwitterManager == null) {
    		mTwitterManager = new TwitterManager(getActivityNotNull());
		}
    	
        // share runs on the AsyncTask background thread. onPostExecute runs on the UI thread,
        // where a null Bundle shows the common error.
        AsyncTask<String, Integer, Bundle> task = new AsyncTask<String, Integer, Bundle>() {
            @Override
            protected Bundle doInBackground(String... params) {
                Bundle values = mTwitterManager.share(params[0], mTwitterInviteMessage.toString());
                return values;
            }

            @Override
            protected void onPostExecute(Bundle values) {
                if (values == null) {
                    showToastCommonError();
                }
            }
        };
        addTask(task);
        task.execute(new String[] {
            name
        });
    }

    /**
     * ユーザーの端末に電話番号がセットされてるか
     */
    private boolean hasAuthPhoneNo() {
        // 端末に電話番号が存在するか
        return mUserInfoManager.getAuthPhoneNo()
            && calvizo.core.http.StringUtils.isNotEmpty(mUserInfoManager.getSelfPhoneNo());
    }

    /**
     * ユーザーの電話番号でSNS利用者を探す流れ
     * ユーザーの端末に電話番号がない場合は、登録してもらう流れになる
     */
    private void startFindFriendsForContacts() {
        // Paths: with a known phone on first entry, the search runs directly if contacts were
        // already registered; otherwise registration runs first and its callback requests the
        // page. With a known phone after returning from the auth screen, incentive 6 is requested
        // and then registration runs. With no phone on first entry the auth screen opens; with no
        // phone after returning, the screen is left.
        if (hasAuthPhoneNo()) {
            // mFragment being non-null means the user came back from the SMS phone-auth screen.
            // Without AsyncTaskCallback number, returning from it sends the user back out instead of opening it
            // again.
            if (mFragment == null) {
                if (mUserInfoManager.getContactModifyAccounts()) {
                    // 電話番号でSNS利用者を検索
                    friendPhoneNumbersGetAndPut();
                } else {
                    // ユーザーの端末にある電話番号とデータ端末ＩＤを登録
                    startModifyAccountTask();
                }
            } else {
                // 電話番号登録画面から戻った時
                mFragment = null;
                // incentive
                setIncentiveFirstFlag(6);
                LinkedHashMap<l, String> extra = new LinkedHashMap<l, String>();
                extra.put(l.root, "2");
                getIncentive(6, extra);

                // ユーザーの端末にある電話番号とデータ端末ＩＤを登録
                startModifyAccountTask();
            }
        } else {
            if (mFragment == null) {
                // src_view 1 goes to the auth screen. The reference stays set until a later call
                // finds a phone number.
                mFragment = new SnsAccountAuthSmsFragment();
                Bundle arguments = new Bundle();
                arguments.putInt("src_view", 1);
                mFragment.setArguments(arguments);
                nextFragment(mFragment);
            } else {
                // 電話番号が存在しない時
                startPrevFragment();
            }
        }
    }
    
    /**
     * 登録してある電話番号を元に、サーバーにあるidsプロファイルと照合するAPI実行処理
     */
    final void friendPhoneNumbersGetAndPut() {
    	// Shows the footer and loads the contact maps on a worker thread. The Handler made here is
    	// tied to the calling thread, so startFindFriendsTask and its list changes run back on
    	// that thread.
    	mAdapter.visibleFooterMore();
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                createContactList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        startFindFriendsTask();
                    }
                });
            }
        }).start();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Facebook results go to the SDK helper first. Any canceled result while mInviteSMS is set
    	// disables the activity's back key, which assumes a CommonFragmentActivity, and 500 ms
    	// later resets the tapped row to flagFalse.
    	facebookUiHelper.onActivityResult(requestCode, resultCode, data);
        
        if (resultCode == Activity.RESULT_OK) {
            Logger.verbose(TAG, "success");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Logger.verbose(TAG, "canceled");
            if (mInviteSMS) {
                mInviteSMS = false;
                try {
                    CommonFragmentActivity activity = (CommonFragmentActivity) getActivityNotNull();
                    activity.setValidBackKey(false);
                } catch (CoreException e) {
                    Logger.logException(e);
                }
                
                
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        setInviteFriendState(SnsConstants.flagFalse);
                    }
                }, 500);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Facebook認証失敗時に呼ばれる、処理
     */
    @Override
    public void onAuthError(String message) {
        Logger.warn(TAG, "onAuthError %s", message);
        // Passes the Facebook fault event to stampAsync, then errorFacebook shows a toast and
        // leaves the screen.
        stampAsync(k.OTHER_ADD_FRIEND_INVATE_FACEBOOK_FAULT, null);
        errorFacebook();
        
    }

    /**
     * Facebook認証成功時に呼ばれるメソッド
     */
    @Override
    public void onAuthSuccess(String userId) {
        // Mirrors onTwitterAuthSuccess: if idsIdCheck returns false, a toast appears and the
        // screen is left. Otherwise the unregistered path checks the Facebook token and the
        // registered path runs the uniqueness check.
        Logger.debug(TAG, "onAuthSuccess %s", userId);
        try {
        	if (idsIdCheck(mFacebookManager.getInfoManager().d(), mUserInfoManager.getIdsFacebookId())) {
                stampAsync(k.OTHER_ADD_FRIEND_INVATE_FACEBOOK_SUCCESS, null, true);
        		if (!mUserInfoManager.isRegistSns()) {
        			 startFindFriendsForFacebook();
        		 } else {
        			executeUniqueCheckTask();
        		 }
        	} else {
        		ToastUtil.showToast(getActivityNotNull(), 2131493466);
        		cancelFacebook();
        	}
        } catch(CoreException e) {
            Logger.logException(e);
            cancelFacebook();
        }
    }

    /**
     * Facebook認証キャンセル
     */
    @Override
    public void onCancel() {
        // A cancelled Facebook login leaves the screen without a toast.
        Logger.debug(TAG, "onCancel");
        cancelFacebook();
    }

    /**
     * Back leaves the screen. Other views are handled by tag: "refresh" restarts the search, and a
     * friend DTO becomes mInviteFriendDto before the view id picks timeline, follow or invite. A
     * null tag or any other string does nothing.
     */
    @Override
    protected void onClickExec(View view) {
        switch (view.getId()) {
        case R.id.back:
            startPrevFragment();
            break;
        default: {
            Object tag = view.getTag();
            if (tag == null) {
                break;
            }
            if (tag instanceof String) {
                if ("refresh".equals(tag)) {
                    startFindFriends();
                }
                break;
            }
            if (tag instanceof ApiResponseSnsPostFindFriendsFriendsDto) {
                mInviteFriendDto = (ApiResponseSnsPostFindFriendsFriendsDto) tag;
                switch (view.getId()) {
                // This id opens the friend's timeline, passing the row's identifier.
                case 2131362280: {
                    // ユーザーのタイムラインを表示
                    Bundle arguments = new Bundle();
                    arguments.putInt("dto_type", 1);
                    arguments.putString("id", mInviteFriendDto.identifier);
                    SnsTimelinesFragment fragment = new SnsTimelinesFragment();
                    fragment.setArguments(arguments);
                    nextFragment(fragment);
                    break;
                }
                // If the row's user flag equals flagTrue, the tap follows or unfollows; any other
                // value sends an invite.
                case 2131362281:
                    // カメラン利用者ならフォロー、それ以外は招待
                    if (SnsConstants.flagTrue.equals(mInviteFriendDto.cameranUser)) {
                        // Unregistered users see the sign-up window first, after the list is
                        // redrawn; its Runnable calls startFollowTask on mInviteFriendDto.
                        if (!UserInfoManager.isRegistSns(this)) {
                            mAdapter.notifyDataSetChanged();
                            showSignupWindow("100", "6", new Runnable() {
                                @Override
                                public void run() {
                                    startFollowTask(mInviteFriendDto, mAdapter);
                                }
                            });
                            break;
                        }
                        startFollowTask(mInviteFriendDto, mAdapter);
                        break;
                    }
                    inviteFrend();
                    break;
                default:
                    break;
                }
            }
            break;
        }
        }
    }

    /**
     * Toggles follow on the row first, then sends the request. An empty app token returns before
     * any change, and a tap while this id is locked only redraws. Example: follow flagFalse
     * becomes flagTrue, the follow event goes to stampAsync and true is sent; an error later turns
     * it back to flagFalse.
     */
    public void startFollowTask(ApiResponseSnsPostFindFriendsFriendsDto dto, BaseAdapter adapter) {
    	String factory = getAppToken();
    	
    	if(calvizo.core.http.StringUtils.isEmpty(factory)) {
    		return;
    	}
    	
        if (mRunningTaskMap.containsKey(dto.identifier)) {
            Logger.debug(TAG, "連打防止");
            adapter.notifyDataSetChanged();
            return;
        }

        // Any value other than flagTrue, null included, becomes flagTrue.
        if (SnsConstants.flagTrue.equals(dto.follow)) {
            dto.follow = SnsConstants.flagFalse;
        } else {
            dto.follow = SnsConstants.flagTrue;
        }
        adapter.notifyDataSetChanged();

        LinkedHashMap<l, String> tag = new LinkedHashMap<l, String>();
        tag.put(l.user_id, dto.identifier);
        switch (mMode) {
        case SnsFindFriendsEachSnsFragment$Mode.FACEBOOK:
            if (SnsConstants.flagTrue.equals(dto.follow)) {
                stampAsync(k.OTHER_ADD_FRIEND_FACEBOOK_FOLLOW, tag, true);
            } else {
                stampAsync(k.OTHER_ADD_FRIEND_FACEBOOK_UNFOLLOW, tag);
            }
            break;
        case SnsFindFriendsEachSnsFragment$Mode.TWITTER:
            if (SnsConstants.flagTrue.equals(dto.follow)) {
                stampAsync(k.OTHER_ADD_FRIEND_TWITTER_FOLLOW, tag, true);
            } else {
                stampAsync(k.OTHER_ADD_FRIEND_TWITTER_UNFOLLOW, tag);
            }
            break;
        case SnsFindFriendsEachSnsFragment$Mode.CONTACT_NOTEBOOK:
            if (SnsConstants.flagTrue.equals(dto.follow)) {
                stampAsync(k.OTHER_ADD_FRIEND_ADDRESS_FOLLOW, tag, true);
            } else {
                stampAsync(k.OTHER_ADD_FRIEND_ADDRESS_UNFOLLOW, tag);
            }
            break;
        }

        final SnsFindFriendsEachSnsFragment$RunningFollowTaskControl running = new SnsFindFriendsEachSnsFragment$RunningFollowTaskControl(this, dto, adapter);
        // The lock is stored before the task starts, so revertFollow can find this exact entry
        // when an error is reported.
        mRunningTaskMap.put(dto.identifier, running);

        // Success goes to mPostFollowCallback, which finds the entry by the returned user id; the
        // error reports carry no user id, so this request's own entry is undone here.
        ApiRequestSnsPostFollowTask task = new ApiRequestSnsPostFollowTask(getActivityNotNull(),
                new AsyncTaskCallback<ApiRequestSnsPostFollowTask$ResponsePostFollow>() {

            @Override
            public void a(ApiRequestSnsPostFollowTask$ResponsePostFollow result) {
                mPostFollowCallback.a(result);
            }

            @Override
            public void onCameranApiErrorProcessing(ApiResponseErrorDto error) {
                revertFollow(running);
            }

            @Override
            public void a(int errorCode, int level) {
                revertFollow(running);
            }

            @Override
            public void onFinish() {
                mPostFollowCallback.onFinish();
            }
        });

        addTask(task);

        // The arguments are the app token, the new follow state read after the toggle, and the
        // target id.
        task.execute(factory, SnsConstants.flagTrue.equals(dto.follow), dto.identifier);
    }

    /**
     * Undoes the optimistic toggle of a failed follow request and unlocks its user id, so the row
     * shows the state the server kept and can be tapped again.
     */
    void revertFollow(SnsFindFriendsEachSnsFragment$RunningFollowTaskControl running) {
        // Only the request that still holds the lock is undone, so a second error report for it
        // changes nothing.
        if (mRunningTaskMap.get(running.dto.identifier) != running) {
            return;
        }
        mRunningTaskMap.remove(running.dto.identifier);
        // The inverse of the toggle in startFollowTask, except that a follow that started as null
        // comes back as flagFalse.
        if (SnsConstants.flagTrue.equals(running.dto.follow)) {
            running.dto.follow = SnsConstants.flagFalse;
        } else {
            running.dto.follow = SnsConstants.flagTrue;
        }
        running.adapter.notifyDataSetChanged();
    }
    

}
