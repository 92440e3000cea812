/*
 * Decides, after fetching the current state of one point item, whether to grant points or send the
 * user to the item's URL. For app-to-app items it grants when the item's package is installed on
 * the device, and otherwise opens the URL. For other items it grants only when pointGetStatus
 * equals 4. The grant paths leave the progress indicator showing; every other path dismisses it.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/*
* ポイント獲得対象商品の、状態取得後の処理
* アプリをインストールして、ポイント獲得条件が条件を満たされている場合は、ポイント付与
*/
class PointItemStateCallback implements Callback<ApiResponseRWDGetPointItemStateDto> {

	final RewardGetPointFragment2 owner;
	/**
	 * 獲得対象ポイント
	 */
	final ApiResponseRWDGetPointItemDto pointItem;

	PointItemStateCallback(final RewardGetPointFragment2 fr, final ApiResponseRWDGetPointItemDto pointItem) {
		owner = fr;
		this.pointItem = pointItem;
	}

	@Override
	public void onResult(ApiResponseRWDGetPointItemStateDto res) {
		if (ApiBaseTask.isSuccess(res)) {
			// 成功時処理
			owner.updatePointSummary(res.point, res.pointExpireLimit);
			
			// The checks read res.pointItem from the fresh response, while grantPoint receives the
			// pointItem captured at construction.
			if(res.pointItem.isInnerAppToApps()) {
				// アプリ間インストールの場合、インストール済みか確認
				if (ApplicationUtil.isPackageInstalled(owner.getAppContext(), res.pointItem.appPackageName)) {
					// インストールしていれば、ポイント付与 -> Callback
					owner.grantPoint(this.pointItem);
				} else {
					// インストールしていなければ、urlスキーム or ストアURL
					owner.dismissProgress();
					ApplicationUtil.openUrl(owner.getActivity(), res.pointItem.url);
				}
			} else {
				// 獲得状態が4の場合はポイント付与
				if (res.pointItem.pointGetStatus == 4) {
					// Any other status value opens the item's URL instead of granting.
					owner.grantPoint(this.pointItem); 
				}
				else {
					owner.dismissProgress();
					ApplicationUtil.openUrl(owner.getActivity(), res.pointItem.url);
				}
			}
			
		} else {
			// An unsuccessful response is passed whole to onApiResponse after the progress
			// indicator closes.
			owner.dismissProgress();
			owner.onApiResponse(res);
		}
	}
}
