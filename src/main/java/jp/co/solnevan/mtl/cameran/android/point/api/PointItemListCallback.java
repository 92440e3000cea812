/*
 * Handles one page of the point item list and merges it into the fragment's shared list state.
 * When checkResponse returns true, the footer switches to its retry state. Otherwise page 1
 * rebuilds the list with a blank header row and a new adapter, and later pages append to that
 * list. Inner-app items whose package is installed and not whitelisted are left out and recorded
 * in the blacklist, while the rest are shown and merged into the whitelist. Last, the footer
 * reflects hasNext and the installed-app list is sent.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import java.util.ArrayList;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.RewardPointItemAdapter;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class PointItemListCallback implements Callback<ApiResponseRWDGetPointItemListDto> {
    final RewardGetPointFragment2 fragment;
    /**
     * Page number the request asked for, kept apart from the fragment's pageNum, which the
     * listeners can change while the request runs.
     */
    final int pageNum;

    PointItemListCallback(RewardGetPointFragment2 fragment, int pageNum) {
        this.fragment = fragment;
        this.pageNum = pageNum;
    }

    @Override
    public void onResult(ApiResponseRWDGetPointItemListDto response) {
        fragment.stopRefreshing();
        fragment.dismissProgress();
        // A true result is handled as failure; footer state 2 shows the refresh image, so the user
        // can retry the same page.
        if (fragment.checkResponse(response)) {
            fragment.footerState = 2;
            fragment.updateFooterState();
        } else {
            fragment.hasNext = response.hasNext;
            fragment.updatePointSummary(response.point, response.pointExpireLimit);
            if (pageNum == 1) {
                // Page 1 replaces both the list and the adapter, which is how a pull refresh drops
                // every earlier page.
                fragment.pointItems = new ArrayList<>();
                // 先頭行用の空の項目を add する
                ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto rowHeader
                        = new ApiResponseRWDGetPointItemListDto().new ApiResponseRWDGetPointItemDto();
                fragment.pointItems.add(rowHeader);

                fragment.adapter = new RewardPointItemAdapter(fragment.getAppContext(),
                        fragment, R.layout.sns_rwd_get_point_item_row_layout, fragment.pointItems);
            }

            ArrayList<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> whitelistItems = new ArrayList<>();
            ArrayList<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> blacklistItems = new ArrayList<>();
            ArrayList<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> newLists = new ArrayList<>();
            Map<String, Long> whitelists = RewardPrefs.getWhiteListMap(fragment.getAppContext());
            // Example: an installed inner-app item whose package name is not a key of the
            // whitelist map (or the map is null) goes only to the blacklist and is not shown. An
            // uninstalled or already whitelisted one is shown and whitelisted. Items of any other
            // kind are always shown.
            for (ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto pointItem : response.pointItems) {
                if (pointItem.isInnerAppToApps()) {
                    if (ApplicationUtil.isPackageInstalled(fragment.getAppContext(),
                            pointItem.appPackageName) && (whitelists == null || !whitelists.containsKey(pointItem.appPackageName))) {
                        // インストール済みでホワイトリストに無いアプリはブラックリストに入れる
                        blacklistItems.add(pointItem);
                    } else {
                        whitelistItems.add(pointItem);
                        newLists.add(pointItem);
                    }
                } else {
                    newLists.add(pointItem);
                }
            }

            // ホワイトリストを更新
            RewardPrefs.mergeWhiteList(fragment.getAppContext(), whitelistItems);

            // ブラックリストを更新
            RewardPrefs.addToBlackList(fragment.getAppContext(), blacklistItems);

            fragment.pointItems.addAll(newLists);
            // Page 1 attaches the new adapter; later pages only notify the existing one, which
            // therefore has to come from an earlier page-1 response.
            if (pageNum == 1) {
                fragment.listView.setAdapter(fragment.adapter);
            } else {
                fragment.adapter.notifyDataSetChanged();
            }

            fragment.footerState = fragment.hasNext ? 1 : 0;
            fragment.updateFooterState();

            // インストール済みアプリの一覧を送信する
            try {
                fragment.sendInstalledApps();
            } catch (CoreException e) {
                Logger.log(e);
            }
        }
    }
}
