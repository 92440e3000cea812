/*
 * Runs one friend-finding screen for a single source picked by the "tag" argument: Facebook,
 * Twitter or the phone's contacts. When the list is empty on resume, it checks the network and
 * account linkage, goes through SNS login and an account uniqueness check if needed, updates the
 * account on the server, and then either requests friend matches from the server or loads local
 * contacts into the shared adapter. Row taps open a user's timeline, toggle a follow through a
 * per-user guarded request, or invite a non-member by Facebook dialog, Twitter task, mail or SMS.
 * Listener objects created with the fragment send async results back here, and the paused flag
 * keeps the screen from closing while it is not resumed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.WebDialog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.ContactPhoneItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsFacebookDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsPhoneNumberDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsTwitterDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.SnsCallback;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.contacts.ContactUtil;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsFindFriendsAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask.ResponsePostFollow;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostFindFriendsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;

public class SnsFindFriendsFragment extends CommonFragment implements DialogCallback, SnsCallback, FacebookLoginListener,
    FilterInfoListener {

  static final String         logTag                       = SnsFindFriendsFragment.class.getSimpleName();

  /**
   * Request code for the SMS composer launched by sendInviteSms; the cancel handling in
   * onActivityResult is gated by awaitingSmsResult, not by this code.
   */
  private static final int    REQUEST_SEND_SMS             = 1;

  // 検索先
  private static final int    FRAGMENT_MENU_FACEBOOK       = 1;
  /**
   * With FRAGMENT_MENU_FACEBOOK = 1 above, these are the values findMode is matched against in
   * every switch; 0 (no arguments) or any other value matches none of them, so those branches
   * simply do nothing.
   */
  private static final int    FRAGMENT_MENU_TWITTER        = 2;
  private static final int    FRAGMENT_MENU_CONTACT        = 3;

  /**
   * Action code handed to IncentiveManager.isAuthorized, runActionForCode and sendActionLog for
   * the friend guide.
   */
  private static final int    FILTER_GET_FRIEND_GUIDE      = 6;
  /**
   * Passed as the first argument of every facebookAuth.login call in this class, whichever login
   * behavior is chosen.
   */
  private static final int    LOGIN_FRAGMENT_ID_SNS_ACCOUNT = -1;

  // ダイアログID
  private static final int    DIALOG_TWITTER_INVITE        = 1;
  /**
   * Dialog ids go out under "dialog_id" and come back as fragmentId in onPositiveClick and
   * onNegativeClick, which branch on them.
   */
  private static final int    DIALOG_SELECT_FACEBOOK_ACCOUNT = 35;

  /**
   * Each listener is built at construction holding this fragment, so callbacks exist before any
   * task or dialog starts.
   */
  private WebDialog.OnCompleteListener webDialogListener       = new InviteDialogListener(this);
  private Callback<ResponsePostFollow> followCallback              = new FollowResponseListener(this);
  private Callback<ApiResponseDto> accountCheckCallback = new UniqueCheckListener(this);

  /**
   * Read once in onInitView from the "tag" argument; defaults to 0 when the fragment has no
   * arguments.
   */
  int findMode; // 0:menu / 1:facebook / 2:twitter / 3:phone

  /**
   * Set by startCheckAccountId to the chosen SNS name; once it is non-null, startFindFriends only
   * resets pageIndex and starts nothing.
   */
  String               snsName;
  TextView             notFoundView;
  ListView             friendsList;
  /**
   * Sent as the page of Facebook and Twitter search requests; reset to 0 in onInitView and in each
   * startFindFriends.
   */
  int                  pageIndex;
  SnsFindFriendsAdapter      friendsAdapter;
  /**
   * While non-null, startFindFriendsTask returns at once, so at most one search request is in
   * flight.
   */
  SnsPostFindFriendsTask     findFriendsTask;
  /**
   * While non-null, startModifyAccountTask only logs; it is set back to null when building the
   * task throws.
   */
  SnsPostModifyAccountTask   modifyAccountTask;
  /**
   * Tells showFindFriendsScreen whether this is the first pass (null) or a return from the SMS
   * authentication screen it pushed.
   */
  private Fragment           subFragment;
  private Callback<ApiResponseSnsPostFindFriendsDto> findFriendsCallback              = new FindFriendsListener(this);
  private Callback<ApiResponseDto> modifyAccountCallback       = new ModifyResponseListener(this);
  Callback<ApiResponseDto> contactCheckCallback        = new SettingsSaveListener(this);
  /**
   * Only created in Facebook mode; in other modes initViews passes null to setOnScrollListener.
   */
  private AbsListView.OnScrollListener scrollListener;
  /**
   * Set from the tapped row's tag in onViewReady; invite, dialog and status methods all read it
   * and assume a row was tapped first.
   */
  ApiResponseSnsPostFindFriendsFriendsDto    selectedFriend;
  // Snsが連携されているかの問い合わせ.
  ApiBaseTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> linkAccountTask;
  private Callback<ApiResponseSnsAccountsLinkDto>           linkCallback                 = new AccountsLinkListener(this);

  // ※電話帳連携で使用.
  private HashMap<String, String>   contactPhoneNumbers;
  /**
   * The four contact maps are loaded together by getContactCount; the names, phone and mail maps
   * share the same key, while contactItems is looked up by the server row's phoneNumber.
   */
  private HashMap<String, String>   contactNames;
  private HashMap<String, String>   contactMailAddresses;
  private HashMap<String, ContactPhoneItemDto> contactItems;

  FacebookManager                   facebookAuth;
  TwitterManager                    twitterAuth;
  UserInfoManager                   userSettings;
  SnsLoginManager                   snsLoginManager;
  private String                    inviteMessage;
  StringBuilder                     inviteText;
  /**
   * Application context from onInitView, used for tasks and contact queries so they do not hold
   * the activity.
   */
  Context                           appContext;
  
  private UiLifecycleHelper uiLifecycleHelper;

  /**
   * Keyed by user identifier; an entry present for a user makes toggleFollow only refresh the list
   * instead of sending another request.
   */
  Map<String, FriendItem> followTasks = new HashMap<String, FriendItem>();
  /**
   * True between onPause and onResume; closeScreen does nothing while it is set.
   */
  private boolean                   paused;
  /**
   * Login behavior last chosen; SUPPRESS_SSO is used for web login and SSO_WITH_FALLBACK when the
   * user picks the Facebook app account.
   */
  private SessionLoginBehavior      loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
  /**
   * True only after the SMS composer was launched; cleared at the start of every invite and when
   * the cancel result arrives.
   */
  private boolean                   awaitingSmsResult;

  /* 電話番号連携済みで未実行ならフレンドガイドを実行する */
  final void maybeShowInviteGuide() {
    // Runs the friend guide only when its code is not yet authorized, phone authentication is
    // flagged and the own phone number is non-empty; with no attached activity it does nothing.
    // The log uses root "2", the same as the guide run in showFindFriendsScreen.
    FragmentActivity activity = getActivity();
    if (activity != null) {
      IncentiveManager incentiveManager = new IncentiveManager(activity);
      UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);
      if (!incentiveManager.isAuthorized(FILTER_GET_FRIEND_GUIDE)
          && userInfoManager.hasSnsAuthPhoneNo()
          && !TextUtils.isEmpty(userInfoManager.getSnsSelfPhoneNo())) {
          runActionForCode(FILTER_GET_FRIEND_GUIDE);
          LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
          requestParams.put(LogParam.root, "2");
          sendActionLog(FILTER_GET_FRIEND_GUIDE, requestParams);
      }
    }
  }

  /**
   * Loads all four contact maps on the first call, or again on any call while contactNames is
   * still null, then returns the name count; a null name map counts as 0. removeContactList
   * shrinks contactNames, so later counts fall.
   */
  private int getContactCount() {
    if (contactNames == null) {
      contactNames = ContactUtil.getLookupDisplayNames(appContext);
      // 連絡先リストを取得.
      contactItems = ContactUtil.getPhoneItemsByHash(appContext);
      contactMailAddresses = ContactUtil.getEmailMap(appContext);
      contactPhoneNumbers = ContactUtil.getPhoneNumberMap(appContext);
    }
    return (contactNames == null) ? 0 : contactNames.size();
  }

  /**
   * Appends one row per contact that has a phone number or a mail address, matched by the
   * contact's key; for example, a contact with only a mail address gets a row with its display
   * name and contactMailAddress while the phone field stays null. Contacts with neither are
   * skipped, and the adapter is not cleared first.
   */
  final void addContactFriends() {
    final int count = getContactCount();
    if (count > 0 && contactPhoneNumbers != null) {
      for (Map.Entry<String, String> row : contactNames.entrySet()) {
        final String phone = contactPhoneNumbers.get(row.getKey());
        final String mail = contactMailAddresses.get(row.getKey());
        if(phone != null || mail != null) {
          ApiResponseSnsPostFindFriendsFriendsDto dto = new ApiResponseSnsPostFindFriendsFriendsDto();
          dto.displayName = row.getValue();
          if (phone != null) {
            dto.contactPhoneNumber = phone;
            Logger.verbose(logTag, "contactPhoneNumber = " + dto.contactPhoneNumber);
          }
          if (mail != null) {
            dto.contactMailAddress = mail;
            Logger.verbose(logTag, "contactMailAddress = " + dto.contactMailAddress);
          }
          friendsAdapter.add(dto);
        }
      }
    }
  }

  /** 「検索開始」 */
  private void startFindFriends() throws CoreException {
    // Acts only while snsName is null. In Facebook or Twitter mode with no network it retries
    // through ReloadAfterFailureRunnable after 700 ms; otherwise those modes start the account
    // check, and contact mode skips the network check and goes straight to showFindFriendsScreen.
    // Mode 0 does nothing.
    Logger.verbose(logTag, "*** startFindFriends sns=%s mode=%d", snsName, findMode);
    pageIndex = 0;
    if (snsName == null) {
      boolean noNetwork = (findMode == FRAGMENT_MENU_FACEBOOK || findMode == FRAGMENT_MENU_TWITTER)
          && !AppUtils.isNetworkAvailable(appContext);
      if (noNetwork) {
        // 0.7秒後に処理する
        new Handler().postDelayed(new ReloadAfterFailureRunnable(this), 700);
      } else {
        if (findMode == FRAGMENT_MENU_FACEBOOK) {
          startCheckAccountId(SnsConstants.facebookName);
        } else if (findMode == FRAGMENT_MENU_TWITTER) {
          startCheckAccountId(SnsConstants.twitterName);
        } else if (findMode == FRAGMENT_MENU_CONTACT) {
          showFindFriendsScreen();
        }
      }
    }
  }

  /**
   * Facebookのログインチェック
   *
   * @throws CoreException
   */
  final void startFacebookAuthCheck() throws CoreException {
    // Asks a fresh FacebookManager whether the stored token is valid; the answer goes to
    // LinkResultListener.
    new FacebookManager(requireActivity()).checkTokenValid(new LinkResultListener(this));
  }

  final void startFacebookLogin() {
    // ログイン認証APIの呼び出し
    try {
      // With the Facebook app installed, the user first picks an account in a dialog; otherwise a
      // web login with SUPPRESS_SSO and only the public_profile permission starts. Any
      // CoreException inside the try, from the install check, the dialog or the login, falls back
      // to that same web login.
      if (FacebookManager.isFacebookInstalled(requireActivity())) {
        showFacebookAccountDialog();
      } else {
        loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
        facebookAuth.setLoginBehavior(loginBehavior);
        facebookAuth.setRequestedPermission("public_profile");
        facebookAuth.login(LOGIN_FRAGMENT_ID_SNS_ACCOUNT, this);
      }
    } catch (CoreException e) {
      // WebViewでのログインを試みる
      loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
      facebookAuth.setLoginBehavior(loginBehavior);
      facebookAuth.setRequestedPermission("public_profile");
      facebookAuth.login(LOGIN_FRAGMENT_ID_SNS_ACCOUNT, this);
    }
  }

  /** Facebook：アプリからログインする場合はアカウント選択を表示する */
  private void showFacebookAccountDialog() throws CoreException {
    // The positive answer to this dialog (id 35) logs in with SSO_WITH_FALLBACK in
    // onPositiveClick; the negative "other account" label leads to the SUPPRESS_SSO web login in
    // onNegativeClick.
    Bundle args = new Bundle();
    args.putString("message", getStringSafe(R.string.msg_select_facebook_account, new Object[0]));
    args.putInt("dialog_id", DIALOG_SELECT_FACEBOOK_ACCOUNT);
    args.putInt("mode", 2);
    args.putString("label_nega", getString(R.string.label_sns_select_other_account));
    CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
  }

  /**
   * Twitterのログインチェック
   *
   * @throws CoreException
   */
  final void startTwitterAuth() throws CoreException {
    // The manager is handed to LinkAccountCallback along with this fragment, so the callback can
    // use the same instance that checked the token.
    TwitterManager p = new TwitterManager(requireActivity());
    p.checkToken(new LinkAccountCallback(this, p));
  }

  /** 検索画面に切り替える */
  private void showFindFriendsScreen() {
    // Four cases: if linked on the first pass, scan contacts when the modify-accounts flag is set,
    // else update the account. If linked after returning from authentication, clear subFragment,
    // run and log the friend guide, then update. If not linked on the first pass, push the SMS
    // authentication screen with src_view 1. If still not linked on return, close. The return
    // arrives here because onResume, with an empty adapter, calls startFindFriends again, which
    // goes to this method in contact mode.
    if (isSnsLinked()) {
      if (subFragment == null) {
        if (userSettings.isSnsContactModifyAccounts()) {
          startContactScan();
        } else {
          startModifyAccountTask();
        }
      } else {
        // 認証画面から戻ってきた場合
        subFragment = null;
        runActionForCode(FILTER_GET_FRIEND_GUIDE);
        // connect log
        LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
        requestParams.put(LogParam.root, "2");
        sendActionLog(FILTER_GET_FRIEND_GUIDE, requestParams);
        // 検索
        startModifyAccountTask();
      }
    } else {
      if (subFragment == null) {
        // 初回
        subFragment = new SnsAuthSmsFragment();
        Bundle args = new Bundle();
        args.putInt("src_view", 1);
        subFragment.setArguments(args);
        pushFragment(subFragment);
      } else {
        closeScreen();
      }
    }
  }

  /** 「検索実行」 */
  final void startFindFriendsTask() throws CoreException {
    if (findFriendsTask != null) {
      return;
    }
    ApiRequestDto request = null;
    // The loading row is shown before the mode switch, ahead of building the request.
    friendsAdapter.showLoading();
    switch (findMode) {
    case FRAGMENT_MENU_FACEBOOK:
      SessionStore sessionStore = SessionStore.getInstance(requireActivity());
      // The Facebook search carries the session cookie as the id and the session as the token,
      // plus the OS version and current page.
      request = new ApiRequestSnsPostFindFriendsFacebookDto();
      ((ApiRequestSnsPostFindFriendsFacebookDto) request).facebookId = sessionStore.getCookie();
      ((ApiRequestSnsPostFindFriendsFacebookDto) request).facebookToken = sessionStore.getSession();
      ((ApiRequestSnsPostFindFriendsFacebookDto) request).deviceOS = DeviceUtil.getOsVersionString();
      ((ApiRequestSnsPostFindFriendsFacebookDto) request).page = pageIndex;
      break;
    case FRAGMENT_MENU_TWITTER:
      // Twitter
      UserStore userStore = UserStore.getInstance(requireActivity());
      // The Twitter search carries the stored user id, token and secret, plus the OS version and
      // current page.
      request = new ApiRequestSnsPostFindFriendsTwitterDto();
      ((ApiRequestSnsPostFindFriendsTwitterDto) request).twitterId = userStore.getUserId();
      ((ApiRequestSnsPostFindFriendsTwitterDto) request).twitterToken = userStore.getToken();
      ((ApiRequestSnsPostFindFriendsTwitterDto) request).twitterTokenSecret = userStore.getSecret();
      ((ApiRequestSnsPostFindFriendsTwitterDto) request).deviceOS = DeviceUtil.getOsVersionString();
      ((ApiRequestSnsPostFindFriendsTwitterDto) request).page = pageIndex;
      break;
    case FRAGMENT_MENU_CONTACT:
      // Phone
      request = new ApiRequestSnsPostFindFriendsPhoneNumberDto();
      // Contact search sends a bare phone-number request that only gets the account token below.
      break;
    }
    if(request != null) {
      // The token is required only when the activity user is registered; the task is added to the
      // fragment's task list before it runs.
      request.token = getAccountId();
      findFriendsTask = new SnsPostFindFriendsTask(appContext, findFriendsCallback);
      findFriendsTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
      addAsyncTask(findFriendsTask);
      findFriendsTask.executeTask(request);
    }
  }

  /** 選択中の友だちを招待する */
  private void inviteSelectedFriend() {
    // A generic invite event is logged first, then a per-mode event with the friend's id, screen
    // name or phone number.
    LinkedHashMap<LogParam, String> baseParams = UserLogHelper.getUserParams(appContext);
    EventTracker.trackEventWithOptions(getActivity(), 100250, baseParams);
    awaitingSmsResult = false;
    try {
      switch (findMode) {
      case FRAGMENT_MENU_FACEBOOK: {
        LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
        requestParams.put(LogParam.facebook_id, selectedFriend.facebookId);
        EventTracker.trackEventWithOptions(getActivity(), 2990, requestParams);
        loadFacebookFriends(selectedFriend.facebookId);
        break;
      }
      case FRAGMENT_MENU_TWITTER: {
        LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
        requestParams.put(LogParam.twitter_id, selectedFriend.screenName);
        EventTracker.trackEventWithOptions(getActivity(), 2950, requestParams);
        loadTwitterFriends(selectedFriend.screenName);
        break;
      }
      case FRAGMENT_MENU_CONTACT: {
        LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
        requestParams.put(LogParam.tel_number, selectedFriend.contactPhoneNumber);
        EventTracker.trackEventWithOptions(getActivity(), 3030, requestParams);
        // The stored invite count is raised before sending, whatever the outcome; for example, a
        // stored 4 logs "5" and saves 5.
        int inviteCount = userSettings.getInviteFromContactsCount() + 1;
        LinkedHashMap<LogParam, String> countParams = new LinkedHashMap<LogParam, String>();
        countParams.put(LogParam.tel_invite_count, String.valueOf(inviteCount));
        EventTracker.trackEventWithOptions(getActivity(), 4910, countParams);
        userSettings.setInviteFromContactsCount(inviteCount);
        // メールアドレスがあればメール、送れなければSMSで招待する
        boolean mailSent = selectedFriend.contactMailAddress != null
            && selectedFriend.contactMailAddress.length() > 0
            && sendInviteMail(selectedFriend.contactMailAddress);
        // Mail is tried first when the address is non-empty; SMS runs only if there is no address
        // or no mail app took the intent, and the error shows only when both fail.
        if (!mailSent && !sendInviteSms(selectedFriend.contactPhoneNumber)) {
          showErrorMessage(getStringSafe(R.string.msg_sns_invite_friend_failed, new Object[0]));
        }
        break;
      }
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  /**
   * Finds the contact item by the row's phoneNumber and drops its lookup key from contactNames, so
   * a later addContactFriends no longer lists that contact. getContactCount also loads the maps if
   * needed.
   */
  final void removeContactList(ApiResponseSnsPostFindFriendsFriendsDto dto) {
    Logger.verbose(logTag, "removeContactList() 000");
    if (getContactCount() > 0) {
      ContactPhoneItemDto item = contactItems.get(dto.phoneNumber);
      if (item != null) {
        contactNames.remove(item.lookupKey);
      }
    }
  }

  /**
   * Sends only the current SNS id (the Facebook cookie or the Twitter user id as text), with the
   * account token and the ids token; in contact mode neither id is set. The result goes to
   * accountCheckCallback.
   */
  private void executeUniqueCheck() {
    Logger.debug(logTag, "executeUniqueCheckTask snsName:%s", snsName);
    try {
      ApiRequestSnsAccountUniqueCheckDto request = new ApiRequestSnsAccountUniqueCheckDto();
      switch (findMode) {
      case FRAGMENT_MENU_FACEBOOK:
        request.facebookId = SessionStore.getInstance(requireActivity()).getCookie();
        break;
      case FRAGMENT_MENU_TWITTER:
        request.twitterId = String.valueOf(UserStore.getInstance(requireActivity()).getUserId());
        break;
      }
      request.token = getAccountId();
      request.idsToken = TokenStore.getInstance(appContext).buildIdsToken();
      ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> task = new AccountUniqueCheckTask(this,
          requireActivity(), accountCheckCallback);
      addAsyncTask(task);
      task.executeTask(new ApiRequestSnsAccountUniqueCheckDto[]{request});
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  /**
   * Linked means both the phone-auth flag is set and the own phone number is non-empty.
   */
  private boolean isSnsLinked() {
    return userSettings.hasSnsAuthPhoneNo() && StringUtils.isNotEmpty(userSettings.getSnsSelfPhoneNo());
  }

  /** Facebookログインエラー表示 */
  private void showFacebookLoginError() {
    // Shows the message, then takes the usual failure path: the follow-up thread starts and the
    // screen closes unless paused.
    LayoutUtil.setContentLayout(getActivity(), R.string.msg_fb_login_error);
    onFacebookAuthFailed();
  }

  /** Twitterログインエラー表示 */
  private void showTwitterLoginError() {
    LayoutUtil.setContentLayout(getActivity(), R.string.msg_tw_login_error);
    onTwitterAuthFailed();
  }

  final void onFacebookAuthFailed() {
    runFacebookFollowUp(true);
  }

  final void onTwitterAuthFailed() {
    runTwitterFollowUp(true);
  }

  /**
   * While paused, nothing happens, so an error path reached in the background leaves the screen
   * open.
   */
  final void closeScreen() {
    if (!paused) {
      showErrorAndClose();
    }
  }

  /**
   * The select runnable always starts on its own thread; the boolean only decides whether the
   * screen also closes. runTwitterFollowUp works the same way with TwitterSelectRunnable.
   */
  final void runFacebookFollowUp(boolean b) {
    new Thread(new FacebookSelectRunnable(this)).start();
    if (b) {
      closeScreen();
    }
  }

  final void runTwitterFollowUp(boolean b) {
    new Thread(new TwitterSelectRunnable(this)).start();
    if (b) {
      closeScreen();
    }
  }

  /**
   * Names other than Facebook or Twitter are ignored. Setting snsName here stops later
   * startFindFriends calls from repeating the check. An unregistered user goes straight to the SNS
   * token check; a registered one asks the server whether the SNS is linked, once while
   * linkAccountTask is non-null.
   */
  private void startCheckAccountId(String sns) throws CoreException {
    Logger.debug(logTag, "startCheckAccountIdTask %s", sns);
    if (SnsConstants.facebookName.equals(sns) || SnsConstants.twitterName.equals(sns)) {
      snsName = sns;
      // SNSチェック
      if (linkAccountTask == null) {
        if (!UserInfoManager.isActivityUserRegistered(this)) {
          if (SnsConstants.facebookName.equals(sns)) {
            startFacebookAuthCheck();
          } else if (SnsConstants.twitterName.equals(sns)) {
            startTwitterAuth();
          }
        } else {
          linkAccountTask = new SnsAccountsLinkTask(this, appContext, linkCallback);
          addAsyncTask(linkAccountTask);
          ApiRequestDto dto = new ApiRequestDto();
          dto.token = getAccountId();
          linkAccountTask.executeTask(dto);
        }
      }
    }
  }

  /**
   * Marks the selected friend as not invited and refreshes the list before showing the message, so
   * selectedFriend must be set.
   */
  final void showErrorMessage(String message) {
    updateInviteStatus(SnsConstants.flagFalse);
    LayoutUtil.setContentLayoutByName(getActivity(), message);
  }

  // Facebook招待時呼び出し
  private void loadFacebookFriends(final String id) throws CoreException {
    // Opens the Facebook invite dialog for the friend's id with the invite message; the outcome
    // goes to webDialogListener.
    if (facebookAuth == null) {
      facebookAuth = new FacebookManager(requireActivity());
    }
    facebookAuth.showInviteDialog(id, inviteMessage, webDialogListener);
  }

  // Twitter招待時呼び出し
  private void loadTwitterFriends(final String id) throws CoreException {
    // Runs InviteFriendTask with the friend's screen name, registered with the fragment's tasks.
    if (twitterAuth == null) {
      twitterAuth = new TwitterManager(requireActivity());
    }
    AsyncTask<String, Void, Bundle> t = new InviteFriendTask(this, id);
    addAsyncTask(t);
    t.execute(id);
  }

  /**
   * Opens a mail composer for the address, with the invite message as subject and the invite link
   * as body. The friend is marked invited only when an app took the intent; with no mail app it
   * returns false.
   */
  private boolean sendInviteMail(String adr) {
    final Intent intent = new Intent();
    intent.setAction("android.intent.action.SENDTO");
    intent.setData(Uri.parse("mailto:" + adr));
    intent.putExtra("android.intent.extra.SUBJECT", inviteMessage);
    intent.putExtra("android.intent.extra.TEXT", "\nhttp://invite.example/");
    try {
      startActivity(intent);
      selectedFriend.invite = SnsConstants.flagTrue;
      return true;
    } catch (ActivityNotFoundException e) {
      // メールを送れるアプリがない
    }
    return false;
  }

  /**
   * Opens the SMS composer for the number, with the message and link as body. It is started for a
   * result so a cancel comes back through onActivityResult; the friend is marked invited and
   * awaitingSmsResult set only if the launch succeeds.
   */
  private boolean sendInviteSms(String number) {
    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto://"));
    intent.setType("vnd.android-dir/mms-sms");
    intent.putExtra("address", number);
    intent.putExtra("sms_body", inviteMessage + "http://invite.example/");
    try {
      startActivityForResult(intent, REQUEST_SEND_SMS);
      selectedFriend.invite = SnsConstants.flagTrue;
      awaitingSmsResult = true;
    } catch (ActivityNotFoundException e) {
      return false;
    }
    return true;
  }

  /**
   * Writes the flag onto selectedFriend and redraws the list so the row's invite state updates.
   */
  final void updateInviteStatus(String flag) {
    selectedFriend.invite = flag;
    friendsAdapter.notifyDataSetChanged();
  }

  /**
   * Inflates the screen layout and wires its views through initViews before returning it.
   */
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedStates) {
    Logger.debug(logTag, "onCreateView()");
    final View view = inflater.inflate(R.layout.sns_find_friends_each_sns_fragment_layout, parent, false);
    initViews(view);
    return view;
  }

  /**
   * onViewReady has a case for the back button id, which closes the screen.
   */
  private void initViews(View view) {
    // 前の画面に戻る
    view.findViewById(R.id.sns_find_friends_each_sns_fragment_layout_back_button).setOnClickListener(this);

    // 見つからなかった場合の表示
    notFoundView = (TextView) view.findViewById(R.id.sns_find_friends_each_sns_fragment_layout_not_found_textview);
    notFoundView.setVisibility(View.GONE);

    // 探す先のタイトル
    int snsNameId = 0;
    switch (findMode) {
    case FRAGMENT_MENU_FACEBOOK:
      snsNameId = R.string.label_sns_find_add_friend_facebook;
      break;
    case FRAGMENT_MENU_TWITTER:
      snsNameId = R.string.label_sns_find_add_friend_twitter;
      break;
    case FRAGMENT_MENU_CONTACT:
      snsNameId = R.string.label_sns_find_add_friend_contact_notebook;
      break;
    }
    // タイトルセット（未設定時は番号0が来るので無視）
    StringBuilder title = new StringBuilder();
    // An unknown mode leaves the id at 0, so the title is only the search-by suffix.
    if (snsNameId > 0) {
      title.append(getStringSafe(snsNameId, new Object[0]));
    }
    // 「で検索」の分を加える
    title.append(getStringSafe(R.string.label_sns_find_friends_each_sns_search_by, new Object[0]));
    ((TextView) view
        .findViewById(R.id.sns_find_friends_each_sns_fragment_layout_title_textview)).setText(title);

    // 友だちのリスト表示
    friendsList = (ListView) view.findViewById(R.id.listView);
    friendsList.setScrollingCacheEnabled(false);
    friendsList.setOnScrollListener(scrollListener);
    // The footer is removed before it is re-added as non-selectable, so repeated view creation
    // never adds it twice; footers are added before setAdapter, as older ListView versions
    // require.
    if (!friendsAdapter.isRefreshVisible()) {
      friendsList.removeFooterView(friendsAdapter.getFooterView());
      friendsList.addFooterView(friendsAdapter.getFooterView(), null, false);
    }
    friendsList.setAdapter(friendsAdapter);
  }

  /**
   * appContext is set first because the adapter and later tasks use it. The lifecycle helper is
   * built with the login manager's status callback and gets onCreate with the saved state; the
   * other lifecycle methods forward to it too. findMode is read last, and only Facebook mode gets
   * a scroll listener.
   */
  @Override
  protected void onInitView(Bundle savedInstanceState) throws CoreException {
    Logger.debug(logTag, "onCreate()");
    appContext = requireActivity().getApplicationContext();
    pageIndex = 0;
    friendsAdapter = new SnsFindFriendsAdapter(appContext, 0, false, this);
    userSettings = UserInfoManager.getInstance(requireActivity());
    snsLoginManager = new SnsLoginManager(requireActivity());
    snsLoginManager.setListener(this);
    facebookAuth = new FacebookManager(requireActivity());
    uiLifecycleHelper = new UiLifecycleHelper(requireActivity(), snsLoginManager.getStatusCallback());
    uiLifecycleHelper.onCreate(savedInstanceState);
    if (requireActivity() instanceof BaseSnsActivity) {
      ((BaseSnsActivity) requireActivity()).setCurrentFragment(this);
    }

    inviteMessage = getStringSafe(R.string.msg_sns_invite_friends_cameran_sns, new Object[0]);
    twitterAuth = new TwitterManager(requireActivity());
    inviteText = new StringBuilder(inviteMessage);
    inviteText.append("http://invite.example/");

    // 検索先を取得
    findMode = (getArguments() != null)?
        getArguments().getInt("tag") : 0;
    if (findMode == FRAGMENT_MENU_FACEBOOK) {
      scrollListener = new FriendListScrollListener(this);
    }
  }

  /**
   * Handles clicks. A "refresh" tag restarts the search. A row tag becomes selectedFriend: the
   * cover opens that user's timeline (dto_type 1 and the row id), and the follow button toggles
   * the follow for registered members, sends unregistered users to the registration page after a
   * list refresh, or invites non-members.
   */
  @Override
  protected void onViewReady(View view) throws CoreException {
    switch(view.getId()) {
      // 閉じる
      case R.id.sns_find_friends_each_sns_fragment_layout_back_button:
        closeScreen();
        break;
      default:
        Object tag = view.getTag();
        if (tag != null) {
          if (tag instanceof String) {
            if ("refresh".equals(tag)) {
              startFindFriends();
            }
          } else if (tag instanceof ApiResponseSnsPostFindFriendsFriendsDto) {
            selectedFriend = (ApiResponseSnsPostFindFriendsFriendsDto) tag;
            switch (view.getId()) {
              case R.id.sns_find_friends_each_sns_row_cover_view:
                // ユーザーのタイムラインへ
                Bundle args = new Bundle();
                args.putInt("dto_type", 1);
                args.putString("id", selectedFriend.identifier);
                TimelineFragment f = new TimelineFragment();
                f.setArguments(args);
                pushFragment(f);
                break;
              case R.id.sns_find_friends_each_sns_row_follow_button:
                if (SnsConstants.flagTrue.equals(selectedFriend.cameranUser)) {
                  if(!UserInfoManager.isActivityUserRegistered(this)) {
                    friendsAdapter.notifyDataSetChanged();
                    // 端末認証が必要
                    openSnsPage("100", "6", new SnsRegisterListener(this));
                  } else {
                    toggleFollow(selectedFriend, friendsAdapter);
                  }
                } else {
                  // cameranユーザーでなければ招待する
                  inviteSelectedFriend();
                }
                break;
            }

          }
        }
        break;
    }
  }

  /** Facebookログイン成功 */
  @Override
  public void onSuccess(String message) {
    // Compares the logged-in Facebook cookie with the stored ids Facebook id. On a match, an
    // unregistered user goes to the Facebook token check and a registered one to the uniqueness
    // check; on a mismatch or a CoreException, the failure path runs, with an error message on
    // mismatch.
    Logger.debug(logTag, "onAuthSuccess %s", message);
    // 端末認証
    try {
      boolean success = checkIdsId(facebookAuth.getTokenStore().getCookie(), userSettings.getIdsFacebookId());
      if (success) {
        EventTracker.trackEventWithOptions(getActivity(), 2810, null);
        if (!userSettings.isSnsRegistered()) {
          startFacebookAuthCheck();
        } else {
          executeUniqueCheck();
        }
      } else {
        LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_facebook);
        onFacebookAuthFailed();
      }
    } catch (CoreException e) {
      Logger.logException(e);
      onFacebookAuthFailed();
    }
  }

  /** リストのPlusボタンを押された際に呼ばれます. */
  public void toggleFollow(ApiResponseSnsPostFindFriendsFriendsDto dto, BaseAdapter adapter) throws CoreException {
    // Does nothing without an account token. Otherwise it flips follow at once and redraws, logs a
    // follow or unfollow event for the mode, records the row in followTasks and sends the new
    // state. For example, a row with follow = true becomes false, logs 3010 in Facebook mode and
    // calls follow(token, false, identifier).
    final String token = getAccountId();
    if (!StringUtils.isEmpty(token)) {
      if (followTasks.containsKey(dto.identifier)) {
        // 連打防止
        Logger.debug(logTag, "連打防止");
        adapter.notifyDataSetChanged();
      } else {
        if (SnsConstants.flagTrue.equals(dto.follow)) {
          dto.follow = SnsConstants.flagFalse;
        } else {
          dto.follow = SnsConstants.flagTrue;
        }
        // フォロー/アンフォローボタンの表示を即座に切り替える
        adapter.notifyDataSetChanged();

        // 解析
        LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
        requestParams.put(LogParam.user_id, dto.identifier);
        boolean follow = SnsConstants.flagTrue.equals(dto.follow);
        switch (findMode) {
        case FRAGMENT_MENU_FACEBOOK:
          EventTracker.trackEventWithOptions(getActivity(),
              follow ? 3000 : 3010, requestParams); break;
        case FRAGMENT_MENU_TWITTER:
          EventTracker.trackEventWithOptions(getActivity(),
              follow ? 2960 : 2970, requestParams); break;
        case FRAGMENT_MENU_CONTACT:
          EventTracker.trackEventWithOptions(getActivity(),
              follow ? 3040 : 3050, requestParams); break;
        }

        followTasks.put(dto.identifier, new FriendItem(this, dto, adapter));

        final ApiRequestSnsPostFollowTask task = new ApiRequestSnsPostFollowTask(requireActivity(), followCallback);
        addAsyncTask(task);
        task.follow(token, SnsConstants.flagTrue.equals(dto.follow), dto.identifier);
      }
    }
  }

  @Override
  public void onLoginSuccess() {
  }

  /** 認証エラー時 */
  @Override
  public void onError(String message) {
    // Logs the auth-error event and shows the Facebook login error, which also runs the failure
    // path.
    Logger.warn(logTag, "onAuthError %s", message);
    EventTracker.trackEventWithOptions(getActivity(), 2820, null);
    showFacebookLoginError();
  }

  /**
   * "Yes" in the Twitter invite dialog logs the same event and runs the same invite task as the
   * Twitter branch of inviteSelectedFriend; "yes" in the account dialog logs in through the
   * Facebook app with web fallback.
   */
  @Override
  public void onPositiveClick(int fragmentId) {
    try {
      switch (fragmentId) {
      case DIALOG_TWITTER_INVITE:
        // Twitter招待ダイアログで「はい」を選択
        LinkedHashMap<LogParam, String> requestParams = new LinkedHashMap<LogParam, String>();
        requestParams.put(LogParam.twitter_id, selectedFriend.screenName);
        EventTracker.trackEventWithOptions(getActivity(), 2950, requestParams);
        loadTwitterFriends(selectedFriend.screenName);
        break;
      case DIALOG_SELECT_FACEBOOK_ACCOUNT:
        // Facebookアプリのアカウントでログイン
        loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
        facebookAuth.setLoginBehavior(loginBehavior);
        facebookAuth.setRequestedPermission("public_profile");
        facebookAuth.login(LOGIN_FRAGMENT_ID_SNS_ACCOUNT, this);
        break;
      }
    } catch (CoreException e) {
      Logger.logException(e);
    }
  }

  /**
   * "No" in the Twitter invite dialog marks the friend not invited; in the account dialog it
   * starts a web login so a different account can be used.
   */
  @Override
  public void onNegativeClick(int fragmentId) {
    switch(fragmentId) {
      case DIALOG_TWITTER_INVITE:
        // Twitter招待ダイアログでいいえ
        updateInviteStatus(SnsConstants.flagFalse);
        break;
      case DIALOG_SELECT_FACEBOOK_ACCOUNT:
        // 別のアカウントでログイン
        loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
        facebookAuth.setLoginBehavior(loginBehavior);
        facebookAuth.setRequestedPermission("public_profile");
        facebookAuth.login(LOGIN_FRAGMENT_ID_SNS_ACCOUNT, this);
        break;
    }
  }

  /**
   * Clears paused, then starts a search only when the adapter is empty, so each return with
   * nothing loaded tries again; once snsName is set, that call does nothing more.
   */
  @Override
  public void onResume() {
    Logger.debug(logTag, "onResume()");
    super.onResume();
    uiLifecycleHelper.onResume();
    showTabBar();
    paused = false;
    if (friendsAdapter.getCount() <= 0) {
      try {
        startFindFriends();
      } catch (CoreException e) {
        Logger.logException(e);
      }
    }
  }

  /**
   * paused is set before super.onPause, so closeScreen is blocked from that point.
   */
  @Override
  public void onPause() {
    Logger.debug(logTag, "onPause()");
    uiLifecycleHelper.onPause();
    paused = true;
    super.onPause();
  }

  /**
   * Logs a per-mode exit event after releasing the lifecycle helper and the login manager.
   */
  @Override
  public void onDestroy() {
      uiLifecycleHelper.onDestroy();
    snsLoginManager.destroy();
    switch (findMode) {
    case FRAGMENT_MENU_FACEBOOK:
      EventTracker.trackEventWithOptions(getActivity(), 3020, null); break;
    case FRAGMENT_MENU_TWITTER:
      EventTracker.trackEventWithOptions(getActivity(), 2980, null); break;
    case FRAGMENT_MENU_CONTACT:
      EventTracker.trackEventWithOptions(getActivity(), 3060, null); break;
    }
    super.onDestroy();
  }

  @Override
  public void onFacebookLoginApiFailure(String message) {
  }

  /**
   * Mirrors the Facebook success path: the Twitter user id must match the stored ids Twitter id,
   * then an unregistered user rechecks the token and a registered one runs the uniqueness check;
   * otherwise the Twitter failure path runs.
   */
  @Override
  public void onTwitterOAuthSuccess() {
    Logger.debug(logTag, "onTwitterAuthSuccess");
    // 端末認証
    try {
      boolean success = checkIdsId(twitterAuth.getTokenStore().getUserId(), userSettings.getIdsTwitterId());
      if(success) {
        EventTracker.trackEventWithOptions(getActivity(), 2830, null);
        if (!userSettings.isSnsRegistered()) {
          startTwitterAuth();
        } else {
          executeUniqueCheck();
        }
      } else {
        // idsエラー
        LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_twitter);
        onTwitterAuthFailed();
      }
    } catch (CoreException e) {
      Logger.logException(e);
      onTwitterAuthFailed();
    }
  }

  /**
   * Logs the failure event and shows the Twitter login error, which also runs the failure path.
   */
  @Override
  public void onTwitterOAuthFailure(String message) {
    Logger.warn(logTag, "onTwitterAuthError");
    EventTracker.trackEventWithOptions(getActivity(), 2840, null);
    showTwitterLoginError();
  }

  @Override
  public void onTwitterLoginApiFailure(String message) {
  }

  /**
   * Logs the same event as a failure but skips the error message before the failure path.
   */
  @Override
  public void onTwitterOAuthCancel() {
    Logger.debug(logTag, "onTwitterAuthCancel");
    EventTracker.trackEventWithOptions(getActivity(), 2840, null);
    onTwitterAuthFailed();
  }

  @Override
  public void onFacebookOAuthSuccess() {
    Logger.debug(logTag, "onFacebookAuthSuccess");
  }

  @Override
  public void onFacebookOAuthFailure(String message) {
  }

  @Override
  public void onFacebookOAuthCancel() {
    Logger.debug(logTag, "onFacebookAuthCancel");
  }
  
  @Override
  public void onFacebookSharePhotoFailure(String error) {
  }

  @Override
  public void onFacebookShareSuccess() {
  }

  @Override
  public void onFacebookShareOAuthError(String error) {
  }
  
  @Override
  public void onFacebookShareError(String error) {
  }

  @Override
  public void onTwitterSharePhotoFailure(String error) {
  }

  @Override
  public void onTwitterShareSuccess() {
  }

  @Override
  public void onTwitterShareOAuthError(String error) {
  }
  
  @Override
  public void onTwitterShareError(String error) {
  }
  
  /**
   * Forwards the result to the lifecycle helper first so Facebook login results are handled. A
   * cancel after the SMS composer clears the flag, makes the activity non-interactive (assuming it
   * is a BaseSnsActivity) and runs ShowSnsPageRunnable after 500 ms; an OK result is only logged.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    uiLifecycleHelper.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      Logger.verbose(logTag , "success");
    } else if (resultCode == Activity.RESULT_CANCELED) {
      Logger.verbose(logTag , "canceled");
      // SMS送信画面からキャンセルで戻った場合
      if (awaitingSmsResult) {
        awaitingSmsResult = false;
        try {
          ((BaseSnsActivity) requireActivity()).setInteractive(false);
        } catch (CoreException e) {
          Logger.logException(e);
        }
        new Handler().postDelayed(new ShowSnsPageRunnable(this), 500);
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /* 連絡先を別スレッドで読み込む */
  final void startContactScan() {
    // Shows the loading row, then reads contacts on a worker thread; the Handler is created on the
    // calling thread so the worker can post results back to it.
    friendsAdapter.showLoading();
    Handler hd = new Handler();
    new Thread(new LoadUserIdRunnable(this, hd)).start();
  }

  /* SNSの種別に応じてアカウント情報を更新する */
  final void startModifyAccountTask() {
    // Picks the account update for the mode; contact mode needs a linked phone, or it shows the
    // retry toast and closes. The task is then added and resetAccount is called. If a
    // CoreException is thrown, the field is cleared so a later call can try again.
    if (modifyAccountTask != null) {
      Logger.warn(logTag, "startModifyAccountTask 連打防止");
    } else {
      try {
        modifyAccountTask = new SnsPostModifyAccountTask(appContext, modifyAccountCallback);
        switch (findMode) {
        case SnsFindFriendsFragment.FRAGMENT_MENU_FACEBOOK:
          modifyAccountTask.updateFacebookAccount();
          break;
        case SnsFindFriendsFragment.FRAGMENT_MENU_TWITTER:
          modifyAccountTask.updateTwitterAccount();
          break;
        case SnsFindFriendsFragment.FRAGMENT_MENU_CONTACT:
          if (isSnsLinked()) {
            modifyAccountTask.updatePhoneNumber();
          } else {
            // 連絡先登録の場合、連携がとれていなければ画面を閉じる
            showRetryToast();
            closeScreen();
          }
          break;
        }
        addAsyncTask(modifyAccountTask);
        modifyAccountTask.resetAccount();
      } catch (CoreException e) {
        e.printStackTrace();
        modifyAccountTask = null;
      }
    }
  }

  /**
   * Only logs; no screen change follows a login failure here.
   */
  @Override
  public void onLoginFailure(String message) {
    // Facebookログイン失敗（ログ出力のみ）
    Logger.warn(logTag, "onFacebookAuthError");
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    uiLifecycleHelper.onSaveInstanceState(outState);
    super.onSaveInstanceState(outState);
  }

  /**
   * Any error handled by the base fragment ends in closeScreen, which respects paused.
   */
  @Override
  protected void onAfterError() {
    closeScreen();
  }

  /**
   * A cancel is treated as a Facebook auth failure, so the follow-up thread runs and the screen
   * closes unless paused.
   */
  @Override
  public void onCancel() {
    Logger.debug(logTag, "onCancel");
    onFacebookAuthFailed();
  }

  @Override
  public void onCancelClick2(int fragmentId) {
  }
}
