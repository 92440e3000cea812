/*
 * Shows the point balance and a pull-to-refresh list of purchasable point items, and drives
 * purchasing through the host activity's billing helper. onLoginSuccess starts ItemListTask, whose
 * ItemListCallback stores the server products in items and queries the billing inventory;
 * InventoryListener then calls applyInventory and updateAdapter. Tapping an item either launches
 * the purchase flow or, for an owned item or when no helper exists, goes straight to
 * GrantPointTask. That task consumes the purchase so ConsumeListener can finish up. The listener
 * classes read and write items, selectedItem and billingHelper on this fragment directly.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewBaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.WebUrls;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseIabItemListDto.ApiResponseIabItemDto;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.PointListAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.iab.ActivityResultHandler;
import jp.co.solnevan.mtl.cameran.android.util.iab.AppLog;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabConsumeListener;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabInventory;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabInventoryListener;
import jp.co.solnevan.mtl.cameran.android.util.billing.Purchase;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabPurchaseListener;
import jp.co.solnevan.mtl.cameran.android.util.iab.IabSkuDetails;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DateFormatUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import calvizo.core.exception.CoreException;
import calvizo.core.http.CollectionUtils;

public class RewardGetPointFragment extends CommonFragment {

	private TextView pointText;
	private TextView expireDateText;
	private PullToRefreshListView pullToRefreshListView;

	// product
	private PointListAdapter adapter;	// item一覧
	/**
	 * Backs the adapter's first fill. It starts as header plus footer, is replaced by the server
	 * products, and applyInventory later wraps the remaining products in a header and footer
	 * again.
	 */
	ArrayList<ApiResponseIabItemDto> items;
	/**
	 * Item the user last tapped. ConsumeListener reads it to choose between a reload and closing
	 * the dialog, and to fill the tracking event.
	 */
	ApiResponseIabItemDto selectedItem;

	// google
	ActivityResultHandler billingHelper;
	/**
	 * Each listener is created once per fragment and reused for every inventory query and consume
	 * call.
	 */
	IabInventoryListener inventoryListener = new InventoryListener(this);
	IabConsumeListener consumeListener = new ConsumeListener(this);

	/**
	 * onCreateView
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @throws CoreException
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
		Logger.log("onCreateViewExec");
		View layout = inflater.inflate(R.layout.sns_get_point_layout, null);

		layout.findViewById(R.id.sns_rwd_get_point_header_back_button).setOnClickListener(this);
		layout.findViewById(R.id.sns_rwd_get_point_footer_use_point_button).setOnClickListener(this);
		layout.findViewById(R.id.sns_rwd_get_point_footer_use_point_button).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.sns_timelines_fragment_layout_point_get_view).setVisibility(View.GONE);
		layout.findViewById(R.id.sns_timelines_fragment_layout_point_layout_top).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.sns_timelines_fragment_layout_point_layout_bottom).setVisibility(View.VISIBLE);

		RewardGetPointFragmentActivity activity = (RewardGetPointFragmentActivity) requireActivity();

		// ポイント表示セット
		this.pointText = (TextView) layout.findViewById(R.id.sns_timelines_fragment_layout_point_num);
		this.expireDateText = (TextView) layout.findViewById(R.id.sns_timelines_fragment_layout_point_expire_date_text);

		long point = activity.getCurrentPoint();
		// A zero balance leaves the text as laid out until updatePointInfo sets it from the
		// server.
		if (point > 0) {
			this.pointText.setText(String.valueOf(point));
		}

		this.pullToRefreshListView = (PullToRefreshListView) layout.findViewById(R.id.sns_rwd_get_point_listview);
		this.pullToRefreshListView.setOnRefreshListener(new RefreshListener(this));
		ListView listView = this.pullToRefreshListView.getRefreshableView();
		// The adapter survives view recreation, so a second createContentView only reattaches it
		// instead of rebuilding the header and footer list.
		if (this.adapter == null) {
			this.items = new ArrayList<ApiResponseIabItemDto>();
			// ヘッダー、フッター
			this.items.add(ApiResponseIabItemListDto.newInstanceHeader());
			this.items.add(ApiResponseIabItemListDto.newInstanceFooter());
			this.adapter = new PointListAdapter(getAppContext(), this, R.layout.sns_rwd_get_point_item_row_layout, this.items);
			this.adapter.refreshFooterPosition();
			listView.setAdapter(this.adapter);
		} else {
			listView.setAdapter(this.adapter);
		}

		this.setActivityHeight(700);

		// アイテム一覧取得
		this.onLoginSuccess();

		return layout;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) {
	}

	/**
	 * ボタン処理（ViewOnClicにセットされるメソッド）
	 *
	 * @param v
	 */
	@Override
	protected void onViewReady(View v) throws CoreException {
		RewardGetPointFragmentActivity activity = (RewardGetPointFragmentActivity) requireActivity();
		switch (v.getId()) {
		case R.id.sns_rwd_get_point_header_back_button: {

			activity.finish();
		}
			break;
		case R.id.sns_rwd_get_point_footer_use_point_button: {
			// The used-point preference is saved only when getSource returns 0.
			if (activity.getSource() == 0) {
				RewardPrefs.saveClickUsePointBtn(getAppContext(), true);
			}
			activity.finish();
		}
			break;
		case R.id.sns_get_point_item_header_bg: {
			pushFragment(new RewardGetPointFragment2());
		}
			break;
		case R.id.sns_rwd_get_point_item_button: {
			ApiResponseIabItemDto model = (ApiResponseIabItemDto) v.getTag();
			// A view without a tag, or a missing activity, re-enables the button and does nothing
			// else.
			if (model == null || activity == null) {
				v.setEnabled(true);
				break;
			}
			selectedItem = model;
			// Owned items and a missing helper both skip the purchase flow: model.purchase goes
			// straight to GrantPointTask, which grants points and then consumes it when a helper
			// exists.
			if (model.alreadyPurchased() || this.billingHelper == null) {
				// 購入済みのものは先にポイント付与して消化する
				hideHeaderProgress();
				AsyncTask<Void, Void, ApiResponseGrantPointDto> task = createGrantPointTask(getAccountIdOrNull(), model.purchase);
				task.execute();
				return;
			}
			// 商品購入トラッキング
			{
				final LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
				params.put(LogParam.point, model.getPoint());
				params.put(LogParam.price, model.price);
				EventTracker.trackEventWithOptions(getActivity(), 406001, params);
			}
			// An IllegalStateException from launchPurchaseFlow closes the progress dialog;
			// otherwise PurchaseListener receives the outcome.
			try {
				hideHeaderProgress();
				// developer payload は空文字
				String payload = "";
				this.billingHelper.launchPurchaseFlow(activity, model.productId, 10001, this.purchaseListener, payload);
			} catch (IllegalStateException e) {
				AppLog.error(e);
				dismissProgress();
			}
		}
			break;
		case R.id.sns_link_textview1: {
			if (checkNetwork(activity)) {
				// Both link buttons open a WebViewBaseActivity page whose URL carries
				// DeviceUtil.getLanguage2 as the locale parameter, and only when checkNetwork
				// passes.
				Intent intent = WebViewBaseActivity.createIntent(
						activity,
						0,
						WebUrls.getFormattedWebUrl("specified_commercial_transaction.html?locale=%s",
								DeviceUtil.getLanguage2(activity)),
						getString(R.string.msg_point_purchase_specified_commercial_transaction), 3);
				startActivitySafe(intent);
			}
		}
			break;
		case R.id.sns_link_textview2: {
			if (checkNetwork(activity)) {
				Intent intent = WebViewBaseActivity.createIntent(activity, 0,
						WebUrls.getFormattedWebUrl("settlement.html?locale=%s", DeviceUtil.getLanguage2(activity)),
						getString(R.string.msg_point_purchase_settlement), 3);
				startActivitySafe(intent);
			}
		}
			break;
		}
	}

	/**
	 * 一覧のリフレッシュを終了する
	 */
	final void finishRefresh() {
		// Null until createContentView runs, so callbacks that arrive earlier skip the refresh
		// reset.
		if (pullToRefreshListView != null) {
			pullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * アイテム一覧を取得する
	 */
	final void onLoginSuccess() {
		// ネットワークチェック
		if (!checkNetwork(getAppContext())) {
			// オフライン
			finishRefresh();
			dismissProgress();
			return;
		}
		// The account id is sent as the request token. The task is passed to addAsyncTask and run
		// with startParallel, and ItemListCallback receives the response.
		try {
			// サーバからアイテム一覧を取得
			ApiRequestDto request = new ApiRequestDto();
			request.token = getAccountId();
			ApiBaseTask<ApiRequestDto, ApiResponseIabItemListDto> task = new ItemListTask(this, getAppContext(), new ItemListCallback(this));
			addAsyncTask(task);
			task.startParallel(request);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}

	/**
	 * Returns null for an empty token or a null purchase; otherwise returns a new GrantPointTask
	 * that the caller must execute.
	 */
	AsyncTask<Void, Void, ApiResponseGrantPointDto> createGrantPointTask(String token, Purchase purchase) {
		if (TextUtils.isEmpty(token) || purchase == null) {
			return null;
		}
		return new GrantPointTask(this, token, purchase);
	}

	@Override
	public void onPause() {
		super.onPause();
		dismissProgress();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The helper is read again from the host activity on every resume. Without one the
		// activity is finished, while the tracking call below still runs.
		this.billingHelper = getBillingHelper();
		if (billingHelper == null) {
			finishActivity();
		}
		AppLog.info("onResume");
		EventTracker.trackEventWithOptions(getActivity(), 406000, null);
	}

	void updateAdapter() {
		if (this.adapter == null) {
			return;
		}
		// The adapter is cleared even when items is empty, and in that case it is neither refilled
		// nor notified.
		this.adapter.clear();
		if (!CollectionUtils.isNullOrEmpty(this.items)) {
			// Uses a bulk addAll from API level 11; older devices add the items one by one, in the
			// same order.
			if (Build.VERSION.SDK_INT >= 11) {
				this.adapter.addAll(this.items);
			} else {
				for (ApiResponseIabItemDto model : this.items) {
					this.adapter.add(model);
				}
			}
			this.adapter.refreshFooterPosition();
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the balance text and shows an expiry only when both point and availableDate are
	 * positive. It also copies both values into the host activity.
	 */
	void updatePointInfo(long point, long availableDate) {
		// ポイント
		this.pointText.setText(String.valueOf(point));

		if (point > 0 && availableDate > 0) {
			this.expireDateText.setVisibility(View.VISIBLE);
			// availableDate counts seconds, because Date expects milliseconds: 1500 becomes
			// 1500000.
			String expireDate = DateFormatUtils.formatDate(getAppContext(), new Date(availableDate * 1000));
			this.expireDateText.setText(getString(R.string.msg_reward_floating_expiration_date, expireDate));
		} else {
			// INVISIBLE rather than GONE keeps the text's space, so the layout does not shift.
			this.expireDateText.setVisibility(View.INVISIBLE);
		}

		try {
			// A CoreException from requireActivity is logged, leaving the texts updated but the
			// activity's copy of the values unchanged.
			RewardGetPointFragmentActivity activity = (RewardGetPointFragmentActivity) requireActivity();
			activity.setCurrentPoint(point);
			activity.setExpireDate(availableDate);
		} catch (CoreException e) {
			Logger.log(e);
		}
	}

	void applyInventory(IabInventory inventory) {
		// A null inventory or empty items leaves only the header and footer, so the list shows no
		// product rows.
		if (inventory == null || CollectionUtils.isNullOrEmpty(this.items)) {
			if (this.items == null) {
				this.items = new ArrayList<ApiResponseIabItemDto>();
			}
			this.items.clear();
			// ヘッダーとフッタだけ残しておく
			this.items.add(ApiResponseIabItemListDto.newInstanceHeader());
			this.items.add(ApiResponseIabItemListDto.newInstanceFooter());
			return;
		}

		List<IabSkuDetails> skuDetailsList = inventory.getSkuDetailsList();
		if (CollectionUtils.isNullOrEmpty(skuDetailsList)) {
			this.items.clear();
			// ヘッダーとフッタだけ残しておく
			this.items.add(ApiResponseIabItemListDto.newInstanceHeader());
			this.items.add(ApiResponseIabItemListDto.newInstanceFooter());
			return;
		}

		// productIdが一致するものが存在しない時はリストから削除する
		final int itemSize = this.items.size();
		// Walks backwards so that removing index i never shifts entries not yet visited. For [A,
		// B, C] with SKUs for A and C, i=2 keeps C, i=1 removes B and i=0 keeps A, giving [A, C]
		// and then [header, A, C, footer].
		for (int i = itemSize - 1; i >= 0; i--) {
			ApiResponseIabItemDto item = this.items.get(i);
			boolean isExist = false;
			for (IabSkuDetails skuDetail : skuDetailsList) {
				// A matched item takes its title, description, price and micros from the store,
				// and the inventory's purchase for that SKU, which later serves as model.purchase
				// for GrantPointTask.
				if (item.productId != null && item.productId.equals(skuDetail.getProductId())) {
					isExist = true;
					item.title = skuDetail.getTitle();
					item.description = skuDetail.getDescription();
					item.price = skuDetail.getPrice();
					item.price_amount_micros = skuDetail.getPriceAmountMicros();
					item.purchase = inventory.getPurchase(skuDetail.getSku());
					break;
				}
			}
			if (!isExist) {
				// 存在しなかったら削除
				this.items.remove(i);
				AppLog.warn("updateItemList [" + i + "]" + item.productId + " not exists");
			}
		}
		// 先頭にヘッダー、末尾にフッターを追加
		this.items.add(0, ApiResponseIabItemListDto.newInstanceHeader());
		this.items.add(ApiResponseIabItemListDto.newInstanceFooter());
	}

	/** Callbacks for purchase events. */
	private IabPurchaseListener purchaseListener = new PurchaseListener(this);

	/**
	 * Returns null when the fragment is detached or its activity is not a
	 * RewardGetPointFragmentActivity.
	 */
	private ActivityResultHandler getBillingHelper() {
		FragmentActivity activity = getActivity();
		ActivityResultHandler helper = null;
		if (activity != null && activity instanceof RewardGetPointFragmentActivity) {
			helper = ((RewardGetPointFragmentActivity) activity).getHandler();
		}
		return helper;
	}
}
