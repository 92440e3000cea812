/*
 * Provides a shared base for the SNS account screens, wrapping each access to the host activity so
 * that a detached fragment either throws CoreException or falls back quietly. Lifecycle callbacks
 * drive the flow: onCreate and onCreateView call the subclass hooks onInitView and
 * createContentView and close the screen on failure, onResume points the host's swipe layout at
 * this fragment, and onDestroy hands any result to the requesting fragment before cancelling
 * tracked AsyncTasks. Navigation goes through BaseSnsActivity, while tab-bar changes go through an
 * SnsHomeActivity parent when one exists. API responses pass through checkResponse, which turns
 * the last three digits of an error code into a dialog or a shorter message. Lazily built SNS
 * helpers and incentive logging by action code round out the shared toolkit.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabWidget;
import android.widget.TextView;

import com.facebook.UiLifecycleHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterInfoListener;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.MixiShareManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkListener;
import jp.co.solnevan.mtl.cameran.android.view.SwipeGestureFrameLayout;
import jp.co.solnevan.mtl.cameran.android.view.listener2.GestureListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseErrorDto;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;

public abstract class CommonFragment extends Fragment implements View.OnClickListener, FilterInfoListener, GestureListener, AutoLinkListener {

	/**
	 * Lazily created helpers. Each one is built once from the activity attached at first use and
	 * is then reused for this fragment's lifetime.
	 */
	private FacebookManager facebookCallback;
	private TwitterManager snsRequestManager;
	private UserInfoManager accountManager;

	private MixiShareManager requestHelper;
	private UiLifecycleHelper facebookHelper;

	protected boolean keepAlive = false;
	/**
	 * Cached tab-bar state read by setTabVisible, so the widget's visibility is only touched when
	 * it really changes. It starts true, matching a visible tab bar.
	 */
	private boolean tabVisible = true;
	/**
	 * Item index and child top offset from the previous onListScrolled call, compared with the
	 * next call to tell the scroll direction.
	 */
	private int lastFirstVisibleItem;
	private int lastScrollTop;
	private String userId;
	/**
	 * Sent as the result code when deliverFragmentResult runs in onDestroy. It is set through
	 * setRequestCode and stays zero unless changed.
	 */
	private int requestCode = 0;
	/**
	 * Payload handed to the requesting fragment on destroy; null unless setResultData was called.
	 */
	private Bundle resultData = null;
	/**
	 * Tasks registered through addAsyncTask. The list is created on the first add, then cancelled
	 * and cleared in onDestroy.
	 */
	private List<AsyncTask> asyncTasks;
	/**
	 * An alpha from 1 to 1 leaves the view fully opaque, so a nested fragment's exit lasts 500 ms
	 * without any visible change. The duration is set once in the static block below.
	 */
	private static final Animation emptyAnimation = new AlphaAnimation(1, 1);

	private SwipeGestureFrameLayout swipeLayout;

	static {
		emptyAnimation.setDuration(500);
	}

	/**
	 * For every style other than -1, 0 and 1, resizes the close button and the progress view to 24
	 * by 24, with 11 on every margin and no padding. Those three styles leave the layout as
	 * inflated. Does nothing when either view is null or the fragment is detached.
	 */
	private void applyButtonLayout(int style, ImageView closeBtn, View progress) {
		if(style != -1) {
			if(closeBtn == null || progress == null) {
				return;
			}
			Activity activity = getActivity();
			if(activity == null) {
				return;
			}
			switch(style) {
			case 0:
			case 1:
				break;
			default:
				ViewUtils.setViewSize(activity, closeBtn, 24, 24);
				closeBtn.setPadding(0, 0, 0, 0);
				ViewUtils.setViewMargins(activity, closeBtn, 11, 11, 11, 11);

				ViewUtils.setViewSize(activity, progress, 24, 24);
				progress.setPadding(0, 0, 0, 0);
				ViewUtils.setViewMargins(activity, progress, 11, 11, 11, 11);
				break;
			}
		}
	}

	/**
	 * Stores the request code in f's arguments as a one-element int array under a reserved key,
	 * and registers this fragment as the receiver for that code. deliverFragmentResult on f later
	 * reads the key back when f is destroyed.
	 */
	private CommonFragment attachRequestCode(CommonFragment f, int requestCode) {

		// A null fragment yields null, and pushFragmentWithCode then passes that null on to
		// pushFragment.
		if(null == f) {
			return null;
		}
		else {
			Bundle args = f.getArguments();
			if(null == args) {
				args = new Bundle();
			}

			// もし同じキーが存在する場合は沈黙させるか問答無用で上書きする。
			if(null != args.get("BUNDLE_REQUEST_CODE")) {
				// 警告
				Logger.warn("!!!!!!!!KEY[BUNDLE_REQUEST_CODE] is reserved word!!!!!!!!");
				// Any existing value under the reserved key is dropped, so the new code always
				// wins.
				args.remove("BUNDLE_REQUEST_CODE");
			}

			int[] arr = new int[1];
			arr[0] = requestCode;
			args.putIntArray("BUNDLE_REQUEST_CODE", arr);
			// Reassigning the bundle matters when f had no arguments and a fresh bundle was made
			// above.
			f.setArguments(args);

			// リクエストコードと自身の登録
			CameranApp.registerRequestFragment(requestCode, this);

			return f;
		}
	}

	/**
	 * Throws instead of returning null. requireActivity already throws first when the fragment is
	 * detached.
	 */
	protected FragmentManager requireFragmentManager() throws CoreException {
		FragmentManager fm = requireActivity().getSupportFragmentManager();
		if(null == fm) {
			throw new CoreException("FragmentManager is null");
		}
		return fm;
	}

	/**
	 * Non-throwing variant of requireFragmentManager; returns null when detached.
	 */
	protected FragmentManager getFragmentManagerOrNull() {
		FragmentActivity activity = getActivity();
		if(activity == null) {
			return null;
		}
		return activity.getSupportFragmentManager();
	}

	protected View requireView() throws CoreException {
		View v = getView();
		if(null == v) {
			throw new CoreException("getView is null");
		}
		return v;
	}

	/**
	 * Subclass hook called from onCreateView. A CoreException or inflate failure here makes the
	 * screen close itself.
	 */
	protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException;

	/**
	 * Subclass hook run from onCreate, after the user id is cached and clicks are enabled on the
	 * host.
	 */
	protected abstract void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException;

	/**
	 * Receives each click forwarded by onClick, but only while the host reports clicks as enabled.
	 */
	protected abstract void onViewReady(View v) throws CoreException;

	protected void onPrepareUi() {

	}

	/**
	 * Both incentive callbacks end the progress for the incentive request started in
	 * sendActionLog; subclasses override them to handle the result itself.
	 */
	@Override
	public void onFilterInfo(ApiResponseFilterDLDto dto) {
		// サブクラスで個別の処理をするのでここは共通処理のみ
		// プログレス消す
		dismissProgress();
	}

	@Override
	public void onFilterError() {
		// プログレス消す
		dismissProgress();

		// The failure message is shown only in test mode; otherwise the failure is silent apart
		// from dismissing progress.
		if(FeatureFlags.isTestMode()) {
			LayoutUtil.setContentLayoutByName(getActivity(), "インセンティブの取得に失敗しました");
		}
	}

	protected UserInfoManager getAccountManager() throws CoreException {
		if(null == accountManager) {
			accountManager = UserInfoManager.getInstance(requireActivity());
		}
		return accountManager;
	}

	/**
	 * Logs the activity once, when the manager is first created.
	 */
	protected FacebookManager getFacebookCallback() throws CoreException {
		if(null == facebookCallback) {
			facebookCallback = new FacebookManager(requireActivity());
			Logger.debugFormat("CommonFragment", "facebookCalback %s", requireActivity());
		}
		return facebookCallback;
	}

	/**
	 * Built around the status callback of getFacebookCallback, so the helper and the callback
	 * manager share one instance per fragment.
	 */
	protected UiLifecycleHelper getFacebookHelper() throws CoreException {
		if(null == facebookHelper) {
			facebookHelper = new UiLifecycleHelper(requireActivity(), getFacebookCallback().getStatusCallback());
		}
		return facebookHelper;
	}

	protected TwitterManager getSnsRequestManager() throws CoreException {
		if(null == snsRequestManager) {
			snsRequestManager = new TwitterManager(requireActivity());
		}
		return snsRequestManager;
	}

	protected MixiShareManager getRequestHelper() throws CoreException {
		if(null == requestHelper) {
			requestHelper = new MixiShareManager(requireActivity());
		}
		return requestHelper;
	}


	/**
	 * Reports the host's click-enabled flag, or false when the fragment is detached; onClick uses
	 * it to drop clicks.
	 */
	public boolean isHostReady() {
		try {
			return ((BaseSnsActivity)requireActivity()).isClickEnabled();
		} catch (CoreException e) {
			Logger.exception(e);
		}
		return false;
	}

	@Override
	public void onDragStart() {

	}

	/**
	 * A finished swipe drag on the host's swipe layout closes the screen through the back stack.
	 * onResume makes this fragment that layout's listener.
	 */
	@Override
	public void onDragEnd() {
		showErrorAndClose();
	}

	/**
	 * お手軽にAppContextを取るためのヘルパー
	 */
	public Context getAppContext() {
		// Stays null when the fragment is detached, so callers must handle null.
		Context appContext = null;
		try {
			appContext = requireActivity().getApplicationContext();
		} catch (CoreException e) {
		}
		return appContext;
	}

	/**
	 * Returns the tab host only when this fragment's activity runs inside a parent that is an
	 * SnsHomeActivity. Any other arrangement gives null.
	 */
	protected SnsHomeActivity getSnsHomeActivity() {

		Activity activity = getActivity();
		if(null != activity) {
			Activity parentActivity = activity.getParent();

			if(null != parentActivity) {
				if(parentActivity instanceof SnsHomeActivity) {
					return (SnsHomeActivity)parentActivity;
				}
			}
		}

		return null;
	}

	/**
	 * getString throws IllegalStateException when the fragment is not attached. That case is
	 * logged and gives an empty string, so a message comes out empty instead of crashing.
	 */
	protected String getStringSafe(int resId, Object... formatArgs) {
		try {
			return this.getString(resId, formatArgs);
		} catch(IllegalStateException e) {
			Logger.exception(e);
			return "";
		}
	}

	/**
	 * Api共通エラーハンドラ
	 */
	protected void handleApiError(ApiResponseErrorDto dto) {
		// The listed codes get a modal dialog; every other parsed code goes to showErrorToast.
		// Example: a code ending in "042" parses to 42 and opens the dialog, while one ending in
		// "024" shows its message through setContentLayoutByName.
		try {
			int errCode = getErrorCode(dto);

			switch (errCode) {
			case 42:
			case 3:
			case 4:
			case 5:
			case 12:
			case 50:
			case 51:
			case 56:
			case 58:
			case 59:
			case 60:
			case 61:
			case 64:
			case 65:
				showSingleButtonDialog(dto);
				break;
			default:
				showErrorToast(dto);
				break;
			}
		} catch (CoreException e) {
			// Reached when the code cannot be parsed, for example a null dto or a code shorter
			// than three characters. A generic retry message then replaces a specific one.
			Logger.exception(e);
			showRetryToast();
		}
	}

	protected void showErrorToast(ApiResponseErrorDto dto) {
		try {
			LayoutUtil.setContentLayoutByName(requireActivity(), getErrorMessage(dto));
			// onAfterError is a subclass hook, run only after the message was shown while
			// attached.
			onAfterError();
		} catch (CoreException e) {
			Logger.exception(e);
		}
	}

	protected void onAfterError() {
	}

	protected void finishActivity() {
		try {
			// Any exception is swallowed, including the NullPointerException from a detached
			// fragment.
			getActivity().finish();
		} catch (Exception e) {
		}
	}

	protected void showSingleButtonDialog(ApiResponseErrorDto dto) {
		try {
			String msg = getErrorMessage(dto);

			final Dialog dialog = new Dialog(requireActivity());
			// requestFeature must run before setContentView, because Android rejects window
			// features once content is set.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.cameran_dialog_single_button_layout);
			// The layout's title is hidden, so only the message and one OK button show.
			dialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);

			TextView textView = (TextView)dialog.findViewById(R.id.dialog_message);
			textView.setText(msg);

			Button okButton = (Button)dialog.findViewById(R.id.dialog_positive_btn);
			okButton.setText(R.string.label_ok);
			okButton.setOnClickListener(new DismissClickListener(this, dialog));

			// The dialog is wrapped in a DialogHolderFragment under a fixed tag, so a second API
			// error replaces the first dialog instead of stacking on it.
			showDialogFragment(dialog, "ApiErrDialogFragment");
		} catch (CoreException e) {
			Logger.exception(e);
		}
	}

	protected void showRetryToast() {
		LayoutUtil.setContentLayout(getActivity(), R.string.msg_try_again);
	}

	protected void setActivityFlag(boolean flag) {
		try {
			// Silently does nothing when the host is not a BaseSnsActivity.
			if(requireActivity() instanceof BaseSnsActivity) {
				((BaseSnsActivity) requireActivity()).setClickEnabled(flag);
			}
		} catch (CoreException e) {
			Logger.exception(e);
		}
	}

	protected void setActivityHeight(long height) {
		try {
			((BaseSnsActivity)requireActivity()).showFragmentForId(height);
		} catch (CoreException e) {
		}
	}

	protected void delayShowTabBar(long millis) {

		// A delay of zero or less runs at once on the caller's thread. Otherwise the runnable is
		// posted to a Handler on the current thread's looper, which must exist.
		if(millis <= 0) {
			showTabBar();
		}
		else {
			new Handler().postDelayed(new SoftKeyHiddenRunnable(this), millis);
		}

	}

	/**
	 * Mirrors delayShowTabBar: a delay of zero or less hides the tab bar at once, otherwise the
	 * runnable is posted after millis milliseconds.
	 */
	protected void delayHideTabBar(long millis) {

		if(millis <= 0) {
			hideTabBar();
		}
		else {
			new Handler().postDelayed(new DeferredRefreshRunnable(this), millis);
		}

	}

	/**
	 * Only a parent SnsHomeActivity owns the tab widget. This path bypasses the tabVisible cache
	 * used by setTabVisible.
	 */
	protected void showTabBar() {
		Activity activity = this.getParentOrNull();
		if(null != activity && activity instanceof SnsHomeActivity) {
			((SnsHomeActivity)activity).getTabWidget().setVisibility(View.VISIBLE);
		}
	}

	protected void hideTabBar() {
		Activity activity = this.getParentOrNull();
		if(null != activity && activity instanceof SnsHomeActivity) {
			((SnsHomeActivity)activity).getTabWidget().setVisibility(View.GONE);
		}
	}

	protected void showDialogFragment(final Dialog dialog, String name) {
		// Removing the old fragment with the same tag in the same transaction keeps at most one
		// dialog per name, and addToBackStack lets the back key pop it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag(name);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		DialogFragment df = new DialogHolderFragment(this, dialog);
		try {
			// show commits the transaction and throws IllegalStateException if the host has
			// already saved its state; here that is only logged.
			df.show(ft, name);
		} catch (IllegalStateException e) {
			Logger.exception(e);  //ここでexception出す奴がいる
		}
		if (df.isVisible()) {
			df.dismiss();
		}
	}

	/**
	 * A null context counts as connected and shows nothing. Only a known offline state shows the
	 * message and returns false.
	 */
	protected boolean checkNetwork(Context ctx) {
		if (ctx != null && !AppUtils.isNetworkAvailable(ctx)) {
			LayoutUtil.setContentLayout(ctx, R.string.msg_network_unconected);
			return false;
		}
		return true;
	}

	/**
	 * Returns true when the response was handled as a failure and the caller should stop, and
	 * false only when status equals SnsConstants.apiVersion. A null dto, or one without an error
	 * body, gets the retry message; otherwise handleApiError picks the dialog or the message.
	 */
	public boolean checkResponse(ApiResponseDto dto) {
		if(dto == null) {
			showRetryToast();
			return true;
		}

		if(SnsConstants.apiVersion.equals(dto.status)) {
			return false;
		} else {
			if(dto.error == null) {
				showRetryToast();
				return true;
			}

			handleApiError(dto.error);
			return true;
		}
	}

	/**
	 * Does nothing when detached, when f is null or when the host is not a BaseSnsActivity.
	 */
	protected void replaceFragment(Fragment f) {
		Activity activity = getActivity();
		if(activity != null && f != null) {
			if(activity instanceof BaseSnsActivity) {
				((BaseSnsActivity)activity).setCurrentFragment(f);
			}
		}
	}

	/**
	 * Falls back to restarting the app through SnsHomeActivity when the fragment is detached.
	 */
	public void showErrorAndClose() {
		try {
			((BaseSnsActivity)requireActivity()).popBackStackSafely();
		} catch(CoreException e) {
			Logger.exception(e);
			SnsHomeActivity.restartApp(getActivity());
		}
	}

	public void closeDialogFragment() {
		try {
			BaseSnsActivity activity = (BaseSnsActivity)requireActivity();
			activity.goBackOrFinish();
		}
		catch (CoreException e) {
			Logger.exception(e);
			SnsHomeActivity.restartApp(getActivity());
		}
	}

	/**
	 * フラグメントを追加する
	 */
	public void pushFragment(Fragment fragment) {
		// The fixed 1 goes to the host as its request-code argument, and true asks for the fade.
		// pushFragmentWithAnimation and pushFragmentForResult differ only in which of these two
		// values the caller chooses.
		try {
    		((BaseSnsActivity)requireActivity()).replaceFragmentWithAnimation(fragment, 1, true);
		}
		catch (CoreException e) {
			Logger.exception(e);
			SnsHomeActivity.restartApp(getActivity());
		}
	}

	public void pushFragmentWithAnimation(Fragment fragment, boolean fadeIn) {
		try {
    		((BaseSnsActivity)requireActivity()).replaceFragmentWithAnimation(fragment, 1, fadeIn);
		}
		catch (CoreException e) {
			Logger.exception(e);
			SnsHomeActivity.restartApp(getActivity());
		}
	}

	protected void pushFragmentForResult(Fragment fragment, int requestCode) {
		try {
    		((BaseSnsActivity)requireActivity()).replaceFragmentWithAnimation(fragment, requestCode, true);
		}
		catch (CoreException e) {
			Logger.exception(e);
			SnsHomeActivity.restartApp(getActivity());
		}
	}

	@Override
	public void onUrlClicked(View view, String url) {
		openUrl(url);
	}

	/**
	 * Kept until onDestroy, when deliverFragmentResult passes it to the fragment that requested
	 * this one.
	 */
	protected void setResultData(Bundle bundle) {
		resultData = bundle;
	}

	/**
	 * Called on the requesting fragment with three values: the code from attachRequestCode, the
	 * value set by setRequestCode and the bundle from setResultData.
	 */
	public void onFragmentResult(int id, int resultCode, Bundle data) {
		// サブクラスオーバーライド用
	}

	public void logTargetAction(String targetId, String targetSegment) {
		try {
			// Event 100260 carries the user's base params plus the target id and segment.
			Context ctx = requireActivity().getApplicationContext();
			LinkedHashMap<LogParam, String> baseParam = UserLogHelper.getUserParams(ctx);
			baseParam.put(LogParam.target_id, targetId);
			baseParam.put(LogParam.target_segment, targetSegment);
			EventTracker.trackEventWithOptions(ctx, 100260, baseParam);

			// The counter goes up on every call. The extra event 100110 fires only on the call
			// where the count reaches exactly 8, so later counts of 9, 10 and so on don't repeat
			// it.
			int count = IconManager.incrementSavedCount(ctx);
			// カウントが8の場合はイベント記録
			if(count == 8) {
				EventTracker.trackEventWithOptions(ctx, 100110, null);
			}
		} catch(CoreException e) {
		}
	}

	/**
	 * Registers this fragment as the result receiver for requestCode, then pushes f. The result
	 * arrives here when f is destroyed.
	 */
	protected void pushFragmentWithCode(CommonFragment f, int requestCode) {
		f = attachRequestCode(f, requestCode);
		pushFragment(f);
	}

	/**
	 * Needs a parent activity; with none, requireParentActivity throws and the change is silently
	 * skipped.
	 */
	protected void setTabWidgetEnabled(boolean enabled) {
		try {
			Activity activity = requireParentActivity();
			if(activity instanceof SnsHomeActivity) {
				((SnsHomeActivity)requireActivity().getParent()).getTabWidget().setEnabled(enabled);
			}
		} catch(CoreException e) {
		}
	}

	public void hideHeaderProgress() {
		try {
			BaseSnsActivity host = (BaseSnsActivity)requireActivity();
			host.showProgress();
		} catch(CoreException e) {
		}
	}

	protected void setHeaderVisible(boolean visible) {
		try {
			BaseSnsActivity host = (BaseSnsActivity)requireActivity();
			host.setHeaderVisible(visible);
		} catch(CoreException e) {
		}
	}

	protected void setHeaderVisibleDelayed(boolean visible, long delayMills) {
		try {
			BaseSnsActivity host = (BaseSnsActivity)requireActivity();
			host.setFragmentById(visible, delayMills);
		} catch(CoreException e) {
		}
	}

	/**
	 * Codes 1 and 9 share one check, code 3 is true whenever a unique id exists, and any code
	 * outside 1 to 9 gives false. A detached fragment also gives false.
	 */
	protected boolean hasActionForCode(int code) {
		boolean result = false;

		try {
			switch(code) {
			case 1:
			case 9:
				result = UserInfoManager.getInstance(requireActivity()).isFirstLikeOrComment();
				break;
			case 2:
				result = UserInfoManager.getInstance(requireActivity()).isFirstPostCameran();
				break;
			case 3:
				String id = UserInfoManager.getInstance(requireActivity()).getUniqueId();
				result = id != null;
				break;
			case 4:
				result = UserInfoManager.getInstance(requireActivity()).isFirstFacebookCoordination();
				break;
			case 5:
				result = UserInfoManager.getInstance(requireActivity()).isFirstTwitterCoordination();
				break;
			case 6:
				result = UserInfoManager.getInstance(requireActivity()).isFirstContactCoordination();
				break;
			case 7:
				result = UserInfoManager.getInstance(requireActivity()).isFirstInviteFriend();
				break;
			case 8:
				result = UserInfoManager.getInstance(requireActivity()).isFirstFollow();
				break;
			default:
			}
		} catch(CoreException e) {
			Logger.exception(e);
		}

		return result;
	}

	/**
	 * Marks the action as done for its code. Code 3 and unknown codes change nothing, and code 9
	 * uses a different marker from code 1 even though hasActionForCode reads the same flag for
	 * both.
	 */
	protected void runActionForCode(int code) {
		try {
			switch(code) {
			case 1:
				UserInfoManager.getInstance(requireActivity()).markFirstLike();
				break;
			case 2:
				UserInfoManager.getInstance(requireActivity()).markFirstPostCameran();
				break;
			case 4:
				UserInfoManager.getInstance(requireActivity()).setFirstFacebookCoordination(true);
				break;
			case 5:
				UserInfoManager.getInstance(requireActivity()).setFirstTwitterCoordination(true);
				break;
			case 6:
				UserInfoManager.getInstance(requireActivity()).setFirstContactCoordination(true);
				break;
			case 7:
				UserInfoManager.getInstance(requireActivity()).setFirstInviteFriend(true);
				break;
			case 8:
				UserInfoManager.getInstance(requireActivity()).markFirstFollow();
				break;
			case 9:
				UserInfoManager.getInstance(requireActivity()).markFirstLikeOrComment();
				break;
			default:
			}
		} catch(CoreException e) {
			//no op
			Logger.exception(e);
		}
	}

	// アクション記録ようラッパー
	protected void sendActionLog(int code, LinkedHashMap<LogParam, String> params) {
		// Logging and the incentive request happen only when hasActionForCode is true for the code
		// and the incentive manager reports the code's filter as not ready.
		try {
			Activity activity = requireActivity();
			IncentiveManager imng = new IncentiveManager(activity);

			if(hasActionForCode(code) && !imng.isFilterReady(code)) {	// 未経験の場合にのみロギング

				// ロードアイコン消す
				hideHeaderProgress();

				// Events are sent only when params are given and the code is not yet authorized.
				// The incentive request below runs in either case.
				boolean hasParams = params != null && !imng.isAuthorized(code);

				if(hasParams) {
					switch(code) {
					// Codes 1 and 9 also send a second event without params; code 7 and unknown
					// codes send no event.
					case 1:
						EventTracker.trackEventWithOptions(activity, 4510, params);
						EventTracker.trackEventWithOptions(activity, 100060, null);
						break;
					case 2:
						EventTracker.trackEventWithOptions(activity, 4530, params);
						break;
					case 3:
						EventTracker.trackEventWithOptions(activity, 4570, params);
						break;
					case 4:
						EventTracker.trackEventWithOptions(activity, 4540, params);
						break;
					case 5:
						EventTracker.trackEventWithOptions(activity, 4550, params);
						break;
					case 6:
						EventTracker.trackEventWithOptions(activity, 4560, params);
						break;
					case 8:
						EventTracker.trackEventWithOptions(activity, 4580, params);
						break;
					case 9:
						EventTracker.trackEventWithOptions(activity, 4520, params);
						EventTracker.trackEventWithOptions(activity, 100070, null);
						break;
					default:
						break;
					}
				}
				// The answer comes back to onFilterInfo or onFilterError on this fragment, and
				// both dismiss the progress.
				IncentiveManager im = new IncentiveManager(activity);
				im.requestIncentiveInfo(getAccountId(), code, this);
			}
		} catch(CoreException e) {
			Logger.exception(e);
		}
	}

	/**
	 * The tab bar changes only when an SnsHomeActivity parent exists. tabVisible skips any call
	 * that would set the visibility it already has.
	 */
	protected void setTabVisible(boolean visible) {

		SnsHomeActivity root = getSnsHomeActivity();

		if(null != root) {
			TabWidget tabWidget = root.getTabWidget();
			if(visible){
				if(!tabVisible){
					tabWidget.setVisibility(View.VISIBLE);
					tabVisible = true;
				}
			}else{
				if(tabVisible){
					tabWidget.setVisibility(View.GONE);
					tabVisible = false;
				}
			}
		}
	}

	/**
	 * Compares with the previous call. Within the same first item, a larger top offset shows the
	 * tab bar and a smaller one hides it; a change of first item shows it when the index falls and
	 * hides it when it rises. Example: item 3 moving from top -40 to -20 shows the tabs, item 3 to
	 * item 4 hides them, and equal values change nothing.
	 */
	protected void onListScrolled(AbsListView view, int firstVisibleItem){
		int scrollTop;
		// An empty list or a null view counts as offset 0.
		if(view != null && view.getChildAt(0) != null){
			scrollTop = view.getChildAt(0).getTop();
		}else{
			scrollTop = 0;
		}
		if(firstVisibleItem == lastFirstVisibleItem){
			if(scrollTop > lastScrollTop){
				setTabVisible(true);
			}else if(scrollTop < lastScrollTop){
				setTabVisible(false);
			}
		}else if(firstVisibleItem < lastFirstVisibleItem){
			setTabVisible(true);
		}else{
			setTabVisible(false);
		}
		// Stored after the decision, so the next call compares against this one.
		lastScrollTop = scrollTop;
		lastFirstVisibleItem = firstVisibleItem;
	}

	/**
	 * Style -1 leaves the header untouched, as does any null view or a detached fragment. Styles 0
	 * and 1 use bar_top with a white title, while 2 and every other style use c_header_bg with a
	 * black title. applyButtonLayout resizes the buttons for every style except 0 and 1.
	 */
	protected void applyHeaderStyle(int style, RelativeLayout root, ImageView closeBtn, TextView title, View progress) {
		if(style != -1) {
			if(root == null || closeBtn == null || title == null || progress == null) {
				return;
			}
			Activity activity = getActivity();
			if(activity == null) {
				return;
			}
			applyButtonLayout(style, closeBtn, progress);
			switch(style) {
			case 0:
				closeBtn.setImageResource(R.drawable.btn_back);
				root.setBackgroundResource(R.drawable.bar_top);
				title.setTextAppearance(activity, R.style.sns_text_32px_bold_white);
				break;
			case 1:
				closeBtn.setImageResource(R.drawable.btn_close);
				root.setBackgroundResource(R.drawable.bar_top);
				title.setTextAppearance(activity, R.style.sns_text_32px_bold_white);
				break;
			case 2:
				closeBtn.setImageResource(R.drawable.header_btn_back);
				root.setBackgroundResource(R.drawable.c_header_bg);
				title.setTextAppearance(activity, R.style.sns_text_32px_bold_black);
				break;
			default:
				closeBtn.setImageResource(R.drawable.s_header_btn_close);
				root.setBackgroundResource(R.drawable.c_header_bg);
				title.setTextAppearance(activity, R.style.sns_text_32px_bold_black);
				break;
			}
		}
	}

	/**
	 * Styles 0 and 1 get btn_close, and any other style except -1 gets s_header_btn_close.
	 */
	public void applyCloseButton(int style, ImageView imageView) {
		if(style != -1) {
			if(imageView == null) {
				return;
			}
			switch(style) {
			case 0:
			case 1:
				imageView.setImageResource(R.drawable.btn_close);
				break;
			default:
				imageView.setImageResource(R.drawable.s_header_btn_close);
				break;
			}
		}
	}

	@Override
	public void onMentionClicked(View v, String id) {
		Bundle b = new Bundle();
		// TimelineFragment receives dto_type 1 and the mentioned id in its arguments.
		b.putInt("dto_type", 1);
		b.putString("id", id);
		Fragment f = new TimelineFragment();
		f.setArguments(b);
		pushFragment(f);
	}

	@Override
	public void onHashtagClicked(View v, String tag) {
		pushFragment(HashtagPhotosFragment.newInstance(tag));
	}

	@Override
	public void onClick(View v) {
		// Clicks are dropped while the host reports clicks disabled, so subclasses only see
		// enabled clicks in onViewReady.
		if (v == null || !isHostReady()) {
			return;
		}

		try {
			onViewReady(v);
		} catch(CoreException e) {
			Logger.exception(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order is: cache the user id, enable clicks on the host, run the subclass setup, then
		// take the host's swipe layout for onResume. A setup failure closes the screen and skips
		// the swipe-layout step, leaving swipeLayout null.
		super.onCreate(savedInstanceState);
		try {
			onLoginSuccess();
			setActivityFlag(true);
			onInitView(savedInstanceState);

			swipeLayout = ((BaseSnsActivity)requireActivity()).getSwipeLayout();

		} catch (CoreException e) {
			Logger.exception(e);
			showErrorAndClose();
		} catch(WrappedException e) {
			Logger.exception(e);
			showErrorAndClose();
		}
	}

	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

		// A nested fragment that is leaving plays the static no-op fade instead of sliding.
		if(!enter && this.getParentFragment() != null) {
			return emptyAnimation;
		}

		Animation animation = null;

		// Open transitions slide in from the right and out to the left, and close transitions
		// reverse this. Other transits get no custom animation and fall back to the base class.
		if(transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
			if(enter) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_right_enter);
			} else {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_left_exit);
			}
		} else if(transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
			if(enter) {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_left_enter);
			} else {
				animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_slide_right_exit);
			}
		}

		if(animation != null) {
			// FragmentAnimationListener receives this fragment; it is attached only to the
			// animations built here.
			animation.setAnimationListener(new FragmentAnimationListener(this));
		} else {
			animation = super.onCreateAnimation(transit, enter, nextAnim);
		}

		return animation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		try {
			// Refreshes the cached user id before the subclass builds its view.
			onLoginSuccess();
			v = createContentView(inflater, container, savedInstanceState);

		} catch (OutOfMemoryError e) {
			Logger.exception(e);
			showErrorAndClose();
			v = super.onCreateView(inflater, container, savedInstanceState);
		} catch (CoreException e) {
			Logger.exception(e);
			showErrorAndClose();
			v = super.onCreateView(inflater, container, savedInstanceState);
		} catch(InflateException e) {
			Logger.exception(e);
			showErrorAndClose();
			v = super.onCreateView(inflater, container, savedInstanceState);
		}
		return v;
	}

	/**
	 * Updates userId only when logged in; otherwise the previous value stays, possibly null.
	 */
	private void onLoginSuccess() {
		UserInfoManager uinfo = UserInfoManager.getInstance(getActivity());
		if(uinfo.isLoggedIn()) {
			userId = uinfo.getUniqueId();
		}
	}

	protected String getUserId() {

		// Retries the lookup when nothing is cached, so a login after creation is picked up. Still
		// null or empty when not logged in.
		if(TextUtils.isEmpty(userId)) {
			onLoginSuccess();
		}
		return userId;
	}

	/**
	 * Nothing happens unless pushFragmentWithCode stored the code array in this fragment's
	 * arguments. The receiver is looked up by that code in CameranApp's registry.
	 */
	private void deliverFragmentResult() {
		Bundle args = getArguments();
		if(null != args) {
			int[] arr = args.getIntArray("BUNDLE_REQUEST_CODE");
			if(null != arr) {
				if(arr.length >= 1) {
					CommonFragment frg = (CommonFragment) CameranApp.getRequestFragment(arr[0]);
					if(null != frg) {
						frg.onFragmentResult(arr[0], requestCode, resultData);
					}
				}
			}
		}
	}

	/**
	 * Maps the same three-digit code used by handleApiError to a string resource. Several codes
	 * share a message: 50 and 51, 57 and 94, 78 and 79, 152 and 153, and 54, 144 and 145, while 95
	 * reuses the message for 42. Any unlisted code is formatted into the default message as the
	 * full server code string, not just its last three digits.
	 */
	private String getErrorMessage(ApiResponseErrorDto dto) throws CoreException {
		String msg = "";
		int errCode = getErrorCode(dto);
		switch (errCode) {
	    case 42:
	    	msg = getStringSafe(R.string.msg_sns_server_err_042);
	    	break;
	    case 3:
	    	msg = getStringSafe(R.string.msg_sns_server_err_003);
	    	break;
	    case 4:
	    	msg = getStringSafe(R.string.msg_sns_server_err_004);
	    	break;
	    case 5:
	    	msg = getStringSafe(R.string.msg_sns_server_err_005);
	    	break;
	    case 12:
	    	msg = getStringSafe(R.string.msg_sns_server_err_012);
	    	break;
	    case 24:
	    	msg = getStringSafe(R.string.msg_err_024);
	    	break;
	    case 28:
	    	msg = getStringSafe(R.string.msg_sns_server_err_028);
	    	break;
	    case 50:
	    case 51:
	    	msg = getStringSafe(R.string.msg_err_050_051);
	    	break;
	    case 56:
	    	msg = getStringSafe(R.string.msg_err_056);
	    	break;
	    case 57:
	    case 94:
	    	msg = getStringSafe(R.string.msg_sns_server_err_057);
	    	break;
	    case 58:
	    	msg = getStringSafe(R.string.msg_err_058);
	    	break;
	    case 59:
	    	msg = getStringSafe(R.string.msg_err_059);
	    	break;
	    case 60:
	    	msg = getStringSafe(R.string.msg_err_060);
	    	break;
	    case 61:
	    	msg = getStringSafe(R.string.msg_err_061);
	    	break;
	    case 64:
	    	msg = getStringSafe(R.string.msg_err_064);
	    	break;
	    case 65:
	    	msg = getStringSafe(R.string.msg_err_065);
	    	break;
	    case 95:
	    	msg = getStringSafe(R.string.msg_sns_server_err_042);
	    	break;
	    case 54:
	    case 144:
	    case 145:
	    	msg = getStringSafe(R.string.msg_err_000);
	    	break;
	    default:
	    	msg = getStringSafe(R.string.msg_sns_server_err_default, dto.code);
	    	break;
	    case 75:
	    	msg = getStringSafe(R.string.msg_err_075);
	    	break;
	    case 76:
	    	msg = getStringSafe(R.string.msg_err_076);
	    	break;
	    case 77:
	    	msg = getStringSafe(R.string.msg_err_077);
	    	break;
	    case 78:
	    case 79:
	    	msg = getStringSafe(R.string.msg_sns_block_operation_blocked);
	    	break;
	    case 105:
	    	msg = getStringSafe(R.string.msg_err_105);
	    	break;
	    case 137:
	    	msg = getStringSafe(R.string.msg_err_137);
	    	break;
	    case 138:
	    	msg = getStringSafe(R.string.msg_err_138);
	    	break;
	    case 139:
	    	msg = getStringSafe(R.string.msg_err_139);
	    	break;
	    case 140:
	    	msg = getStringSafe(R.string.msg_err_140);
	    	break;
	    case 142:
	    	msg = getStringSafe(R.string.msg_err_142);
	    	break;
	    case 150:
	    	msg = getStringSafe(R.string.msg_err_150);
	    	break;
	    case 151:
	    	msg = getStringSafe(R.string.msg_err_151);
	    	break;
	    case 152:
	    case 153:
	    	msg = getStringSafe(R.string.msg_err_152);
	    	break;
	    case 154:
	    	msg = getStringSafe(R.string.msg_err_154);
	    	break;
	    case 155:
	    	msg = getStringSafe(R.string.msg_err_155);
	    	break;
	    case 156:
	    	msg = getStringSafe(R.string.msg_err_156);
	    	break;
		}
		return msg;
	}

	/**
	 * Only the last three characters are parsed, so "E0042" gives 42 and "1234" gives 234. A null
	 * dto or code, fewer than three characters or non-digits all end in the "bad Dto"
	 * CoreException.
	 */
	protected int getErrorCode(ApiResponseErrorDto dto) throws CoreException {
		try {
			return Integer.parseInt(dto.code.substring(dto.code.length() - 3));
		} catch (Exception e) {
			//no op
		}
		throw new CoreException("bad Dto");
	}

	/**
	 * Applies the same three-digit rule to dto.error, but any failure, including a null error,
	 * returns defaultCode instead of throwing.
	 */
	public int parseErrorCode(ApiResponseDto dto, int defaultCode) {
		int errCode = defaultCode;

		try {
			errCode = Integer.parseInt(dto.error.code.substring(dto.error.code.length() - 3));
		} catch (Exception e) {
			//no op
		}

		return errCode;
	}

	/**
	 * The value becomes the resultCode passed to the requesting fragment's onFragmentResult.
	 */
	protected void setRequestCode(int code) {
		requestCode = code;
	}

	@Override
	public void onDestroy() {

		// The result goes out first, before tasks are cancelled and before the base class tears
		// down.
		deliverFragmentResult();

		cancelAsyncTasks();
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Public, so shared code and callers can fail with CoreException instead of working with a
	 * null activity.
	 */
	public FragmentActivity requireActivity() throws CoreException {
		FragmentActivity activity = getActivity();
		if(null == activity) {
			throw new CoreException("Activity is null");
		}
		return activity;
	}

	/**
	 * The parent exists only when this fragment's activity is embedded in another activity, such
	 * as an SnsHomeActivity tab host.
	 */
	protected Activity requireParentActivity() throws CoreException {
		Activity parent = requireActivity().getParent();
		if(null == parent) {
			throw new CoreException("Parent is null");
		}
		return parent;
	}

	protected Activity getParentOrNull() {
		Activity activity = this.getActivity();
		return (null != activity) ? activity.getParent() : null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Re-enables the tab widget on leaving, so a screen that disabled it doesn't leave it
		// locked.
		setTabWidgetEnabled(true);
	}


	@Override
	public void onResume() {
		super.onResume();
		try {

			// Each resume refreshes the user id, updates the parent's notification badge, clears
			// the host's back handler and points the swipe layout at this fragment. With no
			// parent, requireParentActivity throws before the back-handler and swipe steps, and
			// only the message is logged.
			onLoginSuccess();

			Activity parent = this.requireParentActivity();
			if(parent instanceof SnsHomeActivity) {
				((SnsHomeActivity)this.requireParentActivity()).updateNotificationBadge();
			}

			// BackKeyHandlerをクリア
			((BaseSnsActivity)this.requireActivity()).setBackHandler((WebViewFragment)null);

			if(null != swipeLayout) {
				// Swipe is disabled and this fragment becomes the swipe listener, so onDragEnd
				// closes the screen.
				swipeLayout.setSwipeEnabled(false, true);
				swipeLayout.setSwipeListener(this);
			}

		} catch(CoreException e) {
			Logger.error(e.getMessage());
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Ensures outState is never empty after this call by adding a marker flag when the base
		// class saved nothing.
		if(outState.isEmpty()) {
			outState.putBoolean("WORKAROUND_FOR_BUG_19917_KEY", true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Both run on every stop, so no keyboard or progress indicator outlives the visible
		// screen.
		hideKeyboard();
		dismissProgress();
	}

	/**
	 * Launch failures, including the absence of any matching activity, are rethrown as a
	 * CoreException that carries only the message.
	 */
	public void startActivitySafe(Intent intent) throws CoreException {
		try {
    		startActivity(intent);
    	}
    	catch (IllegalStateException | ActivityNotFoundException e) {
    		throw new CoreException(e.getMessage());
    	}
	}

	protected void startActivityForResultSafe(Intent intent, int requestCode) throws CoreException {
		try {
    		startActivityForResult(intent, requestCode);
    	}
    	catch (IllegalStateException | ActivityNotFoundException e) {
    		throw new CoreException(e.getMessage());
    	}
	}

	protected void hideKeyboard() {
		try {
			InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the root view's window token, so a missing view throws CoreException, which is
			// only logged.
			imm.hideSoftInputFromWindow(this.requireView().getWindowToken(), 0);
		} catch (CoreException e) {
			Logger.exception(e);
		}
	}

	protected void showSoftKeyboard(View editView) {
		try {
			InputMethodManager imm = (InputMethodManager)requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editView, 2);
		} catch (CoreException e) {
			Logger.exception(e);
		}
	}

	protected void showToast(int resId) {
		try {
			LayoutUtil.setContentLayout(requireActivity(), resId);
		} catch (CoreException e) {
		}
	}

	/**
	 * Null tasks may be added; cancelAsyncTasks skips them.
	 */
	protected void addAsyncTask(AsyncTask task) {
		if(asyncTasks == null) {
			asyncTasks = new ArrayList<AsyncTask>();
		}
		asyncTasks.add(task);
	}

	/**
	 * Only tasks that are RUNNING and not already cancelled get cancel(true), which may interrupt
	 * their thread. The list is cleared afterwards in every case, so pending or finished tasks are
	 * simply dropped.
	 */
	protected void cancelAsyncTasks() {
		if(asyncTasks != null) {
			for(AsyncTask task: asyncTasks) {
				if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
					if(task.isCancelled()) {
						continue;
					}
					task.cancel(true);
				}
			}
			asyncTasks.clear();
		}
	}

	public void sendIdsAction(String target_id, String target_segment) {
		try {
			BaseSnsActivity activity = (BaseSnsActivity)this.requireActivity();
			activity.getUserLog().sendTargetLog(activity.getApplicationContext(), target_id, target_segment);
		} catch(CoreException e) {
			// no op
		}
	}

	/**
	 * Returns false only when both ids are non-empty and differ, for example "a" and "b"; if
	 * either id is empty the check passes. Both outcomes are logged.
	 */
	protected boolean checkIdsId(String targetId, String resultId) {

		boolean result = true;

		if(!TextUtils.isEmpty(targetId) && !TextUtils.isEmpty(resultId)) {

			// targetIdとresultIdが存在する場合のチェック
			if(TextUtils.isEmpty(targetId) || TextUtils.isEmpty(resultId) || !targetId.equals(resultId)) {
				// 異常
				String m = String.format("idsIdCheck NG current=%s server=%s", targetId, resultId);
				Logger.warn(m);

				result = false;
			} else {
				Logger.debug(String.format("idsIdCheck OK current=%s server=%s", targetId, resultId));
			}
		} else {
			Logger.debug(String.format("idsIdCheck OK current=%s server=%s", targetId, resultId));
		}

		return result;
	}

	/**
	 * Shows the host's progress; a detached fragment only logs "miss".
	 */
	public void showProgress() {
		try {
			((BaseSnsActivity)this.requireActivity()).showProgress();
		} catch (CoreException e) {
			Logger.info("showProgress", "miss");
		}
	}

	public void dismissProgress() {
		try {
			((BaseSnsActivity)this.requireActivity()).clearProgress();
		} catch (CoreException e) {
			Logger.info("dismissProgress", "miss");
		}
	}

	/**
	 * Reads the id from UserInfoManager's getDeviceSettingA. Throws when detached, whereas
	 * getAccountIdOrNull returns null instead.
	 */
	public String getAccountId() throws CoreException {
		return UserInfoManager.getInstance(requireActivity()).getDeviceSettingA();
	}

	public String getAccountIdOrNull() {
		String accountId = null;
		try {
			accountId = this.getAccountId();
		} catch(CoreException e) {
			//no op
		}
		return accountId;
	}

	protected void openUrl(String url) {

		if(url.substring(0, 5).equalsIgnoreCase("https")) {
			url = "https" + url.substring(5, url.length());
		}
		else if(url.substring(0, 4).equalsIgnoreCase("http")) {
			url = "http" + url.substring(4, url.length());
		}

		Uri uri = Uri.parse(url);
		// Unlike startActivitySafe, this call has no wrapper, so an ActivityNotFoundException from
		// a missing handler reaches the caller.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	/**
	 * Shows the popup only when a parent SnsHomeActivity exists, and otherwise does nothing. A
	 * detached fragment throws CoreException.
	 */
	public void openSnsPage(String type, String msg, OnTabSelectedListener listener) throws CoreException {
		Activity activity = this.requireActivity();
		if(null != activity) {
			Activity parentActivity = activity.getParent();

			if(null != parentActivity) {
				if(parentActivity instanceof SnsHomeActivity) {
					((SnsHomeActivity)parentActivity).showPopupWithCallback(type, msg, listener);
				}
			}
		}
	}
}
