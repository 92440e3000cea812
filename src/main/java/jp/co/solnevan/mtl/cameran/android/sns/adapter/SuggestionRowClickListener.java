/*
 * Forwards taps on a suggestion row's icon, name or cover to the adapter's UserSelectListener with
 * the identifier of the item captured when the row was bound.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;

class SuggestionRowClickListener implements android.view.View.OnClickListener {
    final SnsSuggestionAdapter adapter;
    final ApiResponseSnsSuggestionPostsDto item;

    SuggestionRowClickListener(SnsSuggestionAdapter adapter, ApiResponseSnsSuggestionPostsDto dto){
        this.adapter = adapter;
        this.item = dto;
    }

    @Override
    public void onClick(View v) {
        // When no row listener was given, the tap is ignored.
        if (adapter.rowListener!=null)
            adapter.rowListener.onUserSelected(item.identifier);
    }
}
