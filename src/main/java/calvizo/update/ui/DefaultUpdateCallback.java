/*
 * Turns a version-check result into at most one dialog. It scans the version entries for a
 * stop-of-service code, or else for the first forced and the first normal update. It shows a
 * notice only when the context is an activity that is not finishing. On stop of service, OK
 * finishes the activity. A forced update can't be cancelled and OK opens the store page; a normal
 * update also gets a Cancel button.
 */
package calvizo.update.ui;

import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import calvizo.core.util.GooglePlayUtil;
import calvizo.update.AppNotificationInfo;
import calvizo.update.AppVersionInfo;
import calvizo.update.UpdateCallback;

/**
 * Shows the update notice for the result of a version check: a stop of service ("9") closes the
 * app, a forced update ("2") can only go to Google Play, a normal update ("1") can also be
 * dismissed.
 */
public class DefaultUpdateCallback implements UpdateCallback {

	private static final String DIALOG_TITLE = "お知らせ";
	private static final String OK_BUTTON_TEXT = "OK";
	private static final String CANCEL_BUTTON_TEXT = "キャンセル";

	private final Context context;

	public DefaultUpdateCallback(Context context) {
		this.context = context;
	}

	@Override
	public void onResult(List<AppVersionInfo> versionInfoList, List<AppNotificationInfo> notificationInfoList) {
		AppVersionInfo stopService = null;
		AppVersionInfo forceUpdate = null;
		AppVersionInfo normalUpdate = null;
		// The first "9" wins outright and ends the scan; for "2" and "1" only the first entry of
		// each code is kept. Example: codes 1, 2, 2 keep the "1" as the normal update and the
		// first "2" as the forced one.
		for (AppVersionInfo info : versionInfoList) {
			if ("9".equals(info.versionUpCd)) {
				stopService = info;
				break;
			} else if ("2".equals(info.versionUpCd) && forceUpdate == null) {
				forceUpdate = info;
			} else if ("1".equals(info.versionUpCd) && normalUpdate == null) {
				normalUpdate = info;
			}
		}
		// A dialog needs a live activity window.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		final Activity activity = (Activity) context;
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(DIALOG_TITLE);
		if (stopService != null) {
			builder.setMessage(stopService.message).setCancelable(false)
					.setPositiveButton(OK_BUTTON_TEXT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							activity.finish();
						}
					});
		} else if (forceUpdate != null || normalUpdate != null) {
			// A forced update outranks a normal one: when both are found, only the forced message
			// is shown.
			AppVersionInfo info = forceUpdate != null ? forceUpdate : normalUpdate;
			builder.setMessage(info.message)
					.setPositiveButton(OK_BUTTON_TEXT, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GooglePlayUtil.showAppDetail(activity);
						}
					});
			if (forceUpdate != null) {
				// Not cancelable and with no Cancel button, the dialog can't be closed by back or
				// an outside tap, so OK to the store is its only button.
				builder.setCancelable(false);
			} else {
				builder.setNegativeButton(CANCEL_BUTTON_TEXT, null);
			}
		} else {
			// No entry carried 9, 2 or 1, so nothing is shown.
			return;
		}
		builder.show();
	}
}
