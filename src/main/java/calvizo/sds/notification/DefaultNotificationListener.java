/*
 * Reacts to the version and notice lists passed to NotificationUtil's listener callback by picking
 * the most urgent version entry and showing one dialog for it. onNotify sends a non-empty version
 * list to onVersionNotified, which sorts entries by versionUpCd and passes at most one of them to
 * the stop-service, forced-upgrade or normal-upgrade handler. Each handler shows a support
 * DialogFragment when the context is a FragmentActivity and a plain AlertDialog otherwise. The
 * dialogs use inner listeners that open Google Play, end the process, or record the shown version
 * in the "sds" preferences. That record stops a normal-upgrade dialog from reappearing for the
 * same version, while the forced-upgrade and stop-service dialogs carry no such check and show on
 * every call.
 */
package calvizo.sds.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import java.util.List;

import calvizo.core.http.DebugLog;
import calvizo.sds.util.NotificationUtil;

/**
 * デフォルトのお知らせリスナー
 * <p>
 * 受信したバージョン情報に基づき、お知らせダイアログを表示し、
 * 場合によってはGoogle Playを起動する。<br>
 * バージョン更新お知らせダイアログはアプリケーション内で一度限り表示される。<br>
 * バージョン強制更新、サービス停止通知ダイアログはアプリケーション内で何度でも表示される。
 *
 */
public class DefaultNotificationListener
	implements NotificationUtil.OnNotificationListener {

	/** お知らせに表示ボタン */
	protected static final String OK_BUTTON_TEXT = "OK";
	/** お知らせに表示キャンセルボタン */
	protected static final String CANCEL_BUTTON_TEXT = "キャンセル";
	/** Google Play アプリへの遷移URL */
	protected static final String URL_GOOGLE_PLAY_MARKET = "market://details?id=";
	/** Google Play ウェブ への遷移URL */
	protected static final String URL_GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";

	/** お知らせダイアログのタイトルデフォルト文字列 */
	protected static final String DIALOG_TITLE = "お知らせ";

	/** Preferencesファイル名 */
	protected static final String PREFS_NAME = "sds";
	/** Preferencesファイルお知らせ済みバージョンキー */
	protected static final String PREFS_NOTIFIED_VERSION = "notified";

	/** Activity Not Found時表示文字列 */
	public static final String MSG_HANDLE_ACTIVITY_NOT_FOUND = "対応するアプリケーションが存在しません。\nGoogle Play ストアを有効化してください。";

	/** コンテキスト */
	protected Context mContext;

	/**
	 * コンストラクタ
	 *
	 * @param context コンテキスト
	 */
	public DefaultNotificationListener(Context context) {
		// The context drives everything here: it supplies preferences and the package manager, its
		// runtime type picks fragment or plain dialog, and only an Activity can be moved to the
		// back in killApp.
		mContext = context;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onNotify(List<NotificationUtil.AppVersionInfo> versionInfoList,
		List<NotificationUtil.AppNotificationInfo> notificationInfoList) {
		// The two lists are checked separately, so a single call can run both the version and the
		// notice handler; an empty list simply skips its handler.
		if (!versionInfoList.isEmpty()) {
			onVersionNotified(versionInfoList);
		}
		if (!notificationInfoList.isEmpty()) {
			onNotificationNotified(notificationInfoList);
		}
	}

	/**
	 * バージョン情報お知らせ時の処理
	 *
	 * @param versionInfoList バージョン情報のリスト
	 */
	protected void onVersionNotified(List<NotificationUtil.AppVersionInfo> versionInfoList) {
		// 各バージョン情報を分類する
		NotificationUtil.AppVersionInfo stopServiceAppVersionInfo		= null;
		// Only the chosen entry of each kind is kept; entries with any code other than 9, 2 or 1
		// are ignored.
		NotificationUtil.AppVersionInfo forceUpgradeAppVersionInfo		= null;
		NotificationUtil.AppVersionInfo normalUpgradeAppVersionInfo		= null;
		for (NotificationUtil.AppVersionInfo versionInfo : versionInfoList) {
			final String versionUpCd = versionInfo.versionUpCd;
			// サービス停止
			if ("9".equals(versionUpCd)) {
				stopServiceAppVersionInfo = versionInfo;
				// The break ends the scan at the first code 9, so it wins wherever it sits: for
				// codes ["1","2","9","2"] the stop-service entry is chosen and the last entry is
				// never examined.
				break;
			}
			// 強制バージョンアップ
			else if ("2".equals(versionUpCd)) {
				// Only the first code 2 entry is kept; later duplicates are skipped, and the same
				// rule holds for code 1 below.
				if (forceUpgradeAppVersionInfo == null) {
					forceUpgradeAppVersionInfo = versionInfo;
				}
			}
			// 通常バージョンアップ
			else if ("1".equals(versionUpCd)) {
				if (normalUpgradeAppVersionInfo == null) {
					normalUpgradeAppVersionInfo = versionInfo;
				}
			}
		}

		// When no entry has code 9, 2 or 1, no dialog is shown and the check timestamp is left as
		// it was.
		if (stopServiceAppVersionInfo != null ||
			forceUpgradeAppVersionInfo != null ||
			normalUpgradeAppVersionInfo != null) {

			// 優先度の高い情報を表示する
			if (stopServiceAppVersionInfo != null) {
				// サービス停止の場合、次回起動時の継続チェック予約を解除する
				NotificationUtil.clearCheckTimeStamp();

				// サービス停止通知
				onStopServiceNotified(versionInfoList, stopServiceAppVersionInfo);
			}
			else if (forceUpgradeAppVersionInfo != null) {
				// 強制バージョンアップの場合、次回起動時の継続チェック予約を解除する
				NotificationUtil.clearCheckTimeStamp();

				// 強制バージョンアップ通知
				onForceUpgradeNotified(versionInfoList, forceUpgradeAppVersionInfo);
			}
			else {
				// 通常バージョンアップ通知
				onUpgradeNotified(versionInfoList, normalUpgradeAppVersionInfo);
			}
		}
	}

	/**
	 * 通常のバージョン情報お知らせ時の処理
	 *
	 * @param versionInfoList バージョン情報のリスト
	 * @param appVersionInfo バージョン情報
	 */
	protected void onUpgradeNotified(List<NotificationUtil.AppVersionInfo> versionInfoList, NotificationUtil.AppVersionInfo appVersionInfo) {
		// お知らせ済みバージョンを取得する
		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Holds the version last recorded by the cancel button or a cancel of the dialog; the
		// default is returned while nothing has been stored.
		final String notifiedVersion = prefs.getString(PREFS_NOTIFIED_VERSION, "");

		// 未お知らせの場合
		final String appVersion = appVersionInfo.version;
		// This is plain string equality, not ordering: a stored "1.2" against a received "1.1"
		// still differs, so the dialog shows. OK opens Google Play without recording anything, so
		// after OK the same dialog appears again on the next call.
		if (!notifiedVersion.equals(appVersion)) {

			// ダイアログを表示する
			if (mContext instanceof FragmentActivity) {
				// Both the cancel button and a back-key cancel record the version, so either one
				// suppresses this version from then on.
				createDialogFragment(
					appVersionInfo, new DialogOnClickGooglePlayListener(),
					new DialogOnClickSaveVersionListener(prefs, appVersion),
					new DialogOnCancelListener(prefs, appVersion));
			} else {
				createDialog(
					appVersionInfo, new DialogOnClickGooglePlayListener(),
					new DialogOnClickSaveVersionListener(prefs, appVersion),
					new DialogOnCancelListener(prefs, appVersion));
			}

		}
	}

	/**
	 * 強制バージョン情報お知らせ時の処理
	 *
	 * @param versionInfoList バージョン情報のリスト
	 * @param appVersionInfo バージョン情報
	 */
	protected void onForceUpgradeNotified(List<NotificationUtil.AppVersionInfo> versionInfoList, NotificationUtil.AppVersionInfo appVersionInfo) {
		// ダイアログを表示する
		if (mContext instanceof FragmentActivity) {
			// With killApp set, pressing OK opens Google Play and then ends the process; with no
			// cancel listener the dialog is non-cancelable, so OK is the only way out.
			createDialogFragment(
					appVersionInfo, new DialogOnClickGooglePlayListener(true), null, null);
		} else {
			createDialog(
					appVersionInfo, new DialogOnClickGooglePlayListener(true), null, null);
		}
	}

	/**
	 * サービス停止通知お知らせ時の処理
	 *
	 * @param versionInfoList バージョン情報のリスト
	 * @param appVersionInfo バージョン情報
	 */
	protected void onStopServiceNotified(List<NotificationUtil.AppVersionInfo> versionInfoList, NotificationUtil.AppVersionInfo appVersionInfo) {
		// ダイアログを表示する
		if (mContext instanceof FragmentActivity) {
			// The only button ends the app, and the dialog cannot be cancelled, so it stays until
			// the user accepts.
			createDialogFragment(
					appVersionInfo, new DialogOnClickExitListener(), null, null);
		} else {
			createDialog(
					appVersionInfo, new DialogOnClickExitListener(), null, null);
		}
	}

	/**
	 * ダイアログを作成する
	 *
	 * @param appVersionInfo バージョン情報
	 * @param positiveClickListener OKクリックリスナ
	 * @param negativeClickListener キャンセルクリックリスナ
	 * @param cancelListener キャンセルリスナ
	 */
	private void createDialog(NotificationUtil.AppVersionInfo appVersionInfo,
			DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,
				DialogInterface.OnCancelListener cancelListener) {
		// ダイアログビルダー
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		// タイトル
		builder.setTitle(DIALOG_TITLE);
		// 本文
		builder.setMessage(appVersionInfo.message);
		// ポジティブボタン
		if (positiveClickListener != null) {
			// A button is added only for a non-null listener, which is why the forced-upgrade and
			// stop-service dialogs show a single OK button.
			builder.setPositiveButton(OK_BUTTON_TEXT, positiveClickListener);
		}
		// ネガティブボタン
		if (negativeClickListener != null) {
			builder.setNegativeButton(CANCEL_BUTTON_TEXT, negativeClickListener);
		}
		if (cancelListener != null) {
			builder.setOnCancelListener(cancelListener);
		} else {
			// Without a cancel listener the back key cannot close the dialog.
			builder.setCancelable(false);
		}

		final AlertDialog dialog = builder.show();
		if (dialog != null) {
			// Blocks dismissal by tapping outside even for the cancelable normal-upgrade dialog,
			// leaving only the buttons or the back key.
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * ダイアログフラグメントを作成する
	 *
	 * @param appVersionInfo バージョン情報
	 * @param positiveClickListener OKクリックリスナ
	 * @param negativeClickListener キャンセルクリックリスナ
	 * @param cancelListener キャンセルリスナ
	 */
	protected void createDialogFragment(NotificationUtil.AppVersionInfo appVersionInfo,
		DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener,
			DialogInterface.OnCancelListener cancelListener) {
		// Applies the same button and cancelability rules as createDialog, but on the fragment.
		final SDSDialogFragment dialogFragment =
			SDSDialogFragment.newInstance(DIALOG_TITLE, appVersionInfo.message);
		if (positiveClickListener != null) {
			dialogFragment.setPositiveButton(OK_BUTTON_TEXT, positiveClickListener);
		}
		if (negativeClickListener != null) {
			dialogFragment.setNegativeButton(CANCEL_BUTTON_TEXT, negativeClickListener);
		}
		if (cancelListener != null) {
			dialogFragment.setOnCancelListener(cancelListener);
		} else {
			dialogFragment.setCancelable(false);
		}
		// The cast holds for the three handlers in this class, because each calls this method only
		// after checking that mContext is a FragmentActivity.
		final FragmentActivity activity = (FragmentActivity) mContext;
		final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(dialogFragment, null);
		// commitAllowingStateLoss lets the fragment be added even after the activity has saved its
		// state, where commit() would throw IllegalStateException.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * お知らせ情報お知らせ時の処理
	 *
	 * @param notificationInfoList お知らせ情報のリスト
	 */
	protected void onNotificationNotified(List<NotificationUtil.AppNotificationInfo> notificationInfoList) {
		// do nothing
	}

	/**
	 * アプリ終了
	 */
	protected void killApp() {
		if (DebugLog.isDebug()) {
			Log.d("r2core", "DefaultNotification killApp called");
		}
		// 終了時刻を保存
		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// Stores the current time in milliseconds under "sds_termination_time" just before the
		// process dies.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("sds_termination_time", System.currentTimeMillis());
		// commit() writes synchronously, so the value reaches storage before killProcess below; an
		// asynchronous apply() might not.
		editor.commit();
		if (mContext instanceof Activity) {
			((Activity) mContext).moveTaskToBack(true);
		}
		// Killing its own pid ends the app at once, without the usual activity lifecycle
		// callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * グーグルプレイを起動する
	 */
	protected void showGooglePlay() {
		try {
			final Intent googlePlayIntent =
				new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is required because the activity is started from the application context,
			// which is not an Activity.
			googlePlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			googlePlayIntent.setData(
				Uri.parse(URL_GOOGLE_PLAY_MARKET + mContext.getPackageName()));
			// Tries the market: URI first, then the https store page, and shows a Toast if neither
			// URI has a handler.
			if (isExistsHandleActivity(googlePlayIntent)) {
				mContext.getApplicationContext().startActivity(googlePlayIntent);
			} else {
				googlePlayIntent.setData(
					Uri.parse(URL_GOOGLE_PLAY_HTTPS + mContext.getPackageName()));
				if (isExistsHandleActivity(googlePlayIntent)) {
					mContext.getApplicationContext().startActivity(googlePlayIntent);
				} else {
					Toast.makeText(mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			// Covers the case where resolution found a handler but the start still failed; the
			// user sees the same Toast.
			if (DebugLog.isDebug()) {
				Log.w("r2core", "DefaultNotification showGooglePlay called." +
					"\nNo Activity found to handle Intent");
			}
			Toast.makeText(mContext, MSG_HANDLE_ACTIVITY_NOT_FOUND, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * ハンドラが存在するかどうか
	 *
	 * @param intent ハンドルするIntent
	 * @return 存在する場合は true
	 */
	protected boolean isExistsHandleActivity(Intent intent) {
		final PackageManager manager = mContext.getPackageManager();
		final List<ResolveInfo> activities =
			manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (activities.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * お知らせダイアログのOKクリック時リスナ
	 *
	 */
	private class DialogOnClickGooglePlayListener
		implements DialogInterface.OnClickListener {

		/** 処理後自アプリを終了させるかどうかのフラグ */
		private final boolean killApp;

		/**
		 * コンストラクタ
		 * バージョンアップ通知の場合はこのコンストラクタを使用する
		 */
		DialogOnClickGooglePlayListener() {
			// Used by the normal-upgrade dialog, where the app keeps running after Google Play
			// opens.
			this(false);
		}

		/**
		 * コンストラクタ
		 * バージョンアップ通知以外の場合はこのコンストラクタを使用する
		 *
		 * @param killApp アプリを終了させるかどうかのフラグ
		 */
		DialogOnClickGooglePlayListener(boolean killApp) {
			this.killApp = killApp;
		}

		/**
		 * 押下時
		 *
		 * @param dialog ダイアログ
		 * @param which OK
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// GooglePlay表示
			showGooglePlay();
			// アプリ終了
			if (killApp) {
				// Runs right after startActivity; Google Play was launched in its own task, so it
				// stays open after this process ends.
				killApp();
			}
		}
	}

	/**
	 *
	 * お知らせダイアログのキャンセルクリック時リスナ
	 *
	 */
	private class DialogOnClickSaveVersionListener
		implements DialogInterface.OnClickListener {

		/** プリファレンス */
		private final SharedPreferences prefs;
		/** アプリバージョン */
		private final String appVersion;

		/**
		 * コンストラクタ
		 *
		 * @param prefs プリファレンス
		 * @param appVersion アプリバージョン
		 */
		DialogOnClickSaveVersionListener(SharedPreferences prefs, String appVersion) {
			// Captures the preferences and the version when the dialog is built, so the button
			// records exactly the version that was shown.
			this.prefs = prefs;
			this.appVersion = appVersion;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// お知らせ済みフラグ保存
			final SharedPreferences.Editor editor = prefs.edit();
			// This value is what onUpgradeNotified compares against on later calls.
			editor.putString(PREFS_NOTIFIED_VERSION, appVersion);
			editor.commit();
		}
	}

	/**
	 *
	 * サービス停止お知らせダイアログのOKクリック時リスナ
	 *
	 */
	private class DialogOnClickExitListener
		implements DialogInterface.OnClickListener {

		/**
		 * 押下時
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// アプリ終了
			killApp();
		}
	}

	/**
	 * ダイアログキャンセル時のリスナ
	 *
	 */
	private static class DialogOnCancelListener
		implements DialogInterface.OnCancelListener {

		/** プリファレンス */
		private final SharedPreferences prefs;
		/** アプリバージョン */
		private final String appVersion;

		/**
		 * コンストラクタ
		 *
		 * @param prefs プリファレンス
		 * @param appVersion アプリバージョン
		 */
		DialogOnCancelListener(SharedPreferences prefs, String appVersion) {
			// Same fields and write as the cancel-button listener, so a back-key cancel and the
			// cancel button behave alike.
			this.prefs = prefs;
			this.appVersion = appVersion;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// お知らせ済みフラグ保存
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PREFS_NOTIFIED_VERSION, appVersion);
			// Stores the version synchronously, matching the button path.
			editor.commit();
		}
	}
}
