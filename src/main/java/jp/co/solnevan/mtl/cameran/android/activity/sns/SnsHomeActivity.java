/*
 * Runs the main tabbed screen: a TabHost with five tabs in fixed order (0 timeline, 1 popular, 2
 * camera, 3 notification, 4 my page), each hosting a child activity except the camera tab, whose
 * touch launches the camera activity instead. Intents built by the static factories carry a tab
 * index that initialize and onNewIntent pass to selectTab. A history list of visited tab indexes,
 * updated on every tab change, drives back-key navigation. Lifecycle callbacks refresh badges,
 * check for locale changes, schedule delayed loads and act on URL data stored in preferences. A
 * signup popup is created lazily for logged-out users, and its results return through
 * onActivityResult, while static helpers recover from fatal errors by finishing the given activity
 * and starting this one again.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.LeanplumTabActivity2;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameran.android.activity.camera.CameraActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.MyPageFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.NotificationFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.PopularFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.TimeLineFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertQuestantDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.filters.StartupLogger;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostModifyAccountTask;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.HowtoUrls;
import jp.co.solnevan.mtl.cameran.android.util.ShopBadgeUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.update.UpdateChecker;
import jp.co.solnevan.mtl.cameran.android.update.UpdateCheckType;
import jp.co.solnevan.mtl.cameran.android.filters.SnsSignupPopup;
import jp.co.solnevan.mtl.cameran.android.view.StateCallback;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.view.DetectableSoftKeyRelativeLayout;
import calvizo.core.exception.CoreException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;

/**
 *	@description ほとんどすべての操作のホーム画面となるActivityです
 */
@SuppressLint("InflateParams")
public class SnsHomeActivity extends LeanplumTabActivity2 implements View.OnTouchListener, TabHost.OnTabChangeListener, StateCallback {
	private static final String logTag = SnsHomeActivity.class.getSimpleName();

	/**
	 * Visited tab indexes with the most recent last. The remove-then-append step in selectTab and
	 * onTabChanged keeps each index in the list only once. For example, visiting 0, 1 and then 0
	 * leaves [1, 0]. The back key pops the last entry and returns to the new last one.
	 */
	private List<Integer> mTabHistory = new ArrayList<Integer>();
	
	public static boolean initialized;

	/**
	 * Set by onNewIntent and consumed by onResume, so a resume caused by a new intent keeps the
	 * tab that intent selected instead of running the camera-return tab logic.
	 */
	private boolean mNewIntentReceived;
	/**
	 * Set when the camera tab starts the camera activity, or armed through mPendingCheck. On the
	 * next onResume that handles no URL data, it decides which tab to show and is then cleared.
	 */
	private boolean mResumeRequested;
	/**
	 * When true at the end of onResume, it arms mResumeRequested for the following resume and is
	 * cleared.
	 */
	private boolean mPendingCheck;
	/**
	 * Set by checkEnterBackground and cleared by checkEnterForeground, so foreground-only work in
	 * onResume runs once per return from the background.
	 */
	private boolean mIsInBackground;
	/**
	 * True only while switchToTab cycles through the tabs; other code can query it through
	 * isSwitchingTabs.
	 */
	private boolean switchingTabs;
	/**
	 * Set by requestForceReload. The next onTabChanged clears it and refreshes every tab.
	 */
	private boolean forceReload = false;

	/**
	 * Time taken in onResume; onPause pairs it with its own time to log how long the screen was
	 * used.
	 */
	private long mResumeTime;
	
	/**
	 * Loading overlay added by showProgress. Non-null means it is on screen, and the back key
	 * removes it before doing anything else.
	 */
	private View progressView;
	/**
	 * Indicator layouts captured by createTabSpec so the badge methods can find each tab's badge
	 * view later.
	 */
	private View popularTabView;
	private View notificationTabView;
	private View myPageTabView;

	/**
	 * Signup popup shown only to logged-out users. It is created in onCreate, showPopup or
	 * onActivityResult, and released by dismissPopup or onDestroy.
	 */
	private SnsSignupPopup popup;
	BroadcastReceiver mLocaleReceiver;
	private DetectableSoftKeyRelativeLayout mainLayout;
	/**
	 * Stored by showPopup and called once: with 0 after signup, or with 1 after login through
	 * onRefresh. It is then cleared.
	 */
	private OnTabSelectedListener afterRegisterCallback;
	UserInfoManager prefs;
	private AppStatePrefs appState;

	/**
	 * ロケール変更時のアカウント情報更新
	 */
	SnsPostModifyAccountTask accountTask;
	/**
	 * Result handler passed to the account update task that checkLocaleChange starts when the
	 * device locale differs from the saved one.
	 */
	private Callback<ApiResponseDto> accountCallback = new LocaleUpdateCallback(this);
	/**
	 * Result handler given to the notice task started by requestNotice.
	 */
	Callback<ApiResponseNoticeDto> noticeCallback = new NoticeLoadCallback(this);
	/**
	 * Set through setOauthListener. onNewIntent passes it any Twitter OAuth callback URI so it can
	 * extract and save the token.
	 */
	private TwitterManager oauthListener;
	public ApiResponseNoticeDto notice;
	/**
	 * Bound to the thread that builds the activity; onResume uses it to post the delayed home
	 * load.
	 */
	private Handler handler = new Handler();

	/**
	 * Builds an intent that makes this activity the root of a fresh task, because
	 * makeRestartActivityTask adds the new-task and clear-task flags. The intent carries the tab
	 * index. The URI is attached only when its scheme is exactly "cameran", so null or an http URI
	 * yields an intent with no data.
	 */
	public static Intent createIntent(Activity activity, int selectedTab, Uri uri) {
		Intent intent = new Intent(activity, SnsHomeActivity.class);
		intent = IntentCompat.makeRestartActivityTask(intent.getComponent());
		intent.putExtra("INTENT_KEY_SELECTED_TAB", selectedTab);
		if(uri != null) {
			final String scheme = uri.getScheme();
			if(scheme != null && scheme.equals("cameran")) {
				intent.setData(uri);
			}
		}
		return intent;
	}

	/**
	 * Same restart-task intent, carrying a force-reload flag instead of a URI. onNewIntent reads
	 * both extras; with tab 0 and the flag true, selectTab marks the first follow in preferences.
	 */
	public static Intent createIntentForceReload(Activity activity, int selectedTab, boolean forceReload) {
		Intent intent = new Intent(activity, SnsHomeActivity.class);
		intent = IntentCompat.makeRestartActivityTask(intent.getComponent());
		intent.putExtra("INTENT_KEY_SELECTED_TAB", selectedTab);
		intent.putExtra("INTENT_KEY_SELECTED_TAB_FORCE_RELOAD", forceReload);
		return intent;
	}
	
	/**
	 * Inflates the shared indicator layout with icon and label, and attaches the intent as the tab
	 * content. The badge is shown only for a positive count, so 0 or a negative count hides it.
	 */
	private TabHost.TabSpec createTabSpec(TabHost tabHost, String tag, Intent intent, int resIdDrawable, int resIdLabel, int badgeCount){
		final TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		View layout = getLayoutInflater().inflate(R.layout.sns_tabwidget_layout, null);
		((ImageView)layout.findViewById(R.id.tab_widget_icon)).setImageResource(resIdDrawable);
		((TextView)layout.findViewById(R.id.tab_widget_text)).setText(resIdLabel);
		tabSpec.setIndicator(layout);
		tabSpec.setContent(intent);
		final TextView badge = (TextView) layout.findViewById(R.id.badge_textview);
		if(badgeCount > 0){
			badge.setText(String.valueOf(badgeCount));
			badge.setVisibility(View.VISIBLE);
		}
		else{
			badge.setVisibility(View.GONE);
		}
		// Only the Popular, Notification and MyPage indicators are kept, because only their badges
		// are updated later; the TimeLine layout is not stored.
		switch (tag) {
		case "Popular":
			popularTabView = layout;
			break;
		case "Notification":
			notificationTabView = layout;
			break;
		case "MyPage":
			myPageTabView = layout;
			break;
		default:
			break;
		}
		return tabSpec;
		
	}
	
	/**
	 * Selects a tab from an intent index, where -1 means none was requested (the onNewIntent
	 * default) and nothing changes. Index 5 opens my page and its favorites view, and 6 maps to
	 * the popular tab; any other value is used directly. If showFavoriteTab throws CoreException,
	 * it is logged and the history is left unchanged.
	 */
	private void selectTab(int selectedTab, boolean forceReload){
		if (selectedTab != -1) {
			try {
				TabHost tabHost = getTabHost();
				switch (selectedTab) {
				case 5:
					tabHost.setCurrentTab(4);
					((MyPageFragmentActivity)getCurrentActivity()).showFavoriteTab();
					break;
				case 6:
					tabHost.setCurrentTab(1);
					break;
				default:
					tabHost.setCurrentTab(selectedTab);
					// A forced reload toward the timeline records the first follow in the user
					// preferences.
					if(selectedTab == 0 && forceReload){
						prefs.markFirstFollow();
					}
					break;
				}
				if (mTabHistory == null) {
					mTabHistory = new ArrayList<Integer>();
				}
				// Moves the current tab to the end of the history. For example, [0, 4, 1] with
				// current tab 4 becomes [0, 1, 4].
				final int currentTab = tabHost.getCurrentTab();
				for(int i = 0; i < mTabHistory.size(); ++i) {
					if(mTabHistory.get(i) == currentTab) {
						mTabHistory.remove(i);
						break;
					}
				}
				mTabHistory.add(currentTab);
				return;
			} catch (CoreException ex) {
				Logger.error(ex);
			}
		}
	}
	
	/**
	 * Restarts through the fatal-error path with no exception, so the generic retry message is
	 * shown.
	 */
	public static void restartApp(Activity activity){
		handleFatalError(activity, null, true);
	}
	
	/**
	 * 回復できない例外が発生した場合は、ホームに戻ります
	 * @param activity
	 * @param e
	 * @param showMessage
	 */
	public static void handleFatalError(Activity activity, WrappedException e, boolean showMessage){
		Logger.warn("======== FATAL ERROR OCCURRED!!! ========");
		// A null activity only logs the warning. Otherwise the out-of-memory text is chosen only
		// when the wrapped message starts with the OutOfMemoryError class name, and every other
		// case shows the retry message.
		if(activity != null){
			if(showMessage){
				if(e != null && e.getMessage() != null
						&& e.getMessage().startsWith("java.lang.OutOfMemoryError")){
					LayoutUtil.setContentLayout(activity, R.string.msg_oom);
				}
				else{
					showRetryMessage(activity);
				}
			}
			// Finishing and restarting sit in separate try blocks, so a failure in finish still
			// lets the restart run.
			try{
				activity.finish();
			}
			catch(Throwable ignore){
				Logger.error(ignore);
			}
			try{
				// Restarts on the timeline tab with no URI, as the root of a new task, because
				// createIntent adds the restart-task flags.
				BaseActivity.startActivitySafely(activity, createIntent(activity, 0, null));
			}
			catch(Throwable ignore){
				Logger.error(ignore);
			}
		}
	}

	/**
	 * Opens the web view with request code 106. onActivityResult maps its "webview_transition"
	 * result to a tab switch and a log event.
	 */
	private void openWebView(String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webview_url", url);
		intent.putExtra("webview_close_type", 1);
		intent.putExtra("webview_btn_type", 1);
		startActivityForResult(intent, 106);
		overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
	}
	/**
	 * Maps a popup category to a view_type log value and a popup type, then tracks event 110010.
	 * "first_sign_up" sets only the popup type, and "105" logs without changing the type. For
	 * "100" and unknown categories, a non-empty subcategory replaces the default view type: an
	 * unknown category with "" logs "16", and with "x" logs "x". It dereferences popup, which
	 * showPopup creates before calling here.
	 */
	private void sendViewTypeLog(String category, String subcategory){
		LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
		switch (category) {
		case "first_sign_up":
			popup.setPopupType("7");
			break;
		case "6":
			optionMap.put(LogParam.view_type, "1");
			popup.setPopupType("6");
			break;
		case "105":
			optionMap.put(LogParam.view_type, "2");
			break;
		case "5":
			optionMap.put(LogParam.view_type, "3");
			popup.setPopupType("5");
			break;
		case "1":
			optionMap.put(LogParam.view_type, "4");
			popup.setPopupType("1");
			break;
		case "100":
			optionMap.put(LogParam.view_type, TextUtils.isEmpty(subcategory) ? "6" : subcategory);
			popup.setPopupType("8");
			break;
		case "101":
			optionMap.put(LogParam.view_type, "7");
			popup.setPopupType("8");
			break;
		case "102":
			optionMap.put(LogParam.view_type, "9");
			popup.setPopupType("2");
			break;
		case "103":
			optionMap.put(LogParam.view_type, "10");
			popup.setPopupType("4");
			break;
		case "2":
			optionMap.put(LogParam.view_type, "11");
			popup.setPopupType("2");
			break;
		case "3":
			optionMap.put(LogParam.view_type, "12");
			popup.setPopupType("3");
			break;
		case "4":
			optionMap.put(LogParam.view_type, "13");
			popup.setPopupType("4");
			break;
		case "root_profile":
			optionMap.put(LogParam.view_type, "14");
			popup.setPopupType("8");
			break;
		case "root_find_friend":
			optionMap.put(LogParam.view_type, "15");
			popup.setPopupType("8");
			break;
		case "104":
			optionMap.put(LogParam.view_type, "17");
			popup.setPopupType("8");
			break;
		default:
			optionMap.put(LogParam.view_type, TextUtils.isEmpty(subcategory) ? "16" : subcategory);
			popup.setPopupType("8");
			break;
		}
		EventTracker.trackEventWithOptions(getApplicationContext(), 110010, optionMap);
	}

	/**
	 * Logs a tab tap as an event, with the root code taken from the current tab's activity class.
	 * Tags 0 to 4 map to events 100200 to 100240. For example, tapping tab 3 while on the popular
	 * tab logs 100230 with root "1". Nothing is logged when the current activity is none of the
	 * four classes or the tag is outside 0 to 4.
	 */
	private void sendRootLog(int tag){
		LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
		final String key = getCurrentActivity().getClass().getSimpleName();
		if(TimeLineFragmentActivity.class.getSimpleName().equals(key)){
			optionMap.put(LogParam.root, "0");
		}
		else if(PopularFragmentActivity.class.getSimpleName().equals(key)){
			optionMap.put(LogParam.root, "1");
		}
		else if(NotificationFragmentActivity.class.getSimpleName().equals(key)){
			optionMap.put(LogParam.root, "3");
		}
		else if(MyPageFragmentActivity.class.getSimpleName().equals(key)){
			optionMap.put(LogParam.root, "4");
		}
		else{ return;}
		int eventId;
		switch (tag) {
		case 0:
			eventId = 100200;
			break;
		case 1:
			eventId = 100210;
			break;
		case 2:
			eventId = 100220;
			break;
		case 3:
			eventId = 100230;
			break;
		case 4:
			eventId = 100240;
			break;
		default:
			return;
		}
		EventTracker.trackEventWithOptions(getApplicationContext(), eventId, optionMap);
	}
	
	/**
	 * If showing the retry message throws, it falls back to posting the restart runnable.
	 */
	private static void showRetryMessage(Activity activity){
		try{
			LayoutUtil.setContentLayout(activity, R.string.msg_try_again);
		}
		catch(Throwable t){
			postRestart(activity);
		}
	}
	public void showRetryToast() {
		LayoutUtil.setContentLayout(this, R.string.msg_try_again);		//再度お試し下さいを表示
	}
	/**
	 * Sets the my page tab badge: 0 hides it, and any other count is shown as is.
	 * updateUnreadCount clamps negatives to 0 before calling.
	 */
	private void updateBadge(int count) throws CoreException{
		TextView badge = (TextView) ViewUtils.findChildViewOrThrow(myPageTabView, R.id.badge_textview);
		if(count == 0){
			badge.setText("");
			badge.setVisibility(View.GONE);
		}
		else{
			badge.setText(String.valueOf(count));			
			badge.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * new Handler() throws on a thread without a Looper. In that case postRestartOnLooper prepares
	 * one and posts the error runnable instead.
	 */
	private static void postRestart(Activity activity){
		try{
			new Handler().post(new TryAgainToastRunnable(activity));
		}
		catch(Throwable t){
			postRestartOnLooper(activity);
		}
	}

	/**
	 * Prepares a Looper for the current thread so that building the Handler can succeed. Any
	 * failure, including a thread that already has a Looper, is only logged.
	 */
	static void postRestartOnLooper(Activity activity){
		try{
			Looper.prepare();
			new Handler().post(new ErrorToastRunnable(activity));
		}
		catch(Throwable t){
			Logger.error(t);
		}
	}
	/**
	 * リモート通知またはプロモーションリンク、及び外部アプリからのリンクから起動された場合はURLを開く
	 */
	private boolean handleUrlScheme() {
		
		boolean handled = true;
		String urlScheme = prefs.getUrlschemeData();
		final String pushContentsUrl = prefs.getPushContentsUrl();
		Logger.debug(logTag, "URLScheme=%s pushContentsURL=%s", urlScheme, pushContentsUrl);
		if (!TextUtils.isEmpty(urlScheme)) {
			final Uri uri = Uri.parse(urlScheme);
			final List<String> paths = uri.getPathSegments();
			if(paths.size() == 2 || "maillink".equals(uri.getHost())) {
				final TabHost tabHost = getTabHost();
				tabHost.setCurrentTab(0);
			}
			else if(paths.size() == 1) {
				prefs.setUrlschemeData(null);
			}
		} else if(StringUtils.isNotEmpty(pushContentsUrl)) {
			// The push URL opens in the web view only when a network is available; otherwise a
			// network message is shown. It is cleared in both cases so it is processed only once.
			if(AppUtils.isNetworkAvailable(this)) {
				LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
				optionMap.put(LogParam.root, "0");
				EventTracker.trackEventWithOptions(getApplicationContext(), 220000, optionMap);
				openWebView(HowtoUrls.getHowtoUrl(pushContentsUrl));
			} else {
				LayoutUtil.setContentLayout(getApplicationContext(), R.string.msg_network_unconected);
			}
			prefs.setPushContentsUrl(null);
		} else {
			handled = false;
		}
		return handled;
	}

	/**
	 * Treats the app as backgrounded when the top task's activity belongs to another package. On
	 * API 19 and later, a top class name containing "Activity" counts as background only when it
	 * is exactly "FeelUxActivity". For example, a top named "SomeActivity" returns false there. On
	 * those API levels, onUserLeaveHint does not call this directly.
	 */
	final boolean checkEnterBackground() {
		final ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final ComponentName top = am.getRunningTasks(1).get(0).topActivity;
		final String topName = top.getShortClassName();
		final String topPackage = top.getPackageName();
		final String thisPackage = getPackageName();
		mIsInBackground = false;
		if(!thisPackage.equals(topPackage)) {
			mIsInBackground = true;
			if(Build.VERSION.SDK_INT >= 19 && topName.contains("Activity")) {
				mIsInBackground = topName.equals("FeelUxActivity");
			}
		}
		if(mIsInBackground) {
			Logger.info(logTag, "enterBackground top=" + top);
		}
		return mIsInBackground;
	}

	/**
	 * Returns true once per background transition and clears the flag, so onResume's foreground
	 * work does not repeat.
	 */
	private boolean checkEnterForeground() {
		boolean entered = false;
		if(mIsInBackground) {
			mIsInBackground = false;
			Logger.info(logTag, "enterForeground");
			entered = true;
		}
		return entered;
	}

	/**
	 * Removes the most recent entry and does nothing on an empty list.
	 */
	private void popTabHistory() {
		if(mTabHistory != null && mTabHistory.size() >= 1) {
			final int index = mTabHistory.size() - 1;
			mTabHistory.remove(index);
		}
	}

	/**
	 * Throws on an empty or null history; onKeyUp catches it and falls back to the default key
	 * handling.
	 */
	private int peekTabHistory() throws CoreException {
		if(mTabHistory != null && mTabHistory.size() >= 1) {
			final int index = mTabHistory.size() - 1;
			return mTabHistory.get(index);
		} else {
			throw new CoreException("Nothing mTabHistory");
		}
	}

	/**
	 * Runs only when a push registration id exists and the user is logged in. It compares
	 * Locale.getDefault().toString(), such as "ja_JP", with the saved locale and starts an account
	 * update only when no task is already held. Any exception is logged and not rethrown.
	 */
	private void checkLocaleChange() {
		try {
			// ログイン中のみアカウントの情報をアップデートする
			if(!StringUtils.isEmpty(GcmRegistrationHelper.getRegistrationId(getApplicationContext())) 
					&& prefs.isLoggedIn()) {
				/**
				 * 言語設定が変更されたかどうかチェック
				 * 変更されていたら、アカウント情報の更新リクエスト
				 * 
				 */
				String nowLocale = Locale.getDefault().toString();
				String savedLocale = prefs.getLocale();
				if(nowLocale.equals(savedLocale)) {
					Logger.info("startChangeLocale same locale");
				} else {
					if(accountTask == null) {
						Logger.debug(logTag, "startChangeLocale account modify");
						accountTask = new SnsPostModifyAccountTask(this, accountCallback);
						accountTask.modifyDisplayName(prefs.getSerialNumber());
					}
					
				}
			} 
		} catch (Exception e) {
			Logger.error(e);
		}
		
	}

	/**
	 * お知らせを取得する
	 */
	final void requestNotice() {
		// Requests the first notice page (page 0) for the current locale, and only when a network
		// is available. Results go to noticeCallback.
		final boolean hasConnection = AppUtils.isNetworkAvailable(getApplicationContext());
		if(hasConnection) {
			final ApiRequestNoticeDto param = new ApiRequestNoticeDto();
			param.locale = Locale.getDefault().toString();
			param.page = 0;
			ApiBaseTask<ApiRequestNoticeDto, ApiResponseNoticeDto> asyncTask = new NoticeApiTask(this, this, noticeCallback);
			asyncTask.executeTask(param);
		}
	}
	private void dismissPopup() {
		if (popup != null) {
			popup.onDestroy();
			popup = null;
		}
	}
	/**
	 * Reads the requested tab (default 0) and any URI from the launch intent, then builds the five
	 * tabs in the index order that every hard-coded tab number relies on. The URI reaches only the
	 * timeline intent. Out-of-memory, index and inflate errors restart the app instead of leaving
	 * a half-built screen.
	 */
	public void initialize(){
		Logger.debug(logTag, "onCreateExec");
		initialized = false;
		try {
			final TabHost tabHost;
			final int selectedTab;
			Uri data = null;
			appState = new AppStatePrefs(getApplicationContext());
			prefs = UserInfoManager.getInstance(this);
			Intent intent = getIntent();
			if(intent != null){
				selectedTab = intent.getIntExtra("INTENT_KEY_SELECTED_TAB", 0);
				data = intent.getData();
			}
			else{
				selectedTab = 0;
			}
			Logger.debug(logTag, "intent selectedTab=%d uri=%s", selectedTab, data);

			setContentView(R.layout.sns_home_layout);
			mainLayout = (DetectableSoftKeyRelativeLayout) findViewById(R.id.home_main_layout);

			tabHost = getTabHost();
			tabHost.setup();
		    tabHost.setOnTabChangedListener(this);
		    Intent i = new Intent(this, TimeLineFragmentActivity.class);
		    i.setData(data);
		    tabHost.addTab(createTabSpec(tabHost, "TimeLine", i, R.drawable.bar_feed_icon02, R.string.label_sns_tab_home, 0));
		    tabHost.addTab(createTabSpec(tabHost, "Popular", new Intent(this, PopularFragmentActivity.class), R.drawable.bar_category_icon02, R.string.label_sns_tab_pop, ShopBadgeUtil.getTotalBadgeCount(ShopBadgeUtil.getShopBadge(getApplicationContext()))));
		    ImageView v = new ImageView(this);
			v.setBackgroundResource(R.drawable.selector_tab_camera);
			v.setImageResource(R.drawable.bar_camera_icon);
			v.setScaleType(ImageView.ScaleType.FIT_CENTER);
	        // The camera tab uses a content factory instead of an activity intent; onTouch starts
	        // the camera activity when this tab is released.
	        tabHost.addTab(tabHost.newTabSpec("Camera").setIndicator(v).setContent(new HomeTabContentFactory(this,this)));
	        
	        tabHost.addTab(createTabSpec(tabHost, "Notification", new Intent(this, NotificationFragmentActivity.class), R.drawable.bar_news_icon02, R.string.label_sns_tab_notification, 0));
	        tabHost.addTab(createTabSpec(tabHost, "MyPage", new Intent(this, MyPageFragmentActivity.class), R.drawable.bar_profile_icon02, R.string.label_sns_tab_others, 0));
	        selectTab(selectedTab, false);
			// Tags each tab widget with its index, which onTouch reads back as the tapped tab.
			// Tapping a tab therefore reaches this activity's touch handling.
			for (int i2 = 0; i2 < 5; i2++) {
				final View child = getTabWidget().getChildAt(i2);
				child.setTag(i2);
				child.setOnTouchListener(this);
			}
			// The home refresh runs once, 3 seconds after setup.
			new Handler().postDelayed(new HomeRefreshRunnable(this), 3000L);
		} catch(OutOfMemoryError oom) {
			Logger.error(oom);
			restartApp(this);
		} catch (IndexOutOfBoundsException iobe) {
			Logger.error(iobe);
			restartApp(this);
		} catch (InflateException ife){
			Logger.error(ife);
			restartApp(this);
		}
	}
		/**
		 * Visits every tab except the camera and the target, running each one's pending action,
		 * then lands on the target. It also runs the target's action unless the target is 1. The
		 * history is cleared last, so it stays empty and the back key uses the default handling
		 * until another tab change. Any exception restarts the app.
		 */
		public void switchToTab(int index){
			try{
				switchingTabs = true;
				for (int i = 0; i <= 4; i++) {
					if(i != 2 && i != index){
						getTabHost().setCurrentTab(i);
						((BaseSnsActivity)getCurrentActivity()).runPendingAction();
					}
				}
				getTabHost().setCurrentTab(index);
				if(index != 1){
					((BaseSnsActivity)getCurrentActivity()).runPendingAction();
				}
				mTabHistory.clear();
				switchingTabs = false;
			}
			catch(Exception e){
				Logger.error(e);
				switchingTabs = false;
				restartApp(this);
			}
		}
		
		/**
		 * Does nothing for logged-in users. Otherwise it creates the popup if needed, logs the
		 * category, and replaces any stored callback. It forwards a non-empty subcategory and
		 * shows the popup at the bottom right of the main layout, offset by y.
		 */
		public void showPopup(String category, String subCategory, int y, OnTabSelectedListener callBack) {
			if(!UserInfoManager.getInstance(this).isLoggedIn()) {
				if(popup == null){
					popup = new SnsSignupPopup(this, this);
					popup.onCreate(null);
					popup.onResume();
				}
				sendViewTypeLog(category, subCategory);
				afterRegisterCallback = callBack;
				if (StringUtils.isNotEmpty(subCategory)) {
					this.popup.setSubCategory(subCategory);
				}
				popup.showPopup(mainLayout, Gravity.BOTTOM | Gravity.RIGHT, 0, 0, y);
			}
		}

		public void showPopupWithCallback(String category, String subcategory, OnTabSelectedListener callBack){
			showPopup(category, subcategory, 0, callBack);
		}
	
		/**
		 * Closes the popup and reports signup to the stored callback with 0, once.
		 */
		public void onSignupSuccess() {
			Logger.debug(logTag, "onSignup mAfterRegisterNotNull=%s", (afterRegisterCallback != null));
			dismissPopup();
			if (afterRegisterCallback != null) {
				afterRegisterCallback.onTabSelected(0);
				afterRegisterCallback = null;
			}
		}
	
		/**
		 * Closes the popup and reports login to the stored callback with 1, once.
		 */
		@Override
		public void onRefresh() {
			Logger.debug(logTag, "onLogin mAfterRegisterNotNull=%s", afterRegisterCallback != null);
			dismissPopup();
			if (afterRegisterCallback != null) {
				afterRegisterCallback.onTabSelected(1);
				afterRegisterCallback = null;
			}
		}
		
		/**
		 * Parses the notice count string. A null or non-numeric count leaves the stored value
		 * unchanged.
		 */
		protected void saveNoticeBadge(ApiResponseNoticeDto result) {
			if (result != null && result.count != null) {
				try {
					final int value = Integer.valueOf(result.count);
					UserInfoManager.getInstance(this).setNoticeCount(value);
				} catch (NumberFormatException e) {
				}
			}
		}
		
		/**
		 * Adds one full-size overlay at most; later calls while it is shown do nothing.
		 */
		public void showProgress(){
			if(progressView == null){
				DetectableSoftKeyRelativeLayout layout = (DetectableSoftKeyRelativeLayout) findViewById(R.id.home_main_layout);
				progressView = getLayoutInflater().inflate(R.layout.progress_view, null);
				progressView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT));
				layout.addView(progressView);
			}
		}
	
		/**
		 * Returns whether an overlay was removed, so the back key can be used up by hiding it.
		 */
		public boolean hideProgress(){
			if(progressView != null){
				((DetectableSoftKeyRelativeLayout) findViewById(R.id.home_main_layout)).removeView(progressView);
				progressView = null;
				return true;
			}
			return false;
		}
		
		/**
		 * Each tab change makes sure push registration is in place.
		 */
		@Override
		public void onTabChanged(String arg0) {
			Logger.debug(logTag, "onTabChanged arg0=%s", arg0);
			GcmRegistrationHelper.registerIfNeeded(getApplicationContext());
			
			// 強制リロードが要求されていたら全タブを最新の表示にする
			if (forceReload) {
				// The flag is cleared before refreshAllTabs, because its tab switches call this
				// method again; clearing it later would make those calls refresh again without
				// end. Afterwards the original tab is restored by tag.
				forceReload = false;
				refreshAllTabs();
				getTabHost().setCurrentTabByTag(arg0);
				((BaseSnsActivity)getCurrentActivity()).runPendingAction();
			}
			if(mTabHistory != null) {
				final int currentTab = getTabHost().getCurrentTab();
				for(int i = 0; i < mTabHistory.size(); ++i) {
					if(mTabHistory.get(i) == currentTab) {
						mTabHistory.remove(i);
						break;
					}
				}
				mTabHistory.add(currentTab);
			}
		}
		
		/**
		 * The popup is created on demand because every result is forwarded to it. For welcome
		 * results, 100 runs the signup path and 101 the login path, and both are changed to
		 * RESULT_OK before the current tab receives them. 102 shows the progress overlay and
		 * returns early, and other codes are passed on unchanged.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Logger.debug(logTag, "onActivityResult requestCode=%d resultCode=%d mSignupPopupNotNull=%s", requestCode, resultCode, (popup != null));
			super.onActivityResult(requestCode, resultCode, data);
			if(popup == null){
				popup = new SnsSignupPopup(this, this);
				popup.onCreate(null);
				popup.onResume();
			}
			popup.onActivityResult(requestCode, resultCode, data);
			if (SnsWelcomeActivity.isWelcomeResult(requestCode)) {
				switch(resultCode) {
				case 100:
					onSignupSuccess();
					resultCode = Activity.RESULT_OK;
					break;
				case 101:
					onRefresh();
					resultCode = Activity.RESULT_OK;
					break;
				case 102:
					showProgress();
					popup.onProgressShown();
					return;
				}
				try {
					// A current tab that does not implement WelcomeResultListener raises
					// ClassCastException, which is only logged.
					final WelcomeResultListener currentActivity = (WelcomeResultListener) getCurrentActivity();
					if(currentActivity != null) {
						Logger.debug(logTag, "onResultWelcome resultCode=%d currentActivity=%s", resultCode, currentActivity);
						currentActivity.onResultWelcome(resultCode);
					}
				} catch(ClassCastException e) {
					Logger.error(e);
				}
			}
			
			
			// Result of the web view opened with code 106: each "local#" transition selects its
			// tab and logs its view type under event 220010. An unknown transition leaves the map
			// empty, so nothing is logged.
			if(requestCode == 106 && resultCode == RESULT_OK) {
				if(data != null) {
					final String transition = data.getStringExtra("webview_transition");
					final LinkedHashMap<LogParam, String> optionMap = new LinkedHashMap<LogParam, String>();
	
					switch(transition) {
					case "local#camera":
						optionMap.put(LogParam.view_type, "0");
						if(getTabHost().getCurrentTab() != 2) {
							getTabHost().setCurrentTab(2);
						}
						break;
					case "local#timeline":
						optionMap.put(LogParam.view_type, "1");
						if(getTabHost().getCurrentTab() != 0) {
							getTabHost().setCurrentTab(0);
						}
						break;
					case "local#popular":
						optionMap.put(LogParam.view_type, "2");
						if(getTabHost().getCurrentTab() != 1) {
							getTabHost().setCurrentTab(1);
						}
						break;
					case "local#news":
						optionMap.put(LogParam.view_type, "5");
						if(getTabHost().getCurrentTab() != 3) {
							getTabHost().setCurrentTab(3);
						}
						break;
					case "local#etc":
						optionMap.put(LogParam.view_type, "6");
						if(getTabHost().getCurrentTab() != 4) {
							getTabHost().setCurrentTab(4);
						}
						break;
					}
					if(!optionMap.isEmpty()) {
						EventTracker.trackEventWithOptions(getApplicationContext(), 220010, optionMap);
					}
				}
			}else if(requestCode == 107 && resultCode == RESULT_OK){
				getTabHost().setCurrentTab(0);
				
			}else if(requestCode == 108 && resultCode == RESULT_OK){
				if(RewardPrefs.isClickUsePointBtn(getApplicationContext())){
					getTabHost().setCurrentTab(1);
				}
			}
			
		}
	
		/**
		 * Runs the update check, builds the tabs, and registers the locale receiver that onDestroy
		 * unregisters. The popup is prepared only for logged-out users. Missing resources or
		 * out-of-memory during setup restart the app.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			UpdateChecker.check(this, UpdateCheckType.normal, true);
			
			try {
				initialize();
				
				final IntentFilter pictureFilter = new IntentFilter();
				pictureFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
				mLocaleReceiver = new LocaleChangedReceiver(this);
				registerReceiver(mLocaleReceiver, pictureFilter);
				
				//ログインしていない場合はサインアップポップアップを用意する
				if(!prefs.isLoggedIn()){
					popup = new SnsSignupPopup(this, this);
					popup.onCreate(savedInstanceState);
				}
			}catch(Resources.NotFoundException e){
				Logger.error(e);
				restartApp(this);
			} catch(OutOfMemoryError oom) {
				Logger.error(oom);
				restartApp(this);
			}
		}

		/**
		 * The receiver reference is cleared after unregistering, so a second teardown cannot
		 * unregister it twice.
		 */
		@Override
		protected void onDestroy() {
			Logger.debug("onDestroy");
			if(mLocaleReceiver != null) {
				unregisterReceiver(mLocaleReceiver);
				mLocaleReceiver = null;
			}
			if (popup != null) {
				popup.onDestroy();
				popup = null;
			}
			super.onDestroy();
		}

		/**
		 * Back first hides the progress overlay. With exactly one history entry it finishes;
		 * otherwise it pops the current tab and switches to the previous one. For example, [0, 3]
		 * becomes [0] and shows tab 0. Fullscreen is cleared unless the previous tab is the
		 * camera. An empty history makes peekTabHistory throw, and the default handling runs.
		 */
		@Override
		public boolean onKeyUp(int keyCode, KeyEvent event) {
			Logger.debug(logTag, "onKeyUp code=%d action=%d", keyCode, event.getAction());
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				try {
					Logger.debug(logTag, "TabHistory size=%d", mTabHistory.size());
					if(hideProgress()){
						return true;
					}
					if(mTabHistory.size() == 1) {
						finish();
						return true;
					}
					final TabHost tabHost = getTabHost();
					popTabHistory();
					final int prevIndex = peekTabHistory();
					if(prevIndex != 2) {
						getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
					}
					tabHost.setCurrentTab(prevIndex);
					return false;
				} catch(CoreException e) {
					Logger.error(e);
				}
			}
			return super.onKeyUp(keyCode, event);
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);

			mNewIntentReceived = true;

			final Uri data = intent.getData();
			// The default of -1 makes intents without a tab extra leave the current tab alone.
			final int selectedTab = intent.getIntExtra("INTENT_KEY_SELECTED_TAB", -1);
			final boolean forceReload = intent.getBooleanExtra("INTENT_KEY_SELECTED_TAB_FORCE_RELOAD", false);
			Logger.debug(logTag, "onNewIntent selectedTab=%d data=%s", selectedTab, data);
			
			if(data != null && data.toString().contains("twitter.oauth.callback") && oauthListener != null){
				oauthListener.extractTokenAndSave(data);
				oauthListener.setResumeOAuthCallback(true);
			}

			selectTab(selectedTab, forceReload);
		}

		/**
		 * Saves the last launch time and logs usage from mResumeTime to now.
		 */
		@Override
		protected void onPause() {
			Logger.debug("onPause");
			
			if (popup != null) {
				popup.onPause();
			}

			final long end = System.currentTimeMillis();
			prefs.setLastLaunchTime(end);
			ActivityLogger.logUsageTime(getApplicationContext(), mResumeTime, end);
			
			super.onPause();
		}

		/**
		 * The order matters: read counts are computed before the badges are drawn, and
		 * foreground-only work runs once per return from the background. URL data is handled
		 * before the camera-return logic, which runs only when no URL data was pending.
		 */
		@Override
		public void onResume() {
			Logger.debug(logTag, "onResume");
			super.onResume();

			mResumeTime = System.currentTimeMillis();

			try {
				prefs.computeNoticeReadCountAndSave();
				final ApiResponseApplicationJsonAlertQuestantDto alert = AlertManager.getQuestantAlert(getApplicationContext(), prefs.getUniqueIdOrNull());
				if(alert != null && prefs.isLoggedIn()) {
					AlertManager.markAlertCompleted(getApplicationContext(), alert.id);
				}
				updateNotificationBadge();
				updateUnreadCount();
				checkLocaleChange();
				if(checkEnterForeground()) {
					ReviewDialog.incrementBootTime(this);
					final StartupLogger logger = new StartupLogger(this);
					logger.logEventTwo();
					logger.scheduleStartLog(0, 3000L);
					logger.requestSnsMetaInfo(3000L);
					UpdateChecker.check(this, UpdateCheckType.normal, false);
				}
				// A home load is posted 3 seconds after every resume, not only the first.
				handler.postDelayed(new HomeLoadRunnable(this), 3000L);

				if (popup != null) {
					popup.onResume();
				}

				// After returning from the camera without a new intent, tapped button 0 or 2
				// finishes only if the history is empty. Otherwise logged-in users go to the
				// timeline and others to the popular tab. A new intent uses up the request without
				// changing tabs, since onNewIntent already selected one.
				if (!handleUrlScheme()) {
					if(mResumeRequested) {
						if(mNewIntentReceived) {
							mNewIntentReceived = false;
						} else {
							final int tappedButton = appState.getCameraViewTappedButton();
							if(tappedButton == 0 || tappedButton == 2) {
								if(mTabHistory.isEmpty()) {
									finish();
								}
							} else if(prefs.isLoggedIn()) {
								if(getTabHost().getCurrentTab() != 0) {
									getTabHost().setCurrentTab(0);
								}
							} else {
								if(getTabHost().getCurrentTab() != 1) {
									getTabHost().setCurrentTab(1);
								}
							}
						}
						mResumeRequested = false;
					}
				}
				if (mPendingCheck) {
					mResumeRequested = true;
					mPendingCheck = false;
				}
			} catch (CoreException e) {
				Logger.error(e);
				restartApp(this);
			}
		}

		/**
		 * The tag is the tab index set in initialize. On press, re-tapping the current non-camera
		 * tab runs its pending action; for unregistered users this happens only on tabs 1 and 4.
		 * Releasing the camera tab launches the camera, consumes the event and arms
		 * mResumeRequested. All other events go to the default touch handling.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			final int tagInt = (Integer) v.getTag();
			switch (e.getAction()) {
			
			case MotionEvent.ACTION_DOWN:
				Logger.debug(logTag, "onTouch tag=%d", tagInt);
				sendRootLog(tagInt);
				BaseActivity.hideSoftInput(this);
				
				if (tagInt == getTabHost().getCurrentTab() && getTabHost().getCurrentTab() != 2)
				{
					if(!UserInfoManager.isUserRegistered(getApplicationContext())) {
						if (getTabHost().getCurrentTab() == 1 || getTabHost().getCurrentTab() == 4) {
							((BaseSnsActivity)getCurrentActivity()).runPendingAction(); 
						}
					} else {
						((BaseSnsActivity)getCurrentActivity()).runPendingAction();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (tagInt == 2) {
					startActivity(CameraActivity.createIntent(this, true));
					mResumeRequested = true;
					return true;
				}
			}
			return super.onTouchEvent(e);
		}
		/**
		 * On API 19 and later, a notice runnable is posted after 500 ms. Earlier versions check
		 * the background state right away and log the third startup event when it is entered.
		 */
		@Override
		protected void onUserLeaveHint() {
			super.onUserLeaveHint();
			if(Build.VERSION.SDK_INT >= 19) {
				final Handler handler = new Handler();
				handler.postDelayed(new ShowNoticeRunnable(this), 500L);
			} else if(checkEnterBackground()) {
				final StartupLogger logger = new StartupLogger(this);
				logger.logEventThree();
			}
		}
		public void setOauthListener(TwitterManager oauthListener) {
			this.oauthListener = oauthListener;
		}

		/**
		 * Posting to a Handler on the calling thread delays the tab selection until the current
		 * message has finished.
		 */
		public void postSelectTab(int index) {
			new Handler().post(new SelectTabRunnable(this, index));
		}

		public boolean isSwitchingTabs() {
			return switchingTabs;
		}

		/**
		 * Visits tabs 3, 4, 1 and 0 in that order, running each pending action, and skips the
		 * camera. It ends on the timeline and then clears the history.
		 */
		public void refreshAllTabs() {
			getTabHost().setCurrentTab(3);
			((BaseSnsActivity)getCurrentActivity()).runPendingAction();
			getTabHost().setCurrentTab(4);
			((BaseSnsActivity)getCurrentActivity()).runPendingAction();
			getTabHost().setCurrentTab(1);
			((BaseSnsActivity)getCurrentActivity()).runPendingAction();
			getTabHost().setCurrentTab(0);
			((BaseSnsActivity)getCurrentActivity()).runPendingAction();
			mTabHistory.clear();
		}
		/**
		 * Clearing before the switch lets onTabChanged leave the history as just [2].
		 */
		public void resetToCameraTab(){
			mTabHistory.clear();
			getTabHost().setCurrentTab(2);
		}
		/**
		 * Clearing first leaves the history as [4], so back from here finishes the screen.
		 */
		public void openMyPage() throws CoreException{
			mTabHistory.clear();
			getTabHost().setCurrentTab(4);
			((MyPageFragmentActivity)getCurrentActivity()).showTop();
		}

		/**
		 * Hides the notification badge only when the key is exactly "0". Any other value,
		 * including null, shows the badge with that text.
		 */
		public void updateNotificationBadge() throws CoreException {
			String badgeKey = UserInfoManager.getInstance(getApplicationContext()).getBadgeKey();
			final TextView badge = (TextView) ViewUtils.findChildViewOrThrow(notificationTabView, R.id.badge_textview);
			if(badgeKey != null && "0".equals(badgeKey)) {
				badge.setText("");
				badge.setVisibility(View.GONE);
			}
			else{
				badge.setText(badgeKey);            
				badge.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * Skipped until the popular indicator has been created. The count comes from the shop
		 * badge total, and 0 or less hides it.
		 */
		public void updatePopularBadge() {
			if (popularTabView != null) {
				TextView badge = (TextView) popularTabView.findViewById(R.id.badge_textview);
				int newPopularNumber = ShopBadgeUtil.getTotalBadgeCount(ShopBadgeUtil.getShopBadge(this));
				if (newPopularNumber > 0) {
					badge.setText(String.valueOf(newPopularNumber));
					badge.setVisibility(View.VISIBLE);
				} else {
					badge.setText("");
					badge.setVisibility(View.GONE);
				}
			}
		}
		
		public DetectableSoftKeyRelativeLayout getMainLayout() {
			return mainLayout;
		}
		public void requestForceReload() {
			forceReload = true;
		}
		/**
		 * Unread count is the notice count minus the read count, clamped at 0. For example, 7 and
		 * 5 show 2, while 5 and 7 hide the my page badge.
		 */
		public void updateUnreadCount() throws CoreException {
			UserInfoManager prefs = UserInfoManager.getInstance(this);
			int unReadCnt = prefs.getNoticeCount() - prefs.getNoticeReadCount();
			if (unReadCnt < 0) {
				unReadCnt = 0;
			}
			Logger.debug(logTag, "unReadCnt:" + unReadCnt);
			updateBadge(unReadCnt);
		}
			
		}
