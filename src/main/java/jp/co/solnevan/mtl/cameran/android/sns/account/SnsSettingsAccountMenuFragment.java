/*
 * Builds and runs an account settings screen with a mail-address registration row, Facebook,
 * Twitter and mixi link switches, and, for logged-in users, user-switch and refresh rows, plus a
 * mail-magazine switch for user type two. Row taps arrive in onOptionSelected. Switch flips arrive
 * in onCheckedChanged, which records the service in selectedSns and the new value in checked, then
 * routes through dialogs to onPositiveClick, onNegativeClick or onCancelClick2. Linking Facebook
 * or Twitter starts with an account-link check, and linking mixi starts with authorization;
 * onSuccess then compares IDs before a uniqueness check, while unlinking releases the link on the
 * server or logs mixi out locally. The account-check, mail-status, release and uniqueness tasks
 * are kept in fields, and while a field is set no new request of that kind starts. Switch values
 * are inverted: a linked service shows an unchecked switch, and restoreSwitch undoes a flip that
 * was cancelled or failed.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLogoutDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsReleaseSnsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsGetMailAddressStatusDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsMailAddressStatusTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.view.MenuCellItem;
import jp.co.solnevan.mtl.cameran.android.view.MenuTableView;
import jp.co.solnevan.mtl.cameran.android.view.OnOptionSelectedListener;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.ToastUtils;
import calvizo.core.view.SlideButton;

/**
 * Acts as its own listener for switch changes, dialog buttons, SNS login results and menu row
 * taps, so all of those callbacks read and write the same selectedSns and checked fields.
 */
@SuppressLint("InflateParams")
public class SnsSettingsAccountMenuFragment extends CommonFragment
implements CompoundButton.OnCheckedChangeListener, DialogCallback, FacebookLoginListener, OnOptionSelectedListener {

    public static final String TAG = SnsSettingsAccountMenuFragment.class.getSimpleName();

    /**
     * Twitter row views, assigned in setupSnsRows; once updateSnsRow has run, exactly one of the
     * plain title and the info layout with the account name is visible.
     */
    private TextView twitterTitle;
    private SlideButton twitterSwitch;
    private LinearLayout twitterInfoLayout;
    private TextView twitterAccount;
    private ImageView twitterIcon;

    /**
     * Facebook row views, assigned in setupSnsRows and switched between title and account info by
     * updateSnsRow.
     */
    private TextView facebookTitle;
    private SlideButton facebookSwitch;
    private LinearLayout facebookInfoLayout;
    private TextView facebookAccount;
    private ImageView facebookIcon;

    /**
     * mixi row views, assigned in setupSnsRows and switched between title and account info by
     * updateSnsRow.
     */
    private TextView mixiTitle;
    private SlideButton mixiSwitch;
    private LinearLayout mixiInfoLayout;
    private TextView mixiAccount;
    private ImageView mixiIcon;

    //メールマガジン
    private SlideButton mailMagazineSwitch;

    /**
     * Service whose switch was last flipped, taken from the switch tag in onCheckedChanged;
     * applySnsToggle, restoreSwitch, onError and startUniqueCheck act on it, and the ID-management
     * and refresh rows set it to null so no service branch matches.
     */
    SnsLinkType selectedSns;
    /**
     * Raw value of the last flip. Because switches are inverted, true means the user asked to
     * unlink (or, for the mail magazine, to send "0"), and restoreSwitch puts the switch back to
     * the opposite of this value.
     */
    private boolean checked;
    /**
     * Passed unchanged to every MenuTableView built here.
     */
    private final int rowCount = 10;
    /**
     * Set in onActivityResult so that the following onResume skips refreshSwitchStates and the
     * Facebook login result decides the switch; onResume clears it when no Twitter OAuth response
     * was pending.
     */
    private boolean onResumeByFacebookLogin = false;

    /**
     * Facebook login mode chosen through the account-selection dialog: the positive answer sets
     * SSO with fallback and the negative answer sets SUPPRESS_SSO; this class only writes it.
     */
    SessionLoginBehavior loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    /**
     * Shared by startMailAddressStatusTask and startMailStatusCheck, so while it is set neither
     * method starts another mail-status request, whatever callback the caller wanted.
     */
    SnsMailAddressStatusTask mailStatusTask;

    /**
     * Mail-status callback used by the refresh row through startMailStatusCheck.
     */
    private Callback<ApiResponseSnsGetMailAddressStatusDto> mailStatusCallback = new SettingsMailAddressStatusCallback(SnsSettingsAccountMenuFragment.this);

    /**
     * Passed to startAccountCheckTask by applySnsToggle and refreshSwitchStates.
     */
    private Callback<ApiResponseSnsAccountsLinkDto> accountLinkCheckCallback = new AccountLinkCheckCallback(this);

    /**
     * Mail-status callback used by the user-switch row.
     */
    private Callback<ApiResponseSnsGetMailAddressStatusDto> mailAddressStatusCallback = new LogoutMailAddressStatusCallback(this);

    SnsPostModifyAccountTask twitterHelper;

    /**
     * Set in startUniqueCheck; while it is non-null, a second uniqueness check only dismisses the
     * progress.
     */
    ApiBaseTask<ApiRequestSnsAccountUniqueCheckDto, ApiResponseDto> uniqueCheckTask;

    /**
     * While non-null, startAccountCheckTask starts nothing, so checks from a refresh and from a
     * toggle cannot overlap.
     */
    ApiBaseTask<ApiRequestDto, ApiResponseSnsAccountsLinkDto> accountCheckTask;

    /**
     * Used both by the mail-register row and by the register button of logout dialog 401.
     */
    private Callback<ApiResponseSnsGetMailAddressStatusDto> mailRegisterCallback = new MailAddressVerifyCallback(this);

    /**
     * True after the ID-management or refresh row is tapped; onCheckedChanged ignores switch
     * events until onResume resets it.
     */
    private boolean refreshing = false;
    /**
     * Handed to the release task in startReleaseTask, so it receives the result of unlinking
     * Facebook or Twitter.
     */
    private Callback<ApiResponseDto> logoutCallback = new SnsLogoutCallback(this);

    /**
     * Set in startReleaseTask; while non-null, no further release request is sent.
     */
    ApiBaseTask<ApiRequestSnsReleaseSnsDto, ApiResponseDto> releaseTask;

    Callback<ApiResponseSnsAccountsLinkDto> accountCheckCallback = new AccountLinkStatusCallback(this);

    Callback<ApiResponseDto> unlinkCallback = new SnsUnlinkCallback(this);

    /**
     * Receives the result of the uniqueness check started by startUniqueCheck.
     */
    private Callback<ApiResponseDto> linkCallback = new SnsLinkCallback(this);

    /**
     * Inflates the screen layout without attaching it and fills its containers through
     * setupAccountMenu; a CoreException from building rows propagates out of this method.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws CoreException {
        Logger.debug("onCreateViewExec");

        View view = inflater.inflate(
                R.layout.sns_settings_account_menu_flagment_layout, container, false);

        // アカウント設定メニュー作成
        setupAccountMenu(view, inflater);

        return view;
    }

    /**
     * Hides the progress and flips the last-changed switch back, so the switch again matches the
     * stored link state; onError also starts with this.
     */
    @Override
    public void onCancel() {
        Logger.debug(TAG, "onCancel");
        dismissProgress();
        restoreSwitch();
    }


    /**
     * アカウント設定メニューの各行を作成する
     */
    private void setupAccountMenu(View view, LayoutInflater inflater) throws CoreException {

        // Login state and user type, read from UserInfoManager, decide which optional sections are
        // built.
        Context context = requireActivity().getApplicationContext();
        UserInfoManager manager = UserInfoManager.getInstance(context);

        // 戻るボタン
        View backButton = view.findViewById(R.id.sns_settings_account_menu_fragment_layout_back_button);
        // The fragment itself receives the back button click.
        backButton.setOnClickListener(this);

        // [ 0, 0] アカウント連携 メールアドレス登録
        {
            LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.sns_settings_fragment_layout_linerlayout_01);
            // Each section container is emptied before its row is added, so building the menu
            // again does not duplicate rows.
            vLayout.removeAllViews();
            // The cell carries a SnsLinkType; onOptionSelected branches on a SnsLinkType tag such
            // as mail_register.
            MenuCellItem cellItem = new MenuCellItem(getStringSafe(R.string.label_sns_account_menu_register_mail_address),
                    null,true, SnsLinkType.mail_register);
            MenuTableView menuTableView =  new MenuTableView(context, cellItem,SnsSettingsAccountMenuFragment.this, rowCount);
            vLayout.addView(menuTableView);
        }

        // ソーシャル連携
        setupSnsRows(view, inflater);

        // 設定の変更
        //1.Cameranに登録ずみの場合
        if (manager.isLoggedIn()) {

            //1.1. ユーザー切り替え
            {
                LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.sns_settings_fragment_layout_linerlayout_04);
                vLayout.removeAllViews();
                MenuCellItem cellItem = new MenuCellItem(getString(R.string.msg_ridd_change_user), null,
                        true, SnsLinkType.logout);
                MenuTableView menuTableView =  new MenuTableView(context, cellItem, SnsSettingsAccountMenuFragment.this, rowCount);
                vLayout.addView(menuTableView);
                // The user-switch and refresh sections are made visible only for a logged-in user;
                // otherwise they keep the visibility given by the layout.
                vLayout.setVisibility(View.VISIBLE);
            }

            //1.2. 再取得
            {
                LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.sns_settings_fragment_layout_linerlayout_05);
                vLayout.removeAllViews();
                MenuCellItem cellItem = new MenuCellItem(getString(R.string.label_sns_account_reflesh_title),
                        null,true, SnsLinkType.refresh);
                MenuTableView menuTableView =  new MenuTableView(context, cellItem, SnsSettingsAccountMenuFragment.this, rowCount);
                vLayout.addView(menuTableView);
                vLayout.setVisibility(View.VISIBLE);
            }
        }

        // The mail-magazine row depends only on user type two, not on the login check above.
        if (manager.isUserTypeTwo()) {
            // メルマガ受信設定
            setupMailMagazineRow(view, inflater);
        }

    }

    @Override
    protected void onInitView(Bundle savedInstanceState) throws CoreException {
        Logger.debug("onCreateExec");

        // Starts the Facebook helper's lifecycle, which onResume, onPause, onSaveInstanceState and
        // onDestroy continue.
        getFacebookHelper().onCreate(savedInstanceState);

        // Registers this fragment with a BaseSnsActivity host; other hosts skip the registration.
        if (requireActivity() instanceof BaseSnsActivity) {
            ((BaseSnsActivity)requireActivity()).setCurrentFragment(this);
        }
    }

    @Override
    protected void onViewReady(View view) {

        // Only the back button id is handled, and it leaves the screen through showErrorAndClose.
        switch(view.getId()) {
        case R.id.sns_settings_account_menu_fragment_layout_back_button: {
            showErrorAndClose();
            break;
        }
        }
    }

    @Override
    public void onOptionSelected(ViewGroup parent, View v, int position, long id) {
        // Any row tap is dropped when checkNetwork fails.
        if (!checkNetwork(getActivity())) {
            return;
        }

        // The tapped row's tag selects the action; tags other than the four below do nothing.
        SnsLinkType tag = (SnsLinkType)v.getTag();

        if(SnsLinkType.mail_register.equals(tag)) {
            try {
                EventTracker.trackEventWithOptions(getActivity(), 5050, null);
                //アカウントメニューのメールアドレス登録ボタン
                startMailAddressStatusTask(mailRegisterCallback);

            } catch (CoreException e) {
                Logger.error(e);
            }

        } else if (SnsLinkType.cameranid_management.equals(tag)) {
            selectedSns = null;
            // Setting refreshing keeps switch events ignored until this fragment resumes after the
            // pushed ID-management screen.
            refreshing = true;
            //アカウントメニューID管理ボタン
            EventTracker.trackEventWithOptions(getActivity(), 3520, null);
            pushFragment(new SnsSettingsIdManagementFragment());

        } else if (SnsLinkType.logout.equals(tag)) {
            try {
                // The user switch starts with a mail-address status request; the next step belongs
                // to mailAddressStatusCallback.
                startMailAddressStatusTask(mailAddressStatusCallback);

            } catch (CoreException e) {
                Logger.error(e);
            }

        } else if (SnsLinkType.refresh.equals(tag)) {
            // Refresh starts a mail-status request with mailStatusCallback; with selectedSns null,
            // restoreSwitch and applySnsToggle find no matching service in the meantime.
            selectedSns = null;
            refreshing = true;
            try {
                startMailStatusCheck();
            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Runs after a service's authorization succeeds and receives the service name. For Twitter and
     * Facebook it checks the just-authorized user ID against the ID saved for the account with
     * checkIdsId before linking.
     */
    @Override
    public void onSuccess(String appName) {
        Logger.debug(TAG, "onAuthSuccess %s", appName);

        if (SnsConstants.twitterName.equals(appName)) {
            try {
                TwitterManager twitterManager = getSnsRequestManager();
                String twToken = twitterManager.getTokenStore().getUserId();
                String savedTwId = getAccountManager().getIdsTwitterId();
                // On a match the uniqueness check follows; on a mismatch disconnectSns undoes the
                // link, which also turns the switch off, and an error toast is shown.
                if(checkIdsId(twToken, savedTwId)) {
                    hideHeaderProgress();
                    startUniqueCheck();
                } else {
                    dismissProgress();
                    disconnectSns(SnsLinkType.twitter);
                    ToastUtils.showToast(requireActivity(), R.string.msg_ids_check_error_twitter);
                }
            } catch (CoreException e) {
                dismissProgress();
                Logger.error(e);
            }

        } else if (SnsConstants.facebookName.equals(appName)) {
            try {
                // For Facebook, the compared value is the token store's cookie.
                String fbToken = getFacebookCallback().getTokenStore().getCookie();
                String savedFacebookId = getAccountManager().getIdsFacebookId();
                if(checkIdsId(fbToken, savedFacebookId)) {
                    startUniqueCheck();
                } else {
                    dismissProgress();
                    disconnectSns(SnsLinkType.facebook);
                    ToastUtils.showToast(requireActivity(), R.string.msg_ids_check_error_facebook);
                }
            } catch (CoreException e) {
                dismissProgress();
                Logger.error(e);
            }
        } else if (SnsConstants.mixiName.equals(appName)) {
            try {
                // mixi gets no ID comparison here; the fetched profile goes to MixiLinkCallback.
                MixiShareManager mixiManager = getRequestHelper();
                mixiManager.fetchProfile(new MixiLinkCallback(SnsSettingsAccountMenuFragment.this, mixiManager));
            } catch (CoreException e) {
                dismissProgress();
                Logger.error(e);
            }
        }
    }

    /**
     * Sends a logout request carrying the account token, IDs token, UUID, OS version, default
     * locale and push registration id, and LogoutFinishCallback gets the result. It is reached
     * only from the logout dialogs: the negative button of 401 and the positive button of 402.
     */
    private void logout() {

        try {
            FragmentActivity activity = requireActivity();

            ApiBaseTask<ApiRequestLogoutDto, ApiResponseDto> task = new LogoutTask(this, activity , new LogoutFinishCallback(this, activity));
            ApiRequestLogoutDto api = new ApiRequestLogoutDto();

            api.token = getAccountId();
            api.idsToken = TokenStore.loadFromPrefs(activity).buildIdsToken();
            api.uuid = UserInfoManager.getInstance(activity).getOrCreateUuid();
            api.os = DeviceUtil.getOsVersionString();
            api.locale = Locale.getDefault().toString();
            api.deviceToken = GcmRegistrationHelper.getRegistrationId(activity);

            hideHeaderProgress();
            task.execute(new ApiRequestLogoutDto[]{api});
            addAsyncTask(task);
        } catch (CoreException e) {
            // If building the request throws, nothing is sent and the progress is dismissed.
            dismissProgress();
        }

    }

    /**
     * onCancel first restores the flipped switch. The selected service is then logged out locally
     * and a service-specific toast is shown; with no service selected, only the restore happens.
     */
    @Override
    public void onError(String appName) {
        Logger.debug(TAG, "onAuthError %s", appName);
        onCancel();

        try {
            if (SnsLinkType.twitter.equals(selectedSns)) {
                getSnsRequestManager().logout();
                ToastUtils.showToast(requireActivity() ,R.string.msg_tw_login_error);

            } else if (SnsLinkType.facebook.equals(selectedSns)) {
                getFacebookCallback().logout();
                ToastUtils.showToast(requireActivity() , R.string.msg_fb_login_error);

            } else if (SnsLinkType.mixi.equals(selectedSns)) {
                getRequestHelper().logout();
                ToastUtils.showToast(requireActivity() , R.string.msg_mixi_login_error);
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * Dispatches dialog ids. 401 and 402 are the logout dialogs from showLogoutDialog, and the
     * rest are SnsLinkType ordinals. onCheckedChanged also calls this directly with the switch's
     * ordinal to run a toggle without a dialog; for example, a Twitter flip passes
     * SnsLinkType.twitter.ordinal(), which reaches applySnsToggle.
     */
    @Override
    public void onPositiveClick(int id) {
        Logger.debug(TAG, "onDialogPositiveClick id=%d", id);

        try {
            // On dialog 401 the positive button is register, so it starts mail registration after
            // a network check instead of logging out.
            if (401 == id) {
                if (checkNetwork(requireActivity())) {
                    startMailAddressStatusTask(mailRegisterCallback);
                }
            } else if (402 == id) {
                if (checkNetwork(requireActivity())) {
                    logout();
                }
            } else if (SnsLinkType.unconnect_network.ordinal() == id) {
                restoreSwitch();
            } else if (SnsLinkType.facebook_select_account.ordinal() == id) {
                // The positive answer in the Facebook account dialog switches to SSO with fallback
                // before the toggle runs.
                loginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
                applySnsToggle();
            } else if (SnsLinkType.facebook.ordinal() == id
                    || SnsLinkType.twitter.ordinal() == id
                    || SnsLinkType.mixi.ordinal() == id
                    || SnsLinkType.confirm_dialog.ordinal() == id) {
                applySnsToggle();
            } else if (SnsLinkType.mail_magazine.ordinal() == id) {
                applySnsToggle();
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * On dialog 401 the negative button is logout, and on dialog 402 it is cancel and does
     * nothing. The Facebook account dialog's negative answer links with SSO suppressed, and every
     * other negative answer restores the switch.
     */
    @Override
    public void onNegativeClick(int id) {
        Logger.debug(TAG, "onDialogNegativeClick id=%d", id);

        try {
            if (401 == id) {
                if (checkNetwork(requireActivity())) {
                    logout();
                }
            } else if (402 == id) {
                Logger.error("no handling");
            } else if (SnsLinkType.facebook_select_account.ordinal() == id) {
                loginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
                applySnsToggle();
            } else {
                restoreSwitch();
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * Dismissing a logout dialog changes nothing; dismissing any other dialog restores the switch.
     */
    @Override
    public void onCancelClick2(int id) {
        Logger.debug(TAG, "onDialogCancel id=%d", id);

        if (401 == id
                || 402 == id) {
            Logger.error("no handling");
        } else {
            restoreSwitch();
        }

    }

    /**
     * Treats every activity result as the return from Facebook login, and the flag set first makes
     * the next onResume skip refreshSwitchStates. A cancelled result logs Facebook out and shows
     * it unlinked. Any other result goes to the Facebook helper with the header progress hidden. A
     * CoreException is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d data=%s",
                requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        try {
            onResumeByFacebookLogin = true;
            // キャンセルされた場合
            if (resultCode == Activity.RESULT_CANCELED) {
                dismissProgress();
                getFacebookCallback().logout();
                setSwitchState(SnsLinkType.facebook, false);

            } else {
                hideHeaderProgress();
                getFacebookHelper().onActivityResult(requestCode, resultCode, data);
            }
        } catch (CoreException e) {
        }
    }

    /**
     * @param button CompundButton Instance.
     * @param isChecked true OR false.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // While refreshing is set, a flip starts no request and the switch keeps its new position.
        if (refreshing) {
            return;
        }

        // The tag set in setupSnsRows or setupMailMagazineRow identifies the service; checked
        // keeps the raw value for restoreSwitch and applySnsToggle.
        selectedSns = (SnsLinkType)button.getTag();
        Logger.debug(TAG, "onCheckedChanged buttonTag=%s isChecked=%s",
                selectedSns.name(), isChecked);

        checked = isChecked;

        try {
            FragmentActivity activity = requireActivity();
            // Without a network, the flip waits in the network dialog, and every answer to that
            // dialog restores the switch.
            if (!AppUtils.isNetworkAvailable(activity)) {

                // ネットワーク未接続ダイアログを表示
                showNetworkDialog();
            } else {
                // CameranIDログイン判定
                boolean isCameranLogin = UserInfoManager.getInstance(activity).isLoggedIn();
                // イベントログ送信
                LinkedHashMap<LogParam, String> log = new LinkedHashMap<LogParam, String>();
                // Event log: action type "0" when the switch becomes checked (an unlink request,
                // given the inversion) and "1" otherwise; sns_flg is "1" when logged in.
                if (SnsLinkType.facebook.equals(selectedSns)) {
                    log.put(LogParam.fb_action_type, isChecked ? "0" : "1");
                    log.put(LogParam.sns_flg, isCameranLogin ? "1" : "0");
                    EventTracker.trackEventWithOptions(activity, 5510, log);
                } else if (SnsLinkType.twitter.equals(selectedSns)) {
                    log.put(LogParam.tw_action_type, isChecked ? "0" : "1");
                    log.put(LogParam.sns_flg, isCameranLogin ? "1" : "0");
                    EventTracker.trackEventWithOptions(activity, 5520, log);
                } else if (SnsLinkType.mixi.equals(selectedSns)) {
                    log.put(LogParam.mi_action_type, isChecked ? "0" : "1");
                    log.put(LogParam.sns_flg, isCameranLogin ? "1" : "0");
                    EventTracker.trackEventWithOptions(activity, 5530, log);
                }

                // checked false means a link request. For Facebook with the app installed, the
                // user first picks an account in a dialog answered in onPositiveClick or
                // onNegativeClick. Every other flip goes straight to onPositiveClick with the
                // service ordinal.
                if (checked == false && SnsLinkType.facebook.equals(selectedSns)) {
                    if(FacebookManager.isFacebookInstalled(activity)) {
                        showFacebookAccountDialog();
                    } else {
                        // それ以外
                        onPositiveClick(selectedSns.ordinal());
                    }
                } else {
                    onPositiveClick(selectedSns.ordinal());
                }
            }
        } catch (CoreException e) {
            Logger.error(e);
            showErrorAndClose();
        }
    }

    /**
     * Returns the switch of selectedSns to !checked with its listener detached, so the restore
     * does not re-enter onCheckedChanged; for example, a Twitter flip to true is put back to
     * false. mail_magazine goes through setMailMagazineSwitch, and a null selectedSns does
     * nothing.
     */
    final void restoreSwitch() {

        if (SnsLinkType.twitter.equals(selectedSns)) {

            twitterSwitch.setOnCheckedChangeListener(null);
            twitterSwitch.setCheckedAnimated(checked ? false : true, false);
            twitterSwitch.setOnCheckedChangeListener(this);

        } else if (SnsLinkType.facebook.equals(selectedSns)) {

            facebookSwitch.setOnCheckedChangeListener(null);
            facebookSwitch.setCheckedAnimated(checked ? false : true, false);
            facebookSwitch.setOnCheckedChangeListener(this);

        } else if (SnsLinkType.mixi.equals(selectedSns)) {

            mixiSwitch.setOnCheckedChangeListener(null);
            mixiSwitch.setCheckedAnimated(checked ? false : true, false);
            mixiSwitch.setOnCheckedChangeListener(this);

        } else if (SnsLinkType.mail_magazine.equals(selectedSns)) {
            //メルマガスイッチ
            setMailMagazineSwitch(checked ? false : true);
        }
    }

    /**
     * Carries out the flip in selectedSns. checked true disconnects, and false starts linking:
     * Facebook and Twitter through the account-link check, and mixi through authorize with this
     * fragment as listener, so its result arrives in onSuccess or onError. For mail_magazine,
     * !checked is the value sent. Exceptions of any kind are only logged.
     */
    private void applySnsToggle() {

        try {
            if (SnsLinkType.facebook.equals(selectedSns)) {
                if (checked) {
                    disconnectSns(selectedSns);
                } else {
                    hideHeaderProgress();
                    startAccountCheckTask(accountLinkCheckCallback);
                }
            } else if (SnsLinkType.twitter.equals(selectedSns)) {
                if (checked) {
                    disconnectSns(selectedSns);
                } else {
                    hideHeaderProgress();
                    startAccountCheckTask(accountLinkCheckCallback);
                }
            } else if (SnsLinkType.mixi.equals(selectedSns)) {
                if (checked) {
                    disconnectSns(selectedSns);
                } else {
                    hideHeaderProgress();
                    getRequestHelper().authorize(-1, this);
                }
            } else if (SnsLinkType.mail_magazine.equals(selectedSns)) {
                updateMailMagazine(!checked);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * A service counts as linked when its stored Facebook session, Twitter token or mixi lastSync
     * value is non-empty. With a network and at least one linked service, the server check starts;
     * otherwise each switch is set from stored values alone. For example, offline with only a
     * Twitter token, Twitter shows as linked and the other two as unlinked.
     */
    private void refreshSwitchStates() throws CoreException {
        boolean isLinkedFb = !TextUtils.isEmpty(getFacebookCallback().getTokenStore().getSession());
        boolean isLinkedTw = !TextUtils.isEmpty(getSnsRequestManager().getTokenStore().getToken());
        boolean isLinkedMi = !TextUtils.isEmpty(getRequestHelper().getTokenStore().getLastSync());

        if (AppUtils.isNetworkAvailable(requireActivity()) && (isLinkedFb || isLinkedTw || isLinkedMi)) {
            // 連携状態の確認
            startAccountCheckTask(accountLinkCheckCallback);

        } else {
            // トークン未保存の場合はオフ表示
            setSwitchState(SnsLinkType.facebook, isLinkedFb);
            setSwitchState(SnsLinkType.twitter, isLinkedTw);
            setSwitchState(SnsLinkType.mixi, isLinkedMi);
        }
    }

    /**
     * isConfirm true builds dialog 402 (mode 4) with cancel and logout buttons. isConfirm false
     * builds dialog 401 (mode 5) with a cancel button, logout as the negative button and register
     * as the positive button. The click handlers above match on these ids. No dialog appears when
     * there is no fragment manager.
     */
    void showLogoutDialog(boolean isConfirm) {
        Bundle args = new Bundle();

        if (isConfirm) {
            args.putInt("dialog_id", 402);
            args.putInt("mode", 4);
            args.putString("label_nega", getString(R.string.label_cancel2));
            args.putString("label_posi", getString(R.string.msg_ridd_logout));
            args.putString("message", getString(R.string.msg_ridd_confirm_logout));

        } else {
            args.putInt("dialog_id", 401);
            args.putInt("mode", 5);
            args.putString("label_cancel", getString(R.string.label_cancel2));
            args.putString("label_nega", getString(R.string.msg_ridd_logout));
            args.putString("label_posi", getString(R.string.msg_ridd_regist));
            args.putString("message", getString(R.string.msg_ridd_warning_logout));
        }

        FragmentManager fragmentManager = getFragmentManagerOrNull();
        if (fragmentManager != null) {
            CameranDialogFragment.showWithTarget(fragmentManager, this, args);
        }
    }

    /**
     * Registers the task through addAsyncTask and then sends one account-link status request with
     * the account token. While accountCheckTask is non-null, calls return without starting
     * anything, and the callback passed to such a call is dropped.
     */
    void startAccountCheckTask(Callback<ApiResponseSnsAccountsLinkDto> callback) throws CoreException {
        Logger.debug(TAG, "startCheckAccountIdTask");

        if(accountCheckTask == null) {
            accountCheckTask = new SettingsAccountsLinkTask(SnsSettingsAccountMenuFragment.this, requireActivity(), callback);
            addAsyncTask(accountCheckTask);
            ApiRequestDto api = new ApiRequestDto();

            api.token = getAccountId();
            accountCheckTask.executeTask(api);
        }
    }

    /**
     * Sends the same request as startMailStatusCheck with a callback chosen by the caller; because
     * both use mailStatusTask, neither starts another request while that field is set.
     */
    private void startMailAddressStatusTask(Callback<ApiResponseSnsGetMailAddressStatusDto> callback) throws CoreException {

        if(mailStatusTask == null) {
            hideHeaderProgress();
            mailStatusTask = new SnsMailAddressStatusTask(requireActivity(), callback);
            ApiRequestSnsMailAddressStatusDto api = new ApiRequestSnsMailAddressStatusDto();

            api.token = getAccountId();
            api.idsToken = TokenStore.loadFromPrefs(requireActivity()).buildIdsToken();
            addAsyncTask(mailStatusTask);
            mailStatusTask.executeTask(api);
        }
    }

    /**
     * Refresh-row variant of the mail-status request, fixed to mailStatusCallback.
     */
    private void startMailStatusCheck() throws CoreException{

        if(mailStatusTask == null) {
            hideHeaderProgress();
            mailStatusTask = new SnsMailAddressStatusTask(requireActivity(), mailStatusCallback);
            ApiRequestSnsMailAddressStatusDto api = new ApiRequestSnsMailAddressStatusDto();

            api.token = getAccountId();
            api.idsToken = TokenStore.loadFromPrefs(requireActivity()).buildIdsToken();
            addAsyncTask(mailStatusTask);
            mailStatusTask.executeTask(api);
        }
    }

    /**
     * ネットワーク未接続ダイアログを出す
     */
    private void showNetworkDialog() throws CoreException {

        Bundle args =new Bundle();

        args.putString("message", getStringSafe(R.string.msg_network_unconected));
        // The id is the unconnect_network ordinal, so each answer to this dialog routes to
        // restoreSwitch.
        args.putInt("dialog_id", SnsLinkType.unconnect_network.ordinal());
        args.putInt("mode", 1);

        CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
    }

    /**
     * Does nothing when the mail-magazine row was never built, as for users who are not type two;
     * otherwise it sets the value without triggering onCheckedChanged.
     */
    final void setMailMagazineSwitch(boolean isChecked) {

        if (mailMagazineSwitch != null) {
            mailMagazineSwitch.setOnCheckedChangeListener(null);
            mailMagazineSwitch.setCheckedAnimated(isChecked, false);
            mailMagazineSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Sends the mail-magazine setting: isChecked true sends "H" and false sends "0".
     * applySnsToggle passes !checked, so flipping the switch to unchecked sends "H", which matches
     * the inverted initial state from setupMailMagazineRow.
     */
    void updateMailMagazine(boolean isChecked) throws CoreException {

        Context context = requireActivity().getApplicationContext();
        ApiBaseTask<ApiRequestRIDDMailMagazineStatusDto, ApiResponseRIDDMailMagazineStatusDto> task =
                new MailMagazineStatusTask(this,context,
                        new MailMagazineStatusCallback(SnsSettingsAccountMenuFragment.this, context));

        ApiRequestRIDDMailMagazineStatusDto api = new ApiRequestRIDDMailMagazineStatusDto();

        api.token = getAccountId();
        api.cameranMmKbn = isChecked ? "H" : "0";

        task.execute(api);

        hideHeaderProgress();
    }

    /**
     * Facebookアカウント選択ダイアログを出す
     */
    private void showFacebookAccountDialog() throws CoreException {
        Bundle args = new Bundle();

        args.putString("message", getStringSafe(R.string.msg_select_facebook_account));
        // Answers to this dialog set loginBehavior and then run applySnsToggle; dismissing it
        // restores the switch through onCancelClick2.
        args.putInt("dialog_id", SnsLinkType.facebook_select_account.ordinal());
        args.putInt("mode", 2);
        args.putString("label_nega", getString(R.string.label_sns_select_other_account));

        CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
    }

    /**
     * App連携Switch処理
     * @param type
     * @param isChecked
     */
    void setSwitchState(SnsLinkType type, boolean isChecked) {
        // Here isChecked means linked. The row labels are updated first, and then the switch is
        // set to the opposite value with its listener detached, so linked true leaves the switch
        // unchecked. Other types, including mail_magazine, change nothing.
        try {
            updateSnsRow(type, isChecked);

            // スイッチ変更
            if (SnsLinkType.twitter.equals(type)) {

                twitterSwitch.setOnCheckedChangeListener(null);
                twitterSwitch.setCheckedAnimated(isChecked ? false : true, false);
                twitterSwitch.setOnCheckedChangeListener(this);

            } else if (SnsLinkType.facebook.equals(type)) {

                facebookSwitch.setOnCheckedChangeListener(null);
                facebookSwitch.setCheckedAnimated(isChecked ? false : true, false);
                facebookSwitch.setOnCheckedChangeListener(this);

            } else if (SnsLinkType.mixi.equals(type)) {

                mixiSwitch.setOnCheckedChangeListener(null);
                mixiSwitch.setCheckedAnimated(isChecked ? false : true, false);
                mixiSwitch.setOnCheckedChangeListener(this);
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * A linked row shows the on icon and the info layout, with the account name read from that
     * service's token store, or empty text when the name is missing. An unlinked row shows the off
     * icon and the plain title and leaves the old account text in place.
     */
    void updateSnsRow(SnsLinkType type, boolean isActive) throws CoreException {
        String email;

        if (SnsLinkType.twitter.equals(type)) {
            twitterIcon.setImageResource(isActive ? R.drawable.icon_twitter_on : R.drawable.icon_twitter_off);
            twitterTitle.setVisibility(isActive ? View.GONE : View.VISIBLE);
            twitterInfoLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);

            if (isActive) {
                email = getSnsRequestManager().getTokenStore().getName();
                twitterAccount.setText(TextUtils.isEmpty(email) ? "" : email);
            }

        } else if (SnsLinkType.facebook.equals(type)) {
            facebookIcon.setImageResource(isActive ? R.drawable.icon_facebook_on : R.drawable.icon_facebook_off);
            facebookTitle.setVisibility(isActive ? View.GONE : View.VISIBLE);
            facebookInfoLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);

            if (isActive) {
                email = getFacebookCallback().getTokenStore().getRefresh();
                facebookAccount.setText(TextUtils.isEmpty(email) ? "" : email);
            }

        } else if (SnsLinkType.mixi.equals(type)) {
            mixiIcon.setImageResource(isActive ? R.drawable.icon_mixi_on : R.drawable.icon_mixi_off);
            mixiTitle.setVisibility(isActive? View.GONE : View.VISIBLE);
            mixiInfoLayout.setVisibility(isActive ? View.VISIBLE : View.GONE);

            if (isActive) {
                email = getRequestHelper().getTokenStore().getPending();
                mixiAccount.setText(TextUtils.isEmpty(email) ? "" : email);
            }
        }
    }

    /**
     * アカウント連携状態の確認結果を処理する
     */
    void onAccountLinkChecked(ApiResponseSnsAccountsLinkDto dto, SnsLinkType type, boolean showResult) {
        // A failed response ends the screen with a retry toast. For Facebook and Twitter, the ID
        // from the server must match the local token ID: a match saves it and validates the token
        // with showResult passed on, and a mismatch turns the switch off and logs the service out.
        // mixi goes straight to fetching the profile.
        try {
            if (!ApiBaseTask.isSuccess(dto)) {
                dismissProgress();
                showRetryToast();
                showErrorAndClose();
            } else if (SnsLinkType.facebook.equals(type)) {
                String fbToken = getFacebookCallback().getTokenStore().getCookie();
                String facebookId = dto.facebookId;
                if (checkIdsId(fbToken, facebookId)) {
                    getAccountManager().setIdsFacebookId(facebookId);
                    getFacebookCallback().checkTokenValid(new FacebookLoginCallback(this, showResult));
                } else {
                    dismissProgress();
                    ToastUtils.showToast(requireActivity(), R.string.msg_ids_check_error_facebook);
                    setSwitchState(SnsLinkType.facebook, false);
                    getFacebookCallback().logout();
                }
            } else if (SnsLinkType.twitter.equals(type)) {
                TwitterManager twitterManager = getSnsRequestManager();
                String twToken = twitterManager.getTokenStore().getUserId();
                String twitterId = dto.twitterId;
                if (checkIdsId(twToken, twitterId)) {
                    getAccountManager().setIdsTwitterId(twitterId);
                    twitterManager.checkToken(new TwitterLoginCallback(this, twitterManager, showResult));
                } else {
                    dismissProgress();
                    ToastUtils.showToast(requireActivity(), R.string.msg_ids_check_error_twitter);
                    setSwitchState(SnsLinkType.twitter, false);
                    getSnsRequestManager().logout();
                }
            } else if (SnsLinkType.mixi.equals(type)) {
                MixiShareManager mixiManager = getRequestHelper();
                mixiManager.fetchProfile(new MixiLinkCallback(this, mixiManager));
            }
        } catch (CoreException e) {
            Logger.error(e);
            dismissProgress();
            showRetryToast();
            showErrorAndClose();
        }
    }

    /**
     * ログインメニューの表示
     * @param inflater
     */
    @SuppressLint("CutPasteId")
    private void setupSnsRows(View view, LayoutInflater inflater) throws CoreException {

        // Rows are built in the order Facebook, Twitter, mixi, from the same cell layout inflated
        // without a parent.
        Context context = requireActivity().getApplicationContext();
        ArrayList<View> rows = new ArrayList<View>();
        View row;

        // Facebook
        row = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch_snsaccount, null);

        facebookInfoLayout = (LinearLayout) row.findViewById(R.id.account_info_linearlayout);
        facebookTitle = (TextView)row.findViewById(R.id.title);
        facebookTitle.setText(R.string.label_setting_menu_facebook);
        facebookAccount = (TextView)row.findViewById(R.id.table_account);
        TextView facebook_table_title = (TextView)row.findViewById(R.id.table_title);
        facebook_table_title.setText(R.string.label_setting_menu_facebook);
        facebookIcon = (ImageView)row.findViewById(R.id.icon);
        facebookIcon.setImageResource(R.drawable.icon_facebook_off);
        facebookSwitch = (SlideButton)row.findViewById(R.id.slide_button);
        facebookSwitch.setTag(SnsLinkType.facebook);

        // Facebookアカウント情報取得
        boolean isLinkedFb = TextUtils.isEmpty(getFacebookCallback().getTokenStore().getSession()) ? false : true;
        // setSwitchState has to come after this row's fields are assigned, because updateSnsRow
        // and the switch step use them; it also attaches this fragment as the switch listener.
        setSwitchState(SnsLinkType.facebook, isLinkedFb);

        rows.add(row);

        // Twitter
        row = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch_snsaccount, null);

        twitterInfoLayout = (LinearLayout) row.findViewById(R.id.account_info_linearlayout);
        twitterTitle = (TextView)row.findViewById(R.id.title);
        twitterTitle.setText(R.string.label_setting_menu_twitter);
        twitterAccount = (TextView)row.findViewById(R.id.table_account);
        TextView table_title = (TextView)row.findViewById(R.id.table_title);
        table_title.setText(R.string.label_setting_menu_twitter);
        twitterIcon = (ImageView)row.findViewById(R.id.icon);
        twitterIcon.setImageResource(R.drawable.icon_twitter_off);
        twitterSwitch = (SlideButton)row.findViewById(R.id.slide_button);
        twitterSwitch.setTag(SnsLinkType.twitter);

        // Twitterアカウント情報取得
        boolean isLinkedTw = TextUtils.isEmpty(getSnsRequestManager().getTokenStore().getToken()) ? false : true;
        setSwitchState(SnsLinkType.twitter, isLinkedTw);

        rows.add(row);

        // mixi
        row = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch_snsaccount, null);

        mixiInfoLayout = (LinearLayout) row.findViewById(R.id.account_info_linearlayout);
        mixiTitle = (TextView)row.findViewById(R.id.title);
        mixiTitle.setText(R.string.label_setting_menu_mixi);
        mixiAccount = (TextView)row.findViewById(R.id.table_account);
        TextView mixi_table_title = (TextView)row.findViewById(R.id.table_title);
        mixi_table_title.setText(R.string.label_setting_menu_mixi);
        mixiIcon = (ImageView)row.findViewById(R.id.icon);
        mixiIcon.setImageResource(R.drawable.icon_mixi_off);
        mixiSwitch = (SlideButton)row.findViewById(R.id.slide_button);
        mixiSwitch.setTag(SnsLinkType.mixi);

        // mixiアカウント情報取得
        boolean isLinkedMi = TextUtils.isEmpty(getRequestHelper().getTokenStore().getLastSync()) ? false : true;
        setSwitchState(SnsLinkType.mixi, isLinkedMi);

        rows.add(row);

        LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.sns_settings_fragment_layout_linerlayout_03);
        vLayout.removeAllViews();
        // All three SNS rows go into one MenuTableView in the ..._03 container.
        MenuTableView menuTableView =  new MenuTableView(context, rows, this, rowCount, 0);
        vLayout.addView(menuTableView);
    }

    /**
     * Builds the single mail-magazine switch row in the ..._06 container and makes that container
     * visible. The switch is set with its listener off, so the initial value sends no request.
     */
    private void setupMailMagazineRow(View view, LayoutInflater inflater) throws CoreException {

        Context context = requireActivity().getApplicationContext();
        ArrayList<View> rows = new ArrayList<View>();
        View row;
        row = inflater.inflate(R.layout.menu_table_view_cell_sliderswitch, null);
        TextView title = (TextView)row.findViewById(R.id.title);
        title.setText(getString(R.string.msg_email_magazine_receive));
        mailMagazineSwitch = (SlideButton)row.findViewById(R.id.slide_button);
        mailMagazineSwitch.setTag(SnsLinkType.mail_magazine);
        mailMagazineSwitch.setOnCheckedChangeListener(null);
        //hがONを意味するので逆転させる
        boolean isMailMagazineH = !UserInfoManager.getInstance(context).isMailMagazineH();
        mailMagazineSwitch.setCheckedAnimated(isMailMagazineH, false);
        mailMagazineSwitch.setOnCheckedChangeListener(this);
        rows.add(row);

        LinearLayout vLayout = (LinearLayout) view.findViewById(R.id.sns_settings_fragment_layout_linerlayout_06);
        vLayout.removeAllViews();
        MenuTableView menuTableView =  new MenuTableView(context, rows, this, rowCount, 0);
        vLayout.addView(menuTableView);
        vLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Facebook and Twitter are unlinked through a server release request, while mixi is only
     * logged out locally. The row is shown unlinked in every case, even after a CoreException.
     */
    private void disconnectSns(SnsLinkType type) {

        try {
            if (SnsLinkType.facebook.equals(type) || (SnsLinkType.twitter.equals(type))) {
                hideHeaderProgress();
                startReleaseTask(type);

            } else if (SnsLinkType.mixi.equals(type)) {
                getRequestHelper().logout();
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
        setSwitchState(type, false);
    }

    /**
     * Sends the release request with the account and IDs tokens, and type tells the task which
     * service it is for. Nothing is sent while releaseTask is non-null.
     */
    private void startReleaseTask(SnsLinkType type) throws CoreException {
        Logger.debug("startSnsAccontReleaseTask");

        if (releaseTask == null) {
            ApiRequestSnsReleaseSnsDto api = new ApiRequestSnsReleaseSnsDto();

            api.token = getAccountId();
            api.idsToken = TokenStore.loadFromPrefs(requireActivity()).buildIdsToken();
            releaseTask = new SnsReleaseTask(this, requireActivity(), logoutCallback, type);
            releaseTask.execute(api);
        }
    }

    /**
     * Asks the server whether the just-authorized Facebook or Twitter ID is free to link; the
     * answer goes to linkCallback.
     */
    private void startUniqueCheck() throws CoreException {

        Logger.debug("startSnsAccountModifyWithUniqueCheck");

        // A check already held in the field stops a new one, and the progress is dismissed.
        if (uniqueCheckTask != null) {
            dismissProgress();
            return;
        }

        ApiRequestSnsAccountUniqueCheckDto api = new ApiRequestSnsAccountUniqueCheckDto();

        // Only the selected service's ID is filled; for mixi or a null selection, neither ID field
        // is set.
        if (SnsLinkType.facebook.equals(selectedSns)) {
            api.facebookId = getFacebookCallback().getTokenStore().getCookie();
        } else if (SnsLinkType.twitter.equals(selectedSns)) {
            api.twitterId = String.valueOf(getSnsRequestManager().getTokenStore().getUserId());
        }

        api.token = getAccountId();
        api.idsToken = TokenStore.loadFromPrefs(requireActivity()).buildIdsToken();

        uniqueCheckTask = new SnsAccountUniqueCheckTask(this, requireActivity(), linkCallback);
        addAsyncTask(uniqueCheckTask);
        uniqueCheckTask.executeTask(api);
    }

    /**
     * Forwards to the Facebook helper and swallows a CoreException from getting it, so the
     * superclass call still runs.
     */
    @Override
    public void onDestroy() {
        try {
            getFacebookHelper().onDestroy();
        } catch (CoreException e) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Forwards to the Facebook helper, ignoring a CoreException, before the superclass pause.
        Logger.debug("onPause");

        try {
            getFacebookHelper().onPause();
        } catch (CoreException e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Re-enables switch handling, then lets the Twitter manager consume a pending OAuth
        // response. The switches are refreshed only when no such response was pending, and not
        // after a Facebook activity result; that flag is then cleared. Any CoreException closes
        // the screen.
        Logger.debug("onResume onResumeByFacebookLogin=" + onResumeByFacebookLogin);

        super.onResume();
        try {
            refreshing = false;
            getFacebookHelper().onResume();

            // OAuth認証からのレスポンスを処理する
            if (!getSnsRequestManager().onResumeOAuthCallback()) {
                if (onResumeByFacebookLogin == false)
                    refreshSwitchStates();

                onResumeByFacebookLogin = false;
            }
        } catch (CoreException e) {
            Logger.error(e);
            showErrorAndClose();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the Facebook helper's state after the superclass state; a CoreException is
        // ignored.
        Logger.debug("onSaveInstanceState");
        super.onSaveInstanceState(outState);

        try {
            getFacebookHelper().onSaveInstanceState(outState);
        } catch (CoreException ignored) {
        }
    }
}
