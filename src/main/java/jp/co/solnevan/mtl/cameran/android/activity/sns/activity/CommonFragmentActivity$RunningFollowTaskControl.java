/*
 * Pairs an account whose follow state was flipped before its request finished with the adapter
 * showing it, so the follow callback can flip it back and refresh that list.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.widget.BaseAdapter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;

public class CommonFragmentActivity$RunningFollowTaskControl {

	public ApiResponseSnsAccountsAccountDto dto;
	public BaseAdapter adapter;
	final CommonFragmentActivity activity;

	public CommonFragmentActivity$RunningFollowTaskControl(CommonFragmentActivity activity, ApiResponseSnsAccountsAccountDto dto, BaseAdapter adapter) {
		this.activity = activity;
		this.dto = dto;
		this.adapter = adapter;
	}
}
