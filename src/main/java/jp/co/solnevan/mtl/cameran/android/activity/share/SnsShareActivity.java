/*
 * Screen where a saved photo is shared. initLayout shows the photo and restores the SNS toggles
 * from the stored selection. Turning a toggle on checks or sets up that service's login and
 * account link, and a failure turns the last toggle back off. The share button first logs into the
 * app's server if no token is stored, then uploads the photo; the upload callback continues to
 * postShare, which posts to Twitter, then Facebook, then mixi, until no flag is left.
 */
package jp.co.solnevan.mtl.cameran.android.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;

import org.json.JSONException;

import java.io.File;

import io.realm.Realm;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsAccountUniqueCheckDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLoginDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseShareSnsPhotoDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsLinkDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.filters.SnsCallback;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookLoginListener;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.LogInTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.task.share.SnsShareTask;
import jp.co.solnevan.mtl.cameran.android.util.RealmHelper;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.SnsRequestShareDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.prefs.SessionStore;
import jp.co.solnevan.mtl.cameran.common.android.prefs.UserStore;

import calvizo.core.exception.CoreException;

/**
 * 保存した写真を cameran と Facebook・Twitter・mixi へ投稿する画面.
 * Written from its callers (the callbacks and tasks of this package, SaveCompletionTask,
 * CameraTabActivity, TwitterManager): the photo goes to the app's network first, then to each SNS
 * whose toggle is on, one after the other (postShare).
 */
public class SnsShareActivity extends BaseActivity implements View.OnClickListener, FilterInfoListener, SnsCallback {

    public static final String TAG = SnsShareActivity.class.getSimpleName();

    /**
     * EXTRA_PATH is read in initLayout. EXTRA_DOWNLOAD_REQUESTED is only written by newIntent in
     * this file.
     */
    static final String EXTRA_PATH = "path";
    static final String EXTRA_DOWNLOAD_REQUESTED = "download_requested";
    /** 投稿メッセージ入力画面 */
    static final int REQUEST_WORDS_INPUT = 1;

    /** 写真ファイルパス */
    String photoPath;
    /** 投稿メッセージ */
    String messageText = "";
    /** 投稿後にホームへ戻るか */
    boolean returnToHome;
    /** cameran 投稿の URL */
    String shareUrl;
    /** 投稿待ちの SNS */
    boolean postTwitter;
    /**
     * Like postTwitter, these are set by onToggleClicked, and postShare checks them in the fixed
     * order Twitter, Facebook, mixi.
     */
    boolean postFacebook;
    boolean postMixi;
    /** cameran 投稿の再試行回数 */
    int pendingCount;
    /** 連携中の SNS 名 */
    String shareType;
    /** 最後に操作したトグル */
    ImageButton lastToggle;

    /**
     * snsManager reports login and OAuth results to this activity through SnsCallback.
     */
    SnsLoginManager snsManager;
    TwitterManager twitterManager;
    Realm realm;

    /**
     * These fields hold the latest task of each kind. uniqueCheckTask also guards startUniqueCheck
     * against starting a second check.
     */
    SharePhotoApiTask photoShareTask;
    LogInTask incentiveTask;
    ApiBaseTask accountLinkTask;
    UniqueCheckApiTask uniqueCheckTask;
    SnsPostModifyAccountTask apiTaskManager;
    SnsShareTask snsShareTask;

    /**
     * These callbacks are created once per activity and reused for every upload and login.
     */
    Callback<ApiResponseShareSnsPhotoDto> cameranPostCallback = new CameranPostCallback(this);
    Callback<ApiResponseLoginDto> cameranLoginCallback = new CameranLoginCallback(this);
    Callback<ApiResponseDto> genericApiCallback = new ShareToggleCallback(this);

    /**
     * 投稿画面を開く Intent.
     * @param activity 呼び出し元
     * @param path 保存した写真のパス
     * @param downloadRequested フィルターのダウンロード要求中か
     */
    public static Intent newIntent(Activity activity, String path, boolean downloadRequested) {
        Intent intent = new Intent(activity, SnsShareActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        intent.putExtra(EXTRA_DOWNLOAD_REQUESTED, downloadRequested);
        return intent;
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) throws WrappedException, CoreException {
        setContentView(R.layout.sns_share_activity_layout);
        // photoPath may be null. The image and file checks below allow for that, and uploadPhoto
        // rejects it.
        photoPath = getIntent().getStringExtra(EXTRA_PATH);
        snsManager = new SnsLoginManager(this);
        snsManager.setListener(this);
        // Taken from snsManager, so both fields refer to the same session manager.
        twitterManager = snsManager.sessionManager;
        // Opened here and closed in onDestroy.
        realm = RealmHelper.openRealm(getApplicationContext());

        if (photoPath != null) {
            ((ImageView) findViewById(R.id.share_imageview)).setImageURI(Uri.fromFile(new File(photoPath)));
        }
        findViewById(R.id.share_edittext).setOnClickListener(this);
        findViewById(R.id.share_share_button).setOnClickListener(this);
        findViewById(R.id.share_cancel_button).setOnClickListener(this);

        // 前回の投稿先のうち、連携済みの SNS のトグルを ON にする
        String latest = UserInfoManager.getInstance(getApplicationContext()).getSnsLatestToPost();
        // A toggle comes up on only if its service is still linked; being in the stored selection
        // is not enough.
        restoreToggle(R.id.share_tw_togglebutton, SnsConstants.twitterName, latest,
                UserStore.getInstance(this).hasCredentials());
        restoreToggle(R.id.share_fb_togglebutton, SnsConstants.facebookName, latest,
                SessionStore.getInstance(this).isValid());
        restoreToggle(R.id.share_mixi_togglebutton, SnsConstants.mixiName, latest,
                snsManager.getMixiManager().isAuthorized());
    }

    private void restoreToggle(int id, String snsName, String latest, boolean linked) {
        ImageButton button = (ImageButton) findViewById(id);
        button.setOnClickListener(this);
        // Slash-delimited match: with a stored "a/b/" and the name "b", "/a/b/" contains "/b/", so
        // the toggle is on. The leading "/" stops one name from matching the tail of another.
        boolean on = linked && latest != null && ("/" + latest).contains("/" + snsName + "/");
        button.setTag(on);
        // Applies the tag to the button and its post flag without any login check.
        onToggleClicked(button);
    }

    /**
     * トグルの表示と投稿先をタグ（Boolean）の状態に合わせる.
     */
    void onToggleClicked(ImageButton button) {
        // A missing or non-Boolean tag counts as off.
        boolean on = Boolean.TRUE.equals(button.getTag());
        button.setSelected(on);
        // A button with any other id only changes its selected state.
        int id = button.getId();
        if (id == R.id.share_tw_togglebutton) {
            postTwitter = on;
        } else if (id == R.id.share_fb_togglebutton) {
            postFacebook = on;
        } else if (id == R.id.share_mixi_togglebutton) {
            postMixi = on;
        }
    }

    /** 最後に操作したトグルを OFF に戻す */
    void revertToggle() {
        // Does nothing until a toggle has been touched.
        if (lastToggle != null) {
            lastToggle.setTag(false);
            onToggleClicked(lastToggle);
            // Saving keeps the stored selection in step with the flags, so a toggle whose link
            // failed is not restored as on next time.
            saveSnsSelection();
        }
    }

    /** ON のトグルを次回の投稿先として保存する */
    void saveSnsSelection() {
        // Built in the fixed order Twitter, Facebook, mixi, each name followed by "/". With no
        // toggle on, the stored value is empty, so restoreToggle turns every toggle off.
        StringBuilder selection = new StringBuilder();
        if (postTwitter) {
            selection.append(SnsConstants.twitterName + "/");
        }
        if (postFacebook) {
            selection.append(SnsConstants.facebookName + "/");
        }
        if (postMixi) {
            selection.append(SnsConstants.mixiName + "/");
        }
        UserInfoManager.getInstance(getApplicationContext()).setSnsLatestToPost(selection.toString());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        try {
            if (id == R.id.share_share_button) {
                // finishShare and the catch below re-enable the buttons.
                setButtonsEnabled(false);
                // A stored token lets the upload start now. Otherwise CameranLoginCallback
                // receives the login result.
                if (TokenStore.getInstance(this).hasToken()) {
                    sendShare();
                } else {
                    // cameran にログインしてから投稿する (CameranLoginCallback)
                    showProgress();
                    incentiveTask = new LogInTask(this, cameranLoginCallback);
                    // Login uses the stored or newly created UUID and the default locale string,
                    // for example ja_JP.
                    incentiveTask.logIn(UserInfoManager.getInstance(this).getOrCreateUuid(),
                            java.util.Locale.getDefault().toString());
                }
            } else if (id == R.id.share_cancel_button) {
                finish();
            } else if (id == R.id.share_edittext) {
                Intent intent = new Intent(this, ShareWordsInputActivity.class);
                if (photoPath != null) {
                    intent.setData(Uri.fromFile(new File(photoPath)));
                }
                intent.putExtra("message", messageText);
                // The input screen is told Twitter when that toggle is on, and the app name
                // otherwise.
                intent.putExtra("snsName", postTwitter ? SnsConstants.twitterName : SnsConstants.appName);
                startActivityForResultSafely(this, intent, REQUEST_WORDS_INPUT);
            } else if (v instanceof ImageButton) {
                toggle((ImageButton) v);
            }
        } catch (CoreException | WrappedException | JSONException e) {
            Logger.error(e);
            hideProgress();
            showRetryMessage();
            setButtonsEnabled(true);
        }
    }

    /**
     * トグルを切り替える. ON にするときは SNS の連携状態を確かめ、結果はコールバックがトグルに反映する.
     */
    private void toggle(ImageButton button) throws CoreException {
        // Remembered before any check, so revertToggle can undo this toggle if linking fails.
        lastToggle = button;
        // Turning a toggle off needs no check and is saved at once.
        if (Boolean.TRUE.equals(button.getTag())) {
            button.setTag(false);
            onToggleClicked(button);
            saveSnsSelection();
            return;
        }
        int id = button.getId();
        // The progress stays up until a callback or linkFailed hides it.
        showProgress();
        if (id == R.id.share_tw_togglebutton) {
            shareType = SnsConstants.twitterName;
            twitterManager.checkToken(new TwitterToggleRetryCallback(this, twitterManager, true));
        } else if (id == R.id.share_fb_togglebutton) {
            shareType = SnsConstants.facebookName;
            snsManager.getFacebookManager().checkTokenValid(new FacebookToggleCallback(this, true));
        } else if (id == R.id.share_mixi_togglebutton) {
            shareType = SnsConstants.mixiName;
            // mixi is turned on before its login is known. Twitter and Facebook leave their tags
            // for their callbacks to set.
            button.setTag(true);
            onToggleClicked(button);
            if (snsManager.getMixiManager().isAuthorized()) {
                // Already authorized, so success is reported straight away with no login round
                // trip.
                new ShareStateCallback(this).onResult(true);
            } else {
                snsManager.getMixiManager().authorize(-1, new MixiLoginListener(this));
            }
        }
    }

    /** mixi の認証結果をプロフィール取得（ShareStateCallback）へつなぐ */
    static class MixiLoginListener implements FacebookLoginListener {
        final SnsShareActivity activity;

        MixiLoginListener(SnsShareActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String values) {
            // Login success alone is not reported; the result of the profile fetch decides it.
            activity.snsManager.getMixiManager().fetchProfile(new ShareStateCallback(activity));
        }

        @Override
        public void onCancel() {
            // Cancel and error both report false.
            new ShareStateCallback(activity).onResult(false);
        }

        @Override
        public void onError(String error) {
            new ShareStateCallback(activity).onResult(false);
        }
    }

    /**
     * Locks or unlocks all six controls, so no second share can start and no target can change
     * during a share.
     */
    void setButtonsEnabled(boolean enabled) {
        findViewById(R.id.share_share_button).setEnabled(enabled);
        findViewById(R.id.share_cancel_button).setEnabled(enabled);
        findViewById(R.id.share_edittext).setEnabled(enabled);
        findViewById(R.id.share_tw_togglebutton).setEnabled(enabled);
        findViewById(R.id.share_fb_togglebutton).setEnabled(enabled);
        findViewById(R.id.share_mixi_togglebutton).setEnabled(enabled);
    }

    /** 投稿を始める: まず cameran へ写真と言葉を送る */
    void sendShare() throws CoreException, WrappedException, JSONException {
        // The selection is saved before uploading, so it is remembered even if the upload fails.
        saveSnsSelection();
        // Fresh state for this share. finishShare leaves the screen only if returnToHome has since
        // become true.
        returnToHome = false;
        pendingCount = 0;
        showProgress();
        uploadPhoto();
    }

    /** cameran へ写真を投稿する (CameranPostCallback) */
    void uploadPhoto() throws CoreException, WrappedException, JSONException {
        // A missing or non-regular file fails before any request is made, and lands in the
        // caller's catch.
        if (photoPath == null || !new File(photoPath).isFile()) {
            throw new CoreException("no photo: " + photoPath);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, which fills outWidth and outHeight
        // without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);
        ApiRequestShareSnsPhotoDto dto = new ApiRequestShareSnsPhotoDto();
        dto.token = getUserToken();
        dto.text = messageText;
        dto.photo = photoPath;
        // If the header cannot be decoded, BitmapFactory sets these to -1.
        dto.photoWidth = options.outWidth;
        dto.photoHeight = options.outHeight;
        photoShareTask = new SharePhotoApiTask(this, this, cameranPostCallback);
        addTask(photoShareTask);
        photoShareTask.start(new ApiRequestShareSnsPhotoDto[]{dto});
    }

    /**
     * 投稿待ちの SNS へ一つずつ投稿する. 各コールバックが自分の post フラグを下ろして再びここを呼ぶ.
     */
    void postShare() throws CoreException {
        SnsRequestShareDto dto = new SnsRequestShareDto();
        dto.url = shareUrl;
        // The upload URL is appended when there is one: message "hi" with URL u gives "hi u". With
        // no URL, only the message is sent.
        dto.message = TextUtils.isEmpty(shareUrl) ? messageText : messageText + " " + shareUrl;
        if (postTwitter) {
            // Only the first pending service is posted per call, so one call sends at most one
            // post.
            snsShareTask = new SnsShareTask(twitterManager, new TwitterShareCallback(this), photoPath);
        } else if (postFacebook) {
            // Facebook gets the bare message, with the URL in dto.url and the stored session
            // token.
            dto.message = messageText;
            dto.facebookToken = SessionStore.getInstance(this).getSession();
            snsShareTask = new SnsShareTask(snsManager.getFacebookManager(), new FacebookPostCallback(this), photoPath);
        } else if (postMixi) {
            snsShareTask = new SnsShareTask(snsManager.getMixiManager(), new MixiPostCallback(this), photoPath);
        } else {
            // Nothing is left to post, which includes the case where no toggle was on.
            finishShare();
            return;
        }
        addTask(snsShareTask);
        snsShareTask.execute(dto);
    }

    /** すべての投稿が終わった */
    private void finishShare() {
        hideProgress();
        setButtonsEnabled(true);
        // The screen stays open for another share unless returnToHome was set. In that case a
        // completion message shows, the SNS home opens and this screen closes.
        if (returnToHome) {
            LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_upload_complete);
            startActivityQuietly(this, SnsHomeActivity.createIntent(this, 0, null));
            finish();
        }
    }

    void showMessageDialog(int id) {
        // 16: cameran にログインできない, 30: cameran への投稿が拒まれた (err.012)
        Logger.debug(TAG, "message dialog " + id);
        // Every id shows the same post error message; the id itself is only logged.
        LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_cameran_post_error);
    }

    /** アカウント連携 API が失敗した */
    void onApiFailed() {
        revertToggle();
    }

    /**
     * 連携 ID の取得結果. ids との ID チェックに通れば、ユニークチェックを経てアカウントを更新する.
     */
    void onAccountLinked(ApiResponseSnsAccountsLinkDto result, String provider, boolean retry) {
        // A failed link response gets one retry when retry is true. Otherwise the last toggle is
        // reverted and a retry message is shown.
        if (!ApiBaseTask.isSuccess(result)) {
            if (retry) {
                // 一度だけ取り直す (AccountLinkTask)
                new AccountLinkTask(this).execute(provider);
            } else {
                hideProgress();
                onApiFailed();
                showRetryMessage();
            }
            return;
        }
        UserInfoManager userInfo = UserInfoManager.getInstance(getApplicationContext());
        try {
            if (SnsConstants.twitterName.equals(provider)) {
                // The logged-in Twitter ID is compared with the one the server returned. On a
                // mismatch the service is logged out and its toggle reverted.
                if (!checkIdsId(twitterManager.getTokenStore().getUserId(), result.twitterId)) {
                    idsCheckFailed(R.string.msg_ids_check_error_twitter);
                    twitterManager.logout();
                    return;
                }
                // Stored only after the check passes.
                userInfo.setIdsTwitterId(result.twitterId);
            } else if (SnsConstants.facebookName.equals(provider)) {
                if (!checkIdsId(snsManager.getFacebookManager().getTokenStore().getId(), result.facebookId)) {
                    idsCheckFailed(R.string.msg_ids_check_error_facebook);
                    snsManager.getFacebookManager().logout();
                    return;
                }
                userInfo.setIdsFacebookId(result.facebookId);
            }
            // Any other provider goes straight to the unique check.
            startUniqueCheck();
        } catch (CoreException e) {
            Logger.error(e);
            hideProgress();
            onApiFailed();
            showRetryMessage();
        }
    }

    private void idsCheckFailed(int messageId) {
        hideProgress();
        LayoutUtil.setContentLayout(getApplicationContext(), messageId);
        onApiFailed();
    }

    /** 連携する SNS アカウントのユニークチェック (ShareTaskStartCallback) */
    private void startUniqueCheck() throws CoreException {
        // Skipped while uniqueCheckTask is set, so a check that has started is not repeated.
        if (uniqueCheckTask == null) {
            ApiRequestSnsAccountUniqueCheckDto request = new ApiRequestSnsAccountUniqueCheckDto();
            // Sends the stored Twitter user ID and the Facebook cookie as strings.
            request.twitterId = String.valueOf(UserStore.getInstance(this).getUserId());
            request.facebookId = String.valueOf(SessionStore.getInstance(this).getCookie());
            request.token = getUserToken();
            uniqueCheckTask = new UniqueCheckApiTask(this, this, new ShareTaskStartCallback(this));
            addTask(uniqueCheckTask);
            uniqueCheckTask.start(new ApiRequestSnsAccountUniqueCheckDto[]{request});
        }
    }

    /** SNS 認証のあと、連携 ID を取得する (SnsAccountsLinkCallback) */
    private void startAccountLink(String snsName) {
        // shareType records which service the link result belongs to.
        shareType = snsName;
        showProgress();
        ApiRequestDto request = new ApiRequestDto();
        request.token = getUserToken();
        accountLinkTask = new SnsAccountLinkApiTask(this, this, new SnsAccountsLinkCallback(this));
        addTask(accountLinkTask);
        accountLinkTask.start(new ApiRequestDto[]{request});
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WORDS_INPUT) {
            // Only RESULT_OK with data replaces the message; a cancel keeps the old text.
            if (resultCode == RESULT_OK && data != null) {
                messageText = data.getStringExtra("message");
                ((TextView) findViewById(R.id.share_edittext)).setText(messageText);
            }
        } else {
            // Facebook のログイン結果
            Session session = Session.getActiveSession();
            // Any other request code goes to the active Facebook session, if there is one, so it
            // can finish its login.
            if (session != null) {
                session.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because initLayout may not have reached the point where snsManager is created.
        if (snsManager != null) {
            snsManager.destroy();
        }
        RealmHelper.closeRealm(realm);
    }

    // ---- incentive (CameranPostCallback) ----

    @Override
    public void onFilterInfo(ApiResponseFilterDLDto dto) {
        // Incentive results are only logged here.
        Logger.debug(TAG, "incentive received");
    }

    @Override
    public void onFilterError() {
        Logger.debug(TAG, "incentive error");
    }

    // ---- SnsLoginManager (startSnsAccountLink) ----

    @Override
    public void onTwitterOAuthSuccess() {
        // OAuth success moves on to fetching the linked IDs for that service.
        startAccountLink(SnsConstants.twitterName);
    }

    @Override
    public void onFacebookOAuthSuccess() {
        startAccountLink(SnsConstants.facebookName);
    }

    @Override
    public void onTwitterOAuthFailure(String msg) {
        // Every OAuth failure or cancel, and every login API failure, goes through linkFailed,
        // which turns the last toggle off.
        linkFailed(msg);
    }

    @Override
    public void onFacebookOAuthFailure(String errMsg) {
        linkFailed(errMsg);
    }

    @Override
    public void onTwitterOAuthCancel() {
        linkFailed("twitter oauth cancel");
    }

    @Override
    public void onFacebookOAuthCancel() {
        linkFailed("facebook oauth cancel");
    }

    @Override
    public void onLoginSuccess() {
        // Login success only hides the progress.
        hideProgress();
    }

    @Override
    public void onLoginFailure(String msg) {
        linkFailed(msg);
    }

    @Override
    public void onFacebookLoginApiFailure(String msg) {
        linkFailed(msg);
    }

    @Override
    public void onTwitterLoginApiFailure(String msg) {
        linkFailed(msg);
    }

    @Override
    public void onFacebookSharePhotoFailure(String msg) {
        // Share outcomes reported here are only logged; the post callbacks are what drive
        // postShare.
        Logger.debug(TAG, msg);
    }

    @Override
    public void onFacebookShareOAuthError(String msg) {
        Logger.debug(TAG, msg);
    }

    @Override
    public void onFacebookShareError(String msg) {
        Logger.debug(TAG, msg);
    }

    @Override
    public void onTwitterSharePhotoFailure(String msg) {
        Logger.debug(TAG, msg);
    }

    @Override
    public void onTwitterShareOAuthError(String msg) {
        Logger.debug(TAG, msg);
    }

    @Override
    public void onTwitterShareError(String msg) {
        Logger.debug(TAG, msg);
    }

    @Override
    public void onFacebookShareSuccess() {
        Logger.debug(TAG, "facebook share success");
    }

    @Override
    public void onTwitterShareSuccess() {
        Logger.debug(TAG, "twitter share success");
    }

    private void linkFailed(String msg) {
        // Hides the progress and reverts the last toggled service, which also saves the new
        // selection.
        Logger.debug(TAG, "link failed: " + msg);
        hideProgress();
        revertToggle();
    }
}
