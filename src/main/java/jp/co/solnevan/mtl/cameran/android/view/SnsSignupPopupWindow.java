/*
 * Runs a sign-up popup over a home activity that offers Facebook, Twitter, a nickname-based
 * account, login and a terms link. showAtLocation inflates the view, shows whether each network is
 * linked on its button, and lays out the buttons by a pattern number before showing the popup.
 * onClick picks an action from the clicked view's tag. The SNS buttons go through token checks and
 * OAuth in the managers, which call back onAuthSuccess or onAuthError, and the nickname button
 * builds a signup request and runs SignupTask. requestIncentiveInfo walks an incentive chain
 * before the popup closes and the follow screen opens. The flags mRunningSignupTask, mSignupTask
 * and mSocialLoginTask block duplicate requests, and the lifecycle methods at the end pass the
 * host's callbacks on to the Facebook helper and the Twitter OAuth manager.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.facebook.UiLifecycleHelper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.AgreementActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.NotificationFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsActivateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSocialLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseMailAddressLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSignupDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.SnsAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.contact.ContactManager;
import jp.co.solnevan.mtl.cameran.android.manager.gcm.GCMManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.AbstractSnsManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsSocialLoginTask;
import jp.co.solnevan.mtl.cameran.android.util.CodePointUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.android.util.StringUtil2;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.CommonTokenInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.FacebookInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.manager.info.TwitterInfoManager;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

/**
 * ユーザ登録ポップアップ画面の制御
 */
public class SnsSignupPopupWindow implements View.OnClickListener, SnsAlertDialogFragment.OnDialogClickListener,
        IncentiveManager.OnLoginIncentiveListener, AbstractSnsManager.AuthCallback {

    /**
     * アカウントを持っている場合の通知先
     */
    public interface OnHaveAccount {

        /**
         * Called after the popup closes at the end of the login incentive step, on success and on
         * failure alike.
         */
        void onLogin();

        void onSignup();

    }

    /**
     * カメランアカウント登録
     */
    public SnsSignupPopupWindow(SnsHomeActivity activity) {
        // Delegates with no listener and keepPopupOnFinish false, so the Facebook manager is not
        // marked as inside a tab group.
        this(activity, null, false);
    }

    /**
     * カメランアカウント登録
     */
    public SnsSignupPopupWindow(SnsHomeActivity activity, OnHaveAccount listener, boolean keepPopupOnFinish) {
        // アクティビティを設定
        this.activity = activity;

        // コールバックを設定
        mHaveAccountListener = listener;

        // Facebookマネージャに依存するヘルパクラスの生成
        facebookManager = new FacebookManager(this.activity);
        // The flag is handed straight to the Facebook manager; this class does not read it again.
        facebookManager.setInsideTabGroup(keepPopupOnFinish);
        // The helper is built from the manager's status callback, so the manager must exist first.
        // onDestroy nulls both, so the lifecycle delegates must not be called after it.
        facebookUiHelper = new UiLifecycleHelper(this.activity, facebookManager.getStatusCallback());
    }

    // ログのタグ
    final String TAG = SnsSignupPopupWindow.class.getSimpleName();

    // ビューに設定するタグ
    private final String TAG_NICKNAME = "nickname";
    /**
     * Every button gets one of these tags. onClick compares the clicked view's tag against them to
     * pick an action, and signup compares selectedButton with them to decide where the display
     * name and icon come from.
     */
    private final String TAG_FACEBOOK = "facebook";
    private final String TAG_TWITTER = "twitter";
    private final String TAG_CAMERAN = "cameran";
    private final String TAG_LOGIN = "login";
    private final String TAG_USE_CAMERA = "use_camera";
    private final String TAG_AGREE = "agree";

    // SNS種別
    private static final String FACEBOOK = SnsConstants.facebookName;
    /**
     * Network names taken from shared constants. They are compared with the token passed to
     * onAuthSuccess and startSnsOauth, and with selectedButton in the cancel and error paths.
     */
    private static final String TWITTER = SnsConstants.twitterName;

    /**
     * 設定可能な名前の最大文字数
     */
    public final static int MAX_LENGTH_NICKNAME = 15;

    // ---------------------------------------
    // メンバ変数
    // ---------------------------------------

    /**
     * ポップアップ本体
     */
    private PopupWindow popup;
    /**
     * 確認ダイアログ
     */
    Dialog dialog;
    /**
     * ボタンの表示パターン
     * 
     * 1: Twitterボタンのみ表示
     * 2: Facebookボタンのみ表示
     * それ以外: 全て表示
     */
    private int onlyFacebookOrTwitterPattern;

    /**
     * The host activity. getActivity returns its parent when it has one, so the dialogs and toasts
     * here use this field while navigation and most API tasks use getActivity.
     */
    SnsHomeActivity activity;
    private TextView headerMessageText;
    private EditText nicknameEditText;
    /**
     * Warning shown when the account button is pressed with a blank nickname; every click hides it
     * again.
     */
    View attentionView;
    private Button loginButton;
    Button cameranButton;
    private Button useCameraButton;
    private Button facebookButton;
    /**
     * These views are looked up in loadView. adjustmentPosition gives the SNS and account buttons
     * their tags and listeners, so only the visible buttons reach onClick.
     */
    private Button twitterButton;

    private TextView agree;
    /**
     * In-popup progress view. showProgress and dismissProgress null-check it because they also run
     * from callbacks before loadView or after the popup is gone.
     */
    private View progress;

    /**
     * ログイン完了の通知先
     */
    private OnHaveAccount mHaveAccountListener;

    /**
     * 閉じた時にログを送るかどうか
     */
    boolean sendCloseLog = true;

    /**
     * アカウント作成処理中は複数起動しないようにフラグで制御する
     */
    private boolean mRunningSignupTask;

    /**
     * アカウント作成API呼び出しタスク
     */
    private ApiRequestCommonTask<ApiRequestSnsSignupDto, ApiResponseSnsSignupDto> mSignupTask;

    /**
     * 有効化API呼び出しタスク
     */
    private ApiRequestCommonTask<ApiRequestSnsActivateDto, ApiResponseDto> mActivateTask;

    /**
     * サインアップAPIのレスポンス
     */
    ApiResponseSnsSignupDto signupDto;
    /**
     * インセンティブ請求に使うトークン
     */
    String mToken;
    String mReferrer;
    /**
     * Referrer code set by the caller. loadView maps it to the header text, the account-button
     * report sends it as the view type, and startCandidate passes it to the follow screen.
     */
    String mReferrerTutoNewFinishSta;

    /**
     * 押されたボタンのタグ
     */
    String selectedButton;

    /**
     * ソーシャルログインのレスポンス
     */
    ApiResponseMailAddressLoginDto mLoginData;

    /**
     * 表示名
     * 空の場合は連携しているSNSの名前を使用する
     */
    String mDisplayName;

    /**
     * アイコン画像なし（null）場合もある
     */
    private String mAccountIconFile;
    /**
     * アイコンファイル
     */
    File mFile;


    /**
     * Listener callback for the incentive repair started by startIncentiveInfoTask, which passes
     * this object as the listener.
     */
    @Override
    public void onLoginIncentiveSuccess() {
        // プログレス
        dismissProgress();

        // 画面を閉じる
        dismiss();

        // 表示中のActivityにログインを通知
        Activity activity = getActivity();
        // getActivity may return the parent, so when the host is nested these checks test the
        // parent activity.
        if (activity instanceof TimeLineFragmentActivity) {
            ((TimeLineFragmentActivity) activity).onLogin();
        } else if (activity instanceof NotificationFragmentActivity) {
            ((NotificationFragmentActivity) activity).onLogin();
        }

        if (mHaveAccountListener != null) {
            mHaveAccountListener.onLogin();
        }
    }

    /**
     * A failure still closes the popup and reports onLogin, so the listener cannot tell a failed
     * incentive from a successful one.
     */
    @Override
    public void onLoginIncentiveFailed() {
        // プログレス
        dismissProgress();

        // 画面を閉じる
        dismiss();

        if (mHaveAccountListener != null) {
            mHaveAccountListener.onLogin();
        }
    }

    /**
     * サインアップAPIレスポンス結果
     */
    private AsyncTaskCallback<ApiResponseSnsSignupDto> mSignupTaskCallback = new SignupTaskCallback(
            this);


    /**
     * @param curId 現在のインセンティブID
     * @return 次に請求するインセンティブID
     */
    private int nextRequestIncentive(int curId) {
        // Fixed chain 3 → 4 → 5 → 0, and any other id, 5 included, ends it. Starting from 3,
        // retryRequestIncentiveInfo visits 4, then 5, and the next step returns 0, which
        // requestIncentiveInfo treats as finished.
        switch (curId) {
        case 3:
            return 4;
        case 4:
            return 5;
        default:
            return 0;
        }
    }

    /**
     * 現在請求しているインセンティブID
     */
    int mCurrentRequestIncentiveId;

    /**
     * Sentinel for the end of the chain; it matches the default returned by nextRequestIncentive.
     */
    private final int INCENTIVE_FINISHED = 0;

    /**
     * インセンティブを順に請求する
     * 対象外のインセンティブは飛ばして次のインセンティブへ進む
     */
    final void requestIncentiveInfo() {
        // 全て処理済みならインセンティブ処理を終了させる
        if (mCurrentRequestIncentiveId == INCENTIVE_FINISHED) {
            // When the chain has ended, progress is hidden, the popup closes without a close log,
            // and the follow screen opens. mSignupTask is then cleared so onClick's account branch
            // can build a new signup task.
            dismissProgress();

            // Cleared before dismiss so that this programmatic close is not sent as a close log.
            sendCloseLog = false;

            // 画面を閉じる
            dismiss();

            // おすすめフォローを起動
            startCandidate();

            // 通信中の解除
            mSignupTask = null;
            return;
        }

        // An id is requested only while its local first-time flag is true; otherwise the chain
        // skips it. For example, with id 3 and no stored signup id, the chain moves straight to 4.
        // Skipping recurses through retryRequestIncentiveInfo, and the recursion stays shallow
        // because the chain reaches 0 within three steps.
        if (getIncentiveFirstFlagState(mCurrentRequestIncentiveId)) {
            // The result of the request goes to SignupIncentiveCallback, which holds this popup.
            new IncentiveManager(activity).requestIncentive(mToken, mCurrentRequestIncentiveId,
                    new SignupIncentiveCallback(this));

        } else {
            // 対象外なので次のインセンティブへ
            retryRequestIncentiveInfo();
        }
    }

    /**
     * 次のインセンティブを請求する
     */
    final void retryRequestIncentiveInfo() {
        // Advances, then re-enters. An id outside the chain jumps straight to 0 and finishes.
        mCurrentRequestIncentiveId = nextRequestIncentive(mCurrentRequestIncentiveId);
        requestIncentiveInfo();
    }

    /**
     * 編集イベントを取得
     */
    private TextWatcher watcher = new SignupNicknameWatcher(this);

    /**
     * ポップアップ画面を閉じる
     */
    public void dismiss() {
        // Calling this twice has no extra effect, because the first call nulls popup. Nulling
        // popup also makes the next showAtLocation build a fresh view. Any exception from
        // dismissing is logged and swallowed.
        try {
            Logger.debug(TAG, "dismiss");
            if (popup != null) {
                if (popup.isShowing()) {
                    popup.dismiss();
                }
                popup = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    // ---------------------------------
    // プログレス
    // ---------------------------------

    /**
     * プログレスを表示
     */
    final void showProgress() {
        if (this.progress != null) {
            this.progress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * プログレスを消す
     */
    final void dismissProgress() {
        // Also hides the host activity's own progress, which onAuthSuccess and the Facebook branch
        // of startSnsOauth show.
        if (this.progress != null) {
            this.progress.setVisibility(View.GONE);
        }

        if (this.activity != null) {
            activity.dismissProgress();
        }
    }

    /**
     * 呼び出し元のActivity（親がいれば親）
     */
    final Activity getActivity() {
        // The parent when the host is nested inside another activity, otherwise the host itself.
        return activity.getParent() == null ? activity : activity.getParent();
    }

    private void loadView() {
        // ▼ビュー生成
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent. The popup then spans the full width and sizes its height to
        // the content.
        ViewGroup viewRoot = (ViewGroup) inflater.inflate(2130903220, null, false);
        popup = new PopupWindow(viewRoot);
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Must come after the PopupWindow is created, because setOutsideTouchDismiss returns early
        // while popup is null.
        setOutsideTouchDismiss(true);

        // アニメーションを設定
        popup.setAnimationStyle(2131558402);

        // ポップアップ画面が閉じたイベントを受け取る
        popup.setOnDismissListener(new SignupPopupDismissListener(this));

        // ▼ヘッダテキスト（呼び出し元によって文言を切り替える）
        headerMessageText = (TextView) viewRoot.findViewById(R.id.sns_signup_header_message);
        if (headerMessageText != null) {

            int message;

            // The referrer code picks the header text. Codes 8 and 14 share one message, and any
            // other value, null included, falls back to the default. For example, "17" gets its
            // own message while "15" gets the default.
            if ("3".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493135;
            } else if ("6".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493136;
            } else if ("7".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493137;
            } else if ("8".equals(mReferrerTutoNewFinishSta) || "14".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493138;
            } else if ("17".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493134;
            } else if ("19".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493139;
            } else if ("20".equals(mReferrerTutoNewFinishSta)) {
                message = 2131493465;
            } else {
                message = 2131493130;
            }

            headerMessageText.setText(message);

        }

        // ▼カメランアカウント作成用入力欄
        nicknameEditText = (EditText) viewRoot.findViewById(R.id.sns_signup_edittext_nickname);
        // The warning view is also needed by adjustmentPosition: the nickname field is only set up
        // when both views are found.
        attentionView = viewRoot.findViewById(R.id.sns_signup_immediate_warning_text);

        // ▼SNS連携登録ボタン
        facebookButton = (Button) viewRoot.findViewById(R.id.sns_signup_button_facebook);
        twitterButton = (Button) viewRoot.findViewById(R.id.sns_signup_button_twitter);
        cameranButton = (Button) viewRoot.findViewById(R.id.sns_signup_button_cameran);

        // ▼ログインボタン
        loginButton = (Button) viewRoot.findViewById(R.id.sns_signup_button_login);
        // The login button is used without a null check, so the layout must contain it; the same
        // holds for the agree link below.
        loginButton.setOnClickListener(this);
        loginButton.setTag(TAG_LOGIN);
        if (useCameraButton != null) {
            useCameraButton.setOnClickListener(this);
            useCameraButton.setTag(TAG_USE_CAMERA);
        }

        // ▼利用規約リンク
        agree = (TextView) viewRoot.findViewById(R.id.sns_signup_textview_agree);
        // The terms link shares this class's onClick and is recognised by its tag.
        agree.setOnClickListener(this);
        agree.setTag(TAG_AGREE);

        // ▼プログレス
        progress = viewRoot.findViewById(R.id.progress);

    }

    /**
     * 外部をタッチしたときに画面を閉じる
     */
    private void setOutsideTouchDismiss(boolean cancel) {
        // Returns early when called before the popup or the activity exists.
        if (popup == null) {
            return;
        }
        if (activity == null) {
            return;
        }

        // A background is set together with focus and outside touch, because PopupWindow relies on
        // a background to dismiss itself when the user touches outside it. The else branch removes
        // all three.
        if (cancel) {
            Drawable background = activity.getApplicationContext().getResources()
                    .getDrawable(2131296291);

            popup.setBackgroundDrawable(background);
            popup.setFocusable(true);
            popup.setOutsideTouchable(true);

        } else {
            popup.setBackgroundDrawable(null);
            popup.setFocusable(false);
            popup.setOutsideTouchable(false);

        }
        // Applies the changed settings to a popup that is already showing. Before it is shown,
        // they take effect at showAtLocation.
        popup.update();

    }

    /**
     * 表示パターンに応じてボタンの表示とマージンを調整する
     */
    private void adjustmentPosition() {
        // Pattern 1 (Twitter only) uses 84 dp for the additional margin and 0 for the other;
        // pattern 2 (Facebook only) swaps them; any other value uses 6 dp for both. Traced: in
        // pattern 1, twitterButton gets top 84 dp and bottom 0. In pattern 2, facebookButton gets
        // top 84 dp (notApplicable) and bottom 0.
        int additionalMargin;
        int notApplicableMargin;
        if (onlyFacebookOrTwitterPattern == 1) {
            additionalMargin = calvizo.core.http.DisplayUtils.dpToPx(activity, 84);
            notApplicableMargin = 0;

        } else if (onlyFacebookOrTwitterPattern == 2) {
            additionalMargin = 0;
            notApplicableMargin = calvizo.core.http.DisplayUtils.dpToPx(activity, 84);

        } else {
            additionalMargin = calvizo.core.http.DisplayUtils.dpToPx(activity, 6);
            notApplicableMargin = additionalMargin;

        }

        if (nicknameEditText != null && attentionView != null) {
            // The nickname field appears only in the all-buttons pattern, because it feeds the
            // account button, which patterns 1 and 2 hide.
            boolean activate = onlyFacebookOrTwitterPattern != 1 && onlyFacebookOrTwitterPattern != 2;
            if (!activate) {
                nicknameEditText.setVisibility(View.GONE);

            } else {
                nicknameEditText.setVisibility(View.VISIBLE);

                // Every showAtLocation inflates a new field and runs this again, so the watcher is
                // attached once to each inflated field.
                nicknameEditText.setTag(TAG_NICKNAME);

                // テキストの編集イベントを取得
                nicknameEditText.addTextChangedListener(watcher);

                // マージンを調整
                setMargin(nicknameEditText, notApplicableMargin, additionalMargin);
                // The warning gets top 0 and a negative bottom margin of the same size as the
                // field's top margin; in the default pattern that is -6 dp.
                setMargin(attentionView, 0, -notApplicableMargin);
            }

        }

        // Hidden only in pattern 1. Its listener and tag are set only when it is visible.
        if (facebookButton != null) {
            if (onlyFacebookOrTwitterPattern == 1) {
                facebookButton.setVisibility(View.GONE);

            } else {
                facebookButton.setVisibility(View.VISIBLE);

                // ボタンを有効に
                facebookButton.setOnClickListener(this);
                facebookButton.setTag(TAG_FACEBOOK);

                // マージンを調整
                setMargin(facebookButton, notApplicableMargin, additionalMargin);
            }

        }

        // Mirror of the Facebook case: hidden only in pattern 2, and its top and bottom margins
        // take the two values in the opposite order.
        if (twitterButton != null) {
            if (onlyFacebookOrTwitterPattern == 2) {
                twitterButton.setVisibility(View.GONE);

            } else {
                twitterButton.setVisibility(View.VISIBLE);

                // ボタンを有効に
                twitterButton.setOnClickListener(this);
                twitterButton.setTag(TAG_TWITTER);

                // マージンを調整
                setMargin(twitterButton, additionalMargin, notApplicableMargin);
            }

        }

        // Same visibility rule as the nickname field, since this button submits the typed
        // nickname.
        if (cameranButton != null) {
            boolean activate = onlyFacebookOrTwitterPattern != 1 && onlyFacebookOrTwitterPattern != 2;
            if (!activate) {
                cameranButton.setVisibility(View.GONE);

            } else {
                cameranButton.setVisibility(View.VISIBLE);

                // ボタンを有効に
                cameranButton.setOnClickListener(this);
                cameranButton.setTag(TAG_CAMERAN);

                // マージンを調整
                setMargin(cameranButton, additionalMargin, notApplicableMargin);

            }
        }

    }

    /**
     * 連携しているSNSに合わせてボタンの背景を切り替える
     * 
     * @see #loadView()
     */
    private void changeStatusSnsButton() {

        // A non-empty result from getInfoManager().a() selects the first drawable, and an empty
        // one selects the second. If the Facebook check throws CoreException, the Twitter button
        // keeps its inflated background.
        try {
            // Facebook
            boolean facebookLogined = calvizo.core.http.StringUtils
                    .isNotEmpty(new FacebookManager(activity).getInfoManager().a());

            if (facebookButton != null) {
                facebookButton.setBackgroundResource(facebookLogined ? 2130838242 : 2130838241);
            }

            // Twitter
            boolean twitterAvailable = calvizo.core.http.StringUtils
                    .isNotEmpty(new TwitterManager(activity).getInfoManager().a());

            if (twitterButton != null) {
                twitterButton.setBackgroundResource(twitterAvailable ? 2130838244 : 2130838243);
            }

        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Viewの上下マージンを設定する
     */
    private void setMargin(View target, int topMargin, int bottomMargin) {
        if (target == null) {
            return;
        }

        // Only LinearLayout and RelativeLayout params are adjusted; a view in any other parent
        // keeps its margins.
        if (target.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) target.getLayoutParams();

            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;

            // Setting the params again makes the view request a layout with the edited margins.
            target.setLayoutParams(params);
            return;
        }

        if (target.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();

            params.topMargin = topMargin;
            params.bottomMargin = bottomMargin;

            target.setLayoutParams(params);
        }

    }

    // ----------------------------------------
    // ポップアップ画面の制御
    // ----------------------------------------

    /**
     * ポップアップ画面を表示
     * 
     * @param parent
     * @param patternNum onlyFacebookOrTwitterPattern
     */
    public void showAtLocation(View parent, int gravity, int x, int y, int patternNum) {
        // If the popup is already showing, the call does nothing and the pattern is not changed.
        try {
            // 未表示の場合のみ作成
            if (popup == null || !popup.isShowing()) {

                // Reset on every new show, because the login, terms, incentive and activity-result
                // paths clear it.
                sendCloseLog = true;

                // The pattern must be stored before adjustmentPosition reads it. loadView must run
                // before changeStatusSnsButton and adjustmentPosition, because they work on the
                // views it finds.
                onlyFacebookOrTwitterPattern = patternNum;

                // ポップアップ生成
                loadView();
                // SNS連携状態をボタンに反映
                changeStatusSnsButton();
                // ボタンの位置調整
                adjustmentPosition();

                // Shown last, after the views are set up.
                popup.showAtLocation(parent, gravity, x, y);

            }

        } catch (Exception e) {
            // On any failure the popup reference is dropped, so the next call rebuilds the view.
            Logger.logException(e);
            popup = null;
        }

    }

    // ---------------------------------
    // アカウント作成
    // ---------------------------------

    /**
     * カメランアカウント作成
     * 
     * @see #mSignupTaskCallback
     */
    final void signup() throws calvizo.core.exception.CoreException {

        // 連打防止
        if (this.mRunningSignupTask) {
            Logger.error(TAG, "\u9023\u6253\u9632\u6b62");
            return;

        }
        // Set before the request is built; onClick() clears it again if building the request
        // throws.
        this.mRunningSignupTask = true;

        // UUID
        UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);

        // Base fields shared with the activate and social login requests: UUID, default locale,
        // push registration id and OS.
        ApiRequestSnsSignupDto dto = new ApiRequestSnsSignupDto();
        dto.uuid = userInfoManager.getUUID();
        dto.locale = Locale.getDefault().toString();
        dto.deviceToken = GCMManager.getRegistrationId(activity);
        dto.os = DeviceUtil.getOSForAPI();

        // Facebook
        FacebookInfoManager facebookInfo = FacebookInfoManager.getInstance(activity);
        // SNS credentials are attached only while the stored token is valid, and Twitter also
        // needs a non-empty id. A linked network is therefore sent even when the account button
        // started the signup.
        if (facebookInfo.hasValidToken()) {
            dto.facebookId = facebookInfo.getId();
            dto.facebookName = facebookInfo.getScreenName();
            dto.facebookToken = facebookInfo.getToken();
        }

        // Twitter
        TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(activity);
        if (twitterInfo.hasValidToken()) {
            String twitterId = twitterInfo.getId();
            if (!calvizo.core.http.StringUtils.isEmpty(twitterId)) {
                dto.twitterId = String.valueOf(twitterId);
                dto.twitterName = twitterInfo.getUserName();
                dto.twitterScreenName = twitterInfo.getScreenName();
                dto.twitterToken = twitterInfo.getToken();
                dto.twitterTokenSecret = twitterInfo.getTokenSecret();
            }
        }

        // 電話番号を認証している場合はハッシュ化して送る
        if (userInfoManager.getAuthPhoneNo() && calvizo.core.http.StringUtils.isNotEmpty(userInfoManager.getSelfPhoneNo())) {
            dto.phoneNumber = ContactManager.getSHA256Hash(userInfoManager.getSelfPhoneNo());
        }

        // This flow sends no account id or password.
        dto.cameranId = null;
        dto.cameranPassword = null;

        // After an SNS button, a blank nickname falls back to that network's screen name, and the
        // icon comes from its profile image when one exists. After the account button, the typed
        // nickname is used as it is, because onClick has already rejected blank or too-long input.
        if (TAG_FACEBOOK.equals(selectedButton)) {
            if (StringUtil2.isBlankEx(mDisplayName)) {
                mDisplayName = facebookInfo.getScreenName();
            }
            if (facebookInfo.hasValidToken()) {
                if (calvizo.core.http.StringUtils.isNotEmpty(facebookInfo.getUserImage())) {
                    mAccountIconFile = facebookInfo.getUserImage();
                }
            }

        } else if (TAG_TWITTER.equals(selectedButton)) {
            if (StringUtil2.isBlankEx(mDisplayName)) {
                mDisplayName = twitterInfo.getScreenName();
            }

            if (twitterInfo.hasValidToken()) {
                if (calvizo.core.http.StringUtils.isNotEmpty(twitterInfo.getUserImage())) {
                    mAccountIconFile = twitterInfo.getUserImage();
                }
            }
        }

        // Values filled in above, or kept from an earlier Twitter login in
        // startSocialTwitterLoginTask.
        dto.displayName = mDisplayName;
        dto.iconFile = mAccountIconFile;

        // アイコンファイル
        mFile = new File(StorageUtil.createAppFilepath(".icon"));

        // タスク実行
        mSignupTask = new SignupTask(this, activity, mSignupTaskCallback);
        // The token check is off for this request, as it is for both social login tasks. The
        // result goes to mSignupTaskCallback.
        mSignupTask.setExecTokenCheck(false);
        mSignupTask.executeSafety(dto);
    }

    /**
     * 通信エラー時の処理
     */
    final void execError(ApiResponseDto resp) {

        // Error path for the API tasks. It shows the server's error text when there is one and the
        // common error otherwise, marks SNS registration as false, and rolls back the token store.
        // It then releases the double-tap guard and the task so the user can try again.
        dismissProgress();

        Logger.debug("dismissProgress");

        // With no activity, only the guards are released; there is no toast and no store update.
        if (this.activity == null) {
            this.mRunningSignupTask = false;

            mSignupTask = null;
            return;
        }

        if (resp != null
                && resp.error != null) {
            activity.showErrorToast(resp.error);
        } else {
            activity.showToastCommonError();
        }

        UserInfoManager.getInstance(activity).setRegistSns(false);

        // Rolls back token changes staged in the shared store; saveAccountInfo commits them on
        // success.
        CommonTokenInfoManager.getInstance(activity).rollback();

        // 連打防止の解除
        this.mRunningSignupTask = false;

        mSignupTask = null;

    }

    /**
     * おすすめユーザのフォロー画面を起動する
     */
    private void startCandidate() {
        try {
            ToastUtil.showToast(getActivity(), 2131493422);
            // Opens the follow screen from the parent activity when there is one, passing the
            // referrer code on.
            SnsWelcomeActivity.startActivityFollow(getActivity(), "8", mReferrerTutoNewFinishSta);

        } catch (calvizo.core.exception.CoreException e) {
            Logger.logException(e);
        }

    }

    /**
     * 有効化APIレスポンス結果
     */
    private AsyncTaskCallback<ApiResponseDto> mActivateTaskCallback = new ActivateTaskCallback(
            this);

    /**
     * カメランの有効化実行
     */
    final void activate(String uuid, String idsSessionId, String idsToken, String token) throws calvizo.core.exception.CoreException {
        // APIパラメータを生成
        ApiRequestSnsActivateDto dto = createApiRequestSnsActivateDto(getActivity(), uuid, idsSessionId,
                idsToken, token);

        // APIを実行
        mActivateTask = new ActivateTask(this, getActivity(), mActivateTaskCallback);
        // The request is built and run against getActivity(), which may be the parent.
        // mActivateTaskCallback handles the response.
        mActivateTask.executeSafety(dto);
    }

    /**
     * 有効化APIのリクエストを生成する
     */
    public static ApiRequestSnsActivateDto createApiRequestSnsActivateDto(Context context, String uuid,
            String idsSessionId, String idsToken, String token) throws calvizo.core.exception.CoreException {
        // Every argument is required. A null or empty string throws CoreException, so activate
        // fails before any task starts.
        if (context == null || calvizo.core.http.StringUtils.isEmpty(uuid) || calvizo.core.http.StringUtils.isEmpty(idsSessionId)
                || calvizo.core.http.StringUtils.isEmpty(idsToken) || calvizo.core.http.StringUtils.isEmpty(token)) {
            throw new calvizo.core.exception.CoreException("any param is null");
        }

        ApiRequestSnsActivateDto dto = new ApiRequestSnsActivateDto();
        dto.uuid = uuid;
        dto.locale = Locale.getDefault().toString();
        dto.deviceToken = GCMManager.getRegistrationId(context);
        dto.os = DeviceUtil.getOSForAPI();
        // The ids token is encoded with a key derived from the session id before it is sent.
        dto.idsToken = CommonTokenInfoManager.encToken(idsToken,
                CommonTokenInfoManager.getKey(idsSessionId));
        dto.token = token;
        return dto;
    }

    /**
     * ログイン情報を保存する
     */
    final void saveAccountInfo() throws calvizo.core.exception.CoreException {
        // Reads mLoginData, so the social login response must be stored before this runs. The user
        // id and the tokens from decCommonTokens are committed to the token store first, then the
        // app token, signup id, registered flag and icon URL go into UserInfoManager.
        UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivity());
        CommonTokenInfoManager accountDb = CommonTokenInfoManager.getInstance(getActivity());
        accountDb.setSnsUserId(mLoginData.userId);
        accountDb.decCommonTokens(userInfoManager.getUUID(), mLoginData.emergencyToken, mLoginData.idsToken);
        accountDb.commit();
        userInfoManager.setAppToken(mLoginData.token);
        userInfoManager.setSignupId(mLoginData.identifier);
        userInfoManager.setRegistSns(true);
        userInfoManager.setAccountIconURL(mLoginData.iconFile);
        userInfoManager.setSnsStartMode(2);
    }

    /**
     * インセンティブの付与状態をチェック
     */
    protected boolean getIncentiveFirstFlagState(int incentiveId) {

        // Unknown ids, 0 included, return false. A CoreException also returns false, so a storage
        // failure makes the incentive chain skip that id.
        switch (incentiveId) {
        case 1:
        case 9:
            try {
                return UserInfoManager.getInstance(activity).getFirstLikeOrComment();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;
            }
        case 2:
            try {
                return UserInfoManager.getInstance(activity).getFirstPostCameran();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;
            }
        case 3:
            try {
                // Id 3 depends on a stored signup id rather than on a first-time flag.
                return UserInfoManager.getInstance(activity).getSignupId() != null;
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;
            }
        case 4: // Facebook連携
            try {
                return UserInfoManager.getInstance(activity).getFirstFacebookCoordination();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;

            }
        case 5: // Twitter連携
            try {
                return UserInfoManager.getInstance(activity).getFirstTwitterCoordination();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;

            }
        case 6:
            try {
                return UserInfoManager.getInstance(activity).getFirstContactCoordination();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;
            }
        case 7: // 招待
            try {
                return UserInfoManager.getInstance(activity).getFirstInviteFriend();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;
            }
        case 8:
            try {
                return UserInfoManager.getInstance(activity).getFirstFollow();
            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
                return false;
            }
        default:
            return false;

        }

    }

    /**
     * ログイン時のインセンティブを請求する
     */
    final void startIncentiveInfoTask(String referrer) {
        // The repair runs asynchronously and reports back through onLoginIncentiveSuccess or
        // onLoginIncentiveFailed.
        IncentiveManager incentiveManager = new IncentiveManager(getActivity());
        incentiveManager.repairIncentiveInfoAsync(referrer, this);
    }

    // ---------------------------------
    // OnClickListener
    // ---------------------------------

    @Override
    public void onClick(View v) {
        Logger.debug(TAG, "onClick tag=%s", v.getTag());

        // 連打防止
        if (this.mRunningSignupTask) {
            // Every button is ignored while a signup request is running.
            return;
        }

        // インターネット接続が無い場合表示
        if (!calvizo.core.http.AppUtils.isNetworkAvailable(getActivity())) {
            // Without a network connection, a toast is shown and no action runs.
            showToast(2131493481);
            return;
        }

        if (nicknameEditText != null) {
            // The nickname is read on every click, so an SNS sign-up also uses whatever the user
            // typed as its display name.
            mDisplayName = nicknameEditText.getText().toString();
        }
        if (attentionView != null) {
            attentionView.setVisibility(View.GONE);
        }

        // 押されたボタンをタグで判別する
        selectedButton = (String) v.getTag();

        if (TAG_FACEBOOK.equals(selectedButton)) {

            Logger.debug("showProgress");
            showProgress();

            // レポーティング
            activity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.TUTO_NEW_FB_BTN, null, true);

            // The Facebook button keeps the popup open. FacebookTokenCheckCallback receives the
            // result, and progress stays visible until a cancel, error or login path hides it.
            facebookManager.hasValidToken(new FacebookTokenCheckCallback(this));

        } else if (TAG_TWITTER.equals(selectedButton)) {
            Logger.debug(TAG, "snsOauth");

            Logger.debug("showProgress");
            // The popup closes before Twitter auth starts, unlike the Facebook branch, which
            // leaves it open.
            dismiss();
            showProgress();

            // レポーティング
            activity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.TUTO_NEW_TW_BTN, null, true);

            twitterLogin();

        } else if (TAG_CAMERAN.equals(selectedButton)) {

            // カメランアカウント登録
            if (StringUtil2.isBlankEx(this.mDisplayName)) {
                // A blank nickname only shows the warning; nothing is sent.
                attentionView.setVisibility(View.VISIBLE);

            } else if (CodePointUtil.length(this.mDisplayName) > MAX_LENGTH_NICKNAME) {
                // A nickname whose CodePointUtil.length exceeds MAX_LENGTH_NICKNAME gets a toast
                // with the limit filled in. A length of 16 is rejected, and 15 passes.
                ToastUtil.showToast(activity,
                        activity.getString(2131493640, MAX_LENGTH_NICKNAME));

            } else {

                // A task left over from an earlier signup blocks a new one until the incentive
                // chain or execError clears mSignupTask.
                try {
                    // カメランアカウント作成
                    if (mSignupTask == null) {
                        // プログレス表示
                        Logger.debug("showProgress");
                        showProgress();

                        // レポーティング
                        UserInfoManager userInfoManager = UserInfoManager.getInstance(activity);
                        // LinkedHashMap keeps the report fields in insertion order.
                        LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> map = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
                        map.put(jp.co.solnevan.mtl.cameran.android.constants.l.view_type, mReferrerTutoNewFinishSta);
                        map.put(jp.co.solnevan.mtl.cameran.android.constants.l.user_source,
                                userInfoManager.getUserSourceCelebrityId());
                        map.put(jp.co.solnevan.mtl.cameran.android.constants.l.user_source_url,
                                userInfoManager.getUserSourceURL());
                        activity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.TUTO_NEW_CAMERAN_BTN, map,
                                true);

                        signup();
                    }

                } catch (calvizo.core.exception.CoreException e) {
                    // Progress is hidden too, because no task callback will run after the request
                    // could not be built.
                    dismissProgress();

                    // 連打防止の解除
                    this.mRunningSignupTask = false;

                    Logger.debug("dismissProgress");
                    Logger.logException(e);
                }
            }

        } else if (TAG_LOGIN.equals(selectedButton)) {
            // ログイン

            try {
                // The close log is suppressed because the user moves on to the login screen.
                sendCloseLog = false;
                dismiss();
                activity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.TUTO_NEW_LOGIN_BTN, null, true);

                SnsWelcomeActivity.startActivityLogin(activity, "8", "1");

            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
            }

        } else if (TAG_USE_CAMERA.equals(selectedButton)) {
            // カメラ起動
            dismiss();

        } else if (TAG_AGREE.equals(selectedButton)) {
            // 利用規約
            try {
                // The close log is suppressed because the user moves on to the terms screen.
                sendCloseLog = false;
                dismiss();
                activity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.TUTO_NEW_AGREE_BTN, null);
                AgreementActivity.startActivity(activity);

            } catch (calvizo.core.exception.CoreException e) {
                Logger.logException(e);
            }

        }

    }

    /**
     * Facebook login starts with single sign-on suppressed. The positive button of dialog 35
     * switches to SSO with fallback, and its negative button switches back.
     */
    private SessionLoginBehavior mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;

    /**
     * SNS認証成功時にソーシャルログインを実行する
     */
    @Override
    public void onAuthSuccess(final String token) {

        Logger.debug(TAG, "onAuthSuccess %s", token);

        // Ignored once the user is registered. The token names the network that just authorised.
        // The popup's progress is replaced by the host activity's.
        if (!UserInfoManager.getInstance(activity).isRegistSns()) {

            // プログレス
            dismissProgress();
            activity.showProgress();

            if (TWITTER.equals(token)) {

                // Twitter
                try {
                    startSocialTwitterLoginTask();

                } catch (calvizo.core.exception.CoreException e) {
                    Logger.logException(e);
                }

            } else if (FACEBOOK.equals(token)) {

                // Facebook
                try {
                    startSocialFacebookLoginTask();

                } catch (calvizo.core.exception.CoreException e) {
                    Logger.logException(e);
                }
            }

        }
    }

    @Override
    public void onAuthError(String token) {
        // キャンセル時の処理
        if (activity == null) {
            // A callback that arrives after the activity is gone is ignored.
            return;
        }

        Logger.error(TAG, "onAuthError:" + token);

        // An auth error first goes through the cancel path, which logs out of the network named by
        // selectedButton, and then shows the alert.
        onCancel(selectedButton);

        // トークン切れアラート
        if (TWITTER.equals(selectedButton)) {
            // Dialog 100 is for Twitter and 200 for Facebook; each is a single-button alert.
            showDialogFragment(100);
        } else if (FACEBOOK.equals(selectedButton)) {
            showDialogFragment(200);
        }
    }

    @Override
    public void onCancel() {
        Logger.debug("onCancel");

        // キャンセル時の処理
        if (activity == null) {
            return;
        }
        onCancel(selectedButton);
    }

    /**
     * SNSログイン処理のキャンセル
     */
    private void onCancel(String tag) {
        Logger.debug(TAG, "onCancel %s", tag);

        dismissProgress();

        // Logs out only the network that was being used, so a half-finished auth leaves no stored
        // session behind.
        if (TWITTER.equals(tag)) {
            new TwitterManager(getActivity()).logout();

        } else if (FACEBOOK.equals(tag)) {
            facebookManager.logout();
        }
    }

    /**
     * IDに応じたダイアログを表示する
     */
    private void showDialogFragment(final int id) {
        // The default labels are set first, and dialog 35 overrides the negative one. An unknown
        // id builds the bundle but shows nothing.
        Bundle data = new Bundle();
        data.putInt("dialog_id", id);
        data.putString("label_posi", activity.getString(2131493020));
        data.putString("label_nega", activity.getString(2131492943));
        switch (id) {
        case 35:
            data.putString("message", activity.getString(2131493636));
            data.putString("label_nega", activity.getString(2131493283));
            showTwoButtonDialog(data);
            break;

        case 100: // Twitter認証エラー
            data.putInt("mode", 1);
            data.putString("message", activity.getString(2131493738));
            showSingleButtonDialog(data);
            break;

        case 200: // Facebook認証エラー
            data.putInt("mode", 1);
            data.putString("message", activity.getString(2131493461));
            showSingleButtonDialog(data);
            break;

        default:
            break;
        }
    }

    /**
     * トーストを表示する
     */
    private void showToast(int resId) {
        ToastUtil.showToast(activity, resId);
    }

    /**
     * ツーボタンダイアログ
     */
    private void showTwoButtonDialog(final Bundle data) {
        // Only one dialog at a time: while one is showing, this call returns and the new request
        // is dropped.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }

        int dialogId = data.getInt("dialog_id");
        String positiveLabel = data.getString("label_posi");
        String negativeLabel = data.getString("label_nega");
        String message = data.getString("message");

        dialog = new Dialog(activity);
        // The title feature is requested before setContentView, which the platform requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(2130903051);
        dialog.findViewById(2131361864).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(2131361865)).setText(message);

        Button positiveButton = (Button) dialog.findViewById(2131361868);
        positiveButton.setText(positiveLabel);
        // Each listener keeps dialogId so the click can be routed by id.
        positiveButton.setOnClickListener(new TwoButtonDialogPositiveClickListener(this, dialogId));

        Button negativeButton = (Button) dialog.findViewById(2131361867);
        negativeButton.setText(negativeLabel);
        negativeButton.setOnClickListener(new TwoButtonDialogNegativeClickListener(this, dialogId));

        dialog.show();
    }

    /**
     * シングルボタンダイアログ
     */
    private void showSingleButtonDialog(final Bundle data) {
        // Same single-dialog rule as the two-button version.
        if (dialog != null) {
            if (dialog.isShowing()) {
                return;
            }
        }

        int dialogId = data.getInt("dialog_id");
        String positiveLabel = data.getString("label_posi");
        String message = data.getString("message");

        dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Same steps as the two-button dialog, with a different layout and only a positive button.
        dialog.setContentView(2130903048);
        dialog.findViewById(2131361864).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(2131361865)).setText(message);

        Button positiveButton = (Button) dialog.findViewById(2131361868);
        positiveButton.setText(positiveLabel);
        positiveButton.setOnClickListener(new SingleButtonDialogClickListener(this, dialogId));

        dialog.show();
    }


    /**
     * TwitterのOAuth認証処理用Manager
     */
    private TwitterManager mTwitterManager;

    /**
     * Twitterのトークンを確認してログインする
     */
    public void twitterLogin() {
        // A fresh TwitterManager checks the stored token, and TwitterCheckTokenCallback decides
        // what follows.
        new TwitterManager(getActivity()).checkToken(new TwitterCheckTokenCallback(this));
    }

    /**
     * Facebookアプリがインストールされていれば確認ダイアログを出し、なければそのまま認証する
     */
    final void facebookLogin() {
        Logger.debug("facebookLogin");

        // If the Facebook app is installed, dialog 35 asks whether to use it. Otherwise auth
        // starts directly with the current login behaviour, which is SUPPRESS_SSO unless a dialog
        // changed it.
        if (FacebookManager.installedFacebookApp(activity.getApplicationContext())) {
            showDialogFragment(35);
        } else {
            startSnsOauth(FACEBOOK);
        }
    }

    /**
     * SNSの認証を開始する
     * 
     * @param token SNS種別
     */
    final void startSnsOauth(String token) {
        Logger.debug(TAG, "startSnsOauth %s", token);

        if (TWITTER.equals(token)) {
            // Twitter連携
            mTwitterManager = new TwitterManager(getActivity());
            // The manager is kept in mTwitterManager so that onResume can hand it the returning
            // OAuth callback.
            mTwitterManager.authorize(-1, SnsSignupPopupWindow.this);

        } else if (FACEBOOK.equals(token)) {
            // Facebook連携
            activity.showProgress();
            // The login behaviour is set before authorize so that this attempt uses it.
            facebookManager.setLoginBehavior(mFacebookLoginBehavior);
            facebookManager.authorize(-1, SnsSignupPopupWindow.this);

        }

    }

    /**
     * ソーシャルログインAPI呼び出しタスク
     */
    ApiRequestCommonTask<ApiRequestSocialLoginDto, ApiResponseMailAddressLoginDto> mSocialLoginTask = null;

    /**
     * ソーシャルログインAPIレスポンス結果
     */
    private AsyncTaskCallback<ApiResponseMailAddressLoginDto> socialLoginCallback = new SocialLoginCallback(
            this);

    /**
     * Facebook連携でのログイン
     */
    final void startSocialFacebookLoginTask() throws calvizo.core.exception.CoreException {
        // While a social login task is held, this returns without sending a new request.
        if (mSocialLoginTask != null) {
            return;
        }

        // リクエストオブジェクトを生成
        ApiRequestSocialLoginDto dto = new ApiRequestSocialLoginDto();

        UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivity());
        FacebookInfoManager facebookInfo = FacebookInfoManager.getInstance(getActivity());

        dto.uuid = userInfoManager.getUUID();
        dto.locale = Locale.getDefault().toString();
        dto.deviceToken = GCMManager.getRegistrationId(getActivity());
        dto.os = DeviceUtil.getOSForAPI();

        dto.facebookId = facebookInfo.getId();
        dto.facebookToken = facebookInfo.getToken();

        // APIを実行
        mSocialLoginTask = new ApiRequestSnsSocialLoginTask(getActivity(), FACEBOOK, socialLoginCallback);
        mSocialLoginTask.setExecTokenCheck(false);
        mSocialLoginTask.executeSafety(dto);
    }

    /**
     * Twitter連携でのログイン
     * 
     * @throws calvizo.core.exception.CoreException
     */
    final void startSocialTwitterLoginTask() throws calvizo.core.exception.CoreException {
        // Same single-task guard as the Facebook login.
        if (mSocialLoginTask != null) {
            return;
        }

        // APIパラメータ生成
        ApiRequestSocialLoginDto dto = new ApiRequestSocialLoginDto();

        UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivity());
        TwitterInfoManager twitterInfo = TwitterInfoManager.getInstance(getActivity());

        dto.uuid = userInfoManager.getUUID();
        dto.locale = Locale.getDefault().toString();
        dto.deviceToken = GCMManager.getRegistrationId(getActivity());
        dto.os = DeviceUtil.getOSForAPI();

        dto.twitterId = twitterInfo.getId();
        dto.twitterToken = twitterInfo.getToken();
        dto.twitterTokenSecret = twitterInfo.getTokenSecret();

        // 表示名とアイコンをTwitterから補完
        if (StringUtil2.isBlankEx(mDisplayName)) {
            mDisplayName = twitterInfo.getScreenName();
        }
        // Unlike the Facebook path, the Twitter login fills in the display name and icon here, and
        // signup later reads both fields.
        if (calvizo.core.http.StringUtils.isNotEmpty(twitterInfo.getUserImage())) {
            mAccountIconFile = twitterInfo.getUserImage();
        }

        // APIを実行
        mSocialLoginTask = new ApiRequestSnsSocialLoginTask(getActivity(), TWITTER, socialLoginCallback);
        mSocialLoginTask.setExecTokenCheck(false);
        mSocialLoginTask.executeSafety(dto);
    }


    // ----------------------------------------
    // Activityからの委譲
    // ----------------------------------------

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from the Facebook login activity. The close log is suppressed and progress is
        // shown while the helper processes the result.
        Logger.debug("onActivityResult");
        sendCloseLog = false;
        showProgress();
        facebookUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void onResume() {
        Logger.debug(TAG, "onResume mTwitterManagerNotNull=%s",
                mTwitterManager != null);

        // Facebook
        facebookUiHelper.onResume();

        // Twitter
        if (mTwitterManager != null) {
            // Set only after a Twitter auth has started in startSnsOauth.
            mTwitterManager.onResumeOAuthCallback();
        }

    }

    public void onPause() {
        Logger.debug("onPause");

        // Facebook
        facebookUiHelper.onPause();

        // Leaving the screen hides both the popup's and the host's progress.
        dismissProgress();

    }

    public void onDestroy() {
        Logger.debug("onDestroy");

        // After this, the lifecycle delegates and the Facebook paths would hit null fields, so
        // nothing should be forwarded afterwards.
        facebookManager = null;
        facebookUiHelper = null;

    }

    private UiLifecycleHelper facebookUiHelper;
    private FacebookManager facebookManager;

    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("onCreate");
        // Must be forwarded from the host's onCreate before the other Facebook delegates are used.
        facebookUiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onDialogCancel(int dialogId) {
    }

    @Override
    public void onDialogNegativeClick(int dialogId) {
        // Dialog 20 only hides progress. Dialog 35 keeps single sign-on suppressed and starts
        // Facebook auth.
        switch (dialogId) {
        case 20:
            dismissProgress();
            Logger.debug("dismissProgress");
            break;
        case 35:
            mFacebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
            startSnsOauth(FACEBOOK);
            break;
        default:
            break;
        }
    }

    @Override
    public void onDialogPositiveClick(int dialogId) {
        Logger.debug("onDialogPositiveClick");
        // Dialog 20 moves on to facebookLogin, which may raise dialog 35. Dialog 35 enables SSO
        // with fallback and starts auth.
        switch (dialogId) {
        case 20:
            facebookLogin();
            break;
        case 35:
            mFacebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
            startSnsOauth(FACEBOOK);
            break;
        default:
            break;
        }
    }

    public void setReferer(String value) {
        mReferrer = value;
    }

    public void setReferrerTutoNewFinishSta(String value) {
        // Must be set before showAtLocation, because loadView reads it to choose the header text.
        mReferrerTutoNewFinishSta = value;
    }
}
