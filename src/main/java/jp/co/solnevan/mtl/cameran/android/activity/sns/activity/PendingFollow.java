/*
 * Holds the account DTO and list adapter of one follow request awaiting its response, so
 * FollowResultListener can reverse the DTO change and redraw that same list.
 */
package jp.co.solnevan.mtl.cameran.android.activity.sns.activity;

import android.widget.BaseAdapter;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;

public class PendingFollow {

    final BaseSnsActivity activity;
    public ApiResponseSnsAccountsAccountDto accountDto;
    public BaseAdapter adapter;

    public PendingFollow(BaseSnsActivity activity,
            ApiResponseSnsAccountsAccountDto accountDto, BaseAdapter adapter) {
        this.activity = activity;
        this.accountDto = accountDto;
        this.adapter = adapter;
    }

}
