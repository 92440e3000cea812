package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.sns.adapter.UserSelectListener;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;

/**
 * When a suggested user is selected, sends event 5350 with no options and then opens that user's
 * timeline from the fragment through TimelineFragment.showUserTimeline.
 */
class SuggestionClickHandler extends UserSelectListener {
    final SnsFindAddFriendFragment fragment;

    SuggestionClickHandler(SnsFindAddFriendFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onUserSelected(String userId) {
        EventTracker.trackEventWithOptions(fragment.getActivity(),
                5350, null);
        TimelineFragment.showUserTimeline(fragment, userId);
    }
}
