/*
 * Receives the suggestion response for SnsFindAddFriendFragment. On success it replaces the
 * fragment's list with the response list, caches each account, adds it to the adapter and updates
 * the title. On success or failure it clears suggestionTask so that a new request can start.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class SuggestionsCallback implements Callback<ApiResponseSnsSuggestionDto> {

	final SnsFindAddFriendFragment fragment;

	SuggestionsCallback(SnsFindAddFriendFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResult(ApiResponseSnsSuggestionDto result) {
		fragment.dismissProgress();
		if (ApiBaseTask.isSuccess(result)) {
			// A null response list becomes an empty list through getSuggestions, so the loop is
			// skipped. Rows are added without clearing the adapter, which relies on setUpList
			// having cleared it before the request.
			fragment.suggestions = result.friendsSuggestionList;
			for (ApiResponseSnsSuggestionPostsDto suggestionPostDTO : fragment.getSuggestions()) {
				CameranApp.cacheAccount(suggestionPostDTO);
				fragment.adapter.add(suggestionPostDTO);
			}
			fragment.onLoginSuccess();
		}
		fragment.suggestionTask = null;
	}
}
