/*
 * Pairs a found friend with the adapter that displays it, so a follow reply can change the
 * friend's flag and redraw that adapter. The owner field is set here but not read in this class.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.widget.BaseAdapter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;

public class FriendItem {
    public ApiResponseSnsPostFindFriendsFriendsDto friend;
    public BaseAdapter adapter;
    final SnsFindFriendsFragment owner;

    public FriendItem(SnsFindFriendsFragment owner, ApiResponseSnsPostFindFriendsFriendsDto friend, BaseAdapter adapter) {
        super();
        this.owner = owner;
        this.friend = friend;
        this.adapter = adapter;
    }
}
