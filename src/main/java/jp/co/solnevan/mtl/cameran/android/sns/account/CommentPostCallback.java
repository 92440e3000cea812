/*
 * Handles the result of posting a comment on the fragment's post. On success it records the
 * activity and a tracking event, and raises the post's comment count. It then clears the list and
 * reloads comments from page "0", sends an action log with the posted text, refreshes the status
 * and saves hashtags from that text. In every case the finally block clears the fragment's
 * reference to the post task.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.HashtagUtils;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityType;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class CommentPostCallback implements Callback<ApiResponseDto> {

	final SnsCommentFragment fragment;

	CommentPostCallback(SnsCommentFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseDto result) {
		try {
			fragment.dismissProgress();
			// When checkResponse returns true, handling ends here; progress is already dismissed
			// and the finally block still clears the task.
			if (fragment.checkResponse(result)) {
				return;
			}
			// アクティビティログの記録
			ActivityLogger.logActivity(fragment.context, fragment.post.user.identifier,
					fragment.post.identifier, ActivityType.comment);
			LinkedHashMap<LogParam, String> paramMap = UserLogHelper
					.getUserParams(fragment.context);
			paramMap.put(LogParam.target_id, fragment.post.user.identifier);
			paramMap.put(LogParam.target_segment,
					ActivityLogger.getTargetSegment(fragment.context,
							fragment.post.user.identifier,
							fragment.post.user.userType));
			EventTracker.trackEventWithOptions(fragment.getActivity(),
					9040, paramMap);
			// カウントをアップ
			ApiResponseSnsTimelinesPostsDto data = fragment.post;
			@SuppressWarnings("unused")
			Integer tmp = data.commentsCount;
			// Raises the in-memory count by one, e.g. 4 becomes 5.
			data.commentsCount++;

			// コメント一覧をリロードする
			fragment.mCommentAdapter.clear();
			fragment.suggestList.clear();
			// Resetting the page to "0" after clearing the adapter and the suggestion list makes
			// loadComments fill the list from the first page again.
			fragment.mCommentsPage = "0";
			fragment.mCommentEditText.setText("");
			fragment.doScroll = true;
			fragment.loadComments();

			// アクションログ送信
			LinkedHashMap<LogParam, String> out = new LinkedHashMap<LogParam, String>();
			out.put(LogParam.photo_id, data.identifier);
			// The text is read from the request, not from the edit text, which was emptied above.
			out.put(LogParam.com_value, fragment.mPostCommentRequest.comment);
			out.put(LogParam.photo_user_id, data.user.identifier);
			fragment.sendActionLog(9, out);
			fragment.refreshSnsStatus();
			HashtagUtils.saveHashtags(fragment.realm, fragment.mPostCommentRequest.comment, 1);

		} catch (CoreException e) {
			Logger.error(e);
		} finally {
			// Runs even on an early return or a CoreException, so the fragment does not keep a
			// reference to a finished task.
			fragment.mPostCommentTask = null;
		}
	}

}
