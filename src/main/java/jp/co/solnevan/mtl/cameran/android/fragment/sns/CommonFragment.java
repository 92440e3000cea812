/*
 * Base class for the SNS screens: fragments that run inside a CommonFragmentActivity and delegate
 * navigation, progress display, control locking and stamp logging to that host. Each lifecycle
 * callback refreshes the cached signup id, then calls an abstract Exec hook. If onCreateExec or
 * onCreateViewExec fails, the failure is logged and the fragment backs out with prevFragment.
 * Fragments pass results to each other through a request code stored in the arguments plus a
 * registry in CameranApp, and the result is delivered when the called fragment is destroyed. API
 * errors are turned into a message from the last three characters of their code and shown as a
 * dialog or a toast. Most helpers reach the host through getActivityNotNull, which throws
 * CoreException without declaring it when the fragment is detached, and many of them catch and
 * drop that exception.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.CommonActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity.AfterSnsRegisterListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager.OnIncentiveGetListener;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.MixiManager;
import jp.co.solnevan.mtl.cameran.android.manager.sns.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.MTLUserLogger;
import jp.co.solnevan.mtl.cameran.android.util.SnsAccountUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView.OnClickLinkListener;
import jp.co.solnevan.mtl.cameran.android.view.SwipeGestureFrameLayout;
import jp.co.solnevan.mtl.cameran.android.view.listener.OnSwipeListener;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseErrorDto;
import jp.co.solnevan.mtl.cameran.common.android.util.GoogleAnalyticsUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

/**
 * Clicks, mention and URL taps from AutoLinkTextView, incentive callbacks and swipes all arrive
 * here because the class implements each listener. Subclasses supply onCreateExec,
 * onCreateViewExec and onClickExec, and may override hooks such as onFragmentResult,
 * onFinishShowError and clearCache.
 */
public abstract class CommonFragment extends Fragment implements
        View.OnClickListener, OnIncentiveGetListener, OnClickLinkListener,
        OnSwipeListener {
    /**
     * Argument key holding a one-element int array with the request code. setRequestCode writes it
     * on the called fragment, and execResult reads it back when that fragment is destroyed.
     */
    private static final String BUNDLE_REQUEST_CODE = "BUNDLE_REQUEST_CODE";
    /**
     * Created on the first addTask. removeTaskAll cancels the running entries and empties the list
     * in onDestroy.
     */
    private List<AsyncTask> mTaskList;
    /**
     * Result code and data handed to the requesting fragment in onDestroy. If a subclass never
     * calls setResultCode or putExtras, the requester receives 0 and null.
     */
    private int mResultCode = 0;
    private Bundle mData = null;

    /**
     * Both API error dialog paths share this tag, so showDialog removes an error dialog already
     * shown under it before adding the new one.
     */
    private static final String API_ERR_DIALOG_TAG = "ApiErrDialogFragment";

    /**
     * Created lazily by getTwitterManager, getFacebookManager, getMixiManager, getFacebookUiHelper
     * and getUserInfo, each bound to the host activity present at the first call.
     */
    private TwitterManager twitterManager;
    private FacebookManager facebookManager;
    private MixiManager mixiManager;
    private UiLifecycleHelper facebookUiHelper;
    private UserInfoManager userinfo;
    /**
     * Filled by getSnsInfo only while the user is registered. It is never cleared, so a value read
     * earlier stays after registration ends.
     */
    private String mSignupId;
    /**
     * Container the host activity places SNS fragments in. cleanupView looks up whichever fragment
     * currently sits there, which need not be this one.
     */
    public static final int FRAGMENT_LAYOUT_ID = R.id.fragment;
    /**
     * Created on first use by trackPageView or trackEvent and then reused.
     */
    protected GoogleAnalyticsUtil ga;
    /**
     * Taken from the host at the end of a successful onCreate. It stays null if onCreateExec
     * threw, and onResume then skips swipe setup.
     */
    private SwipeGestureFrameLayout mSwipeGestureLayout;
    /**
     * Shared by all instances. onCreateAnimation returns it for nested fragments that are leaving.
     */
    private static final Animation dummyAnimation;
    static {
        // Alpha goes from 1 to 1, so the view looks unchanged for the 500 ms the animation runs.
        dummyAnimation = new AlphaAnimation(1, 1);
        dummyAnimation.setDuration(500);
    }

    // 画面遷移中のコントロール制御用
    protected boolean mAnimationingFlg = false;


    @Override
    public void onClick(View v) {
        // A null view is ignored. Clicks are also ignored while the host reports that control is
        // not allowed, or while the fragment is detached, since isAllowCtrl then returns false.
        if (v != null) {
            if (isAllowCtrl()) {
                try {
                    // A CoreException from the subclass is logged here and never reaches the view
                    // system.
                    onClickExec(v);
                } catch (CoreException ie) {
                    Logger.logException(ie);
                }
            }
        }
    }

    /**
     * Runs only for non-null views while the host allows control. It may throw CoreException,
     * which onClick logs.
     */
    protected abstract void onClickExec(View v) throws CoreException;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Done first so that onCreateExec can read the signup id through getSignupId without a
            // refresh.
            getSnsInfo();

            // 画面遷移中のコントロール制御
            setAllowCtrl(true);

            // If this throws, the swipe layout lookup below is skipped and control falls through
            // to prevFragment.
            onCreateExec(savedInstanceState);
            // The host must be a CommonFragmentActivity. A different host would cause a
            // ClassCastException, which neither catch here handles.
            mSwipeGestureLayout = ((CommonFragmentActivity) getActivityNotNull()).getSwipeGestureLayout();
            // The early return keeps a successful creation from reaching the prevFragment fallback
            // below.
            return;
        } catch (CoreException ie) {
            Logger.logException(ie);
        } catch (WrappedException ie) {
            Logger.logException(ie);
        }
        // Reached only when onCreateExec or getActivityNotNull failed. The fragment asks the host
        // to pop it.
        prevFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        try {
            if (false) {
                throw (WrappedException) null;
            }
            // SNS情報を更新しておく
            getSnsInfo();

            // On success the subclass's view is returned directly and the fallback below is not
            // used.
            return onCreateViewExec(inflater, container, savedInstanceState);
        } catch (OutOfMemoryError e) {
            Logger.logException(e);
        } catch (CoreException ie) {
            Logger.logException(ie);
        } catch (InflateException e) {
            Logger.logException(e);
        } catch (WrappedException e) {
            Logger.logException(e);
        }
        // Every failure path leaves this screen and returns the default from Fragment, which is
        // null, so no view is attached while the fragment is being popped.
        prevFragment();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    protected abstract void onCreateExec(Bundle savedInstanceState)
            throws WrappedException, CoreException;

    protected abstract View onCreateViewExec(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) throws CoreException;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // SNS情報を更新しておく
            getSnsInfo();

            // getParentNotNull throws CoreException when there is no parent activity, so in that case the rest
            // of onResume is skipped.
            if (getParentNotNull() instanceof SnsHomeActivity) {
                ((SnsHomeActivity) getParentNotNull()).setNotificationBadge();
            }

            ((CommonFragmentActivity) getActivityNotNull()).setWebViewFragment(null);

            // The shared swipe layout is handed to this fragment on every resume, so swipes go to
            // whichever fragment resumed last, and a right swipe then pops it through
            // onSwipeRight.
            if(mSwipeGestureLayout != null){
                mSwipeGestureLayout.setSwipe(false, true);
                mSwipeGestureLayout.setSwipeListener(this);
            }
        } catch (CoreException e) {
            // Logged at verbose level only, because a host with no parent activity reaches this
            // catch on every resume.
            Logger.verbose(e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any tab lock a subclass set with setEnableTabWidget(false) is lifted whenever the
        // fragment pauses.
        setEnableTabWidget(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Bundleが空のままにならないようにダミー値を入れる
        if (outState.isEmpty()) {
            // Only the presence of this key matters; no code in this class reads it back.
            outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The keyboard is hidden and the host's progress indicator dismissed, so neither outlasts
        // the visible fragment. hideSoftInput only logs if the view is already gone.
        hideSoftInput();
        dismissProgress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Walks from the activity to the fragment manager, the fragment in FRAGMENT_LAYOUT_ID, its
     * view and a root view. It stops with an info log at the first link that is missing, and
     * otherwise hands the root to CommonActivity.cleanupView.
     */
    private void cleanupView() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.info("cleanupView not exec...(activity)");
            return;
        }
        android.support.v4.app.FragmentManager manager = activity.getSupportFragmentManager();
        if (manager == null) {
            Logger.info("cleanupView not exec...(fragmentManager)");
            return;
        }
        Fragment fragment = manager.findFragmentById(FRAGMENT_LAYOUT_ID);
        if (fragment == null) {
            Logger.info("cleanupView not exec...(fragment)");
            return;
        }
        View view = fragment.getView();
        if (view == null) {
            Logger.info("cleanupView not exec...(view)");
            return;
        }
        View rootView = getRootView(view);
        if (rootView == null) {
            Logger.info("cleanupView not exec...(rootView)");
            return;
        }
        CommonActivity.cleanupView(rootView);
        Logger.verbose("exec cleanupView");
    }

    // レイアウトごとのルートViewを順に探す
    private View getRootView(View view) {
        // Three ids are tried in a fixed order and the first match wins. If none is found the
        // result is null and cleanupView stops.
        View rootView = view.findViewById(2131361826);
        if (rootView == null) {
            rootView = view.findViewById(2131362239);
            if (rootView == null) {
                rootView = view.findViewById(2131362236);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The result is delivered first, while mResultCode and mData still hold this fragment's
        // values. Background tasks are cancelled afterwards, and super runs last.
        execResult();
        removeTaskAll();
        super.onDestroy();
    }

    /**
     * Left swipes do nothing. Only a right swipe navigates.
     */
    @Override
    public void onSwipeLeft() {
    }

    @Override
    public void onSwipeRight() {
        // A right swipe closes the screen by the same route as a failed creation.
        prevFragment();
    }

    /**
     * Transit 4097 and 8194 each choose one animation resource for entering and one for leaving,
     * and any other transit falls back to super. This applies when entering, or when leaving with
     * no parent fragment. A nested fragment that is leaving always gets dummyAnimation. For
     * example, enter=false with a parent returns dummyAnimation, while enter=false without a
     * parent and transit 4097 loads the second resource.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation parentFragmentAnimation = null;
        if((enter || getParentFragment() == null)){
            if(transit == 4097){
                if(enter){
                    parentFragmentAnimation = AnimationUtils.loadAnimation(getActivity(), 2130968583);
                }else{
                    parentFragmentAnimation = AnimationUtils.loadAnimation(getActivity(), 2130968582);
                }
            }else if(transit == 8194){
                if(enter){
                    parentFragmentAnimation = AnimationUtils.loadAnimation(getActivity(), 2130968581);
                }else{
                    parentFragmentAnimation = AnimationUtils.loadAnimation(getActivity(), 2130968584);
                }
            }
            if(parentFragmentAnimation != null){
                parentFragmentAnimation.setAnimationListener(new Animation.AnimationListener(){
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When a custom animation ends, the parent fragment's clearCache runs if
                        // the parent is a CommonFragment. The default clearCache does nothing.
                        if(getParentFragment() instanceof CommonFragment){
                            ((CommonFragment)getParentFragment()).clearCache();
                        }
                    }
                });
                // 遷移種別に応じたアニメーション
                return parentFragmentAnimation;
            }
            // それ以外はsuperのアニメーション
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
        // 親Fragmentがある場合の退場時はダミーのアニメーションを返す
        return dummyAnimation;
    }


    /**
     * Forwards the back action to the host. If the host cannot be reached, the error is logged and
     * SnsHomeActivity.restartActivity is called with whatever getActivity returns.
     */
    public void prev() {
        try {
            // Unreachable throw that lets the catch of CoreException compile. The real CoreException comes from
            // getActivityNotNull through rethrow.
            if (false) {
                throw (CoreException) null;
            }
            ((CommonFragmentActivity) getActivityNotNull()).prev();
        } catch (CoreException ie) {
            Logger.logException(ie);
            SnsHomeActivity.restartActivity(getActivity());
        }
    }

    /**
     * The defaults are transit 1 and true as the host's third argument. The overloads below differ
     * only in which of these two values the caller supplies.
     */
    public void nextFragment(Fragment fragment) {
        try {
            ((CommonFragmentActivity) getActivityNotNull()).nextFragment(
                    fragment, 1, true);
        } catch (CoreException ie) {
            Logger.logException(ie);
            SnsHomeActivity.restartActivity(getActivity());
        }
    }
    protected void nextFragment(Fragment fragment, int transit) {
        try {
            ((CommonFragmentActivity) getActivityNotNull()).nextFragment(
                    fragment, transit, true);
        } catch (CoreException ie) {
            Logger.logException(ie);
            SnsHomeActivity.restartActivity(getActivity());
        }
    }

    protected void nextFragment(Fragment fragment, int transit, boolean allowCtrl) {
        try {
            ((CommonFragmentActivity) getActivityNotNull()).nextFragment(
                    fragment, transit, allowCtrl);
        } catch (CoreException ie) {
            Logger.logException(ie);
            SnsHomeActivity.restartActivity(getActivity());
        }
    }

    /**
     * tabIslock is passed as the same third argument that the three-argument overload calls
     * allowCtrl.
     */
    public void nextFragment(Fragment fragment, boolean tabIslock) {
        try {
            ((CommonFragmentActivity) getActivityNotNull()).nextFragment(
                    fragment, 1, tabIslock);
        } catch (CoreException ie) {
            Logger.logException(ie);
            SnsHomeActivity.restartActivity(getActivity());
        }
    }

    /**
     * Used for the back swipe and as the fallback when onCreate or onCreateView fails. It has the
     * same restart path as prev.
     */
    public void prevFragment() {
        try {
            if (false) {
                throw (CoreException) null;
            }
            ((CommonFragmentActivity) getActivityNotNull()).prevFragment();
        } catch (CoreException ie) {
            Logger.logException(ie);
            SnsHomeActivity.restartActivity(getActivity());
        }
    }

    /**
     * The popup opens only when the host's parent is a SnsHomeActivity. Otherwise nothing happens,
     * with no log. A detached fragment makes this throw CoreException without declaring it.
     */
    public void showSignupWindow(String sns, String userId,
            AfterSnsRegisterListener l) {
        // getActivityNotNull throws rather than returning null, so the null check below never
        // fails. A missing activity surfaces as CoreException.
        android.support.v4.app.FragmentActivity activity = getActivityNotNull();
        if (activity != null) {
            Activity parent = activity.getParent();
            if (parent != null) {
                if (parent instanceof SnsHomeActivity) {
                    ((SnsHomeActivity) parent).showSignupPopup(sns, userId, l);
                }
            }
        }
    }

    /**
     * Same as showSignupWindow, but a missing host is logged instead of propagated.
     */
    public void showSignupWindowIgnoreException(String sns, String userId,
            AfterSnsRegisterListener l) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            showSignupWindow(sns, userId, l);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * The parent type is checked through getParentNotNull, and the TabWidget is then read through
     * the host's getParent. Every CoreException is dropped, so this does nothing outside a
     * SnsHomeActivity tab host.
     */
    protected void setEnableTabWidget(boolean isEnable) {
        try {
            if (getParentNotNull() instanceof SnsHomeActivity) {
                TabWidget tabWidget = ((SnsHomeActivity) getActivityNotNull()
                        .getParent()).getTabWidget();
                tabWidget.setEnabled(isEnable);
            }
        } catch (CoreException ie) {
            // 握りつぶし
        }
    }

    /**
     * The parameter map defaults to null and reset defaults to false.
     */
    public void stampAsync(k stampType) {
        stampAsync(stampType, null);
    }

    /**
     * パラメータをもったスタンプの場合こちらを呼び出す
     *
     * @param stampType
     * @param params
     */
    public void stampAsync(k stampType,
            Map<l, String> params) {
        // Keeps reset false. The boolean overload below sends null parameters instead.
        stampAsync(stampType, params, false);
    }

    /**
     * スタンプの作成+Json化+送信(非同期処理)
     *
     * @param stampType
     * @param params
     *            パラメータ
     * @param reset
     */
    public void stampAsync(k stampType,
            Map<l, String> params, boolean reset) {
        // All stampAsync overloads end here. The stamp is handed to the host's MtlLogger with the
        // host as context, and nothing is sent while detached.
        try {
            CommonFragmentActivity activity = (CommonFragmentActivity) getActivityNotNull();
            activity.getMtlLogger().stampAsync(activity,
                    stampType, params, reset);
        } catch (CoreException e) {
            // 握りつぶし
        }
    }

    public void stampAsync(k stampType,
            boolean reset) {
        stampAsync(stampType, null, reset);
    }

    /**
     * Unlike stampAsync, this passes the application context rather than the activity to the
     * logger.
     */
    public void stampAsyncFollow(String targetId, String targetSegment) {
        try{
            CommonFragmentActivity activity = (CommonFragmentActivity)getActivityNotNull();
            activity.getMtlLogger().stampAsyncTotalFollowAct(activity.getApplicationContext(), targetId, targetSegment);
        } catch (CoreException e) {
            // 握りつぶし
        }
    }

    /**
     * The RIDD option map is built first and the target id and segment are added to it.
     * TOTAL_LIKE_ACT is then sent with reset true.
     */
    public void stampAsyncLike(String targetId, String targetSegment) {
        try{
            if (false) {
                throw (CoreException) null;
            }
            Context context = getActivityNotNull().getApplicationContext();
            LinkedHashMap<l, String> params = MTLUserLogger.createRIDDOption(context);
            params.put(l.target_id, targetId);
            params.put(l.target_segment, targetSegment);
            stampAsync(k.TOTAL_LIKE_ACT, params, true);

            // いいねの数をインクリメントして、8に達したら【activate_like】を発行
            if(SnsAccountUtil.addLikeCount(context) == 8){
                stampAsync(k.ACTIVATE_LIKE_ACT, true);
            }

        } catch (CoreException e) {
            // 握りつぶし
        }
    }

    /**
     * Catches the host error that the two-argument form lets escape.
     */
    public void stampKAsync(k stampType) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            stampKAsync(stampType, null);
        } catch (CoreException e) {
            // 握りつぶし
        }
    }

    /**
     * Does not catch: when detached, CoreException reaches the caller without being declared.
     * stampScreen behaves the same way.
     */
    public void stampKAsync(k stampType,
            Map<l, String> params) {
        ((CommonFragmentActivity) getActivityNotNull()).stampKAsync(stampType, params);
    }

    /**
     * Defaults to null parameters and reset false, matching stampAsync.
     */
    public void stampKLAsync(k stampType) {
        stampKLAsync(stampType, null);
    }

    /**
     * パラメータをもったスタンプの場合こちらを呼び出す
     *
     * @param stampType
     * @param params
     */
    public void stampKLAsync(k stampType,
            Map<l, String> params) {
        stampKLAsync(stampType, params, false);
    }

    /**
     * スタンプの作成+Json化+送信(非同期処理)
     *
     * @param stampType
     * @param params
     *            パラメータ
     * @param reset
     */
    public void stampKLAsync(k stampType,
            Map<l, String> params, boolean reset) {
        // All stampKLAsync overloads end here, and a missing host is dropped silently.
        try {
            if (false) {
                throw (CoreException) null;
            }
            ((CommonFragmentActivity) getActivityNotNull()).stampKLAsync(
                    stampType, params, reset);
        } catch (CoreException e) {
            // 握りつぶし
        }
    }

    /**
     * パラメータをおくらないスタンプの場合に呼び出す
     *
     * @param stampType
     */
    public void stampScreen(k stampType) {
        ((CommonFragmentActivity) getActivityNotNull()).stampScreen(stampType);
    }

    /**
     * The client flag for the type must be true and the manager must hold no info for the type,
     * otherwise nothing happens. Progress is shown next. A type-specific stamp is sent only when
     * params is non-null and the manager has no auth for the type. The incentive is then requested
     * with this fragment as listener, and each of the three callbacks dismisses progress. For
     * example, type 9 with params and no auth sends INCENTIVE_FIRST_COMMENT and FIRST_COMMENT_ACT
     * before the request.
     */
    protected void getIncentive(int type,
            LinkedHashMap<l, String> params) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            IncentiveManager incentiveManager = new IncentiveManager(
                    getActivityNotNull());
            if (!getIncentiveFirstFlagState(type)) {
                return;
            }
            if (incentiveManager.hasIncentiveInfo(type)) {
                return;
            }
            showProgress();
            if (params != null) {
                if (!incentiveManager.hasIncentiveAuth(type)) {
                    switch (type) {
                        case 1:
                            stampAsync(k.INCENTIVE_FIRST_LIKE,
                                    params, true);
                            stampAsync(k.FIRST_LIKE_ACT, true);
                            break;
                        case 2:
                            stampAsync(
                                    k.INCENTIVE_FIRST_POST_PHOTO,
                                    params, true);
                            break;
                        case 3:
                            stampAsync(
                                    k.INCENTIVE_CREATE_CAMERAN_ACCOUNT,
                                    params, true);
                            break;
                        case 4:
                            stampAsync(
                                    k.INCENTIVE_USE_FACEBOOK,
                                    params, true);
                            break;
                        case 5:
                            stampAsync(
                                    k.INCENTIVE_USE_TWITTER,
                                    params, true);
                            break;
                        case 6:
                            stampAsync(
                                    k.INCENTIVE_USE_CONTACTS,
                                    params, true);
                            break;
                        // Type 7 sends no stamp but still goes on to the incentive request.
                        case 7:
                            // 未実装
                            break;
                        case 8:
                            stampAsync(k.INCENTIVE_FIRST_FOLLOW,
                                    params, true);
                            break;
                        case 9:
                            stampAsync(
                                    k.INCENTIVE_FIRST_COMMENT,
                                    params, true);
                            stampAsync(k.FIRST_COMMENT_ACT, true);
                            break;
                    }
                }
            }
            // A second IncentiveManager is created for the request. getAppToken throws
            // CoreException when detached, and that is caught and logged below.
            new IncentiveManager(getActivityNotNull()).requestIncentive(getAppToken(), type, this);
        } catch (CoreException e) {
            Logger.logException(e);
        }

    }

    @Override
    public void onIncentiveGetFailed() {
        // The progress shown by getIncentive is closed. The toast appears only in debug builds.
        dismissProgress();
        // デバッグ時のみ表示する
        if (ConfigUtil.isDebug()) {
            ToastUtil.showToast(getActivity(), "インセンティブの取得に失敗しました");
        }
    }

    /**
     * インセンティブ獲得のクライアントフラグを取得する
     *
     * @param type
     * @return 取得に失敗した場合は false
     */
    protected boolean getIncentiveFirstFlagState(int type) {
        // Types 1 and 9 read the same flag. Type 3 is true only when a signup id exists and
        // otherwise breaks out to false. Any other type, or a detached fragment, yields false,
        // which makes getIncentive return early.
        try {
            if (false) {
                throw (CoreException) null;
            }
            switch (type) {
                case 1:
                case 9:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstLikeOrComment();
                case 2:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstPostCameran();
                case 3:
                    if (null != UserInfoManager.getInstance(
                            getActivityNotNull()).getSignupId()) {
                        return true;
                    }
                    break;
                case 4:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstFacebookCoordination();
                case 5:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstTwitterCoordination();
                case 6:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstContactCoordination();
                case 7:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstInviteFriend();
                case 8:
                    return UserInfoManager.getInstance(getActivityNotNull())
                            .getFirstFollow();
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
        return false;
    }

    /**
     * Types 1 and 9 set different flags through setFirstLike and setFirstComment, although
     * getIncentiveFirstFlagState reads both through getFirstLikeOrComment. Type 3 and unknown
     * types change nothing.
     */
    protected void setIncentiveFirstFlag(int type) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            switch (type) {
                case 1:
                    UserInfoManager.getInstance(getActivityNotNull()).setFirstLike();
                    break;
                case 2:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstPostCameran();
                    break;
                case 4:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstFacebookCoordination(true);
                    break;
                case 5:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstTwitterCoordination(true);
                    break;
                case 6:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstContactCoordination(true);
                    break;
                case 7:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstInviteFriend(true);
                    break;
                case 8:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstFollow();
                    break;
                case 9:
                    UserInfoManager.getInstance(getActivityNotNull())
                            .setFirstComment();
                    break;
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Only closes progress. Subclasses override this to use the response.
     */
    @Override
    public void onIncentiveGetSuccess(ApiResponseFilterDLDto responce) {
        dismissProgress();
    }

    /**
     * Also closes progress when the incentive was already granted.
     */
    @Override
    public void onIncentiveHaveAlready() {
        dismissProgress();
    }

    /**
     * Creating the helper also creates the FacebookManager if needed, because the helper is built
     * with that manager's status callback. When detached this throws CoreException without
     * declaring it.
     */
    protected UiLifecycleHelper getFacebookUiHelper() {
        if (null == facebookUiHelper) {
            facebookUiHelper = new UiLifecycleHelper(getActivityNotNull(),
                    getFacebookManager().getStatusCallback());
        }
        return facebookUiHelper;
    }

    protected FacebookManager getFacebookManager() {
        // getActivityNotNull is called a second time just for the debug log. Both calls need an
        // attached host.
        if (null == facebookManager) {
            facebookManager = new FacebookManager(getActivityNotNull());
            Logger.debug("CommonFragment", "facebookCalback %s", getActivityNotNull());
        }
        return facebookManager;
    }

    protected TwitterManager getTwitterManager() {
        if (null == twitterManager) {
            // Cached after the first call, so later calls keep the activity captured at that time.
            twitterManager = new TwitterManager(getActivityNotNull());
        }
        return twitterManager;
    }

    protected MixiManager getMixiManager() {
        if (mixiManager == null) {
            mixiManager = new MixiManager(getActivityNotNull());
        }
        return mixiManager;
    }



    protected UserInfoManager getUserInfo() {
        // The singleton is fetched once and reused for the life of this fragment.
        if (userinfo == null) {
            userinfo = UserInfoManager.getInstance(getActivityNotNull());
        }
        return userinfo;
    }

    /**
     * The value is read only in execResult during onDestroy, so the last call before destruction
     * wins.
     */
    protected void setResultCode(int resultCode) {
        mResultCode = resultCode;
    }

    protected void hideSoftInput() {
        try {
            // Needs both the host and this fragment's view. Before onCreateView or after the view
            // is destroyed, getViewNotNull throws and the error is only logged.
            InputMethodManager imm = (InputMethodManager) getActivityNotNull()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getViewNotNull().getWindowToken(), 0);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    protected void showSoftInput(View view) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            InputMethodManager imm = (InputMethodManager) getActivityNotNull()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, for example by
            // hideSoftInput in onStop.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    protected void finish() {
        try {
            // Any exception, including the NullPointerException when getActivity is null, is
            // swallowed.
            getActivity().finish();
        } catch (Exception e) {
        }
    }

    /**
     * Parses the last three characters of the error code. For example, a code ending in "105"
     * gives 105, and one ending in "042" gives 42. A null response, a null error, a code shorter
     * than three characters or non-digit characters all return defaultNo.
     */
    public int getErrorNo(ApiResponseDto res, int defaultNo) {
        try {
            return Integer.parseInt(res.error.code.substring(res.error.code.length() - 3));
        } catch (Exception e) {
            return defaultNo;
        }
    }

    protected int getErrorNo(ApiResponseErrorDto res) throws CoreException{
        try {
            // Same parse of the last three characters, but any failure is raised as CoreException("bad Dto")
            // instead of a default.
            return Integer.parseInt(res.code.substring(res.code.length() - 3));
        } catch (Exception e) {
            throw new CoreException("bad Dto");
        }
    }

    /**
     * Returns true when either id is empty or when both are equal, and false only when both are
     * non-empty and different. For example, ("a1", "") is true, ("a1", "a1") is true and ("a1",
     * "b2") is false.
     */
    protected boolean idsIdCheck(String currentId, String serverIds){
        boolean isOK = true;
        if(calvizo.core.http.StringUtils.isEmpty(currentId) || calvizo.core.http.StringUtils.isEmpty(serverIds)){
            Logger.debug(String.format("idsIdCheck OK current=%s server=%s", currentId, serverIds));
            return isOK;
        }
        if(calvizo.core.http.StringUtils.isNotEmpty(currentId) && calvizo.core.http.StringUtils.isNotEmpty(serverIds) && (currentId.equals(serverIds))){
            Logger.debug(String.format("idsIdCheck OK current=%s server=%s", currentId, serverIds));
            return isOK;
        }
        Logger.info(String.format("idsIdCheck NG current=%s server=%s", currentId, serverIds));
        isOK = false;
        return isOK;
    }

    /**
     * Builds "model:versionName" from the device model and CameranApp.APP_VERSION_NAME.
     */
    protected String getBuildInfo(){
        StringBuilder buf = new StringBuilder(Build.MODEL);
        buf.append(":").append(CameranApp.APP_VERSION_NAME);
        return buf.toString();
    }
    /**
     * Throws CoreException without declaring it when detached. Use getAppTokenAllowNull where null
     * is acceptable.
     */
    public String getAppToken() {
        return UserInfoManager.getInstance(getActivityNotNull()).getAppToken();
    }

    /**
     * Returns null instead of throwing when detached.
     */
    public String getAppTokenAllowNull() {
        try {
            if (false) {
                throw (CoreException) null;
            }
            return getAppToken();
        } catch (CoreException e) {
        }
        return null;
    }

    /**
     * Progress is owned by the host activity, so it is shared by every fragment in that host.
     */
    public void showProgress() {
        try {
            if (false) {
                throw (CoreException) null;
            }
            ((CommonFragmentActivity)getActivityNotNull()).showProgress();
        } catch (CoreException e) {
        }
    }

    protected void showProgress(boolean isEnableCancel) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            ((CommonFragmentActivity)getActivityNotNull()).showProgress(isEnableCancel);
        } catch (CoreException e) {
        }
    }

    /**
     * Unlike showProgress, a missing host is logged as a warning here.
     */
    public void dismissProgress() {
        try {
            if (false) {
                throw (CoreException) null;
            }
            ((CommonFragmentActivity)getActivityNotNull()).dismissProgress();
        } catch (CoreException e) {
            Logger.warn("dismissProgress", "miss");
        }
    }

    /**
     * A detached fragment reports false, which makes onClick ignore every click.
     */
    public boolean isAllowCtrl() {
        try {
            if (false) {
                throw (CoreException) null;
            }
            return ((CommonFragmentActivity)getActivityNotNull()).isAllowCtrl();
        } catch (CoreException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Unlike most helpers, this checks the host type before casting, so other hosts are skipped
     * without error.
     */
    protected void setAllowCtrl(boolean allowCtrl) {
        try {
            if (false) {
                throw (CoreException) null;
            }
            if (getActivityNotNull() instanceof CommonFragmentActivity) {
                ((CommonFragmentActivity)getActivityNotNull()).setAllowCtrl(allowCtrl);
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    /**
     * Returns false when detached.
     */
    protected boolean isAmazonAndroidStoreApp() {
        try {
            if (false) {
                throw (CoreException) null;
            }
            return ((CommonFragmentActivity)getActivityNotNull()).isAmazonAndroidStoreApp();
        } catch (CoreException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * Runs in onDestroy. The requester registered under reqs[0] receives the request code, the
     * result code and the data. Nothing happens when there are no arguments, no array, an empty
     * array or no registered fragment.
     */
    private void execResult() {
        Bundle args = getArguments();
        if (args != null) {
            int[] reqs = args.getIntArray(BUNDLE_REQUEST_CODE);
            if (reqs != null && reqs.length >= 1) {
                CommonFragment f = CameranApp.getCommonFragment(reqs[0]);
                if (f != null) {
                    f.onFragmentResult(reqs[0], mResultCode, mData);
                }
            }
        }
    }

    /**
     * Replaces any earlier data rather than merging with it.
     */
    protected void putExtras(Bundle data) {
        mData = data;
    }

    /**
     * The request code is attached before navigation, so the new fragment carries it from its
     * first lifecycle callback.
     */
    protected void nextFragmentForResult(CommonFragment f, int requestCode) {
        f = setRequestCode(f, requestCode);
        nextFragment(f);
    }

    protected void nextFragmentForResult(CommonFragment f, int transit, int requestCode) {
        f = setRequestCode(f, requestCode);
        nextFragment(f, transit);
    }
    /**
     * Existing arguments are reused or a new Bundle is created. Any caller value under the
     * reserved key is removed with an info log and replaced by a one-element array. This fragment
     * is registered in CameranApp as the receiver for the code. A null fragment is returned as is,
     * with nothing registered.
     */
    private CommonFragment setRequestCode(CommonFragment f, int requestCode) {
        if (f == null) {
            f = null;
        } else {
            Bundle args = f.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            if (args.get(BUNDLE_REQUEST_CODE) != null) {
                Logger.info("!!!!!!!!KEY[" + BUNDLE_REQUEST_CODE
                        + "] is reserved word!!!!!!!!");
                args.remove(BUNDLE_REQUEST_CODE);
            }
            args.putIntArray(BUNDLE_REQUEST_CODE, new int[] {
                requestCode
            });
            f.setArguments(args);
            CameranApp.setCommonFragment(requestCode, this);
        }
        return f;
    }

    /**
     * Receives the result code from setResultCode (0 if never set) and the Bundle from putExtras
     * (null if never set) of the fragment that was started for a result.
     */
    public void onFragmentResult(int requestCode, int responceCode,
            Bundle data) {
        // 継承クラスでオーバーライドする
    }

    // ///////////// エラーダイアログ関連 //////////////////////

    protected void showApiErrDialog(final ApiResponseErrorDto err) {
        // If the error code cannot be parsed, getErrMsgResId throws and the failure is logged with
        // no dialog shown. Otherwise a title-less dialog with a transparent background is built,
        // and its single button only dismisses it.
        try {
            String msg = getErrMsgResId(err);
            final Dialog dialog = new Dialog(getActivityNotNull());
            // requestFeature has to run before setContentView, because Android rejects window
            // features once content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(2130903048);

            View layout = dialog.findViewById(R.id.dialog_bg_layout);
            layout.setVisibility(View.GONE);

            TextView txtMsg = (TextView)dialog.findViewById(R.id.dialog_text);
            txtMsg.setText(msg);

            Button modalBtn = (Button)dialog.findViewById(R.id.modal_bt);
            modalBtn.setText(2131493020);

            modalBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            showDialog(dialog, API_ERR_DIALOG_TAG);
        } catch (CoreException ie) {
            Logger.logException(ie);
        }
    }

    /**
     * This and the next overload build an AlertDialog that always has an OK button with no
     * listener. The negative and neutral buttons are added only when their texts are non-empty.
     */
    protected void showApiErrDialog(ApiResponseErrorDto err, String negativeText, DialogInterface.OnClickListener listener) {
        showApiErrDialogCommon(err, negativeText, listener, null, null);
    }

    protected void showApiErrDialog(ApiResponseErrorDto err, String negativeText, DialogInterface.OnClickListener listener,
            String neutralText, DialogInterface.OnClickListener neutrallistener) {
        showApiErrDialogCommon(err, negativeText, listener, neutralText, neutrallistener);
    }

    private void showApiErrDialogCommon(ApiResponseErrorDto err, String negativeText, DialogInterface.OnClickListener listener,
            String neutralText, DialogInterface.OnClickListener neutrallistener) {
        try {
            String msg = getErrMsgResId(err);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivityNotNull())
                    .setIcon(2130838038)
                    .setMessage(msg)
                    .setPositiveButton(android.R.string.ok, null);

            if (!calvizo.core.http.StringUtils.isEmpty(negativeText)) {
                builder.setNegativeButton(negativeText, listener);
            }

            if (!calvizo.core.http.StringUtils.isEmpty(neutralText)) {
                builder.setNeutralButton(neutralText, neutrallistener);
            }

            // ダイアログの作成と表示
            showDialog(builder.create(), API_ERR_DIALOG_TAG);
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    // エラーコード末尾3桁に対応するメッセージを取得する
    private String getErrMsgResId(ApiResponseErrorDto err) throws CoreException {
        // Maps the parsed number to a string resource. Some numbers share a message: 42 and 95, 50
        // and 51, 57 and 94, 78 and 79, 152 and 153, and 54, 144 and 145. Any other number uses a
        // format resource filled with the full error code. getStringSafety returns "" when the
        // fragment is not attached.
        String errMsg;
        int no = getErrorNo(err);
        switch (no) {
            case 3:
                errMsg = getStringSafety(2131493699);
                break;

            case 4:
                errMsg = getStringSafety(2131493700);
                break;

            case 5:
                errMsg = getStringSafety(2131493701);
                break;

            case 12:
                errMsg = getStringSafety(2131493702);
                break;

            case 24:
                errMsg = getStringSafety(2131493431);
                break;

            case 28:
                errMsg = getStringSafety(2131493703);
                break;

            case 42:
            case 95:
                errMsg = getStringSafety(2131493704);
                break;

            case 50:
            case 51:
                errMsg = getStringSafety(2131493432);
                break;

            case 54:
                errMsg = getStringSafety(2131493430);
                break;

            case 56:
                errMsg = getStringSafety(2131493433);
                break;

            case 57:
            case 94:
                errMsg = getStringSafety(2131493705);
                break;

            case 58:
                errMsg = getStringSafety(2131493434);
                break;

            case 59:
                errMsg = getStringSafety(2131493435);
                break;

            case 60:
                errMsg = getStringSafety(2131493436);
                break;

            case 61:
                errMsg = getStringSafety(2131493437);
                break;

            case 64:
                errMsg = getStringSafety(2131493438);
                break;

            case 65:
                errMsg = getStringSafety(2131493439);
                break;

            case 75:
                errMsg = getStringSafety(2131493440);
                break;

            case 76:
                errMsg = getStringSafety(2131493441);
                break;

            case 77:
                errMsg = getStringSafety(2131493442);
                break;

            case 78:
            case 79:
                errMsg = getStringSafety(2131493650);
                break;

            case 105:
                errMsg = getStringSafety(2131493443);
                break;

            case 137:
                errMsg = getStringSafety(2131493444);
                break;

            case 138:
                errMsg = getStringSafety(2131493445);
                break;

            case 139:
                errMsg = getStringSafety(2131493446);
                break;

            case 140:
                errMsg = getStringSafety(2131493447);
                break;

            case 142:
                errMsg = getStringSafety(2131493448);
                break;

            case 144:
                errMsg = getStringSafety(2131493430);
                break;

            case 145:
                errMsg = getStringSafety(2131493430);
                break;

            case 150:
                errMsg = getStringSafety(2131493450);
                break;

            case 151:
                errMsg = getStringSafety(2131493451);
                break;

            case 152:
            case 153:
                errMsg = getStringSafety(2131493452);
                break;
            case 154:
                errMsg = getStringSafety(2131493453);
                break;
            case 155:
                errMsg = getStringSafety(2131493454);
                break;
            case 156:
                errMsg = getStringSafety(2131493455);
                break;
            default:
                errMsg = getStringSafety(2131493708, err.code);
                break;
        }
        return errMsg;
    }

    /**
     * エラーコードに対応するエラーメッセージをトーストで表示する
     *
     * @param err
     */
    protected void showErrorToast(ApiResponseErrorDto err) {
        // onFinishShowError runs only after the toast was shown. It is skipped when the code
        // cannot be mapped, and it is not called on the dialog path of showError.
        try {
            ToastUtil.showToast(getActivityNotNull(), getErrMsgResId(err));
            onFinishShowError();
        } catch (CoreException ie) {
            Logger.logException(ie);
        }
    }

    protected void onFinishShowError() {
        // Override
    }

    /**
     * エラーコードに対応するエラーメッセージをダイアログまたはトーストで表示する
     *
     * @param err
     */
    protected void showError(ApiResponseErrorDto err) {
        // A fixed set of numbers opens the dialog and all others use a toast. For example, 42 is
        // shown as a dialog while 95, which has the same message, is shown as a toast. An
        // unparsable code falls back to the common error toast.
        try {
            boolean isDialog = false;
            int code = getErrorNo(err);
            switch (code) {
                case 3:
                case 4:
                case 5:
                case 12:
                case 42:
                case 50:
                case 51:
                case 56:
                case 58:
                case 59:
                case 60:
                case 61:
                case 64:
                case 65:
                    isDialog = true;
                    break;
            }
            if (isDialog) {
                showApiErrDialog(err);
            } else {
                showErrorToast(err);
            }
        } catch (CoreException ie) {
            Logger.logException(ie);
            showToastCommonError();
        }
    }

    protected void showToastCommonError() {
        // Uses getActivity directly, so the toast receives whatever context the fragment has at
        // that moment.
        ToastUtil.showToast(getActivity(), 2131493736);
    }

    /**
     * レスポンスのステータスを確認し、エラーであれば表示する
     *
     * @param res
     * @return エラーの場合 true
     */
    public boolean showError(ApiResponseDto res) {
        // A null response, or a response whose error is null, shows the common toast and still
        // counts as an error.
        boolean isError = true;
        if (res == null) {
            showToastCommonError();
        } else {
            // Only a status equal to SnsConstants.apiVersion counts as success. A null response or null error shows
            // the common toast and still returns true.
            if (SnsConstants.apiVersion.equals(res.status)) {
                // 正常
                isError = false;
            } else {
                if (res.error == null) {
                    showToastCommonError();
                } else {
                    showError(res.error);
                }
            }
        }
        return isError;
    }

    // ///////////// end

    /**
     * 指定したIDのStringResourceを確実にGetします。 Fragmentがnullや既に関連づいたActivityがfinishしていたりして
     * IllegalStateExceptionが発生した場合は""を返します。
     *
     * @param resourceId
     *            String ResourceのId
     * @return IllegalStateException発生時は""
     */
    public String getStringSafety(int resourceId, Object... args) {
        // Fragment.getString throws IllegalStateException when the fragment is not attached, and
        // that case yields "". When no arguments are given, an empty array is passed, so the
        // resource is returned unformatted.
        String result = "";
        try {
            result = getString(resourceId, args);
        } catch (IllegalStateException e) {
            Logger.logException(e);
        }
        return result;
    }


    /**
     * Activity開始処理を安全に実行します。 IllegalStateExceptionまたはActivityNotFoundExceptionが発生した場合は
     * その例外のメッセージを持つ例外を送出します。
     *
     * @param intent
     *            Intent
     */
    public void startActivitySafety(Intent intent) throws CoreException {
        // Both failure kinds become CoreException carrying only the original message. The stack
        // trace of the cause is not kept.
        try {
            startActivity(intent);
        } catch (IllegalStateException e) {
            throw new CoreException(e.getMessage());
        } catch (ActivityNotFoundException e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * Same conversion as startActivitySafety, for calls that expect a result.
     */
    protected void startActivityForResultSafety(Intent intent, int requestCode) throws CoreException {
        try {
            startActivityForResult(intent, requestCode);
        } catch (IllegalStateException e) {
            throw new CoreException(e.getMessage());
        } catch (ActivityNotFoundException e) {
            throw new CoreException(e.getMessage());
        }
    }

    /**
     * Activityの親Activityを取得する
     */
    protected Activity getParent() {
        // Returns null when detached or when the host has no parent, unlike getParentNotNull,
        // which throws.
        Activity activity = getActivity();
        if (activity != null) {
            return activity.getParent();
        }
        return null;
    }

    /**
     * When detached, getActivityNotNull has already thrown before the parent is checked.
     */
    protected Activity getParentNotNull() throws CoreException {
        Activity parentActivity = getActivityNotNull().getParent();
        if (parentActivity == null) {
            throw new CoreException("Parent is null");
        }
        return parentActivity;
    }

    protected String getSignupId() {
        // Refreshes only when the cached id is empty. The result can still be null if the user is
        // not registered.
        if (calvizo.core.http.StringUtils.isEmpty(mSignupId)) {
            getSnsInfo();
        }
        return mSignupId;
    }

    private void getSnsInfo() {
        // Uses getActivity rather than getActivityNotNull. mSignupId is overwritten only for
        // registered users and is left as is otherwise.
        UserInfoManager userInfo = UserInfoManager.getInstance(getActivity());
        if (userInfo.isRegistSns()) {
            mSignupId = userInfo.getSignupId();
        }
    }

    protected void trackPageView(String pageUrl) {
        // Both tracking methods share one GoogleAnalyticsUtil, created from the activity present
        // at the first call.
        if(ga == null){
            ga = new GoogleAnalyticsUtil(getActivity());
        }
        ga.trackPageView(pageUrl);
    }

    protected void trackEvent(final String category, final String action, final String label, final long value) {
        if(ga == null){
            ga = new GoogleAnalyticsUtil(getActivity());
        }
        ga.trackEvent(category, action, label, value);
    }


    // CommonFragmentActivity上の場合のみ現在のFragmentを設定する
    protected void setCurrentFragment(Fragment f) {
        // Nothing happens when the fragment is detached or f is null.
        Activity activity = getActivity();
        if(activity != null){
            if(f != null){
                if (activity instanceof CommonFragmentActivity) {
                    ((CommonFragmentActivity)activity).setCurrentFragment(f);
                }
            }
        }
    }


    /**
     * Returns early for type -1, any null view or a detached fragment. Types 0 and 1 share a
     * background and text style and differ only in icon. Type 2 and the default share another
     * background and style. The icon for type 0 is the back icon used for 0 and 1 in
     * changeHeaderButtonToBackStyle, and the icon for type 1 is the close icon used there in
     * changeHeaderButtonToCloseStyle. Type 2 and the default use the icons those two methods give
     * to the other types.
     */
    protected void changeHeaderStyle(int fragmentType, RelativeLayout header, ImageView leftBtn,
            TextView title, View rightBtn){
        if(fragmentType == -1 || header == null || leftBtn == null || title == null || rightBtn == null){
            return;
        }
        android.support.v4.app.FragmentActivity activity = getActivity();

        if(activity == null){
            return;
        }
        // Button sizes and margins are set before icons and backgrounds, using the same
        // fragmentType.
        changeHeaderButtonLayout(fragmentType, leftBtn, title, rightBtn);

        switch(fragmentType){
        case 0:
        {
            // 戻るアイコン
            leftBtn.setImageResource(2130837572);
            // ヘッダー背景色
            header.setBackgroundResource(2130837539);
            title.setTextAppearance(activity, 2131558469);
            break;
        }
        case 1:
        {
            // 閉じるアイコン
            leftBtn.setImageResource(2130837630);
            // ヘッダー背景色
            header.setBackgroundResource(2130837539);
            title.setTextAppearance(activity, 2131558469);
            break;
        }
        case 2:
        {
            // 戻るアイコン
            leftBtn.setImageResource(2130838033);
            // ヘッダー背景色
            header.setBackgroundResource(2130837788);
            title.setTextAppearance(activity, 2131558464);
            break;
        }
        default :
        {
            // 閉じるアイコン
            leftBtn.setImageResource(2130838146);
            // ヘッダー背景色
            header.setBackgroundResource(2130837788);
            title.setTextAppearance(activity, 2131558464);
        }
        }
    }

    /**
     * Types 0 and 1 leave the buttons as the layout defines them. Every other type sets both
     * buttons to 24 by 24 dp with no padding and 11 dp margins on all four sides. Nothing resets
     * these values if a view is later styled as type 0 or 1.
     */
    private void changeHeaderButtonLayout(int fragmentType, ImageView leftBtn,
            TextView title, View rightBtn){
        if(fragmentType == -1 || leftBtn == null || rightBtn == null){
            return;
        }
        android.support.v4.app.FragmentActivity activity = getActivity();
        if(activity == null){
            return;
        }

        switch (fragmentType) {
        case 0:
        case 1:
        {
            break;
        }
        default: {
            // leftBtnは24dp
            ViewUtil.setSizeRLDp(activity, leftBtn, 24, 24);
            // 余剰Paddingは設定しない
            leftBtn.setPadding(0, 0, 0, 0);
            // 4辺は11dp
            ViewUtil.setMarginRLDp(activity, leftBtn,
                    11,
                    11,
                    11,
                    11);

            // rightBtnは24dp
            ViewUtil.setSizeRLDp(activity, rightBtn, 24, 24);
            // 余剰Paddingは設定しない
            rightBtn.setPadding(0, 0, 0, 0);
            // 4辺は11dp
            ViewUtil.setMarginRLDp(activity, rightBtn,
                    11,
                    11,
                    11,
                    11);
        }
        }
    }

    /**
     * Types 0 and 1 get one back icon and all other types get the other. Type -1 or a null button
     * leaves the icon unchanged.
     */
    public void changeHeaderButtonToBackStyle(int fragmentType, ImageView leftBtn){
        if(fragmentType == -1 || leftBtn == null){
            return;
        }

        switch (fragmentType) {
        case 0:
        case 1:
            {
                leftBtn.setImageResource(2130837572);
                break;
            }
        default: {
            leftBtn.setImageResource(2130838033);
            break;
        }
        }
    }

    /**
     * Same split as the back style, using the close icons.
     */
    public void changeHeaderButtonToCloseStyle(int fragmentType, ImageView leftBtn){
        if(fragmentType == -1 || leftBtn == null){
            return;
        }

        switch (fragmentType) {
        case 0:
        case 1:
        {
            leftBtn.setImageResource(2130837630);
            break;
        }
        default: {
            leftBtn.setImageResource(2130838146);
            break;
        }
        }
    }

    /**
     * ネットワーク接続チェック
     * @param context
     * @return 正常な場合<code>true</code>
     */
    protected boolean checkNetworkConnectedWithErrorMsg(Context context) {
        // A null context skips the check and returns true. Otherwise a failed check shows a toast
        // and returns false.
        boolean ret = true;
        if (context != null) {
            if (!a
                    .j(context)) {
                ToastUtil.showToast(context,
                        2131493481);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Returns null when detached. getSupportFragmentManagerNotNull throws instead.
     */
    protected android.support.v4.app.FragmentManager getSupportFragmentManager() {
        android.support.v4.app.FragmentActivity activity = getActivity();
        if(activity != null){
            return activity.getSupportFragmentManager();
        }
        return null;
    }

    /**
     * Used by hideSoftInput, which needs a window token that only an existing view can provide.
     */
    protected View getViewNotNull() throws CoreException {
        View v = getView();
        if(v == null){
            throw new CoreException("getView is null");
        }
        return v;
    }

    /**
     * Throws c when the fragment is detached. The exception escapes undeclared through rethrow, so
     * callers that want to handle it must catch CoreException explicitly.
     */
    public android.support.v4.app.FragmentActivity getActivityNotNull() {
        // Many helpers in this class depend on this behaviour and wrap calls in a try with an
        // unreachable throw, so that they are allowed to catch CoreException.
        try {
            android.support.v4.app.FragmentActivity activity = getActivity();
            if(activity == null){
                throw new CoreException("Activity is null");
            }

            return activity;
        } catch (Throwable t) {
            // Passes the CoreException thrown above, or any other Throwable, to the caller unwrapped.
            throw rethrow(t);
        }
    }

    /**
     * Also rethrows CoreException undeclared, both when the activity is missing and when the manager is null.
     */
    public android.support.v4.app.FragmentManager getSupportFragmentManagerNotNull() {
        // Any Throwable from the lookup is passed on unchanged, including the CoreException from
        // getActivityNotNull.
        try {
            android.support.v4.app.FragmentManager manager = getActivityNotNull().getSupportFragmentManager();
            if(manager == null){
                throw new CoreException("FragmentManager is null");
            }

            return manager;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Returns null instead of throwing when detached.
     */
    public Context getAppContext(){
        try {
            if (false) {
                throw (CoreException) null;
            }
            return getActivityNotNull().getApplicationContext();
        } catch (CoreException e) {
        }
        return null;
    }

    /**
     * Tasks registered here are handled in onDestroy. removeTask only takes a task off the list
     * and does not cancel it.
     */
    protected void addTask(AsyncTask task){
        if(mTaskList == null){
            mTaskList = new ArrayList<AsyncTask>();
        }
        mTaskList.add(task);
    }

    protected void removeTask(AsyncTask task){
        if(mTaskList != null){
            mTaskList.remove(task);
        }
    }

    /**
     * Only tasks that are RUNNING and not yet cancelled get cancel(true), which may interrupt
     * their thread. Pending and finished tasks are just dropped from the list before it is
     * cleared.
     */
    protected void removeTaskAll(){
        if(mTaskList != null){
            for(AsyncTask t: mTaskList){
                if(t != null && t.getStatus() == AsyncTask.Status.RUNNING){
                    if(!t.isCancelled()){
                        t.cancel(true);
                    }
                }
            }
            mTaskList.clear();
        }
    }

    @Override
    public void onClickMentionUser(View v, String userId){

        // Opens SnsTimelinesFragment with dto_type 1 and the tapped user id, using the default
        // transit.
        Bundle args = new Bundle();
        args.putInt("dto_type", 1);
        args.putString("id", userId);
        Fragment f = new SnsTimelinesFragment();
        f.setArguments(args);
        nextFragment(f);
    }


    @Override
    public void onClickUrl(View v, String url) {
        startBrowser(url);
    }

    protected void startBrowser(String url){
        // 「http」or「https」の大文字小文字を吸収してScheme部を正規化する
        if(url.substring(0, 5).equalsIgnoreCase("https")){
            url = "https" +url.substring(5, url.length());
        } else if (url.substring(0, 4).equalsIgnoreCase("http")) {
            url = "http" +url.substring(4, url.length());
        }

        Uri uri = Uri.parse(url);
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    protected void dismissTabWidget() {
        // Acts only inside a SnsHomeActivity tab host. showTabWidget below reverses it.
        Activity parent = getParent();
        if(parent != null){
            if (parent instanceof SnsHomeActivity) {
                SnsHomeActivity activity = (SnsHomeActivity)parent;
                activity.getTabWidget().setVisibility(View.GONE);
            }
        }
    }

    protected void showTabWidget(){
        Activity parent = getParent();
        if(parent != null){
            if (parent instanceof SnsHomeActivity) {
                SnsHomeActivity activity = (SnsHomeActivity)parent;
                activity.getTabWidget().setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Nothing is shown when detached, and no error is logged.
     */
    protected void showToast(int resId){
        try {
            if (false) {
                throw (CoreException) null;
            }
            ToastUtil.showToast(getActivityNotNull(), resId);
        } catch (CoreException e) {
        }
    }

    /**
     * Hook invoked on the parent fragment when a child's custom transition animation ends. The
     * default does nothing.
     */
    protected void clearCache(){
    }

    /**
     * DialogFragmentでダイアログを表示する
     * 表示時のIllegalStateExceptionはログ出力のみ行う
     * @param dialog
     * @param tag
     */
    protected void showDialog(Dialog dialog, String tag) {
        // Uses the fragment manager this fragment belongs to. Any fragment with the same tag is
        // removed in the same transaction, and the transaction is added to the back stack, so Back
        // closes the dialog. If state has already been saved, the IllegalStateException from show
        // is logged and nothing appears.
        final android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack((String) null);

        final android.support.v4.app.DialogFragment dialogFragment = new DialogFragmentPerformed(dialog);
        try {
            dialogFragment.show(ft, tag);
        } catch (IllegalStateException e){
            Logger.logException(e);
        }

        if(dialogFragment.isVisible()){
            dialogFragment.dismiss();
        }
    }

    // 渡されたDialogをそのまま表示するDialogFragment
    // (再生成されたものはDialogを持たないため自ら閉じる)
    public static class DialogFragmentPerformed extends android.support.v4.app.DialogFragment {
        /**
         * Null when the framework rebuilds the fragment through the no-argument constructor,
         * because the Dialog cannot be restored from saved state.
         */
        private final Dialog mDialog;

        public DialogFragmentPerformed() {
            this(null);
        }

        DialogFragmentPerformed(Dialog dialog) {
            mDialog = dialog;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A rebuilt instance has no dialog, so it stops acting as a dialog and dismisses
            // itself right away.
            if (mDialog == null) {
                setShowsDialog(false);
                dismiss();
            }
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns the Dialog built by the caller. The instance created in showDialog is never
            // null here.
            return mDialog;
        }
    }

    // 検査例外を宣言なしで呼び出し元へ送出する
    // (呼び出し側では if (false) の throw により catch 可能にしている)
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so any Throwable, including a
        // checked CoreException, leaves without a throws clause. The method never returns, and its
        // return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

}
