/*
 * Decides when to ask the user for a store review and shows the request as a dialog fragment.
 * State lives in the private "review_conditions" preferences: the boot_time counter, the
 * "condition" flag and the "sended_review" flag. Static methods read and update these values.
 * showDialogIfNeeded combines them with network and login checks before adding the fragment under
 * TAG. The static reason is set by callers or by shouldShow, read by the show and click listeners
 * for event logging, and reset after a tap or cancel.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.InflateException;
import android.view.Window;
import android.widget.Button;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.DialogHelper;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.AppUtils;

public class ReviewDialog extends DialogFragment {

	final static String TAG = ReviewDialog.class.getSimpleName();

	/**
	 * Boot count needed before an anonymous user is prompted: 5 in test mode and 10 otherwise,
	 * fixed when the class loads.
	 */
	private static final int BOOT_COUNT_THRESHOLD = FeatureFlags.isTestMode() ? 5 : 10;

	Activity parentActivity;

	public static int REASON_NONE = 0;

	/**
	 * Static, so it is shared by every instance and keeps its value across dialogs until a
	 * listener resets it.
	 */
	static int reason = REASON_NONE;

	/**
	 * Values a caller can pass to setReason; each one is logged as its decimal number under
	 * eval_root.
	 */
	public static int REASON_1 = 1;
	public static int REASON_2 = 2;
	public static int REASON_3 = 3;
	public static int REASON_4 = 4;
	public static int REASON_5 = 5;
	public static int REASON_7 = 7;
	public static int REASON_9 = 9;
	public static int REASON_10 = 10;

	/**
	 * ダイアログを構築する
	 *
	 * @return 構築されたダイアログ
	 */
	private Dialog createDialog(Activity activity) {
		Dialog dialog = null;

		// Unlike the questant dialog, this layout carries its own texts, so only the listeners are
		// wired here.
		if (activity == null) {
			return null;
		}
		dialog = new Dialog(activity);
		try {
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.setContentView(R.layout.review_dialog_layout);
			dialog.setCancelable(false);

			// Arms the shared click listener with this dialog, which lets it dismiss the dialog
			// and ignore repeated taps.
			buttonListener.setDialog(dialog);

			Button positiveBtn = (Button) dialog.findViewById(R.id.dialog_positive_btn);
			positiveBtn.setOnClickListener(buttonListener);

			Button negativeBtn = (Button) dialog.findViewById(R.id.dialog_negative_btn);
			negativeBtn.setOnClickListener(buttonListener);

			dialog.setOnCancelListener(new ReviewCancelListener(this));

			dialog.setOnShowListener(new ReviewShowListener(this));
		} catch (InflateException e) {
			Logger.error(e);
		}

		return dialog;
	}

	private static ReviewDialog findDialog(FragmentManager manager) {
		ReviewDialog dialog = null;
		Fragment fragment = manager.findFragmentByTag(TAG);
		if (fragment instanceof ReviewDialog) {
			dialog = (ReviewDialog) fragment;
		}
		return dialog;
	}

	public static void setReason(int reason) {
		ReviewDialog.reason = reason;
	}

	public static void setNextTimeFlag(Context context, boolean nextTime) {
		// A true flag is stored only once boot_time has reached the threshold; for example, with
		// threshold 10 and boot_time 7, passing true stores false. apply() writes asynchronously.
		if (nextTime && getBootTime(context) < BOOT_COUNT_THRESHOLD) {
			nextTime = false;
		}
		SharedPreferences sharedPreferences = getPreferences(context);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("condition", nextTime);
		editor.apply();
	}

	/**
	 * ダイアログを表示できるか
	 *
	 * @return 表示できるならTrue そうでないならFalse
	 */
	public static boolean shouldShow(Context context) {
		boolean canShow;
		// For logged-in users only the stored condition flag and the sent flag matter; the boot
		// count is not consulted.
		if (UserInfoManager.getInstance(context).isLoggedIn()) {
			SharedPreferences prefs = getPreferences(context);
			boolean nextShow = prefs.getBoolean("condition", false);
			canShow = nextShow && !hasSentReview(context);
		} else {
			// Anonymous users need boot_time at least at the threshold, for example 10 or more
			// outside test mode.
			boolean checkTimes = getBootTime(context) != 0 && getBootTime(context) >= BOOT_COUNT_THRESHOLD;
			canShow = checkTimes && !hasSentReview(context);
			if (canShow) {
				// As a side effect this overwrites any reason set through setReason, before any
				// dialog is shown.
				reason = REASON_10;
			}
		}
		return canShow;
	}

	/**
	 * ダイアログが表示できるなら表示する
	 *
	 * @return 表示成功ならtrue 失敗ならばfalse
	 */
	public static boolean showDialog(FragmentManager fm, Context context) {
		// Passes false, so an anonymous user's condition flag is not checked here.
		return showDialogIfNeeded(fm, context, false);
	}

	/**
	 * ダイアログが表示できるなら表示する
	 *
	 * @param checkShowNextTimeFlg フラグをチェックするかどうか
	 * @return 表示成功ならtrue 失敗ならばfalse
	 */
	public static boolean showDialogIfNeeded(FragmentManager fm, Context context, boolean checkShowNextTimeFlg) {
		// Returns early with no side effects, so reason and the preferences stay untouched.
		if (!AppUtils.isNetworkAvailable(context) || fm == null) {
			return false;
		}

		ReviewDialog dialog = findDialog(fm);
		// If a ReviewDialog is already attached under TAG, nothing changes and false is returned.
		if (dialog == null) {
			dialog = new ReviewDialog();
			dialog.setCancelable(false);

			boolean canShow = shouldShow(context);
			// For anonymous users the stored condition flag must also be true; for logged-in users
			// shouldShow has already checked it.
			if (!UserInfoManager.getInstance(context).isLoggedIn() && checkShowNextTimeFlg) {
				Logger.debug(ReviewDialog.TAG, "checkShowNextTimeFlg");

				SharedPreferences prefs = getPreferences(context);
				boolean nextTime = prefs.getBoolean("condition", false);
				Logger.debug(ReviewDialog.TAG, "nextTime:" + nextTime);
				Logger.debug(ReviewDialog.TAG, "canShow:" + canShow);
				canShow = canShow && nextTime;
				Logger.debug(ReviewDialog.TAG, "canShow:" + canShow);
			}

			if (canShow) {
				// 該当ケースであればいったんFalseにする
				setNextTimeFlag(context, false);
				DialogHelper.showFragment(dialog, fm, TAG);
				try {
					// Runs the add now so that findDialog sees the fragment on an immediate second
					// call; a failure is logged and true is still returned.
					fm.executePendingTransactions();
				} catch (Exception e) { Logger.error(e); }
				return true;
			} else {
				return false;
			}
		}

		return false;
	}

	public static int getBootTime(Context context) {
		SharedPreferences reviewSettingsPreferences = getPreferences(context);
		// Returns 0 until incrementBootTime has run at least once.
		return reviewSettingsPreferences.getInt("boot_time", 0);
	}

	/**
	 * A single instance serves both buttons for the fragment's lifetime, so createDialog must hand
	 * it each new dialog.
	 */
	private ReviewClickListener buttonListener = new ReviewClickListener(this);

	/**
	 * Climbs at most two getParent() levels and caches only a non-null result, so calls made
	 * before attachment retry later.
	 */
	final Activity resolveParentActivity() {
		if (parentActivity != null) {
		} else {
			parentActivity = this.getActivity();
			if (parentActivity == null) {
				return null;
			}
			if (parentActivity.getParent() != null) {
				parentActivity = parentActivity.getParent();
			}
			if (parentActivity.getParent() != null) {
				parentActivity = parentActivity.getParent();
			}
		}

		return parentActivity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		parentActivity = resolveParentActivity();

		Logger.debug(ReviewDialog.TAG, "onCreateDialog getParentActivity=%s", parentActivity);
		return createDialog(parentActivity);
	}

	public static void incrementBootTime(Context context) {
		int boottime = getBootTime(context);
		Logger.debug(TAG, "bootTime:%d", boottime + 1);
		SharedPreferences prefs = getPreferences(context);
		// Read-then-write with a synchronous commit(); for example, a stored 9 becomes 10, which
		// reaches the threshold outside test mode.
		prefs.edit().putInt("boot_time", boottime + 1).commit();
	}

	public static void resetBootTime(Context context) {
		Logger.debug(TAG, "reset bootTime");
		SharedPreferences prefs = getPreferences(context);
		// Resetting to 0 keeps the anonymous path of shouldShow false until the count climbs back
		// to the threshold.
		prefs.edit().putInt("boot_time", 0).commit();
	}

	public static boolean hasSentReview(Context context) {
		// Once true, shouldShow returns false on both the logged-in and the anonymous path.
		return getPreferences(context).getBoolean("sended_review", false);
	}

	public static void markReviewSent(Context context) {
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putBoolean("sended_review", true).commit();
	}

	public static void clearReviewSent(Context context){
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putBoolean("sended_review", false).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		// All persisted review state lives in this single private preferences file, keyed by the
		// literal names used above.
		return context.getSharedPreferences("review_conditions", Context.MODE_PRIVATE);
	}

}
