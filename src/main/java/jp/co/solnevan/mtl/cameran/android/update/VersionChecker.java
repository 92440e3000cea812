/*
 * Default VersionCheckCallback that compares the app's version name with the server's critical,
 * recommend or shop version and shows the matching dialog. If compareVersions returns 1 against
 * critical, handleVersionResponse shows a non-cancelable dialog whose button opens the store and
 * then kills the process. A 1 against recommend shows a dialog until the user declines or cancels
 * it for that version. A 1 against shop shows a dismissible dialog. Dialogs go through
 * UpdateDialogFragment when the context is a FragmentActivity and through a plain AlertDialog
 * otherwise. finishCheck is called on every path, with true when no dialog was shown.
 */
package jp.co.solnevan.mtl.cameran.android.update;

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
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

public class VersionChecker implements VersionCheckCallback {

	private static final String TAG = "VersionChecker";
	/**
	 * This context supplies resources and hosts the dialogs; a FragmentActivity selects the
	 * fragment path.
	 */
	protected Context context;

	public VersionChecker(Context context) {
		this.context = context;
	}

	/**
	 * このアプリのストアページを開く。
	 *
	 * @param context
	 */
	public static void openStore(Context context) {
		if (context == null) {
			return;
		}
		// The market: URI is tried first, then the https Google Play page; if neither resolves, or
		// starting throws, a toast is shown.
		try {
			// GooglePlayAppが存在するならそれで開く
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
			// application context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
			if (canResolve(context, intent)) {
				context.getApplicationContext().startActivity(intent);
				return;
			} else {
				// 代替案↓
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
				if (canResolve(context, intent)) {
					context.getApplicationContext().startActivity(intent);
					return;
				} else {
					Toast.makeText(context, R.string.msg_update_from_googleplay, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, R.string.msg_update_from_googleplay, Toast.LENGTH_SHORT).show();
		}
	}

	public static boolean canResolve(final Context context, final Intent intent) {
		if (context == null) {
			return false;
		}
		final PackageManager pm = context.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
		// ones startActivity can pick.
		final List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		// Example: with no store app and no browser the list is empty, so this returns false and
		// the next fallback is used.
		return list.size() > 0;
	}

	private void showAlertDialog(UpdateDialogParams param, DialogInterface.OnClickListener positive, DialogInterface.OnClickListener negative,
			DialogInterface.OnCancelListener cancel) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this.context);
		if (!TextUtils.isEmpty(param.title)) {
			dialog.setTitle(param.title);
		}
		dialog.setMessage(param.message);
		if (positive != null) {
			dialog.setPositiveButton(param.positiveLabel, positive);
		}
		if (negative != null) {
			dialog.setNegativeButton(param.negativeLabel, negative);
		}
		// Without a cancel listener the dialog cannot be dismissed with Back, so the force-update
		// dialog stays until its button is pressed.
		if (cancel != null) {
			dialog.setOnCancelListener(cancel);
		} else {
			dialog.setCancelable(false);
		}
		AlertDialog alertDialog = dialog.show();
		// Touching outside never dismisses either kind of dialog.
		alertDialog.setCanceledOnTouchOutside(false);
	}

	protected void exitApp() {
		// Only an Activity can be moved to the back; any context is followed by killing this
		// process.
		if (this.context instanceof Activity) {
			((Activity) this.context).moveTaskToBack( true );
		}
		Process.killProcess(Process.myPid());
	}

	protected void showNotifiedDialog(UpdateDialogParams param) {

		// This preference file holds only the last version for which the recommend dialog was
		// declined.
		final SharedPreferences pref = this.context.getSharedPreferences( "cameran_version_checker", Context.MODE_PRIVATE );
		String version = ApplicationUtil.getVersionName2(this.context);

		// The empty default never equals a real version name, so the dialog shows. Example: with
		// "notified" = 2.3.0 and a current version of 2.3.0 nothing shows; after updating to 2.4.0
		// the dialog shows again.
		String taget = pref.getString( "notified", "" );
		if (!taget.equals( version )) {
			if (this.context instanceof FragmentActivity) {
				// The positive button opens the store without recording anything; the negative
				// button and cancel both record the version.
				this.showFragmentDialog( param, new UpdateClickListener(this), new NotifiedClickListener(this, pref, version), new NotifiedCancelListener(pref, version) );
			} else {
				this.showAlertDialog( param, new UpdateClickListener(this), new NotifiedClickListener(this, pref, version), new NotifiedCancelListener(pref, version) );
			}
		}
	}

	protected void showFragmentDialog(UpdateDialogParams param, DialogInterface.OnClickListener positive,
			DialogInterface.OnClickListener negative, DialogInterface.OnCancelListener cancel) {

		final UpdateDialogFragment dialog = UpdateDialogFragment.newInstance( param.title, param.message );

		if (positive != null) {
			dialog.setPositiveButton( param.positiveLabel, positive );
		}
		if (negative != null) {
			dialog.setNegativeButton( param.negativeLabel, negative );
		}
		if (cancel != null) {
			dialog.setOnCancelListener( cancel );
		} else {
			dialog.setCancelable( false );
		}

		// The cast holds because every caller reaches this point only after checking that context
		// is a FragmentActivity.
		FragmentManager manager = ((FragmentActivity) this.context).getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add( dialog, null );
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, because the result arrives asynchronously from the background task.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onVersionChecked(UpdateCheckType checkType, ApiResponseApplicationJsonDto res) {
		handleVersionResponse( checkType, res );
	}

	/**
	 * Hook for subclasses; resume is true when no dialog was shown and false when one was.
	 */
	public void finishCheck(boolean resume) {
		// Do nothing
	}

	protected void onUpdateConfirmed() {
		VersionChecker.openStore(this.context);
	}

	protected void showForceUpdateDialog(UpdateDialogParams param) {
		if (this.context instanceof FragmentActivity) {
			this.showFragmentDialog( param, new UpdateClickListener( this, true ), null, null );
		} else {
			this.showAlertDialog( param, new UpdateClickListener( this, true ), null, null );
		}
	}

	protected void handleVersionResponse(UpdateCheckType checkType, ApiResponseApplicationJsonDto res) {

		// A null response, meaning no fetch and no stored JSON, ends the check without a dialog.
		if (res == null) {
			this.finishCheck( true );
			return;
		}

		UpdateDialogParams param = new UpdateDialogParams( this );
		// Defaults are loaded first; each branch below only replaces the message.
		param.loadDefaultTexts( this.context );

		String version = ApplicationUtil.getVersionName2(this.context);
		if (UpdateCheckType.normal == checkType) {
			// critical is checked before recommend, so when both comparisons return 1 only the
			// force-update dialog shows.
			if (calvizo.update.VersionComparator.compareVersions( version, res.critical ) == 1) {
				Logger.e( TAG, "update [force] (current=%s critical=%s recommend=%s)", version, res.critical, res.recommend );
				param.setUnavailableAppMessage( this.context );
				this.showForceUpdateDialog( param );
				this.finishCheck( false );
				return;
			}

			if (calvizo.update.VersionComparator.compareVersions( version, res.recommend ) == 1) {
				Logger.d( TAG, "update [recommend] (current=%s critical=%s recommend=%s)", version, res.critical, res.recommend );
				param.setNewFeatureMessage( this.context );
				this.showNotifiedDialog( param );
				this.finishCheck( false );
				return;
			}

			Logger.v( TAG, "no update(current=%s critical=%s recommend=%s)", version, res.critical, res.recommend );

		} else if (UpdateCheckType.shop == checkType) {
			// A response without shop data counts as no update.
			if (res.shop == null) {
				this.finishCheck( true );
				return;
			}

			if (calvizo.update.VersionComparator.compareVersions( version, res.shop.version ) == 1) {
				Logger.d( TAG, "update [shop] (current=%s shop=%s)", version, res.shop.version );
				param.setUnavailableFeatureMessage( this.context );
				this.showOptionalDialog( param );
				this.finishCheck( false );
				return;
			}

			Logger.v( TAG, "no update(current=%s shop=%s)", version, res.shop.version );
		}

		// Reached when no comparison returned 1, or when checkType matches neither value.
		this.finishCheck( true );
	}

	protected void showOptionalDialog(UpdateDialogParams param) {
		if (this.context instanceof FragmentActivity) {
			// Passing null prefs means cancel records nothing, so this dialog can appear again on
			// every shop check.
			this.showFragmentDialog( param, new UpdateClickListener( this ), new DismissClickListener( this ), new NotifiedCancelListener(null, null) );
		} else {
			this.showAlertDialog( param, new UpdateClickListener( this ), new DismissClickListener( this ), new NotifiedCancelListener(null, null) );
		}
	}


}
