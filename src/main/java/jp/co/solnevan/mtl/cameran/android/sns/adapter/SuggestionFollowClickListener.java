/*
 * Handles taps on a suggestion row's follow toggle and reads that row's item from the view's tag.
 * For a registered user it flips the item's follow flag, redraws the list and passes the new state
 * to the adapter's FollowButtonHandler. Otherwise it redraws so the toggle shows the unchanged
 * flag again, then opens the sign-in page with a FollowLoginCallback that completes the follow
 * afterward.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import calvizo.core.exception.CoreException;

class SuggestionFollowClickListener implements View.OnClickListener {
    final SnsSuggestionAdapter adapter;

    SuggestionFollowClickListener(SnsSuggestionAdapter adapter){
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        if (UserInfoManager.isUserRegistered(adapter.context)) {
            // log in済みの場合
            ApiResponseSnsSuggestionPostsDto dto = (ApiResponseSnsSuggestionPostsDto) v.getTag();
            dto.follow = !dto.follow;
            // The redraw comes before toggleFollow, so the row already shows the new state when
            // the change is reported.
            adapter.notifyDataSetChanged();
            adapter.followListener.toggleFollow(v, dto, dto.follow);
        } else {
            // 未ログインの場合
            // 変更を反映
            adapter.notifyDataSetChanged();
            // ログイン画面を表示
            try {
                // The callback keeps this listener and the tapped view, so after sign-in it can
                // reach the same item and adapter.
                adapter.loginHelper.openSnsPage("", "", new FollowLoginCallback(this, v));
            } catch (CoreException e) {
            }
        }
    }
}
