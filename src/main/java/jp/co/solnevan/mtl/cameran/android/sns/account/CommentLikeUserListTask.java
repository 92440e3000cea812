/*
 * Background task that fetches one page of users who liked a comment. It calls
 * CameranApiClient.getCommentLikeUsers with the fragment's application context and the first
 * request parameter, and ApiBaseTask hands the response to the callback given at construction.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetCommentLikeUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsCommentLikeUserListDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class CommentLikeUserListTask extends
		ApiBaseTask<ApiRequestGetCommentLikeUserDto,
			ApiResponseSnsCommentLikeUserListDto> {

	final SnsUserListFragment owner;

	CommentLikeUserListTask(SnsUserListFragment owner, Context context,
			Callback<ApiResponseSnsCommentLikeUserListDto> callback) {

		super(context, callback);
		this.owner = owner;
	}

	@Override
	protected ApiResponseSnsCommentLikeUserListDto doRequest(
			ApiRequestGetCommentLikeUserDto... params) {

		// Only params[0] is read, because loadCommentLikeList starts this task with a single
		// request object.
		return CameranApiClient
				.getCommentLikeUsers(owner.getAppContext(), params[0]);
	}
}
