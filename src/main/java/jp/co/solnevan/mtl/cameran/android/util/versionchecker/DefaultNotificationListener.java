/*
 * Reacts to a version-check result by comparing the installed version name with the thresholds in
 * the response and showing an update dialog when one applies. onNotify passes the result to
 * onVersionNotified, which chooses the forced, recommended or shop path. Each path builds its
 * dialog through createDialogFragment when mContext is a FragmentActivity and through createDialog
 * otherwise. The recommended path passes a private preferences file and the current version name
 * to its next and cancel listeners, and skips the dialog once the stored value equals that version
 * name. onVersionCheckResult is then called with false whenever an update was detected, even if
 * its dialog was skipped.
 */
package jp.co.solnevan.mtl.cameran.android.util.versionchecker;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.util.AppUtil;
import jp.co.solnevan.mtl.cameran.android.util.versionchecker.NotificationUtilEx.Mode;
import jp.co.solnevan.mtl.cameran.android.util.versionchecker.NotificationUtilEx.OnNotificationListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * 標準のバージョンチェッカー通知処理クラス.
 */
public class DefaultNotificationListener implements OnNotificationListener {
	/** AppMarketのURL */
	protected static final String URL_GOOGLE_PLAY_MARKET = "market://details?id=";
	/** httpsのAppMarketのURL */
	protected static final String URL_GOOGLE_PLAY_HTTPS = "https://play.google.com/store/apps/details?id=";

	/** 作業領域ファイル名 */
	protected static final String PREFS_NAME = "cameran_version_checker";
	/** 通知済のバージョン格納キー */
	protected static final String PREFS_NOTIFIED_VERSION = "notified";

	/**
	 * Used for resources, preferences, dialogs and process shutdown; its runtime type decides
	 * whether a dialog fragment or a plain AlertDialog is shown.
	 */
	protected Context mContext;

	/**
	 * コンストラクタ.
	 *
	 * @param context コンテキスト
	 */
	public DefaultNotificationListener(Context context) {
		mContext = context;
	}

	/**
	 * The title is skipped when empty, and each button is added only when its listener is
	 * non-null. Without a cancel listener the dialog is made non-cancelable, so the back key
	 * cannot close a forced-update prompt.
	 */
	private void createDialog(DialogInfo info, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (!TextUtils.isEmpty(info.title)) {
            builder.setTitle(info.title);
        }
        builder.setMessage(info.message);
        if (positiveClick != null) {
            builder.setPositiveButton(info.okButtonName, positiveClick);            
        }
        if (negativeClick != null) {
            builder.setNegativeButton(info.cancelButtonName, negativeClick);            
        }
        if (cancelListener != null) {
            builder.setOnCancelListener(cancelListener);
		} else {
			builder.setCancelable(false);
        }
        AlertDialog dialog = builder.show();
        if (dialog != null){
            // Outside touches never close the dialog, even when it is cancelable.
            dialog.setCanceledOnTouchOutside(false);
        }
	}

	/**
	 * 意図を実行できるかどうかを返す
	 *
	 * @param ctx 実行元
	 * @param i 判定する意図
	 * @return true:実行可能
	 */
	public static boolean isExistsHandleActivity(Context ctx, Intent i){
		// A null context reports false without querying the package manager.
		if (ctx != null) {
			PackageManager pm = ctx.getPackageManager();
			// MATCH_DEFAULT_ONLY limits the match to activities that accept the default category,
			// the set an implicit startActivity would resolve against.
			List<ResolveInfo> resInfo = pm.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
			if (resInfo.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Google Playアプリを表示する
	 * @param ctx
	 */
	public static void showGooglePlay(Context ctx) {
		if (ctx != null) {
			try {
				Intent it = new Intent(Intent.ACTION_VIEW);
				// NEW_TASK is required because the intent is started from the application context,
				// which is not an Activity.
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse(URL_GOOGLE_PLAY_MARKET + ctx.getPackageName()));
				// The market scheme is tried first. If nothing handles it, the https store page is
				// tried, and if that also fails a toast is shown instead.
				if (isExistsHandleActivity(ctx, it)){
					ctx.getApplicationContext().startActivity(it);
				} else {
					it.setData(Uri.parse(URL_GOOGLE_PLAY_HTTPS + ctx.getPackageName()));
					if (isExistsHandleActivity(ctx, it)) {
						ctx.getApplicationContext().startActivity(it);
					} else {
						Toast.makeText(ctx, R.string.error_action_view, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (ActivityNotFoundException e) {
				// Resolution can succeed and the launch still fail, so that case gets the same
				// toast as an unresolved intent.
				Toast.makeText(ctx, R.string.error_action_view, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Fragment-based counterpart of createDialog, with the same rules for which buttons appear and
	 * when the dialog is cancelable.
	 */
	protected void createDialogFragment(DialogInfo info, DialogInterface.OnClickListener positiveClick, DialogInterface.OnClickListener negativeClick, DialogInterface.OnCancelListener cancelListener) {
		SDSDialogFragment fragment = SDSDialogFragment.newInstance(info.title, info.message);
        if (positiveClick != null) {
        	fragment.setPositiveButton(info.okButtonName, positiveClick);
        }
        if (negativeClick != null) {
        	fragment.setNegativeButton(info.cancelButtonName, negativeClick);
        }
		if (cancelListener != null) {
			fragment.setOnCancelListener(cancelListener);
		} else {
			fragment.setCancelable(false);
		}
		// Callers only reach here when mContext is a FragmentActivity; the fragment is added with no tag and
		// committed.
		FragmentTransaction fragTrans = ((FragmentActivity)mContext).getSupportFragmentManager().beginTransaction();
		fragTrans.add(fragment, null);
		// commitAllowingStateLoss lets the commit go through after the activity has saved its
		// state, where commit() would throw IllegalStateException.
		fragTrans.commitAllowingStateLoss();
	}
	/**
	* 意図を実行できるかどうかを返す
	*
	* @param i 判定する意図
	* @return true:実行可能
	*/
	protected boolean isExistsHandleActivity(Intent i){
		return isExistsHandleActivity(mContext, i);
	}
	/**
	 * Sends the task to the background first when the context is an Activity, then kills this
	 * process, so nothing after this call runs.
	 */
	protected void killApp() {
		if (mContext instanceof Activity) {
			((Activity)mContext).moveTaskToBack(true);
		}
        android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A forced update offers only the OK button and passes no cancel listener, so the dialog
	 * cannot be dismissed any other way.
	 */
	protected void onForceUpgradeNotified(DialogInfo info, ApiResponseApplicationJsonDto result) {
		if (mContext instanceof FragmentActivity) {
			createDialogFragment(info, new OnOkClickListener(this, true), null, null);
        } else {
            createDialog(info, new OnOkClickListener(this, true), null, null);
		}
	}

	protected void onVersionNotified(Mode mode, ApiResponseApplicationJsonDto result) {
		// A missing response counts as already up to date.
		if (result == null) {
			onVersionCheckResult(true);
			return;
		}
		boolean noUpdate = true;
		DialogInfo info = new DialogInfo();
		// loadDefault fills the message and both button labels. The later load calls replace only
		// the message, so the labels come from the defaults.
		info.loadDefault(mContext);
		String current = AppUtil.getVersionName(mContext);
		// critical is checked before recommend, so a forced update wins when both thresholds
		// match. Each branch is taken only when compareVersion, called with the current version
		// first, returns 1.
		if (Mode.normal == mode) {
			if (calvizo.sds.util.VersionUtil.compareVersion(current, result.critical) == 1) {
				Logger.error("VersionChecker", "update [force] (current=%s critical=%s recommend=%s)",
						current, result.critical, result.recommend);
				info.loadForceUpdate(mContext);
				onForceUpgradeNotified(info, result);
				noUpdate = false;
			} else if (calvizo.sds.util.VersionUtil.compareVersion(current, result.recommend) == 1) {
				Logger.warn("VersionChecker", "update [recommend] (current=%s critical=%s recommend=%s)",
						current, result.critical, result.recommend);
				info.loadRecommendUpdate(mContext);
				onUpgradeNotified(info, result);
				noUpdate = false;
			} else {
				Logger.debug("VersionChecker", "no update(current=%s critical=%s recommend=%s)",
						current, result.critical, result.recommend);
			}
		} else if (Mode.shop == mode) {
			// Shop mode with no shop section in the response is treated as up to date.
			if (result.shop == null) {
				onVersionCheckResult(true);
				return;
			}
			if (calvizo.sds.util.VersionUtil.compareVersion(current, result.shop.version) == 1) {
				Logger.warn("VersionChecker", "update [shop] (current=%s shop=%s)",
						current, result.shop.version);
				info.loadUnuseableFeatureUpdate(mContext);
				onUpgradeNotifiedForShop(info, result);
				noUpdate = false;
			} else {
				Logger.debug("VersionChecker", "no update(current=%s shop=%s)",
						current, result.shop.version);
			}
		}
		// Reached only when no early return happened, carrying false when any update branch ran.
		onVersionCheckResult(noUpdate);
	}

	/**
	 * The dialog is shown unless the stored notified value equals the installed version name. The
	 * key holds the app's own version name, not the server's recommend value.
	 */
	protected void onUpgradeNotified(DialogInfo info, ApiResponseApplicationJsonDto result) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String notifiedVersion = prefs.getString(PREFS_NOTIFIED_VERSION, "");
		String current = AppUtil.getVersionName(mContext);
		if(!notifiedVersion.equals(current)){
			if (mContext instanceof FragmentActivity) {
				createDialogFragment(info, new OnOkClickListener(this), new OnNextClickListener(this, prefs, current), new OnCancelMarkListener(prefs, current));
			} else {
				createDialog(info, new OnOkClickListener(this), new OnNextClickListener(this, prefs, current), new OnCancelMarkListener(prefs, current));
			}
		}
	}
	/**
	 * Same shape as the forced path: OK only and not cancelable.
	 */
	protected void onUpgradeNotifiedForShop(DialogInfo info, ApiResponseApplicationJsonDto result) {
		if (mContext instanceof FragmentActivity) {
			createDialogFragment(info, new OnOkClickListener(this, true), null, null);
        } else {
            createDialog(info, new OnOkClickListener(this, true), null, null);
		}
	}

	/**
	 * Called by NotificationUtilEx.check, both with a cached result and from the background task.
	 */
	@Override
	public void onNotify(Mode mode, ApiResponseApplicationJsonDto result) {
		onVersionNotified(mode, result);
	}

	/**
	 * Empty here, so subclasses can override it to act on the outcome.
	 */
	@Override
	public void onVersionCheckResult(boolean latest) {
	}

	/**
	 * GOOGLE PLAYアプリの表示処理を行う.
	 */
	protected void showGooglePlay() {
		showGooglePlay(mContext);
	}

	/**
	 * ダイアログに出力されるテキストの文字列情報
	 */
	public class DialogInfo {
		/** タイトル */
		public String title;
		/** 本文メッセージ */
		public String message;
		/** OKボタン名 */
		public String okButtonName;
		/** キャンセルボタン名 */
		public String cancelButtonName;
		/**
		 * None of the load methods sets title, so it stays null and both dialog builders omit the
		 * title. A null context leaves every field unset.
		 */
		public void loadDefault(Context context) {
			if (context != null) {
				Resources r = context.getResources();
				this.message = r.getString(R.string.dialog_default_message);
				this.okButtonName = r.getString(R.string.dialog_default_btn);
				this.cancelButtonName = r.getString(R.string.dialog_default_btn_next);
			}
		}
		public void loadForceUpdate(Context context) {
			if (context != null) {
				this.message = context.getResources().getString(R.string.dialog_newVersion_critical_message);
			}
		}
		public void loadRecommendUpdate(Context context) {
			if (context != null) {
				this.message = context.getResources().getString(R.string.dialog_newVersion_message);
			}
		}
		public void loadUnuseableFeatureUpdate(Context context) {
			if (context != null) {
				this.message = context.getResources().getString(R.string.dialog_newVersion_unuseable_feature_version);
			}
		}
	}
}
