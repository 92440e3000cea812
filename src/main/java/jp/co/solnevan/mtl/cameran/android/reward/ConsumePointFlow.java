/*
 * Drives spending reward points on one product. It shows the product dialog and checks the
 * product's state with the server when the user confirms. It then sends a subscribe or purchase
 * request, reports an already bought product, or shows a point-shortage dialog. The listeners,
 * tasks and callbacks in this package each keep one flow and read its activity, product, target
 * ID, point text and result listener. Loading is shown when the state check starts and hidden by
 * whichever step ends the exchange, and choices and outcomes go to EventTracker with numeric
 * codes.
 */
package jp.co.solnevan.mtl.cameran.android.reward;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import java.io.File;
import java.util.LinkedHashMap;

import com.mozillaonline.providers.DownloadManager;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDCheckStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDPurchaseDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDSubscribeDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.point.api.RewardPointDialog;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FileUtils;
import jp.co.solnevan.mtl.cameran.android.util.StorageUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;

public class ConsumePointFlow {
	static final String TAG = ConsumePointFlow.class.getSimpleName();
	/**
	 * Set only by create. Used to show dialogs and loading and to open activities, and read by the
	 * package's listeners and callbacks through the flow.
	 */
	FragmentActivity activity;
	/**
	 * The product item the flow works on. Its productId is sent in every request, and its name and
	 * points go into each logged event.
	 */
	ApiResponseRIDDProductItemDto product;
	/**
	 * targetId and pointText are only copied into logged events. pointText is left out of an event
	 * when it is empty.
	 */
	String targetId;
	String pointText;
	/**
	 * Holds the most recently started state check; each confirm press replaces it with a new task.
	 */
	ApiBaseTask<ApiRequestRWDCheckStateDto, ApiResponseRWDCheckStateDto> checkStateTask;
	/**
	 * Set by startConsumePointFlow and may stay null, so each notification checks it first.
	 */
	ConsumeResultListener listener;

	/**
	 * Private, so instances come only from create.
	 */
	private ConsumePointFlow() {
	};

	/**
	 * フローを生成する。
	 * 
	 * @param activity
	 * @param product
	 * @param targetId
	 * @param pointText
	 */
	public static ConsumePointFlow create(final FragmentActivity activity, ApiResponseRIDDProductItemDto product,
			String targetId, String pointText) {
		ConsumePointFlow ret = new ConsumePointFlow();
		ret.activity = activity;
		ret.product = product;
		ret.targetId = targetId;
		ret.pointText = pointText;

		return ret;
	}

	/**
	 * 購入状態と購入ダイアログを出すフロー開始。 結果はlistenerにて通知される。
	 * 
	 * @param listener
	 */
	public void startConsumePointFlow(ConsumeResultListener listener) {
		Logger.logFormat(TAG, "startConsumePointFlow productId=%s productType=%d", product.productId, product.productType);
		// Stored before the dialog opens so that callbacks from later steps find it.
		this.listener = listener;
		Bundle data = RewardPointDialog.createProductBundle(activity, product);
		RewardPointDialog.show(activity, new CheckStateDialogListener(this), data);
		logStatusEvent(-1, product, targetId, pointText);
	}

	/**
	 * App Versionをチェックして必要であれば更新を促すダイアログを表示する。
	 * 
	 * @param activity
	 *            ダイアログを表示させるためFragmentActivityを利用する。
	 * @param product
	 * @return 更新不要の場合true
	 */
	public static boolean checkAppVersion(FragmentActivity activity, ApiResponseRIDDProductItemDto product) {
		// Returns true only when activity and product are present, requireAppVersion is non-empty
		// and compareVersions does not return 1. A return of 1 shows the update dialog instead and
		// yields false.
		boolean ret = false;
		if (activity != null && product != null && !TextUtils.isEmpty(product.requireAppVersion)) {
			String currentVersion = ApplicationUtil.getVersionName2(activity);
			if (calvizo.update.VersionComparator.compareVersions(currentVersion, product.requireAppVersion) == 1) {
				Logger.logFormatNotice(TAG, "startConsumePointFlowPreCheck needs update currentVer=%s requireVer=%s", currentVersion,
						product.requireAppVersion);
				Bundle data = RewardPointDialog.createNeedsUpdateBundle(activity, product);
				RewardPointDialog.show(activity, new ConsumeDialogListener(activity), data);
			} else {
				// 更新不要
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Logs a shortage-dialog event: -1 maps to 405000, 0 to 405010 and any other value to 405020.
	 * showConsumeDialog passes -1 when the dialog opens, and RewardPointDialogListener passes the
	 * pressed button.
	 */
	void logPointEvent(int contentID, ApiResponseRIDDProductItemDto product, String targetId, String pointText) {
		UserInfoManager uim = UserInfoManager.getInstance(activity);
		// LinkedHashMap keeps the options in insertion order. point and user_id are added only
		// when non-empty, while target_id is always added, even when it is null.
		LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
		options.put(LogParam.productId, product.productId);
		options.put(LogParam.name, product.name);
		options.put(LogParam.requirePoint, String.valueOf(product.requirePoint));
		if (!TextUtils.isEmpty(pointText)) {
			options.put(LogParam.point, pointText);
		}
		String uuid = uim.getUniqueIdOrNull();
		if (!TextUtils.isEmpty(uuid)) {
			options.put(LogParam.user_id, uuid);
		}
		options.put(LogParam.target_id, targetId);

		int code = 0;
		if (contentID == -1) {
			code = 405000;
		} else if (contentID == 0) {
			code = 405010;
		} else {
			code = 405020;
		}

		EventTracker.trackEventWithOptions(activity, code, options);
	}

	/**
	 * Logs a product-dialog or outcome event: -1 maps to 403000, 9 to 404000, 0 to 403010 and any
	 * other value to 403020. The purchase and subscribe callbacks pass 9 after success. The two
	 * statuses logged here come from the product item, not from the state check response.
	 */
	final void logStatusEvent(int contentID, ApiResponseRIDDProductItemDto product, String targetId, String pointText) {
		UserInfoManager uim = UserInfoManager.getInstance(activity);
		LinkedHashMap<LogParam, String> options = new LinkedHashMap<LogParam, String>();
		options.put(LogParam.productId, product.productId);
		options.put(LogParam.name, product.name);
		options.put(LogParam.requirePoint, String.valueOf(product.requirePoint));
		options.put(LogParam.subscribeStatus, String.valueOf(product.subscribeStatus));
		options.put(LogParam.purchaseStatus, String.valueOf(product.purchaseStatus));
		if (!TextUtils.isEmpty(pointText)) {
			options.put(LogParam.point, pointText);
		}
		String uuid = uim.getUniqueIdOrNull();
		if (!TextUtils.isEmpty(uuid)) {
			options.put(LogParam.user_id, uuid);
		}
		options.put(LogParam.target_id, targetId);

		int code = 0;
		if (contentID == -1) {
			code = 403000;
		} else if (contentID == 9) {
			code = 404000;
		} else if (contentID == 0) {
			code = 403010;
		} else {
			code = 403020;
		}

		EventTracker.trackEventWithOptions(activity, code, options);
	}

	/**
	 * Builds a new task on each call, wired to a CheckStateCallback for this flow, so every
	 * confirm press runs its own request.
	 */
	final ApiBaseTask<ApiRequestRWDCheckStateDto, ApiResponseRWDCheckStateDto> createCheckStateTask() {
		return new CheckStateTask(this, activity, new CheckStateCallback(this));
	}

	/**
	 * Returns true for product types 1, 3 and 5 whatever the status, which stops
	 * CheckStateCallback from also trying the purchase handler; any other type returns false and
	 * changes nothing.
	 */
	final boolean handleSubscribeState(ApiResponseRWDCheckStateDto state) {
		boolean ret = false;
		boolean isSubscribe = state.productType == 1
				|| state.productType == 3
				|| state.productType == 5;
		if (isSubscribe) {
			ret = true;
			// Statuses 0 and 1 both send one subscribe request and leave loading shown for
			// SubscribeCallback to hide. Status 2 shows the shortage dialog, and any other value
			// only hides loading.
			switch (state.subscribeStatus) {
			case 0:
			case 1:
				try {
					ApiRequestRWDSubscribeDto req = new ApiRequestRWDSubscribeDto();
					req.token = UserInfoManager.getInstance(activity).getDeviceSettingA();
					req.uuid = UserInfoManager.getInstance(activity).getOrCreateUuid();
					req.transactionId = "null#1234567890";
					req.productId = product.productId;
					req.subscribeCount = 1;
					ApiBaseTask<ApiRequestRWDSubscribeDto, ApiResponseRWDSubscribeDto> subscribeTask = createSubscribeTask();
					subscribeTask.executeSafety(req);
				} catch (calvizo.core.exception.CoreException e) {
					Logger.logException(e);
					hideLoading();
					LayoutUtil.setContentLayoutByName(activity, activity.getString(R.string.msg_err_150));
				}
				break;
			case 2:
				// ポイント不足
				hideLoading();
				// The shortage is requiredPoint minus point: 500 required with 320 held gives 180.
				showConsumeDialog(state.point, state.requiredPoint - state.point);
				break;
			default:
				// 予期しない値の場合
				hideLoading();
				break;
			}
		}
		return ret;
	}

	private ApiBaseTask<ApiRequestRWDSubscribeDto, ApiResponseRWDSubscribeDto> createSubscribeTask() {
		return new SubscribeTask(this, activity, new SubscribeCallback(this));
	}

	/**
	 * Same contract as handleSubscribeState, for product types 2, 4 and 6 and keyed on
	 * purchaseStatus. Status 0 sends a purchase request, 1 reports the product as already bought,
	 * 2 shows the shortage dialog, and anything else only hides loading.
	 */
	final boolean handlePurchaseState(ApiResponseRWDCheckStateDto state) {
		boolean ret = false;
		boolean isPurchase = state.productType == 2
				|| state.productType == 4
				|| state.productType == 6;
		if (isPurchase) {
			ret = true;
			switch (state.purchaseStatus) {
			case 0: // 未購入
				try {
					ApiRequestRWDPurchaseDto req = new ApiRequestRWDPurchaseDto();
					req.token = UserInfoManager.getInstance(activity).getDeviceSettingA();
					req.uuid = UserInfoManager.getInstance(activity).getOrCreateUuid();
					req.transactionId = "null#1234567890";
					req.productId = product.productId;
					ApiBaseTask<ApiRequestRWDPurchaseDto, ApiResponseRWDPurchaseDto> purchaseTask = createPurchaseTask();
					purchaseTask.executeSafety(req);
				} catch (calvizo.core.exception.CoreException e) {
					Logger.logException(e);
					hideLoading();
					LayoutUtil.setContentLayoutByName(activity, activity.getString(R.string.msg_reward_purchase_fail));
				}
				break;
			case 1:
				// 購入済み
				hideLoading();
				if (listener != null) {
					// Builds a purchase response from the state, with requiredPoint as
					// consumedPoint, because onPurchased takes the same type that PurchaseCallback
					// passes after a request.
					ApiResponseRWDPurchaseDto purchase = new ApiResponseRWDPurchaseDto();
					purchase.point = state.point;
					purchase.purchaseStatus = state.purchaseStatus;
					purchase.expireDate = state.expireDate;
					purchase.consumedPoint = state.requiredPoint;
					purchase.contentsUrl = state.contentsUrl;
					listener.onPurchased(purchase);
				}
				// Type 4 with a contents URL downloads the file, which also shows the wallpaper
				// message; otherwise the already-purchased message is shown.
				if (state.productType == 4 && !TextUtils.isEmpty(state.contentsUrl)) {
					downloadContents(state.contentsUrl);
				} else {
					LayoutUtil.setContentLayoutByName(activity,
							activity.getString(R.string.msg_reward_purchase_already_done));
				}
				break;
			case 2:
				// ポイント不足
				hideLoading();
				showConsumeDialog(state.point, state.requiredPoint - state.point);
				break;
			default:
				// 予期しない値の場合
				hideLoading();
				break;
			}
		}

		return ret;
	}

	private ApiBaseTask<ApiRequestRWDPurchaseDto, ApiResponseRWDPurchaseDto> createPurchaseTask() {
		return new PurchaseTask(this, activity, new PurchaseCallback(this));
	}

	/**
	 * Only BaseActivity and BaseSnsActivity get a progress call, and BaseActivity is checked
	 * first. Any other activity, or null, is left unchanged, here and in hideLoading.
	 */
	final void showLoading() {
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).showProgress();
			} else if (activity instanceof BaseSnsActivity) {
				((BaseSnsActivity) activity).showProgress();
			}
		}
	}

	final void hideLoading() {
		if (activity != null) {
			if (activity instanceof BaseActivity) {
				((BaseActivity) activity).hideProgress();
			} else if (activity instanceof BaseSnsActivity) {
				((BaseSnsActivity) activity).clearProgress();
			}
		}
	}

	/**
	 * Saves the file in the wallpapers directory under the URL's last path segment, so a path
	 * ending in /img/sea.jpg becomes sea.jpg there. The directory is created before the request is
	 * queued on the app's download manager. The message naming the product is shown right away,
	 * not when the download finishes.
	 */
	final void downloadContents(String url) {
		Uri uri = Uri.parse(url);
		String destDirPath = StorageUtil.getWallpapersDir();
		File dest = new File(destDirPath + "/" + uri.getLastPathSegment());
		FileUtils.ensureDirectory(dest.getParentFile());
		Uri destUri = Uri.fromFile(dest);
		DownloadManager.Request requestDownload = new DownloadManager.Request(uri);
		requestDownload.setDestinationUri(destUri);
		requestDownload.setDescription(product.name);
		CameranApp.downloadManager.enqueue(requestDownload);
		LayoutUtil.setContentLayoutByName(activity,
				activity.getString(R.string.msg_reward_dialog_done_purchase_wallpaper_body, product.name));
	}

	/**
	 * ポイント不足だった時のリワードダイアログを出す
	 * 
	 * @param currentPoint
	 *            : 現在のポイント
	 * @param shortage
	 *            : 不足するポイント
	 */
	public void showConsumeDialog(long currentPoint, long shortage) {
		// Opens the shortage dialog, whose listener keeps currentPoint for the get-point screen,
		// and logs code 405000.
		Bundle data = RewardPointDialog.createShortageBundle(activity, shortage);
		RewardPointDialog.show(activity, new RewardPointDialogListener(this, currentPoint), data);
		logPointEvent(-1, product, targetId, pointText);
	}
}
