/*
 * Wraps the Google Analytics tracker for screen-view and event reporting. The constructor binds
 * the EasyTracker instance to the context, takes its tracker and makes it the default tracker of
 * GoogleAnalytics. The track methods then send through that tracker only when ConfigUtil.isDebug
 * is false, but write a debug log line either way.
 */
package jp.co.solnevan.mtl.cameran.common.android.util;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import calvizo.core.exception.R2SystemException;
import calvizo.core.http.AppUtils;
import calvizo.core.http.StringUtils;

/**
 * Google Analyticsユーティリティクラス
 */
public class GoogleAnalyticsUtil {

	private Tracker mTracker;
	private GoogleAnalytics mGoogleAnalytics;

	private static final String TAG = GoogleAnalyticsUtil.class.getSimpleName();
	
	/**
	 * コンストラクタ
	 *
	 * @param context
	 */
	public GoogleAnalyticsUtil(final Context context) {
		try {
			EasyTracker.getInstance().setContext(context);
			
			EasyTracker.getInstance();
			mTracker = EasyTracker.getTracker();

			mGoogleAnalytics = GoogleAnalytics.getInstance(context);
			if (mGoogleAnalytics != null) {
				mGoogleAnalytics.setDefaultTracker(mTracker);
				if (ConfigUtil.isDebug()) {
					mGoogleAnalytics.setDebug(true);
				}
			}
		} catch (StackOverflowError e) {
			// Only StackOverflowError is caught here. If it is thrown before the tracker is set,
			// mTracker stays null, and the track methods then only log.
			Logger.exception(e);
		}		
	}

	/**
	 * 画面遷移情報を送信する.
	 * 
	 * @param message ページを一意に識別する文字列。<br>
	 * アクティビティ名などを指定すれば遷移元アクティビティが一目瞭然で分かる<br>
	 * 分析時に進入経路のカスタム変数と組みわせて利用する想定になります。<br>
	 * また、/マークをつけることで、階層に分けて管理することもできます。<br>
	 * ex. <b>/SplashActivity</b> <br>
	 */
	public void trackPageView(final String message) {
		// An empty message is neither sent nor logged. In debug mode a message is logged but not
		// sent.
		if (StringUtils.isNotEmpty(message)) {
			if (mTracker != null) {
				if (!ConfigUtil.isDebug()) {
					mTracker.trackView(message);
				}
			}
			Logger.d(TAG, "trackPageView message:%s", message);
		}
	}

	/**
	 * イベント情報を送信する.
	 * 
	 * @param category 何についての情報か。例 "Video"<br>
	 * @param action 詳細な動作。例 "play", "stop", "pause"<br>
	 * @param label イベントを分かりやすく表す説明。例 "たぬきの説明動画"<br>
	 * @param value 数値で表す詳細情報。例 "20"<br>
	 */
	public void trackEvent(final String category, final String action, final String label, final long value) {
		// Both category and action must be non-empty; label and value are passed through without
		// checks.
		if (StringUtils.isNotEmpty(category) && StringUtils.isNotEmpty(action)) {
			if (mTracker != null) {
				if (!ConfigUtil.isDebug()) {
					mTracker.trackEvent(category, action, label, value);
				}
			}
			Logger.d(TAG, "trackEvent category:%s action:%s label:%s value:%d", category, action, label, value);
		}
	}

	/**
	 * トラッキングセッションを終了します.
	 */
	public void stopSession() {
		if (ConfigUtil.isDebug()) {
		}
	}

	/**
	 * アプリケーションのバージョン名(versionName)を取得します。
	 * @param context コンテキスト
	 * @return versionName を返します。versionName の取得に失敗した場合は空文字を返します。<br>
	 */
	public String getAppVerName(final Context context) {
		// Starts empty so that a failed version lookup still yields a string for the trim below.
		String AppVerName = "";
		try {
			AppVerName = AppUtils.getVersionName(context);
		} catch (R2SystemException e) {
			//エラーの場合空文字を返す。
		}
		// Trims both ends and replaces each inner space, so " 1.2 beta " becomes "1.2_beta".
		return AppVerName.trim().replace(" ", "_"); //空白を_に置換
	}
}
