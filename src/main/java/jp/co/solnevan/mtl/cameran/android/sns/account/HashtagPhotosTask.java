/*
 * Fetches one page of photos for a hashtag. executeApi casts the request array and
 * requestPhotosByHashtag sends its first element to CameranApiClient.getPhotosByHashtag.
 * HashtagPhotosFragment.loadPhotos creates the task with itself as callback and starts it with a
 * dto holding the tag and cursor.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.content.Context;

import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetPhotosByHashtagDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGetPhotosByHashtagDto;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * ハッシュタグの写真一覧を取得する
 *
 */
class HashtagPhotosTask extends ApiBaseTask {

	final HashtagPhotosFragment fragment;

	HashtagPhotosTask(HashtagPhotosFragment fragment, Context context, Callback<ApiResponseGetPhotosByHashtagDto> callback) {
		super(context, callback);
		this.fragment = fragment;
	}

	protected ApiResponseGetPhotosByHashtagDto requestPhotosByHashtag(ApiRequestGetPhotosByHashtagDto... params)
	{
		return CameranApiClient.getPhotosByHashtag(params[0]);
	}

	@Override
	protected ApiResponseDto executeApi(ApiRequestDto[] params) {
		// The cast needs the runtime array type to be ApiRequestGetPhotosByHashtagDto[]; a plain
		// ApiRequestDto[] would throw ClassCastException.
		return requestPhotosByHashtag((ApiRequestGetPhotosByHashtagDto[])params);
	}

}
