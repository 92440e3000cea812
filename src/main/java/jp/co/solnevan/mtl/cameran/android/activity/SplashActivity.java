/*
 * Runs the app's startup screen. initLayout drives it: it opens Realm, reads the launch intent,
 * and can finish early when the activity was only brought to front without data, when a
 * non-production build fails its signature or permission checks, when external storage is not
 * mounted, or when the download-tracking browser was opened. Otherwise it counts the boot,
 * initializes SDKs, records URL-scheme data and starts the Leanplum session, which posts
 * delayedStartTask after splashDelayMs. It then runs one-time file renames and network work, where
 * a logged-in user gets token registration and others get initAfterPermissions. Finally it sends
 * launch-interval events. The Realm opened in initLayout is closed in onDestroy.
 */
package jp.co.solnevan.mtl.cameran.android.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.InflateException;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.leanplum.Leanplum;
import com.leanplum.Var;
import com.leanplum.callbacks.VariablesChangedCallback;

import io.realm.Realm;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestOpenPushNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDMailMagazineStatusDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.filters.FilterRecipeCallback;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.TokenStore;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.gcm.GcmRegistrationHelper;
import jp.co.solnevan.mtl.cameran.android.prefs.AppStatePrefs;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApplicationJsonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddUserStatusTask;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.PushLogSender;
import jp.co.solnevan.mtl.cameran.android.util.RealmHelper;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.AppInitializer;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.CipherUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.prefs.AppPrefs;
import jp.co.solnevan.mtl.cameran.common.android.prefs.ProfileStore;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;
import calvizo.core.http.CollectionUtils;
import calvizo.core.http.StringUtils;
import calvizo.core.http.ToastUtils;

/**
 * 起動画面
 * 
 */
@SuppressLint("InlinedApi")
public class SplashActivity extends BaseActivity implements
		DialogInterface.OnClickListener {

	/**
	 * Log tag passed to every Logger call in this class.
	 */
	static final String TAG = SplashActivity.class.getSimpleName();

	// ----- Leanplum変数 -----------------------
	/** Leanplum assetで取得するバナーURL */
	public static Var<String> questionnaireBannerUrl = Var.defineAsset(
			"Questionnaire.bannerUrl", "");
	/** アンケート表示ON/OFF */
	public static Var<Boolean> questionnaireVisible = Var.define(
			"Questionnaire.isVisible", false);
	/** バナー押下時の遷移先URL */
	public static Var<String> questionnaireLinkUrl = Var.define(
			"Questionnaire.linkUrl", "");
	/** アプリチェックの順序 */
	public static Var<String> filterAppCheckOrder = Var.define(
			"FilterApp2Apps.AppCheckOrder", "");
	// ---------------------------------------------------------

	private final long splashDelayMs = 500L;

	/**
	 * Opened as the first step of initLayout, before any early return, so onDestroy always has
	 * this instance to close.
	 */
	private Realm realm;

	/**
	 * Data URI of the launch intent, or null when the intent carries none; handleLaunchUri and
	 * initLayout both branch on it.
	 */
	private Uri launchUri;

	/**
	 * Intent this activity was started with, captured in initLayout; handleLaunchUri reads push
	 * extras from it.
	 */
	Intent launchIntent;

	// 初回起動かどうか
	boolean isFirstRun;

	final SplashActivity selfActivity = this;

	// 遅延して実行する起動処理
	private Runnable delayedStartTask = new SplashStartRunnable(this);

	/**
	 * Non-null once registerPushToken has created a request task; while set, further calls to
	 * registerPushToken return without sending.
	 */
	ApiBaseTask<ApiRequestDto, ApiResponseDto> currentApiTask = null;

	/**
	 * Handler currently registered with Leanplum; kept so a repeated session start can unregister
	 * it before adding a new one.
	 */
	private VariablesChangedCallback leanplumHandler = null;

	/**
	 * Created in initLayout only after the storage check passes; openDownloadTrackingBrowser reads
	 * and writes it, so it must be assigned before that call.
	 */
	private AppStatePrefs cameraSession;

	/**
	 * Renames icon.jpg under the external storage path to .icon when it exists; when the file is
	 * absent nothing happens.
	 */
	private void renameIconFile() {
		// rename icon file
		String partialPathScritLatest = StorageUtil
				.externalPath("icon.jpg");
		File fileLatest = new File(partialPathScritLatest);
		if (fileLatest.exists()) {
			fileLatest.renameTo(new File(StorageUtil
					.externalPath(".icon")));
		}
	}

	/**
	 * LaunchIntentを処理する
	 */
	final void handleLaunchUri() {
		// A push open is handled in one of two ways: an action_type extra goes to trackPushOpen,
		// and only when that extra is absent does an s_push_id extra go to
		// sendOpenPushNotification.
		String actionType = launchIntent.getStringExtra("action_type");
		if (actionType != null) {
			trackPushOpen(launchIntent);
		} else {
			String s_push_id = launchIntent.getStringExtra("s_push_id");
			if (s_push_id != null) {
				sendOpenPushNotification(launchIntent);
			}
		}

		// Only a cameran-scheme URI with exactly one path segment is tracked. For example, a path
		// of /oth_etc_pass_resend_cameran_btn gives the segments [oth_etc_pass_resend_cameran_btn]
		// and sends event 5101; any other segment sends nothing.
		if (launchUri != null) {
			String scheme = launchUri.getScheme();
			if ("cameran".equals(scheme)) {
				List<String> segments = launchUri.getPathSegments();
				if (segments != null && segments.size() > 0
						&& segments.size() == 1) {
					switch (segments.get(0)) {
					case "oth_etc_pass_resend_cameran_btn":
						EventTracker.trackEventWithOptions(
								getApplicationContext(), 5101, null);
						break;
					case "oth_etc_safari_edit_mail_cameran_btn":
						EventTracker.trackEventWithOptions(
								getApplicationContext(), 5160, null);
						break;
					case "oth_etc_safari_add_mail_cameran_btn":
						EventTracker.trackEventWithOptions(
								getApplicationContext(), 5240, null);
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * 指定時間後にこの画面を終了する
	 */
	private void scheduleDelayedStart(long delayMillis) {
		// Posts finish() after delayMillis instead of starting anything. Every caller passes 2000
		// ms, right after showing a toast or opening the tracking browser.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, delayMillis);
	}

	/**
	 * Only filters out null; registerPushToken itself also drops an empty token.
	 */
	private void registerTokenIfPresent(String token){
        if(null != token) {
            registerPushToken(token);
        }
    }

	/**
	 * Stores celebrityId and url on UserInfoManager only when they are non-empty, but event 100
	 * always carries both entries, even when they are null.
	 */
	private void trackDownloadLaunch(Intent intent) {
		// intentにはcelebrityIdとurlが保持されている
		if (intent != null) {
			String celebrityId = intent.getStringExtra("celebrityId");
			String url = intent.getStringExtra("url");

			Logger.debug(TAG, "downloadTracking data=%s celebrityId=%s url=%s",
					intent.getData(), celebrityId, url);

			final UserInfoManager userInfoManager = UserInfoManager
					.getInstance(getApplicationContext());
			if (!TextUtils.isEmpty(celebrityId)) {
				userInfoManager.setUserSource(celebrityId);
			}
			if (!TextUtils.isEmpty(url)) {
				userInfoManager.setUserSourceUrl(url);
			}

			LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
			map.put(LogParam.CelebrityID, celebrityId);
			map.put(LogParam.URL, url);

			EventTracker.trackEventWithOptions(getApplicationContext(),
					100, map);
		}
	}

	/**
	 * サーバにtokenを送信する.
	 */
	void registerPushToken(final String token) {
		// Empty or null tokens are dropped before the in-flight check, so they never set
		// currentApiTask.
		if (StringUtils.isEmpty(token)) {
			return;
		}

		// 既に進行中の場合は処理しない
		if (currentApiTask != null) {
			return;
		}

		final Context context = getApplicationContext();
		UserInfoManager sp = UserInfoManager.getInstance(context);
		// The user-type flag is read now and handed to SplashApiCallback together with the token,
		// so the callback sees the value as it was at request time.
		final boolean userTypeTwo = sp.isUserTypeTwo();

		Callback<ApiResponseDto> callback = new SplashApiCallback(this, token,
				userTypeTwo);

		currentApiTask = new SplashRequestTask(this, this, callback);

		ApiRequestDto dto = new ApiRequestDto();
		dto.token = token;

		// From API 18 on the task runs through executeSafety, and older devices use plain execute.
		// syncRemoteConfig and fetchAppSettings use the same split.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			currentApiTask.executeSafety(dto);
		} else {
			currentApiTask.execute(dto);
		}
	}

	/**
	 * ログイン種別が1でIDが空の場合はfalseを返す
	 */
	final boolean isSessionValid() {
		// Has a side effect: a non-empty profile name marks the profile as registered and saves
		// that state. The result is false only when the login type is 1 and the login user id is
		// empty, and true in every other case.
		boolean isValid = false;
		UserInfoManager userInfoManager = UserInfoManager
				.getInstance(getApplicationContext());
		if (!TextUtils.isEmpty(ProfileStore.getInstance(this)
				.getProfileName())) {
			userInfoManager.setProfileRegistered(true);
			userInfoManager.saveProfileState();
		}
		if (userInfoManager.getLoginType() == 1
				&& TextUtils.isEmpty(userInfoManager.getLoginUserId())) {
			return isValid;
		}
		isValid = true;
		return isValid;
	}

	/**
	 * Requests the user status for this token; the result is handled by SplashUserStatusCallback,
	 * which also receives the token.
	 */
	void fetchSettingsByToken(final String token) {
		new RiddUserStatusTask(getApplicationContext(),
				new SplashUserStatusCallback(this, token))
				.requestUserStatus(token);
	}

	/*
	 * ユーザーのメルマガ登録状態を取得する
	 */
	final void fetchMailMagazineStatus(String token) {
		// Unlike the other requests here, this one always uses plain execute, whatever the SDK
		// level.
		ApiBaseTask<ApiRequestDto, ApiResponseRIDDMailMagazineStatusDto> task = new MailMagazineStatusTask(
				this, getApplicationContext(),
				new SplashMailMagazineCallback(this));

		ApiRequestDto param = new ApiRequestDto();
		param.token = token;

		task.execute(param);
	}

	/*
	 * 起動時処理
	 */
	final void initAfterPermissions() {
		// アプリバージョンのチェック
		checkApiVersion();
		// 配信フィルタ一覧DownLoad
		FilterManager.getInstance().prefetchFilters(getApplicationContext(),
				(FilterRecipeCallback) null);
		// These requests are started one after another without waiting for each other's results,
		// so nothing here depends on their order of completion.
		syncRemoteConfig();
		fetchAppSettings();

		// GCMのregist
		if (TextUtils.isEmpty(GcmRegistrationHelper
				.getRegistrationId(getApplicationContext()))) {
			// With no stored GCM registration id the helper re-registers; with an id already
			// stored it forces a fresh registration.
			GcmRegistrationHelper.reregister(getApplicationContext());
		} else {
			GcmRegistrationHelper.forceRegister(getApplicationContext());
		}
	}

	/**
	 * カメラをチェックします<br>
	 */
	private void detectCameras() {
		// Only a back-facing camera is recorded, as a flag on UserInfoManager; a front camera is
		// only logged. A camera whose info lookup throws RuntimeException is logged and skipped.
		int cameraCount = Camera.getNumberOfCameras();
		for (int i = 0; i < cameraCount; i++) {
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

			try {
				Camera.getCameraInfo(i, cameraInfo);
			} catch (RuntimeException e) {
				Logger.error(e);
				continue;
			}
			int cameraMethod = cameraInfo.facing;
			if (cameraMethod == Camera.CameraInfo.CAMERA_FACING_BACK) {
				UserInfoManager.getInstance(getApplicationContext())
						.setHasBackCamera(true);
				Logger.debug(TAG, "has back camera");
			} else if (cameraMethod == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Logger.debug(TAG, "has front camera");
			}
		}
	}

	/**
	 * 外部ストレージがマウントされていない場合表示するダイアログ
	 * 
	 */
	private void showStorageUnmountedDialog() {
		final Dialog errorDialog = new Dialog(this);
		// The title feature has to be removed before setContentView, because window features
		// cannot be requested once content is set.
		errorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		errorDialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		errorDialog.setContentView(R.layout.cameran_dialog_single_button_layout);
		errorDialog.findViewById(R.id.dialog_title).setVisibility(View.GONE);
		((TextView) errorDialog.findViewById(R.id.dialog_message))
				.setText(R.string.msg_splash_strage_unmount);

		Button positiveBtn = (Button) errorDialog
				.findViewById(R.id.dialog_positive_btn);

		positiveBtn.setText(R.string.label_ok);
		positiveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorDialog.dismiss();
				finish();
			}
		});

		// Not cancelable, so the OK button, which also finishes the activity, is the only way out
		// of this state.
		errorDialog.setCancelable(false);
		DialogHelper.show(errorDialog);
	}

	/**
	 * サーバ設定同期のリクエストをおくる<br>
	 */
	private void syncRemoteConfig() {
		// The sync is sent only while IncentiveManager reports item 6 as not authorized. Its
		// result goes to apiCallback.
		IncentiveManager incentiveManager = new IncentiveManager(this);
		if (incentiveManager.isAuthorized(6) == false) {

			ApiBaseTask<ApiRequestDto, ApiResponseDto> task = new SplashDefaultRequestTask(
					this, this, apiCallback);

			ApiRequestDto dto = new ApiRequestDto();
			// Token checking is turned off, so the request is sent even if no token has been
			// obtained yet.
			task.setExecTokenCheck(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				task.executeSafety(dto);
			} else {
				task.execute(dto);
			}
		}
	}

	/**
	 * アプリバージョンのチェックのリクエストをおくる<br>
	 */
	private void checkApiVersion() {
		// The version check runs through ApplicationJsonTask.start, and its result goes to
		// SplashApplicationJsonCallback.
		ApplicationJsonTask task = new ApplicationJsonTask(
				getApplicationContext(), new SplashApplicationJsonCallback(this));
		task.start();
	}

	/*
	 * セッション開始
	 */
	private void startSessionWithRetry(){
		// delayedStartTask is posted exactly once on each path. With no network it is posted here,
		// and if the session fails to start with CoreException it is posted in the catch. On
		// success, startLeanplumSession posts it at its end.
		if (ApplicationUtil.isNetworkAvailable(getApplicationContext())) {
			// 通信可能な場合
			try {
				startLeanplumSession();
			} catch (CoreException e) {
				// 開始に失敗した場合
				new Handler().postDelayed(delayedStartTask, splashDelayMs);
			}
		} else {
			new Handler().postDelayed(delayedStartTask, splashDelayMs);
		}
	}
	
	/**
	 * Leanplum開始処理
	 */
	private void startLeanplumSession() throws CoreException {
		Logger.debug(TAG, "leanplum startLeamplumSession");
		Leanplum.setAppIdForProductionMode(
				CipherUtils.decrypt("", false),
				CipherUtils.decrypt("", false));
		// 通信タイムアウトを5秒にする
		Leanplum.setNetworkTimeout(5, 5);

		// Start a session
		Leanplum.start(this);

		// 設定データの受信完了を通知してもらう
		if (leanplumHandler != null) {
			// Unregisters the previous handler before adding a new one, so repeated starts do not
			// stack callbacks.
			Leanplum.removeVariablesChangedAndNoDownloadsPendingHandler(leanplumHandler);
		}
		leanplumHandler = new VariablesChangedHandler(this);
		Leanplum.addVariablesChangedAndNoDownloadsPendingHandler(leanplumHandler);

		// 遅延して起動処理を実行する
		new Handler().postDelayed(delayedStartTask, splashDelayMs);
	}

	/**
	 * Every response is first passed to NumberCertificationCallback. Only on success is the
	 * current TokenStore token saved as the authorized token.
	 */
	private Callback<ApiResponseDto> apiCallback = new Callback<ApiResponseDto>() {

		@Override
		public void onResult(ApiResponseDto responseDto) {
			new NumberCertificationCallback(SplashActivity.this).onResult(responseDto);
			if (!ApiBaseTask.isSuccess(responseDto)) {
				return;
			}
			String token = TokenStore.getInstance(getApplicationContext())
					.getToken();
			// DBに登録
			UserInfoManager userInfoManager = UserInfoManager
					.getInstance(getApplicationContext());
			userInfoManager.setSendTokenIsAuthorized(true);
			userInfoManager.setTokenRight(token);
		}
	};

	/**
	 * アプリ設定をサーバーから取得する.<br>
	 */
	private void fetchAppSettings() {
		// Has no result callback and token checking is off, so the request fires and nothing here
		// waits on it.
		FilterAlertDownloadTask filterAlertDownLoadTask = new FilterAlertDownloadTask(
				this, this, null);
		ApiRequestDto dto = new ApiRequestDto();
		filterAlertDownLoadTask.setExecTokenCheck(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			filterAlertDownLoadTask.executeSafety(dto);
		} else {
			filterAlertDownLoadTask.execute(dto);
		}
	}

	/**
	 * フィルターディレクトリのリネームを一度だけ非同期で実行する
	 */
	private void runBackgroundSetup() {

		final UserInfoManager userInfoManager = UserInfoManager
				.getInstance(getApplicationContext());

		// フィルターディレクトリ設定
		if (!userInfoManager.isFilterDirectoryRename()) {
			// The flag is set before the task starts, so the rename is attempted at most once,
			// even if the task later fails.
			userInfoManager.markFilterDirectoryRenamed();
			AsyncTask<Void, Void, Void> task = new RenameFilterDirectoryTask(
					this);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				task.execute();
			}
		}
	}

	@Override
	protected void initLayout(Bundle savedInstanceState) {
		// The migration runs before the open so that the Realm is opened with its current schema.
		RealmHelper.migrateRealm(this);
		realm = RealmHelper.openRealm(this);

		launchIntent = getIntent();
		launchUri = launchIntent.getData();

		Logger.info(TAG, "onCreateExec getAction=%s getFlags=%d getData=%s",
				launchIntent.getAction(), launchIntent.getFlags(), launchUri);

		// 前面に戻されただけでデータがない場合は、こちらのActivityはすぐに終わらせる
		if ((launchIntent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// When the activity is only brought to front, it finishes at once unless the intent
			// carries data.
			if (launchIntent.getData() == null) {
				finish();
				return;
			}
		}

		// Taken before any layout work. It is used both for the elapsed-time log in finally and
		// for the gap since the last launch.
		long beginTime = System.currentTimeMillis();
		setContentView(R.layout.splash_activity_layout);

		// 正式リリースビルド以外の場合動作チェックを行う
		if (!FeatureFlags.isProductionBuild()) {
			// 署名チェック
			boolean signatureValid = ApplicationUtil
					.hasValidSignature(getApplicationContext());
			// Signature and extra-permission checks run only in non-production builds. A failure
			// shows a toast, schedules finish and skips the rest of startup.
			if (!signatureValid) {
				ToastUtils.showToast(getApplicationContext(),
						getString(R.string.msg_unauthorized_application));

				scheduleDelayedStart(2000L);
				return;
			}

			// パーミッションチェック
			List<String> extraPermissions = ApplicationUtil
					.getExtraPermissions(getApplicationContext());

			if (!CollectionUtils.isNullOrEmpty(extraPermissions)) {
				ToastUtils.showToast(getApplicationContext(),
						getString(R.string.msg_unauthorized_application));

				scheduleDelayedStart(2000L);

				// Sorted so the warnings for unexpected permissions are logged in a stable order.
				Collections.sort(extraPermissions);
				for (String tmp : extraPermissions) {
					Logger.warn(TAG, "checkPermission diff [%s]", tmp);
				}

				return;
			}
		}

		// 外部ストレージのマウントされていない場合ダイアログを表示
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			showStorageUnmountedDialog();
			return;
		}

		cameraSession = new AppStatePrefs(getApplicationContext());
		final UserInfoManager userInfoManager = UserInfoManager
				.getInstance(this);
		// バージョンアップ起動でなく、計測用ブラウザを開いた場合はtrue
		final boolean isMeasureApp = !userInfoManager.isVersionUpApp()
				&& openDownloadTrackingBrowser();
		// When the tracking browser was opened, startup stops here and this screen closes after 2
		// seconds.
		if (isMeasureApp) {
			scheduleDelayedStart(2000L);
			return;
		}
		// Cleared on every launch and set again below only for a URI other than the
		// download-tracking one.
		userInfoManager.setUrlschemeData(null);
		// Must be read before incrementBootTimes. On a first launch with no login, the boot count
		// is 0, so isFirstRun is true, and then the count becomes 1.
		isFirstRun = cameraSession.getBootTimes() == 0
				&& !userInfoManager.isLoggedIn();

		// ブートタイムをインクリメント
		cameraSession.incrementBootTimes();
		initSdks();

		if (launchUri != null) {
			// Matches the whole URI string exactly, so the same path with any extra query or
			// segment is stored as URL-scheme data instead.
			if ("cameran://donwloadtracking/"
					.equals(launchUri.toString())) {
				trackDownloadLaunch(launchIntent);
			} else {
				userInfoManager.setUrlschemeData(launchUri.toString());
			}
		}

		Logger.debug(TAG, "URLScheme=%s action=%s",
				launchUri != null ? launchUri : null, launchIntent.getAction());

		// Leanplum開始処理
		startSessionWithRetry();

		// Runs after the session start has been requested. Its rename work runs on a background
		// thread, while renameIconFile runs on this thread.
		runBackgroundSetup();
		// icon.jpg -> .icon
		renameIconFile();

		try {
			// 通信可能な場合
			if (ApplicationUtil.isNetworkAvailable(getApplicationContext())) {
				// Only with network: a logged-in user sends the saved token, and any other user
				// runs the full initAfterPermissions sequence.
				if (userInfoManager.isLoggedIn()) {
					registerTokenIfPresent(userInfoManager.getSavedToken());
				} else {
					initAfterPermissions();
				}
			}

			// レビュー用ブート回数をインクリメント
			ReviewDialog.incrementBootTime(this);
			// 最終起動時間を取得
			long lastLaunchDateMillis = userInfoManager.getLastLaunchTime();

			LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
			options.put(LogParam.sns_flg, userInfoManager.isLoggedIn() ? "1"
					: "0");
			// Whole days are found by integer division by 86,400,000 ms, and the largest matching
			// bucket wins. For example, a last launch 45 days ago gives 45, which sends 100170
			// only; 13 days sends nothing. A stored time of 0 means no previous launch, so no
			// event is sent.
			long diff = beginTime - lastLaunchDateMillis;
			if (lastLaunchDateMillis != 0) {
				// 90日
				if ((diff / (1000 * 60 * 60 * 24)) >= 90) {
					EventTracker.trackEventWithOptions(
							getApplicationContext(), 100190, options);
					// 60日
				} else if ((diff / (1000 * 60 * 60 * 24)) >= 60) {
					EventTracker.trackEventWithOptions(
							getApplicationContext(), 100180, options);
					// 30日
				} else if ((diff / (1000 * 60 * 60 * 24)) >= 30) {
					EventTracker.trackEventWithOptions(
							getApplicationContext(), 100170, options);
					// 14日
				} else if ((diff / (1000 * 60 * 60 * 24)) >= 14) {
					EventTracker.trackEventWithOptions(
							getApplicationContext(), 100160, options);
				}
			}

			// App Versionをアップデートする
			userInfoManager.updateExecVersionName();

			// On a version-up launch the review sent state is cleared and the review boot count is
			// reset; otherwise photo-save counting is switched on.
			if (!userInfoManager.isVersionUpApp()) {
				userInfoManager.setStartSavePhotoCount(true);
			} else {
				ReviewDialog.clearReviewSent(this);
				// 起動回数のリセットを行う
				ReviewDialog.resetBootTime(this);
			}

			detectCameras();
		} catch (InflateException e) {
			// Only InflateException is caught here; other exceptions still propagate after the
			// finally block logs the elapsed time.
			Logger.error(e);
		} finally {
			long elapsed = System.currentTimeMillis() - beginTime;
			Logger.debug(TAG, "onCreateExec time %dms", elapsed);
		}
	}

	/**
	 * Maps the numeric action_type to an event code and adds the extras that code needs. For
	 * example, 12 gives 4650 with user_id and photo_id, and unknown values give 4610 with no extra
	 * ids.
	 */
	private void trackPushOpen(Intent intent) {
		String actionType = intent.getStringExtra("action_type");
		if (actionType != null) {
			LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
			// 端末のシステム時刻を取得
			long now = System.currentTimeMillis();
			// 受信時刻を取得
			long fcmReceiView = intent
					.getLongExtra("recive_time", System.currentTimeMillis());
			// 差分を分単位で出す
			long diff = 0;
			// Minutes between receipt and open. A missing recive_time defaults to now, which gives
			// 0; for example, 150000 ms apart gives 2.
			diff = (now - fcmReceiView) / (1000 * 60);
			options.put(LogParam.push_id, intent.getStringExtra("push_id"));
			int eventCode;
			switch (Integer.valueOf(actionType)) {
			case 0:
				eventCode = 4630;
				options.put(LogParam.user_id,
						intent.getStringExtra("user_id"));
				break;
			case 1:
			case 12:
				eventCode = 4650;
				options.put(LogParam.user_id,
						intent.getStringExtra("user_id"));
				options.put(LogParam.photo_id,
						intent.getStringExtra("photo_id"));
				break;
			case 2:
			case 13:
				eventCode = 4640;
				options.put(LogParam.user_id,
						intent.getStringExtra("user_id"));
				options.put(LogParam.photo_id,
						intent.getStringExtra("photo_id"));
				break;
			case 3:
			case 14:
				eventCode = 4660;
				options.put(LogParam.user_id,
						intent.getStringExtra("user_id"));
				options.put(LogParam.com_id,
						intent.getStringExtra(""));
				options.put(LogParam.com_value,
						intent.getStringExtra("com_value"));
				options.put(LogParam.com_user_id,
						intent.getStringExtra(""));
				options.put(LogParam.photo_user_id,
						intent.getStringExtra("photo_user_id"));
				break;
			case 4:
			case 5:
			case 7:
				eventCode = 4620;
				options.put(LogParam.friend_type,
						intent.getStringExtra("friend_type"));
				options.put(LogParam.user_id,
						intent.getStringExtra("user_id"));
				break;
			case 8:
				eventCode = 4661;
				options.put(LogParam.photo_id,
						intent.getStringExtra("photo_id"));
				break;
			case 10:
			case 11:
				eventCode = 5720;
				options.put(LogParam.user_id,
						intent.getStringExtra("user_id"));
				options.put(LogParam.photo_id,
						intent.getStringExtra("photo_id"));
				break;
			default:
				eventCode = 4610;
				break;
			}
			// The elapsed minutes are narrowed to int and sent as a string, alongside the content
			// extra that every event code gets.
			options.put(LogParam.open, String.valueOf((int) diff));
			options.put(LogParam.content, intent.getStringExtra("content"));
			EventTracker.trackEventWithOptions(getApplicationContext(),
					eventCode, options);
		}
	}

	/**
	 * デバイストークンをサーバに送信する<br>
	 */
	private void saveDeviceToken(String token) {
		if (StringUtils.isEmpty(token)) {
			return;
		}
		IncentiveManager incentiveManager = new IncentiveManager(
				getApplicationContext());

		incentiveManager.requestRepair(token);
	}

	/**
	 * Returns false without doing anything in test mode, with no network, in production builds, or
	 * when the download source was already received.
	 */
	private boolean openDownloadTrackingBrowser() {
		boolean isOpen = false;
		// テストモード時は何もしない
		if (FeatureFlags.isTestMode()) {
			return isOpen;
		}
		// ネットワーク有効？
		if (!ApplicationUtil.isNetworkAvailable(getApplicationContext())) {
			return isOpen;
		}
		// 本番ビルド？
		if (FeatureFlags.isProductionBuild()) {
			return isOpen;
		}
		// 既にDownloadSource取得済みの場合は何もしない
		if (cameraSession.isReceivedDlSource()) {
			return isOpen;
		}
		// Marked before the launch is tried, so the browser is attempted at most once, even if
		// startActivity throws. Any exception leaves the result false.
		cameraSession.setReceivedDlSource(true);
		try {
			String url = CipherUtils
					.decrypt(FeatureFlags.isTestMode() ? ""
							: "", false);
			Logger.debug(TAG, "startBrowserIntentForDownloadTracking url=%s",
					url);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			isOpen = true;
		} catch (Exception e) {
			Logger.error(e);
		}
		return isOpen;
	}

	private void initSdks() {
		// 各種SDKの初期化処理
		final Context context = getApplicationContext();
		AppInitializer.syncKey(context);
		// The fully qualified name is needed because the imported TokenStore is a different class
		// in the filters package.
		jp.co.solnevan.mtl.cameran.common.android.prefs.TokenStore.loadFromPrefs(context).save();
		// clearAll is applied to the AppPrefs loaded from preferences on every launch that reaches
		// this point.
		AppPrefs.loadFromPrefs(context).clearAll();
	}

	private void sendOpenPushNotification(Intent launchData) {
		// Builds the open-push log from the app version, OS, stored GCM id, default locale,
		// s_push_id extra and legacy token, then hands it to PushLogSender.
		ApiRequestOpenPushNotificationDto postData = new ApiRequestOpenPushNotificationDto();
		postData.appVersion = ApplicationUtil
				.getVersionName2(getApplicationContext());
		postData.deviceOS = DeviceUtil.getOsVersionString();
		postData.deviceToken = GcmRegistrationHelper
				.getStoredRegistrationId(this);
		postData.locale = Locale.getDefault().toString();
		postData.pushIdentifier = launchData.getStringExtra("s_push_id");
		postData.legacyToken = TokenStore.getInstance(this).getToken();
		PushLogSender.getInstance().sendLog(this, postData);
	}

	/**
	 * 利用規約画面から戻ったら最初の画面へ進む
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 104 continues to SplashRouteRunnable, which runs synchronously on this
		// thread.
		if (requestCode == 104) {
			new SplashRouteRunnable(this).run();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the Realm opened in initLayout.
		RealmHelper.closeRealm(realm);
	}
}
