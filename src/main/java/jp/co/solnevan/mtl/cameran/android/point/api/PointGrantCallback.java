/*
 * Handles the result of a point grant for one listed point item. On success it refreshes the
 * owner's point total and expiry, and shows a toast with the granted amount. It removes an
 * app-to-app item's grant id from the RewardPrefs whitelist, marks the item granted and redraws
 * the list. On failure it hands the response to the owner's onApiResponse.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.widget.Toast;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;

/*
* ポイント付与後の処理
* ポイントを付与した後に、条件を満たした場合は、条件を満たしたリストから削除する
*/
class PointGrantCallback implements Callback<ApiResponseRWDGrantPointDto> {

	final RewardGetPointFragment2 owner;
	/**
	 * 獲得対象ポイント
	 */
	final ApiResponseRWDGetPointItemDto pointItem;

	/**
	 * @param pointItem : 獲得対象ポイント
	 */
	PointGrantCallback(final RewardGetPointFragment2 fr, final ApiResponseRWDGetPointItemDto pointItem) {
		this.owner = fr;
		this.pointItem = pointItem;
	}

	@Override
	public void onResult(ApiResponseRWDGrantPointDto res) {
		// The progress indicator is dismissed before branching, so it closes on success and on
		// failure alike.
		owner.dismissProgress();

		if (ApiBaseTask.isSuccess(res)) {
			// 成功時処理
			owner.updatePointSummary(res.point, res.expireDate);
			
			Toast.makeText(owner.getAppContext(), owner.getString(R.string.msg_reward_point_get_success,
					String.valueOf(res.grantedPoint)), Toast.LENGTH_LONG)
					.show();
			// アプリ間インストールの場合は、ポイント付与が実行したため削除
			if(pointItem.isInnerAppToApps()) {
				RewardPrefs.removeFromWhiteList(owner.getAppContext(), pointItem.pointGrantId);
			}
			// ポイント付与成功時の処理
			pointItem.setIsGrantedPoint(true);
			// The adapter redraws from the same item objects, so the granted flag set just above
			// shows up on screen.
			owner.adapter.notifyDataSetChanged();
		} else {

			owner.onApiResponse(res);
		}

	}
}
