/*
 * Handles the meta-info response from SnsMetaInfoTask. onResult posts a LogDataRunnable on the
 * StartupLogger handler after delayMs, and handleLogData then fires events from the response
 * flags. The follower flags send events without parameters, and the like-segment flags send a map
 * of counts stored through IconManager.
 */
package jp.co.solnevan.mtl.cameran.android.filters;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLogDataDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.IconManager;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/**
 * メタ情報を取得した後は連動するデータとともにログを送信。
 */
class LogDataCallback implements Callback<ApiResponseSnsLogDataDto> {

	/** ロガー参照 */
	final StartupLogger scope;

	/** ディレイ時間 */
	final long delayMs;

	/**
	 * コンストラクタ。
	 */
	LogDataCallback(StartupLogger scope, long delayms) {
		super();
		this.scope = scope;
		this.delayMs = delayms;
	}

	final void handleLogData(ApiResponseSnsLogDataDto result) {
		// The task is cleared before any check, so a failed or empty response still lets
		// requestSnsMetaInfo start a new request later.
		scope.metaInfoTask = null;

		if (!ApiBaseTask.isSuccess(result)
				|| scope.context == null
				|| scope.userState == null
				) {
			return;
		}

		// Each flag is tested as flagTrue.equals(field), so a null field counts as false. The
		// checks are independent, so both follower events can fire from one response.
		if (result.metaInfo != null) {
			if (SnsConstants.flagTrue.equals(result.metaInfo.firstFollower)) {
				//初めてのフォロワー獲得
				EventTracker.trackEventWithOptions(scope.context,
					100090, null);
			}
			if (SnsConstants.flagTrue.equals(result.metaInfo.follower3)) {
				//フォロワー３人以上獲得
				EventTracker.trackEventWithOptions(scope.context,
					100130, null);
			}
		}
		if (result.countLikes != null) {
			// The map is filled from values stored earlier through IconManager, not from this
			// response. The same map instance is shared by every segment event below.
			LinkedHashMap<LogParam, String> map = new LinkedHashMap<LogParam, String>();
			int postCount = IconManager.getSavedCount(scope.context);
			int followCount = IconManager.getSavedTotal(scope.context);
			int followerCount = IconManager.getSavedExtra(scope.context);
			int likeCount = IconManager.getSavedLevel(scope.context);
			map.put(LogParam.post_count, String.valueOf(postCount));
			map.put(LogParam.follow_count, String.valueOf(followCount));
			map.put(LogParam.follower_count, String.valueOf(followerCount));
			map.put(LogParam.like_count, String.valueOf(likeCount));

			//いいねセグメント
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegment001)) {
				EventTracker.trackEventWithOptions(scope.context,
					100270, map);
			}
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegment002)) {
				EventTracker.trackEventWithOptions(scope.context,
					100280, map);
			}
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegment003)) {
				EventTracker.trackEventWithOptions(scope.context,
					100290, map);
			}
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegment004)) {
				EventTracker.trackEventWithOptions(scope.context,
					100300, map);
			}
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegment005)) {
				EventTracker.trackEventWithOptions(scope.context,
					100310, map);
			}
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegment000)) {
				EventTracker.trackEventWithOptions(scope.context,
					100320, map);
			}
			if (SnsConstants.flagTrue.equals(result.countLikes.celebSegmentAll)) {
				EventTracker.trackEventWithOptions(scope.context,
					100330, map);
			}
		}
	}

	/**
	 * サーバ・リクエストより、遅延してからログ判定を行う。
	 */
	@Override
	public void onResult(ApiResponseSnsLogDataDto result) {
		// Without a handler the result is dropped, handleLogData never runs and metaInfoTask is
		// not cleared.
		if (scope.handler != null) {
			Runnable runnable = new LogDataRunnable(this, result);
			scope.handler.postDelayed(runnable, delayMs);
		}
	}
}
