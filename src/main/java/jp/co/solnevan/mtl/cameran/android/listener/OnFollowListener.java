/*
 * Sends follow or unfollow requests for suggested users and restores the toggle when a request
 * cannot be sent. onFollow rejects a null DTO or empty identifier, a view that is already
 * disabled, or an identifier already in postFollowList. In each of these cases faildFollow has the
 * subclass's setUndoChecked restore the opposite of the requested state and re-enables the view.
 * Otherwise onFollow records the DTO, disables the view, and starts ApiRequestSnsPostFollowTask
 * with the fragment's app token, the requested state and the identifier.
 */
package jp.co.solnevan.mtl.cameran.android.listener;

import android.app.Activity;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsCommonArrayAdapter;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SuggestionAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;

import calvizo.core.http.StringUtils;

public abstract class OnFollowListener {

	/**
	 * Empty default hook for subclasses to override.
	 */
	protected void success(String identifier, boolean isFollow) {

	}

	Activity mActivity;
	CommonFragment fragment;

	public OnFollowListener(Activity activity, CommonFragment fragment) {
		mActivity = activity;
		this.fragment = fragment;
	}

	/**
	 * 送信失敗している場合の処理
	 * @param view 対象のView
	 * @param dto 対象のuser情報
	 * @param onChecked チェックボックスのON/OFFの保持
	 */
	final void faildFollow(View view, ApiResponseSnsSuggestionPostsDto dto, boolean onChecked) {
		// フォロー処理に失敗した場合、UI（チェックボックス）を元に戻す
		setUndoChecked(view, dto, !onChecked);
		// dto may be null when onFollow rejected a missing DTO, so setUndoChecked implementations
		// must accept a null.
		view.setEnabled(true);
	}

	public void onFollow(View view, ApiResponseSnsSuggestionPostsDto dto, boolean onCheecked) {
		if (dto == null || StringUtils.isEmpty(dto.identifier)) {
			faildFollow(view, dto, onCheecked);
			return;
		}

		// 通信中（無効状態）の場合はUIを元に戻す
		if (view.isEnabled() == false) {
			faildFollow(view, dto, onCheecked);
			return;
		}
		
		// Keyed by identifier, so while an entry exists any new request for the same user is
		// refused and its toggle is undone.
		if (!postFollowList.containsKey(dto.identifier)) {
			postFollowList.put(dto.identifier, dto);
			// Disabled before the task starts so a repeated tap hits the isEnabled check above.
			view.setEnabled(false);
			new ApiRequestSnsPostFollowTask(mActivity, new PostFollowResponseListener(this, onCheecked, view))
					.execute(fragment.getAppTokenAllowNull(), onCheecked, dto.identifier);
		} else {
			faildFollow(view, dto, onCheecked);
		}
	}

	Map<String, ApiResponseSnsSuggestionPostsDto> postFollowList = new HashMap<String, ApiResponseSnsSuggestionPostsDto>();
	SnsCommonArrayAdapter mAdapter;

	protected abstract void setUndoChecked(View view, ApiResponseSnsSuggestionPostsDto dto, boolean onCheecked);

	public void setAdapter(SuggestionAdapter adapter) {
		mAdapter = adapter;
	}
}
