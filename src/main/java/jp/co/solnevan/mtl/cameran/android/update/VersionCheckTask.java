/*
 * AsyncTask that fetches and parses the application JSON in the background, logs installed-app
 * checks, saves the response through AlertManager, and posts the result to the main thread. If
 * fetching, parsing, logging or saving throws, it falls back to the application JSON stored in
 * UserInfoManager. Results reach the callback only through VersionCheckResultRunnable, and
 * doInBackground returns null.
 */
package jp.co.solnevan.mtl.cameran.android.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import io.realm.Realm;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.db.realm.InstalledAppCheckList;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto;
import jp.co.solnevan.mtl.cameran.android.util.AlertManager;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.RealmHelper;

/**
 * アプリのバージョンチェックタスク
 */
class VersionCheckTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	private final Context context;
	/**
	 * Package-private because VersionCheckResultRunnable reads it together with checkType.
	 */
	final VersionCheckCallback callback;
	final UpdateCheckType checkType;

	public VersionCheckTask(Context context, VersionCheckCallback callback, UpdateCheckType checkType) {
		this.context = context;
		this.callback = callback;
		this.checkType = checkType;
	}

	@Override
	protected Result doInBackground(Params... aparams) {
		try {
			final UserInfoManager infoManager = UserInfoManager.getInstance(this.context);
			ApiResponseApplicationJsonDto res = null;
			try {

				final String endpoint = CameranApiClient.loadSecretB();
				// The string from loadSecretB is parsed directly as JSON into the response DTO.
				res = new calvizo.lib.json.parser.JsonParser().fromJson( endpoint, ApiResponseApplicationJsonDto.class );

				// This is called before AlertManager.saveResponse; recordInstalledApps reads the
				// stored application JSON as its previous response.
				this.recordInstalledApps(this.context, res);
				AlertManager.saveResponse(this.context, res, false);

			} catch (Exception e) {
				// ネットワークエラーの場合など、レスポンスが空の場合は前回の設定を利用する
				res = infoManager.getApplicationJson();
			}
			Handler handler = new Handler( Looper.getMainLooper() );
			// The result is posted even when res is null, so the callback still runs and ends the
			// check.
			handler.post( new VersionCheckResultRunnable(this, res) );

		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 前回情報を保持している場合のみ実行.
	 * 
	 * @param context
	 * @param response
	 */
	private void recordInstalledApps(final Context context, final ApiResponseApplicationJsonDto response) {
		
		// Nothing is logged unless both the new response and the stored one list
		// installedUrlschemes.
		if (response == null || calvizo.core.http.CollectionUtils.isNullOrEmpty(response.installedUrlschemes)) {
			return;
		}
		
		final UserInfoManager infoManager = UserInfoManager.getInstance(context);
		final ApiResponseApplicationJsonDto prevRes = infoManager.getApplicationJson();
		if (prevRes== null || calvizo.core.http.CollectionUtils.isNullOrEmpty(prevRes.installedUrlschemes)) {
			return;
		}
		
		Realm realm = RealmHelper.openRealm(context);
		for (String urlscheme : response.installedUrlschemes) {

			/*
			 * 送信済の場合はスキップ
			 */
			InstalledAppCheckList check = realm.where(InstalledAppCheckList.class).equalTo("urlscheme", urlscheme).findFirst();
			// Schemes already marked as sent are skipped, so each one is logged at most once
			// across checks.
			if (check != null && check.isSendLog()) {
				continue;
			} 

			// The urlscheme string is passed as the package name to the installed check.
			final boolean having = ApplicationUtil.isPackageInstalled(context, urlscheme);
			
			/*
			 * インストール有無のログ送信
			 */
			LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
			map.put(LogParam.app, urlscheme);
			// Example: an installed package gives isHaving="1", and a missing one gives "0".
			map.put(LogParam.isHaving, having ? "1" : "0");
			EventTracker.trackLeanplumAndLocalytics(context, 101, map);
			
			try {
				realm.beginTransaction();
				// A row is created only the first time a scheme is seen; an existing unsent row is
				// updated in place.
				if (check == null) {
					check = realm.createObject(InstalledAppCheckList.class);
					check.setUrlscheme(urlscheme);
				}
				check.setHaving(having);
				check.setSendLog(true);
				realm.commitTransaction();
			} catch (Exception e) {
				// On failure the transaction is rolled back and the loop moves to the next scheme;
				// that scheme stays unsent, so it is logged again on a later check.
				RealmHelper.cancelRealmTransaction(realm);
			}
		}
		RealmHelper.closeRealm(realm);
	}
}
