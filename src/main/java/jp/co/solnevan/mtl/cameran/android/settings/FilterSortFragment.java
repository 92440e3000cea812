/*
 * Screen for reordering filters by dragging them and switching each one on or off. onCreateView
 * builds the DragSortListView and its drag controller. onActivityCreated then attaches the drop
 * listener, loads the list into a new adapter and scrolls so the reference row sits near the
 * middle of the screen. The drop and checkbox listeners work on the package-visible adapter field,
 * which stays null until loadFilterList runs. Moves are reported through reportReorder.
 */
package jp.co.solnevan.mtl.cameran.android.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.setting.filtersort.FilterSortAdapter;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.DisplayUtils;

/**
 * フィルターの並び替え・表示切り替え画面のフラグメント<br>
 */
public class FilterSortFragment extends ListFragment {

	final static String TAG = FilterSortFragment.class.getSimpleName();

	/** リストビュー ドラッグでのソート */
	private DragSortListView listView;

	/** ドラッグ開始モード */
	public int dragStartMode = 0;
	/** ドラッグ開始できるかデフォルト=true */
	public boolean dragStartEnabled = true;
	/** ドラッグでのソートが有効か */
	public boolean dragEnabled = true;
	public boolean sortEnabled = false;
	public int removeMode = 1;

	/**
	 * リストビュー ドラッグ開始時のコントローラー
	 */
	public DragSortController buildController(DragSortListView listView) {
		// Called once from onCreateView, so the drag fields must be set before the view is created
		// to have any effect.
		Logger.d(TAG, "buildController");
		DragSortController controller = new DragSortController(listView);
		controller.setRemoveEnabled(sortEnabled);
		controller.setSortEnabled(dragStartEnabled);
		controller.setDragInitMode(dragStartMode);
		return controller;
	}

	/** ドラッグでのソートを行った際の並び替え処理 */
	private DragSortListView.DropListener dropListener = new FilterDropListener(this);

	/** 並び替え位置の基準となるインデックス */
	private int normalPosition;

	/**
	 * Replaced by a new adapter on each loadFilterList call and shared with the drop and checkbox
	 * listeners.
	 */
	FilterSortAdapter adapter;

	/** チェックボックスの切り替えリスナー */
	private CompoundButton.OnCheckedChangeListener checkListener = new CheckedChangeListener(
			this);

	protected int getLayoutId() {
		return R.layout.filter_setting_fragment;
	}

	protected int getItemLayoutId() {
		return R.layout.filter_list_item;
	}

	@SuppressLint("NewApi")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.d(TAG, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		// ListFragment returns the list from the view that onCreateView returned, so this cast
		// holds as long as that layout root is a DragSortListView.
		listView = (DragSortListView) getListView();
		listView.setDropListener(dropListener);

		// Must run before the scroll below, because it sets normalPosition.
		loadFilterList();

		// 微調整offset
		int offset = DisplayUtils.getScreenHeight(getActivity()) / 2
				- DisplayUtils.dpToPx(getActivity(), 51)
				- CameranApp.touchSizePx;
		// Places the reference row offset pixels below the top of the list. The offset is half the
		// screen height minus 51dp minus the app's touch size. For example, on a 1920-pixel-tall
		// screen where 51dp is 153px and the touch size is 100px, the offset is 960 - 153 - 100 =
		// 707.
		listView.setSelectionFromTop(normalPosition, offset);
	}

	public FilterSortAdapter getAdapter() {
		return adapter;
	}

	/** フィルターの順序リストを読み込み */
	public void loadFilterList() {
		FragmentActivity activity = getActivity();
		// The butterfly flag is set on the shared FilterManager ahead of the list fetch below.
		boolean hideButterfly = !UserInfoManager.getInstance(activity)
				.isAllowNumberCertification();
		FilterManager filterManager = FilterManager.getInstance();
		filterManager.setHideButterfly(hideButterfly);
		final ArrayList<FilterSortDto> ids = filterManager
				.getFilterSortList(activity, 1);
		this.adapter = new FilterSortAdapter(getActivity(),
				getItemLayoutId(), R.id.filter_list_name_textview,
				checkListener, ids);
		this.adapter.layoutMode = 1;
		setListAdapter(adapter);

		// Stored once per load and used for the initial scroll.
		normalPosition = adapter.findOriginalIndex();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView");
		// The inflated layout root must itself be the DragSortListView. The controller serves as
		// both the float view manager and the touch listener, so it decides which touches start a
		// drag.
		listView = (DragSortListView) inflater.inflate(getLayoutId(),
				container, false);
		listView.setScrollingCacheEnabled(false);

		DragSortController controller = buildController(listView);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(dragEnabled);
		return listView;
	}

	/**
	 * Converts a move into places relative to the reference index: before = normal - old, and
	 * after = normal + offset - new. The offset corrects for the reference row shifting by one
	 * when the moved item crosses it.
	 */
	final void reportReorder(String name, int oldPosition,
			int newPosition, int normal) {
		// Equal positions produce no event; FilterDropListener already filters these out.
		if (oldPosition != newPosition) {
			int from = normal - oldPosition;
			// Moving down: with normal 5, old 2 and new 7, before is 3. The move crosses the
			// reference row, so offset is -1 and after is 5 - 1 - 7 = -3.
			if (oldPosition - newPosition < 0) {
				int offset = 0;
				if (oldPosition <= normal && normal <= newPosition) {
					offset = -1;
				}
				int to = normal + offset - newPosition;
				Logger.d(TAG, "before=%d after=%d", from, to);
				// Analytics :: Event
				LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
				params.put(LogParam.filter_type, name);
				params.put(LogParam.before_place, String.valueOf(from));
				params.put(LogParam.after_place, String.valueOf(to));
				EventTracker.trackEventWithOptions(getActivity(),
						3424, params);
			} else {
				// Moving up: with normal 5, old 7 and new 2, before is -2. Offset is 1, so after
				// is 5 + 1 - 2 = 4.
				int offset = 0;
				if (newPosition <= normal && normal <= oldPosition) {
					offset = 1;
				}
				int to = normal + offset - newPosition;
				Logger.d(TAG, "before=%d after=%d", from, to);
				// Analytics :: Event
				LinkedHashMap<LogParam, String> params = new LinkedHashMap<LogParam, String>();
				params.put(LogParam.filter_type, name);
				params.put(LogParam.before_place, String.valueOf(from));
				params.put(LogParam.after_place, String.valueOf(to));
				EventTracker.trackEventWithOptions(getActivity(),
						3424, params);
			}
		}
	}
}
