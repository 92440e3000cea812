/*
 * Marks list items as achieved by setting their status to 4 for every grant id the server returns,
 * then redraws the list. It works directly on the fragment's shared pointItems and adapter, so it
 * has an effect only once the list callback has filled them. A failed, null or empty response
 * changes nothing.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetAchievedPointGrantIdListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

class AchievedPointsCallback implements Callback<ApiResponseRWDGetAchievedPointGrantIdListDto> {
    final RewardGetPointFragment2 fragment;

    AchievedPointsCallback(RewardGetPointFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ApiResponseRWDGetAchievedPointGrantIdListDto response) {
        if (!ApiBaseTask.isSuccess(response) || response.pointGrantIds == null || response.pointGrantIds.size() == 0) {
            return;
        }

        // 対象アイテムのステータスを変更
        if (fragment.pointItems != null) {
            // Each reported id updates only the first item with an equal id; the break ends the
            // inner scan, so a later item with the same id keeps its status.
            for (String pointGrantId : response.pointGrantIds) {
                for (ApiResponseRWDGetPointItemDto item : fragment.pointItems) {
                    if (item.pointGrantId != null && item.pointGrantId.equals(pointGrantId)) {
                        item.pointGetStatus = 4;
                        break;
                    }
                }
            }
        }

        if (fragment.adapter != null) {
            // 変更を反映
            fragment.adapter.notifyDataSetChanged();
        }
    }
}
