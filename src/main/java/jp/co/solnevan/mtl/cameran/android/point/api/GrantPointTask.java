/*
 * Sends a completed purchase's product id, receipt and signature, together with an account token,
 * to the server so points are granted. Back on the UI thread it updates the fragment and consumes
 * the purchase through the fragment's billingHelper. doInBackground and onPostExecute only forward
 * to requestGrantPoint and handleResult. A response with error code 113 is consumed without
 * updating the points, while other errors reload the item list instead of consuming.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.util.ApiErrorHandler;
import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.exception.CameranHttpException;

/**
 * ポイント付与
 */
class GrantPointTask extends AsyncTask<Void, Void, ApiResponseGrantPointDto> {

	final RewardGetPointFragment fragment;
	final String token;
	final Purchase purchase;

	GrantPointTask(RewardGetPointFragment fragment, String token, Purchase purchase) {
		this.fragment = fragment;
		this.token = token;
		this.purchase = purchase;
	}

	@Override
	protected ApiResponseGrantPointDto doInBackground(Void... paramsVoidArray) {
		return requestGrantPoint(paramsVoidArray);
	}

	@Override
	protected void onPostExecute(ApiResponseGrantPointDto response) {
		handleResult(response);
	}

	protected ApiResponseGrantPointDto requestGrantPoint(Void... paramsVoidArray) {
		ApiResponseGrantPointDto response = null;
		// A missing token or purchase skips the network call. The resulting null reaches
		// handleResult, the same value a CameranHttpException leaves behind.
		if (TextUtils.isEmpty(this.token) || this.purchase == null) {
			return null;
		}
		try {
			ApiRequestGrantPointDto request = new ApiRequestGrantPointDto();
			request.token = this.token;
			request.productId = this.purchase.getProductId();
			request.receipt = this.purchase.getReceipt();
			request.signature = this.purchase.getSignature();
			response = CameranApiClient.grantPoint(request);
		} catch (CameranHttpException e) {
			AppLog.error(e);
		}
		return response;
	}

	protected void handleResult(ApiResponseGrantPointDto response) {
		super.onPostExecute(response);
		if (handleError(response)) {
			// エラーあったら要アイテム一覧取得
			if (isAlreadyRewarded(response)) {
				// 既に付与済みの場合は消化のみ行う
				this.fragment.dismissProgress();
				consumePurchase();
				return;
			}
			this.fragment.onLoginSuccess();
			return;
		}
		// Success path: points and expiry are refreshed from the response, a toast reports
		// grantedPoint, and only then is the purchase consumed.
		this.fragment.dismissProgress();
		// ポイント更新
		this.fragment.updatePointInfo(response.point, response.expireDate);
		// トースト表示
		String message = this.fragment.getString(R.string.msg_reward_point_get_success,
				String.valueOf(response.grantedPoint));
		LayoutUtil.showToast(this.fragment.getAppContext(), message, Toast.LENGTH_LONG);
		// consume化
		consumePurchase();
	}

	private boolean isAlreadyRewarded(ApiResponseGrantPointDto response) {
		// Status is checked before the code is read, so a response without a status never reaches
		// getErrorCode; only code 113 selects the consume-only path.
		if (response != null && response.status != null
				&& ApiErrorHandler.getErrorCode(response) == 113) {
			return true;
		}
		return false;
	}

	private boolean handleError(ApiResponseGrantPointDto response) {
		boolean isError = false;
		if (!ApiErrorHandler.isSuccess(response)) {
			ApiErrorHandler.showErrorMessage(this.fragment.getAppContext(), response);
			isError = true;
		}
		return isError;
	}

	private void consumePurchase() {
		// With no billingHelper nothing is consumed. An IllegalStateException from consumeAsync
		// falls back to reloading the list; otherwise consumeListener receives the result.
		if (this.fragment.billingHelper != null) {
			try {
				this.fragment.billingHelper.consumeAsync(this.purchase, this.fragment.consumeListener);
			} catch (IllegalStateException e) {
				AppLog.error(e);
				// アイテム一覧を再取得する
				this.fragment.onLoginSuccess();
			}
		}
	}
}
