/*
 * Decides when to ask the user to rate the app, and shows a rating dialog through the fragment
 * manager once the conditions hold. Launch counts, a show-next-time flag and a has-reviewed flag
 * live in the review_conditions SharedPreferences and are read and changed through the static
 * helpers. show checks the network, looks for a dialog already showing and asks canShow, then
 * clears the show-next-time flag and adds the fragment. onCreateDialog finds the top-level host
 * activity and builds a custom dialog that cannot be cancelled. canShow also sets the static
 * eval_root, which records where the dialog was triggered from.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.InflateException;
import android.view.Window;
import android.widget.Button;

import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * アプリ評価アラート表示Dialog.<br>
 * レビューアラート用ヘルパーダイアログをCameranメインFragmentに提供する.<br>
 *
 *<pre>
 * 条件が揃うまではレビューの表示は行わない.
 * </pre>
 *
 */
public class ReviewAlertDialogFragment extends android.support.v4.app.DialogFragment {

	/**
	 * Used both in log lines and as the tag passed to DialogUtil.show and looked up by getDialog.
	 */
	static final String TAG = ReviewAlertDialogFragment.class.getSimpleName();

	// 表示に必要な起動回数(デバッグ時は5回).
	private static final int BOOT_CONDITIONS = ConfigUtil.isDebug() ? 5 : 10;

	/**
	 * Origin codes that can be stored in eval_root; ROOT_NONE is its starting value.
	 */
	public static int ROOT_NONE = 0;
	/** 条件：人気の写真ニュース */
	public static int ROOT_POPULAR_NEWS = 1;
	/** 条件：写真へのいいねニュース */
	public static int ROOT_LIKE_PHOTO_NEWS = 2;
	/** 条件：コメントへのいいねニュース */
	public static int ROOT_LIKE_COMMENT_NEWS = 3;
	/** 条件：写真へのコメントニュース */
	public static int ROOT_COMMENT_PHOTO_NEWS = 4;
	/** 条件：フォローされたニュース　 */
	public static int ROOT_FOLLOWED_NEWS = 5;
	/** 条件：フォローのニュース */
	public static int ROOT_FOLLOW_NEWS = 6;
	/** 条件：フレンドをさがす */
	public static int ROOT_FIND_FRIEND = 7;
	/** 条件：招待 */
	public static int ROOT_INVITE_FRIEND = 8;
	/** 条件：インセンティブニュース */
	public static int ROOT_INSENTIVE_NEWS = 9;
	/** 条件：保存アクション */
	public static int ROOT_SAVE_ACTION = 10;


	// 起動回数
	private static final String KEY_BOOT_TIME = "boot_time";
	// 次回表示FLG
	private static final String KEY_REVIEW_CONDITION = "condition";
	// レビューを行ったかの判定FLG
	private static final String KEY_SENDED_REVIEW = "sended_review";
	// sharedの名前
	private static final String PREF_NAME = "review_conditions";


	// 起動回数を記録する.
	public static void addBootTimes(Context context) {
		// The stored count goes up by one per call; commit writes it synchronously before
		// returning.
		int bootTime = getBootTimes(context);
		Logger.debug(TAG, "bootTime:%d", bootTime+1);
		if(ConfigUtil.isDebug()) {
		}
		getPrefs(context).edit().putInt(KEY_BOOT_TIME, ++bootTime).commit();
	}


	/**
	 * 表示条件判定
	 * @param context コンテキスト
	 * @return 真なら表示
	 */
	public static boolean canShow(Context context) {

		// unshown holds whether the user is registered with SNS. Registered users are gated by the
		// stored flag, everyone else by launch count.
		boolean unshown = UserInfoManager.getInstance(context).isRegistSns();
		boolean canShow = true;

		if (unshown) {
			// SNS登録済みの場合は次回表示フラグで判定する
			canShow = getPrefs(context).getBoolean(KEY_REVIEW_CONDITION, false);
			if(canShow == true) {
				// 評価ダイアログの表示不可をといたが、
				// レビューを行っていた場合は表示不可.
				if(getSendReview(context) == true) {
					canShow = false;
				}
			}
		} else {
			// Example in a release build: 9 launches gives false, and 10 or more gives true unless
			// the review flag is set.
			canShow = (getBootTimes(context) != 0) && (getBootTimes(context) >= BOOT_CONDITIONS);
			// レビューを行っていた場合は表示不可.
			if(canShow == true) {
				if(getSendReview(context) == true) {
					canShow = false;
				}
			}

			// レビューダイアログが表示可能な場合は起点を保存アクションとする.
			if( canShow == true){
				// Side effect: eval_root is set on every true result for an unregistered user,
				// even when show then drops the dialog because of the show-next-time check.
				eval_root = ROOT_SAVE_ACTION; // 保存アクションで条件をみたす.
			}
		}

		return canShow;
	}


	/**
	 * レビューダイアログを解除する.
	 *
	 * @param manager
	 *            Fragmentマネージャ
	 */
	public static final void dismiss(android.support.v4.app.FragmentManager manager) {

		// dismissAllowingStateLoss lets this run even after the activity state has been saved;
		// nothing happens when no dialog is found.
		ReviewAlertDialogFragment f = getDialog(manager);
		if (f != null) {
			f.dismissAllowingStateLoss();
		}
	}


	/**
	 * 起動回数を取得する.
	 * @param context コンテキスト
	 * @return 起動回数
	 */
	public static int getBootTimes(Context context) {
		// Returns 0 until addBootTimes has run.
		return getPrefs(context).getInt(KEY_BOOT_TIME, 0);
	}


	/**
	 * 表示中のレビューダイアログを取得する.
	 * (表示中ならダイアログのインスタンス、表示中でないならnullを返す)
	 *
	 * @param manager
	 *            Fragmentマネージャ
	 * @return 表示中のレビューダイアログが存在すればダイアログインスタンス。存在しなければnull。
	 */
	private static final ReviewAlertDialogFragment getDialog(android.support.v4.app.FragmentManager manager) {

		// instanceof is false for null, so a missing fragment, or one of another type under TAG,
		// yields null.
		Fragment fragment = manager.findFragmentByTag(TAG);
		ReviewAlertDialogFragment dialog;
		if (fragment instanceof ReviewAlertDialogFragment) {
			dialog = (ReviewAlertDialogFragment) fragment;
		} else {
			dialog = null;
		}

		return dialog;
	}

	/**
	 * 新UI用のレビューダイアログを取得する.
	 * @param activity アクティビティ
	 * @return ダイアログ
	 */
	private Dialog getDialogNewUI(final Activity activity) {

		// requestFeature must be called before setContentView, or Android throws.
		final Dialog dialog = new Dialog(activity);
		try {

			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			dialog.setContentView(R.layout.n_dialog_review);
			// With cancelling turned off, the back key does not close the dialog.
			dialog.setCancelable(false);

			listener.a(dialog);

			((Button) dialog.findViewById(R.id.positiveButton)).setOnClickListener(listener);
			((Button) dialog.findViewById(R.id.negativeButton)).setOnClickListener(listener);

			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
				}
			});

		}catch (InflateException e) {
			// On an inflate failure the dialog is still returned, without its content.
			Logger.logException(e);
		}

		return dialog;
	}



	/** Shared取得処理 */
	private static SharedPreferences getPrefs(Context context) {
		// MODE_PRIVATE keeps the file to this app; every helper reads and writes through this one
		// file.
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}


	/**
	 * アプリレビューを行ったかの判定FLG取得
	 * @param context コンテキスト
	 * @return 真ならレビューしている
	 */
	public static boolean getSendReview(Context context) {
		SharedPreferences prefs = getPrefs(context);
		return prefs.getBoolean(KEY_SENDED_REVIEW, false);
	}

	/**
	 * ログに引数を設定するための起点情報
	 * ダイアログを表示する際に、ダイアログを表示する起点を設定する
	 */
	static  int eval_root = ROOT_NONE;


	/**
	 * Fragment表示時に用いる　親アクティビティ.
	 */
	Activity activity;

	/**
	 * イベントリスナ.
	 */
	private e listener = new e(this);


	// ログ
	final void stampAsync(final k screen, final Map<l, String> extinfo,
			final boolean forceUpload) {
		// Forwards only when the resolved top activity is a SnsHomeActivity; otherwise the log
		// entry is dropped.
		activity = getSnsHomeActivity();
		if (activity != null && activity instanceof SnsHomeActivity) {
			((SnsHomeActivity) activity).stampAsync(screen, extinfo,
					forceUpload);
		}
	}


	/**
	 * SNSホーム画面のアクティビティを取得.
	 * @return アクティビティ
	 */
	final Activity getSnsHomeActivity() {
		// The first non-null result is cached in activity, so later calls return it without
		// walking the parents again.
		if(this.activity != null) {
			return this.activity;
		}

		this.activity = getActivity();
		// Nothing is cached while detached, so a later call tries again.
		if(this.activity == null) {
			return null;
		}

		// Climbs at most two parent levels; a child nested in a container that is itself nested
		// ends at the outermost activity.
		if(this.activity.getParent() != null) {
			this.activity = this.activity.getParent();
		}
		// アクティビティの階層が１つではない場合を考慮
		if(this.activity.getParent() != null) {
			this.activity = this.activity.getParent();
		}

		return this.activity;
	}


	/**
	 * 即レビューを行った場合。trueとする.
	 * @param context
	 */
	public static void setSendReview(Context context) {
		// Once set, canShow gives false on both paths until resetSendReview clears it.
		getPrefs(context).edit().putBoolean(KEY_SENDED_REVIEW, true).commit();
	}

	/**
	 * sendeReviewのFLGを初期化する.
	 * レビュー済判定FLGをfalseに.
	 *
	 * @param context コンテキスト
	 */
	public static void resetSendReview(Context context) {
		getPrefs(context).edit().putBoolean(KEY_SENDED_REVIEW, false).commit();
	}


	/**
	 * 次回のダイアログ表示フラグを変更する
	 * @param context コンテキスト
	 * @param nextTime 次回表示フラグ表示 trueなら次回も、falseなら以降は表示しない
	 */
	public static void setShowNextTime(Context context, boolean nextTime) {

		// 次回も表示する場合でも回数を満たしていなければ 表示しない
		if( nextTime && (ReviewAlertDialogFragment.getBootTimes(context) < ReviewAlertDialogFragment.BOOT_CONDITIONS) ) {
			// Example in a release build: nextTime true with 7 launches is stored as false.
			nextTime = false;
		}

		SharedPreferences.Editor editor = ReviewAlertDialogFragment.getPrefs(context).edit();
		editor.putBoolean(KEY_REVIEW_CONDITION, nextTime);

		editor.commit();
	}


	/**
	 * 起動回数をクリアする.
	 * @param context コンテキスト
	 */
	public static void resetBootTimes(Context context) {
		Logger.debug(TAG, "reset bootTime");
		ReviewAlertDialogFragment.getPrefs(context).edit().putInt(KEY_BOOT_TIME, 0).commit();
	}



	/**
	 * 評価を促すダイアログを表示する.
	 *
	 * @param manager
	 *            Fragmentマネージャ
	 */
	public static final void show(android.support.v4.app.FragmentManager manager, Context context) {
		// Shows without the extra show-next-time check.
		show(manager, context, false);
	}
	public static final void show(android.support.v4.app.FragmentManager manager, Context context, boolean checkShowNextTimeFlg) {

		// Returns early when calvizo.core.http.AppUtils.isNetworkAvailable(context) is false.
		if(calvizo.core.http.AppUtils.isNetworkAvailable(context) == false) {
			return;
		}

		// Stops when the manager is null or a review dialog is already found under TAG, so this
		// method does not add a second one while the first is present.
		if (manager == null || getDialog(manager) != null) {
			return;
		}

		// Created before the checks below and discarded when canShow ends up false.
		ReviewAlertDialogFragment dialog = new ReviewAlertDialogFragment();
		dialog.setCancelable(false);
		boolean canShow = ReviewAlertDialogFragment.canShow(context);
		UserInfoManager info = UserInfoManager.getInstance(context);

		// 非SNSユーザー
		if (!info.isRegistSns() && checkShowNextTimeFlg) {
			Logger.debug(TAG, "checkShowNextTimeFlg");
			// 次回も表示可
			boolean bool = ReviewAlertDialogFragment.getPrefs(context).getBoolean(
					KEY_REVIEW_CONDITION, false);
			Logger.debug(TAG, "nextTime:" + bool);

			Logger.debug(TAG, "canShow:" + canShow);
			// Unregistered users then also need the show-next-time flag; for example, 12 launches
			// with the flag false gives no dialog.
			canShow = (canShow && bool) ? true : false;
			Logger.debug(TAG, "canShow:" + canShow);
		}

		if (canShow) {
			// The flag is cleared before showing, so a later show with the check flag needs
			// setShowNextTime(true) again.
			setShowNextTime(context, false);
			DialogUtil.show(dialog, manager, TAG);
			try {
				// Runs the add right away so getDialog finds it on the next call; any failure is
				// only logged.
				manager.executePendingTransactions();
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = null;
		activity = getSnsHomeActivity();
		Logger.debug(TAG, "onCreateDialog getParentActivity=%s", activity);
		// Without a host activity, null is returned and no dialog is built.
		if (activity == null) {
			return null;
		}
		dialog = getDialogNewUI(activity);
		return dialog;
	}
}
