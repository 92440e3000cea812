/*
 * Bundles one in-flight follow request: the row whose follow flag was toggled before sending, and
 * the adapter to redraw when the request ends.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.widget.BaseAdapter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;

public class SnsFindFriendsEachSnsFragment$RunningFollowTaskControl {

	final SnsFindFriendsEachSnsFragment fragment;
	/**
	 * This row's identifier is the key that locks the request in the fragment's running map.
	 */
	public ApiResponseSnsPostFindFriendsFriendsDto dto;
	public BaseAdapter adapter;

	public SnsFindFriendsEachSnsFragment$RunningFollowTaskControl(SnsFindFriendsEachSnsFragment fragment, ApiResponseSnsPostFindFriendsFriendsDto dto, BaseAdapter adapter) {
		this.fragment = fragment;
		this.dto = dto;
		this.adapter = adapter;
	}
}
