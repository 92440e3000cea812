/*
 * Handles the result of the sign-in page opened when a signed-out user taps a suggestion's follow
 * toggle, then completes the follow. The toggle view and the click listener that opened the page
 * are kept, so onTabSelected can read the row's item from the view's tag and reach the adapter's
 * follow handler and login helper.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.view.View;

import jp.co.solnevan.mtl.cameran.android.activity.sns.OnTabSelectedListener;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.sns.account.SnsFindAddFriendFragment;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

class FollowLoginCallback implements OnTabSelectedListener{
    final SuggestionFollowClickListener clickListener;
    final View v;
    FollowLoginCallback(SuggestionFollowClickListener clickListener, final View v){
        this.clickListener = clickListener;
        this.v = v;
    }

    @Override
    public void onTabSelected(int tabId) {
        // The tab id arrives as the login type and is only logged.
        Logger.debug(getClass().getSimpleName(), "afterRegister loginType=%d", tabId);
        ApiResponseSnsSuggestionPostsDto dto = (ApiResponseSnsSuggestionPostsDto) v.getTag();
        // This path only follows: an item that is already followed is left as it is and nothing is
        // reported. The list is redrawn before toggleFollow so the toggle shows the new state
        // first.
        if (!dto.follow) {
            dto.follow = true;
            clickListener.adapter.notifyDataSetChanged();
            clickListener.adapter.followListener.toggleFollow(v, dto, dto.follow);
        }
        // When the login helper is an SnsFindAddFriendFragment, its list is rebuilt after sign-in
        // whether or not a follow was sent.
        if (clickListener.adapter.loginHelper instanceof SnsFindAddFriendFragment) {
            ((SnsFindAddFriendFragment)clickListener.adapter.loginHelper).setUpList();
        }
    }
}
