package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.view.View;

import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.config.EventCodes;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.follow.FollowButtonHandler;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsSuggestionPostsDto;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * Follow-button handler for the suggestion list in SnsFindAddFriendFragment. applyFollowState
 * flips the row's follow flag and refreshes the adapter so the button redraws. After a follow,
 * onFollowChanged finds the matching suggestion and sends event 4900 with the user id, that user's
 * mutual friend count and the total number of suggestions.
 */
class SuggestionFollowHandler extends FollowButtonHandler {
    final SnsFindAddFriendFragment fragment;

    SuggestionFollowHandler(SnsFindAddFriendFragment fragment, Activity activity, CommonFragment commonFragment) {
        super(activity, commonFragment);
        this.fragment = fragment;
    }

    @Override
    protected void applyFollowState(View view, ApiResponseSnsSuggestionPostsDto data, boolean follow) {
        if (data != null) {
            // The flag is inverted whatever the follow argument is, so each call toggles it; a
            // null row is skipped without refreshing.
            data.follow = !data.follow;
            fragment.adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFollowChanged(String userId, boolean follow) {
        if (follow) {
            // Linear search that stops at the first matching identifier; an unfollow, or an id not
            // in the list, sends no event.
            Iterator<ApiResponseSnsSuggestionPostsDto> iterator = fragment.getSuggestions().iterator();
            while (iterator.hasNext()) {
                ApiResponseSnsSuggestionPostsDto data = iterator.next();
                if (userId.equals(data.identifier)) {
                    LinkedHashMap<LogParam, String> map = EventCodes.ofUserId(userId);
                    map.put(LogParam.friend_count, Integer.toString(data.mutualFriendsCount));
                    // maybe_count is the size of the whole suggestion list; for example, 12
                    // suggestions give "12".
                    map.put(LogParam.maybe_count, Integer.toString(fragment.getSuggestions().size()));
                    EventTracker.trackEventWithOptions(fragment.getActivity(), 4900, map);
                    break;
                }
            }
        }
    }
}
