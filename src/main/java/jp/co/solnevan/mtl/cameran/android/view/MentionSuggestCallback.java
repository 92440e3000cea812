/*
 * Handles the reply-user API result for a PartialEffectEditText. Failed or out-of-date responses
 * hide the list; otherwise users not already chosen go into the edit text's suggestion adapter and
 * the mention list is shown. All state lives in fields of the edit text, which this callback reads
 * and writes directly.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseInputSuggestDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsReplyUsersDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestAdapter;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.InputSuggestItem;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import calvizo.core.http.CollectionUtils;

class MentionSuggestCallback implements Callback<ApiResponseSnsReplyUsersDto> {
	
	final PartialEffectEditText editText;

	MentionSuggestCallback(PartialEffectEditText editText) {
		this.editText = editText;
	}

	/**
     * 既にリプライされているユーザーか否かを判定します。
     */
    private boolean isAlreadyMentioned(ApiResponseInputSuggestDto dto) {
        // With no chosen mentions, or with a null dto, every user counts as new.
        if (dto == null || CollectionUtils.isNullOrEmpty(editText.inputSuggestList)) {
            return false;
        }
        for (InputSuggestItem item : editText.inputSuggestList) {
            // Matching is by identifier alone.
            if (item.item.identifier.equals(dto.identifier)) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void onResult(ApiResponseSnsReplyUsersDto result) {
		// 結果が不正な時や、検索文字列が最新のものと異なる場合
        if (!ApiErrorHandler.isSuccess(result) || !editText.lastSearchWord.equals(result.searchText)) {
            // A reply for an older keyword is dropped: with lastSearchWord 'abc', a reply whose
            // searchText is 'ab' only hides the list.
            editText.hideSuggestList();
            return;
        }
        // リストが空の時
        if (CollectionUtils.isNullOrEmpty(result.mentionUserDtoList)) {
            editText.hideSuggestList();
            return;
        }

        // リストを設定します
        if (editText.suggestAdapter == null) {
            // The adapter is created once, then cleared and refilled on later results.
            editText.suggestAdapter = new InputSuggestAdapter(editText.activity, 0, false, null);
            editText.suggestListView.setAdapter(editText.suggestAdapter);
        } else {
            editText.suggestAdapter.clear();
        }

        if (!CollectionUtils.isNullOrEmpty(result.mentionUserDtoList)) {
            for (ApiResponseInputSuggestDto dto : result.mentionUserDtoList) {
                if (!isAlreadyMentioned(dto)) {
                    editText.suggestAdapter.add(dto);
                }
            }
            editText.showSuggestList(editText.activity.getString(R.string.msg_suggest_header_title_mention));
        } else {
            editText.suggestListView.setVisibility(View.GONE);
        }
        // Clearing lastSearchWord makes any later reply for a non-empty word fail the check above.
        editText.lastSearchWord = "";
	}

}
