/*
 * Serves as the shared base for the SNS screens: it hosts fragments in the R.id.fragment_layout
 * container, routes back-key and click events, and shows or clears the progress header through
 * FragmentTransactionUtil. Fragment operations obtain the manager through getFragmentManagerSafe,
 * and a CoreException or IllegalStateException from a transaction is logged and answered with
 * SnsHomeActivity.restartApp. A follow toggle changes the account DTO at once, records a
 * PendingFollow keyed by account identifier and sends an ApiRequestSnsPostFollowTask. Its result
 * arrives in FollowResultListener, which reads and clears the same pendingFollows map and the
 * followTargetId and followLogKey fields. Subclasses supply clearBackStack, which runPendingAction
 * invokes.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.account.FragmentTransactionUtil;
import jp.co.solnevan.mtl.cameran.android.sns.account.WebViewFragment;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.view.SwipeGestureFrameLayout;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;

/**
 * SNSのアクティビティ画面の基本クラス
 * 
 */
public abstract class BaseSnsActivity extends BaseActivity implements View.OnClickListener,
        FilterInfoListener {

    /**
     * Tag for the debug lines in onClick, onActivityResult and the double-tap message in
     * toggleFollow.
     */
    private final static String logTag = BaseSnsActivity.class.getSimpleName();
    
    /**
     * 現在のフラグメント。直接onActivityResultなどをフックしたい場合はこちらを使う。
     */
    protected Fragment                  currentFragment;

    /**
     * Assigned in onCreate's finally block even when layout setup fails; until then logUserEvent
     * sends nothing and getUserLog throws CoreException.
     */
    private UserLogHelper         userLog;

    /**
     * ユーザのインタラクションを(Activityレベルで)許可するならtrue
     */
    protected boolean                   interactive     = true;

    /** super.onKeyUpの代わりとして求められたらtrueを返すようにする */
    protected WebViewFragment           backHandler     = null;

    /**
     * Event options waiting to be tracked: onLoginComplete sends them once with event id 4580 and
     * then nulls the field so they are not sent twice, but only on the path where the filter is
     * not yet ready.
     */
    private LinkedHashMap<LogParam, String> pendingLogParams;

    /**
     * Looked up from R.id.fragment_layout, the same container every fragment transaction here
     * replaces into; it stays null if onCreate failed before the lookup.
     */
    private SwipeGestureFrameLayout     swipeLayout;

    /**
     * Both first-follow helpers delegate to the UserInfoManager for this activity; onLoginComplete
     * checks isFirstFollow before marking, so the mark is written once.
     */
    private void markFirstFollow() {
        UserInfoManager userInfo = UserInfoManager.getInstance(this);
        userInfo.markFirstFollow();
    }

    private boolean isFirstFollow() {
        final UserInfoManager userInfo = UserInfoManager.getInstance(this);
        return userInfo.isFirstFollow();
    }

    /**
     * 指定したIDのフラグメントを表示させる
     * 
     * @param viewId                表示対象のフラグメントのView ID
     */
    public void showFragmentForId(long viewId) {
        // A null fragment manager surfaces as CoreException and is treated as unrecoverable,
        // restarting the app.
        try {
            FragmentTransactionUtil.setFragmentVisible(getFragmentManagerSafe(), true, viewId);
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * 通常の画面遷移使用
     * 
     * @param fragment
     * @throws CoreException
     */
    public void replaceFragment(final Fragment fragment) throws CoreException {
        // Replaces whatever occupies R.id.fragment_layout and records the step on the back stack,
        // so back returns to the previous fragment. A CoreException from getFragmentManagerSafe
        // propagates to the caller; only a failing commit restarts the app.
        final FragmentTransaction transaction = getFragmentManagerSafe().beginTransaction();
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.addToBackStack(null);
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            // onSaveInstanceStateを発行後のプロセスが復旧した際に、IllegalStateException
            // が発行される
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * アニメーション付きの画面遷移
     * 
     * @param fragment
     * @param animType 2: 横Slideアニメ, 3: 縦Slideアニメ, その他: アニメなし
     * @param addToBack
     * @throws CoreException
     */
    public void replaceFragmentWithAnimation(final Fragment fragment, final int animType,
            boolean addToBack) throws CoreException {
        final FragmentTransaction transaction = getFragmentManagerSafe().beginTransaction();

        // All four stay 0 for any animType other than 2 or 3; for example animType 1 leaves anim1
        // at 0, so the check below skips custom animations.
        int anim1 = 0, anim2 = 0, anim3 = 0, anim4 = 0;
        switch (animType) {
        case 2:
            anim1 = R.anim.fragment_slide_right_enter;
            anim2 = R.anim.fragment_alpha_fadeout;
            anim3 = R.anim.fragment_alpha_fadein;
            anim4 = R.anim.fragment_slide_right_exit;
            break;

        case 3:
            anim1 = R.anim.translate_from_bottom;
            anim2 = R.anim.alpha_fadeout;
            anim3 = R.anim.alpha_fadein;
            anim4 = R.anim.translate_to_bottom;
            break;
        }

        // Resource ids are positive, so anim1 > 0 holds exactly when a case matched; the ids are
        // passed as enter, exit, pop-enter and pop-exit in that order.
        if (anim1 > 0) {
            transaction.setCustomAnimations(anim1, anim2, anim3, anim4);
        }
        transaction.replace(R.id.fragment_layout, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // With addToBack false the replaced fragment cannot be reached with back, and the pop
        // helpers see one entry fewer.
        if (addToBack) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commit();
        } catch (IllegalStateException e) {
            // onSaveInstanceStateを発行後のプロセスが復旧した際に、IllegalStateException
            // が発行される
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * Does nothing while userLog is null, that is before onCreate has run.
     */
    public void logUserEvent(String targetUserId, String key) {
        if (userLog != null) {
            userLog.sendTargetLog(this, targetUserId, key);
        }
    }

    /**
     * Replaces any earlier map; only the one set last before onLoginComplete is tracked.
     */
    public void setPendingLogParams(
            LinkedHashMap<LogParam, String> pendingLogParams) {
        this.pendingLogParams = pendingLogParams;
    }

    /**
     * While a handler is set, onBackKey forwards every back press to its goBack and never touches
     * the fragment back stack; pass null to restore the default.
     */
    public void setBackHandler(WebViewFragment handler) {
        this.backHandler = handler;
    }

    /**
     * Both filter callbacks clear the progress header that onLoginComplete shows before requesting
     * incentive info, whether the request succeeded or failed.
     */
    @Override
    public void onFilterInfo(ApiResponseFilterDLDto responseFilter) {
        clearProgress();
    }

    /**
     * One listener instance handles every follow response for this activity and matches each
     * response to its request through pendingFollows.
     */
    private Callback<ApiRequestSnsPostFollowTask.ResponsePostFollow> followCallback = new FollowResultListener(this);

    /**
     * Package-private so FollowResultListener can read them; each toggleFollow overwrites both, so
     * they describe the latest request sent, and the listener logs them when a follow succeeds.
     */
    String followTargetId;
    String followLogKey;

    /**
     * When false, onClick and onKeyUp return early, ignoring taps and every key-up including back.
     */
    private boolean              clickEnabled = true;

    /**
     * Keyed by account identifier: an entry exists from the moment a request is sent until
     * FollowResultListener removes it, and while it exists further taps on that account change
     * nothing.
     */
    Map<String, PendingFollow> pendingFollows = new HashMap<String, PendingFollow>();

    /**
     * フォローをする際に呼び出す。
     * 
     * @param accountDto
     * @param adapter
     */
    public void toggleFollow(ApiResponseSnsAccountsAccountDto accountDto,
            BaseAdapter adapter) {
        // Uses the parent activity's UserInfoManager; an empty id means the DTO is not changed and
        // no request is sent.
        final String userId = UserInfoManager.getInstance(getParent()).getDeviceSettingA();
        if (!StringUtils.isEmpty(userId)) {

            // 同じIDに対して、前回の送信の返信が返っていない場合は処理しない
            if (pendingFollows.containsKey(accountDto.identifier)) {
                Logger.debug(logTag, "連打防止");
                adapter.notifyDataSetChanged();
            } else {
                // The change is applied before the server answers: for example flagTrue with
                // followerCount 10 becomes flagFalse and 9, and FollowResultListener reverses it
                // if the request fails.
                if (SnsConstants.flagTrue.equals(accountDto.follow)) {
                    accountDto.follow = SnsConstants.flagFalse;
                    accountDto.followerCount--;
                } else {
                    accountDto.follow = SnsConstants.flagTrue;
                    accountDto.followerCount++;
                }
                adapter.notifyDataSetChanged();

                // Stored before the request goes out so the callback can find it by identifier;
                // the DTO and adapter kept are the same objects the list shows.
                pendingFollows.put(accountDto.identifier, new PendingFollow(this, accountDto, adapter));
                // The flag sent is the new state, so true requests a follow and false an unfollow.
                new ApiRequestSnsPostFollowTask(this, followCallback).follow(userId,
                        SnsConstants.flagTrue.equals(accountDto.follow), accountDto.identifier);

                followTargetId = accountDto.identifier;
                followLogKey = ActivityLogger.getTargetSegment(getApplicationContext(), followTargetId, accountDto.userType);
            }
        }
    }

    /**
     * プログレスバーの表示を切り替え
     * 
     * @param isVisible
     */
    public void setHeaderVisible(boolean isVisible) {
        try {
            FragmentTransactionUtil.setHeaderVisible(getFragmentManagerSafe(), isVisible);
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * ViewIdを指定してフラグメントを表示・非表示させる
     * @param isVisible
     * @param id
     */
    public void setFragmentById(boolean isVisible, long id) {
        try {
            FragmentTransactionUtil.setFragmentVisible(getFragmentManagerSafe(), isVisible, id);
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    @Override
    public void onClick(final View v) {
        // A null view logs an empty tag instead of failing; the null check follows.
        Logger.debug(logTag, "onClick v=" + ((v != null)?v.getTag():""));
        if (!isClickEnabled() || v == null) {
            Logger.warn("onClick force cancelled");
            return;
        }
        final int id = v.getId();
        // The comment header button and the send button both pop one back stack entry, and do
        // nothing when the stack is empty.
        if (id == R.id.sns_comment_header_btn) {
            popBackStackSafely();

        } else if (id == R.id.sns_comment_send_btn) {
            popBackStackSafely();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Logger.debug(logTag, "onActivityResult requestCode=%d resultCode=%d currentFragment=%s",
                requestCode, resultCode, currentFragment);
        // The fragment registered through setCurrentFragment receives the result before the base
        // class handles it.
        if (currentFragment != null) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns whether the press was consumed. With a backHandler it calls goBack and returns true.
     * Otherwise an empty back stack returns false so default back handling applies, and a
     * non-empty one returns the base onKeyUp result; a null manager is logged and the base onKeyUp
     * still runs.
     */
    public boolean onBackKey(final KeyEvent event) {
        final boolean ret = true;
        if (backHandler != null) {
            backHandler.goBack();
        } else {
            try {
                if (getFragmentManagerSafe().getBackStackEntryCount() == 0) {
                    return false;
                }
            } catch (final CoreException e) {
                Logger.error(e);
            }
            return ret && super.onKeyUp(KeyEvent.KEYCODE_BACK, event);
        }
        return ret;
    }

    /**
     * The screens on this base build their views in onCreate, after the base layout.
     */
    @Override
    protected void initLayout(Bundle savedInstanceState) {
    }

    /**
     * Failures from the base onCreate, inflating fragment_activity_layout or restoring fragments
     * are logged instead of thrown, limited to fragment instantiation errors and missing
     * resources; restartApp runs only after the finally block has set userLog.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        boolean failed = false;
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.fragment_activity_layout);
            swipeLayout = (SwipeGestureFrameLayout) findViewById(R.id.fragment_layout);
        } catch (final Fragment.InstantiationException e) {
            // ここに抜ける場合は、
            // 1. Fragment classのインスタンス化に失敗した
            // 2. 定義漏れを利用しようとした
            // 何れでも, これ以上の継続は無理
            Logger.error(e);
            failed = true;
        } catch (final Resources.NotFoundException nfe) {
            Logger.error(nfe);
            failed = true;
        } finally {
            // Runs on every path so logUserEvent and getUserLog have a helper even after a failed
            // setup.
            userLog = UserLogHelper.getInstance(getApplicationContext());
        }
        if (failed) {
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * Called by runPendingAction, which turns its CoreException or IllegalStateException into an
     * app restart.
     */
    protected abstract void clearBackStack() throws CoreException;

    /**
     * Returns true without handling the key while clicks are disabled. Back goes to onBackKey,
     * which subclasses override, and other keys to the base class; an IllegalStateException during
     * handling restarts the app and still returns true.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        boolean ret = true;
        try {
            if (!isClickEnabled()) {
                Logger.warn("onKeyUp force cancelled");
                return ret;
            }
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = onBackKey(event);
                break;

            default:
                ret = super.onKeyUp(keyCode, event);
                break;
            }
        } catch (final IllegalStateException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The tab bar is shown again only when the parent is SnsHomeActivity; instanceof is false
        // when there is no parent.
        if (getParent() instanceof SnsHomeActivity) {
            ((SnsHomeActivity) getParent()).getTabWidget().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException e) {
            // Workaround for Bug 19917
            Logger.error(e);
            // When the base save failed, no marker is written.
            return;
        }
        // An empty bundle gets one marker entry so the saved state is never empty; nothing is
        // added when the base class stored anything.
        if (outState.isEmpty()) {
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    /**
     * 状態の保存を待たずにFragmentを差し替える
     * 
     * @param fragment
     */
    public void replaceFragmentNoState(final Fragment fragment) {
        // Unlike replaceFragment, commitAllowingStateLoss lets this run after state was saved, at
        // the cost that the change may be lost on restore; manager errors restart the app instead
        // of propagating.
        try {
            final FragmentTransaction transaction = getFragmentManagerSafe().beginTransaction();
            transaction.replace(R.id.fragment_layout, fragment);
            transaction.addToBackStack(null);
            transaction.commitAllowingStateLoss();
        } catch (final CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        } catch (final IllegalStateException e) {
            // onSaveInstanceStateを発行後のプロセスが復旧した際に、IllegalStateException
            // が発行される
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * TimeLineFragmentActivity.onBackKey reads this flag: when false, back dismisses the home
     * guide instead of navigating.
     */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    @Override
    public void onFilterError() {
        clearProgress();
    }

    /**
     * The fragment set here receives every onActivityResult first; set null to stop forwarding.
     */
    public void setCurrentFragment(Fragment currentFragment) {
        this.currentFragment = currentFragment;
    }

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    /**
     * Resets navigation through the subclass's clearBackStack; any failure restarts the app.
     */
    public void runPendingAction() {
        try {
            clearBackStack();
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        } catch (IllegalStateException e) {
            // onSaveInstanceStateを発行後のプロセスが復旧した際に、IllegalStateException
            // が発行される
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * バックスタックが有る時にポップバックする。
     * 
     * @throws CoreException
     */
    public void popBackStackIfNeeded() throws CoreException {
        // Unlike popBackStackSafely, errors reach the caller as CoreException; with zero entries
        // nothing happens.
        final int backStackEntryCount = getFragmentManagerSafe().getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            popBackStackOrThrow();
        }
    }

    /**
     * Pops one entry and does nothing on an empty stack, unlike goBackOrFinish, which finishes the
     * activity in that case.
     */
    public void popBackStackSafely() {
        try {
            if (getFragmentManagerSafe().getBackStackEntryCount() > 0) {
                popBackStackOrThrow();
            }
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        } catch (IllegalStateException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * Pops one entry when the stack has any, otherwise finishes the activity; failures restart the
     * app.
     */
    public void goBackOrFinish() {
        try {
            if (getFragmentManagerSafe().getBackStackEntryCount() > 0) {
                popBackStackOrThrow();
            } else {
                finish();
            }
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        } catch (IllegalStateException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * Pops through onBackPressed and converts its NullPointerException or IllegalStateException
     * into CoreException, so callers handle one checked type; only the NullPointerException is
     * logged here.
     */
    public void popBackStackOrThrow() throws CoreException {
        try {
            onBackPressed();
        } catch (final NullPointerException e) {
            Logger.error(e);
            throw new CoreException(e.getMessage());

        } catch (final IllegalStateException ise) {
            throw new CoreException(ise.getMessage());
        }
    }

    public void showProgress() {
        try {
            FragmentTransactionUtil.setHeaderVisible(getFragmentManagerSafe(), true);
        } catch (final CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    public void clearProgress() {
        try {
            FragmentTransactionUtil.clearProgress(getFragmentManagerSafe());
        } catch (CoreException e) {
            Logger.error(e);
            SnsHomeActivity.restartApp(this);
        }
    }

    /**
     * FollowResultListener calls this after each successful follow or unfollow. It marks the first
     * follow once, then, only when isFilterReady(8) is false, shows the progress header, tracks
     * and clears pending log params, and requests incentive info for the same 8 with this activity
     * as listener; onFilterInfo or onFilterError then clear the progress.
     */
    protected void onLoginComplete() {
        if (!isFirstFollow()) {
            markFirstFollow();
        }

        IncentiveManager incentiveManager = new IncentiveManager(this);
        if (!incentiveManager.isFilterReady(8)) {
            showProgress();
            if (pendingLogParams != null) {
                EventTracker.trackEventWithOptions(getApplicationContext(), 4580, pendingLogParams);
                pendingLogParams = null;
            }
            new IncentiveManager(this).requestIncentiveInfo(
                    UserInfoManager.getInstance(this).getDeviceSettingA(), 8, this);
        }
    }

    public UserLogHelper getUserLog() throws CoreException {
        if (userLog == null) {
            throw new CoreException("MTLUserLog is null");
        }
        return userLog;
    }

    /** Get SupportFragmentManager safe. */
    protected FragmentManager getFragmentManagerSafe() throws CoreException {
        // Turns a null support fragment manager into a checked CoreException so each caller
        // chooses between propagating and restarting the app.
        FragmentManager manager = getSupportFragmentManager();
        if (manager == null) {
            throw new CoreException("FragmentManager is null");
        }
        return manager;
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public SwipeGestureFrameLayout getSwipeLayout() {
        return swipeLayout;
    }

    /**
     * Returns the same device setting that toggleFollow and onLoginComplete send as the user id.
     */
    public String getAccountUserId() {
        return UserInfoManager.getInstance(
                getApplicationContext()).getDeviceSettingA();
    }

    /**
     * 接続状態をチェックします
     */
    public boolean checkNetwork() {
        // With no network the not-connected message is shown and false returned; true means a
        // network is available.
        if (!AppUtils.isNetworkAvailable(getApplicationContext())) {
            LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_network_unconected);
            return false;
        }
        return true;
    }
}
