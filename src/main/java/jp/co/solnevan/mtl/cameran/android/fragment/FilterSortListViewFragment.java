/*
 * Shows the filter list as a drag-and-drop list in which each filter can be moved to a new
 * position or switched on or off. onCreateView inflates the DragSortListView and wires in a
 * DragSortController built from the public flags. onActivityCreated then installs the drop
 * listener, loads the filters through the no-argument setListAdapter, and scrolls the normal
 * filter toward mid-screen. Checkbox changes are written straight into the adapter's DTOs. Each
 * drop moves one item in the adapter, logs the move and looks up normalIndex again. Logging goes
 * through the host activity, which must be a CommonActivity.
 */
package jp.co.solnevan.mtl.cameran.android.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView.DropListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.CommonActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.adapter.FilterSortAdapter;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.DisplayUtils;

public class FilterSortListViewFragment extends ListFragment {

    static final String TAG = FilterSortListViewFragment.class.getSimpleName();

    /**
     * Replaced on each setListAdapter call; the checkbox and drop handlers read and change its DTO
     * list directly.
     */
    FilterSortAdapter adapter;
    /** 通常フィルタアイテム場所検索用 */
    private int normalIndex;

    /** ドラッグすり替えコントローラ */
    private DragSortController mController;

    /** ドラッグ・リスト sortフラグ */
    public boolean sortEnabled = true;
    /** ドラッグ・リスト dragフラグ */
    public boolean dragEnabled = true;

    /** フィルタ・ソート画面のパターン */
    private final int pattern = 1;

    /** ドラッグ・リストViewインスタンス */
    private DragSortListView mDslv ;
    /**
     * Like sortEnabled and dragEnabled, these public flags are read only while onCreateView builds
     * the controller, so changing them afterwards has no effect on the list already shown.
     */
    public int dragStartMode = 0;
    public boolean removeEnabled = false;
    public int removeMode = 1;


    /**
     * Header and footer counts are only logged; the fragment gets no arguments and every setting
     * keeps its field default.
     */
    public static FilterSortListViewFragment newInstance(
            final int headers, final int footers) {
        Logger.debug(TAG, "newInstance headers=%d footers=%d", headers, footers);
        final FilterSortListViewFragment fragment = new FilterSortListViewFragment();

        return fragment;
    }


    /** フィルタのカスタマイズ　ログ */
    final void sendMTLUserLogMoveFilter(final String filterName,
            final int lastPos,
            final int firstPos,
            final int sortPos) {
        // The same position on both sides means nothing moved, so no log is sent.
        if (lastPos == firstPos) {
            return;
        }

        // drop passes firstPos as sortPos, which makes the range test true in both branches. With
        // lastPos 2 and firstPos 5, before is 5 - 2 = 3 and after is 5 - 1 - 5 = -1. With lastPos
        // 5 and firstPos 2, before is -3 and after is 2 + 1 - 2 = 1.
        final int before;
        int after;
        if (lastPos - firstPos < 0) {// 下に移動
            before = sortPos - lastPos;
            after = sortPos;
            if (lastPos <= sortPos && sortPos <= firstPos) {
                // sortPos 移動中は配列の一つ上の値が一つ下にずれる
                after -= 1;
            }
            after -= firstPos;
        } else {// 上に移動
            before = sortPos - lastPos;
            after = sortPos;
            if (firstPos <= sortPos && sortPos <= lastPos) {
                // sortPos 移動中は配列の一つ下の値が一つ上にずれる
                after += 1;
            }
            after -= firstPos;
        }
        Logger.debug(TAG, "before=%d after=%d", before, after);
        // A LinkedHashMap keeps the entries in the order they are put: filter name, before, after.
        final LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> map = new LinkedHashMap<l, String>();

        map.put(jp.co.solnevan.mtl.cameran.android.constants.l.filter_type, filterName);
        map.put(jp.co.solnevan.mtl.cameran.android.constants.l.before_place, String.valueOf(before));
        map.put(jp.co.solnevan.mtl.cameran.android.constants.l.after_place, String.valueOf(after));
        // forceUpload is true here, unlike the two-argument overload, which passes false.
        stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.OTHER_SETTING_FILTER_MOVE, map, true);
    }

    /**
     * ドラッグ・ソートコントローラ作成
     */
    public DragSortController buildController(final DragSortListView dslv) {
        Logger.debug(TAG, "buildController");
        // Copies the current remove, sort and drag-init flags into a new controller; dragEnabled
        // is applied to the list itself in onCreateView, not here.
        DragSortController controller = new DragSortController(dslv);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        return controller;
    }

    public FilterSortAdapter getAdapter() {
        return adapter;
    }

    public DragSortController getController() {
        return mController;
    }

    protected int getItemLayout() {
        return R.layout.a_filterlistitem;
    }

    protected int getLayout() {
        return R.layout.a_dslv_list_fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        Logger.debug(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // getListView hands back the DragSortListView that onCreateView returned as the root view.
        mDslv = (DragSortListView) getListView();
        mDslv.setDropListener(onDrop);
        // Must run before the scroll below, because it computes normalIndex from the newly built
        // adapter.
        setListAdapter();

        // 通常フィルタが画面中央付近に来るよう表示位置を調整
        final int extraMargin = (DisplayUtils.getScreenHeight(getActivity()) / 2)
                - (DisplayUtils.dpToPx(getActivity(), 51))
                - CameranApp.STATUSBAR_HEIGHT;
        // Example: a 1920 px tall screen at density 3 gives 960 - 153 - STATUSBAR_HEIGHT pixels
        // between the top of the list and the normal filter row.
        mDslv.setSelectionFromTop(normalIndex, extraMargin);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView");
        mDslv = (DragSortListView) inflater.inflate(getLayout(), container, false);
        mDslv.setScrollingCacheEnabled(false);
        // One controller serves as both the float-view manager and the touch listener for the same
        // list.
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        mDslv.setDragEnabled(dragEnabled);
        return mDslv;
    }

    public void setListAdapter() {
        final FragmentActivity activity = getActivity();
        final boolean forceHideButterfly2 = !UserInfoManager.getInstance(activity)
                .getAllowNumberCertification();

        final FilterManager fManager = FilterManager.getInstance();
        // The flag is the inverse of the number-certification permission and is set on the
        // FilterManager singleton before the list is fetched.
        fManager.setForceHideButterfly2(forceHideButterfly2);
        final ArrayList<FilterSortDto> filters = fManager.getFilterAllNewBySortDto(activity, pattern);
        adapter = new FilterSortAdapter(getActivity(),
                getItemLayout(),
                R.id.list_item,
                onCheckedChange,
                filters);
        // The adapter gets the same pattern value, 1, that selected the list.
        adapter.pattern = this.pattern;
        this.setListAdapter(adapter);

        // リスト上の通常フィルタアイテム場所検索
        this.normalIndex = adapter.getNormalFilterIndex();
    }

    /**
     * Relies on the adapter tagging each checkbox with its row position, as an Integer, under
     * list_item_position_key. The new state is written only into the DTO held in memory.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView,
                final boolean isChecked) {
            final int position = (Integer) buttonView.getTag(R.id.list_item_position_key);
            final FilterSortDto dto = adapter.getDtos().get(position);
            dto.isOnFlg = isChecked;
        }
    };

    /**
     * Takes the item at firstPos out and reinserts it at index lastPos. For example, firstPos 1
     * and lastPos 4 moves the second row into the fifth slot.
     */
    private DropListener onDrop = new DropListener() {
        @Override
        public void drop(final int lastPos, final int firstPos) {
            final FilterSortDto first = adapter.getItem(firstPos);
            // The logged filter name comes from the item at lastPos, read before the move happens.
            final FilterSortDto last = adapter.getItem(lastPos);

            // ここでログ叩く
            // フィルタのカスタマイズ
            sendMTLUserLogMoveFilter(last.filterDto.getName(), lastPos, firstPos, firstPos);
            adapter.remove(first);
            adapter.insert(first, lastPos);
            adapter.notifyDataSetChanged();

            // リスト上の通常フィルタアイテム場所検索
            normalIndex = adapter.getNormalFilterIndex();
        }
    };

    /**
     * Defaults forceUpload to false.
     */
    protected void stampAsync(final k screen,
            final Map<l, String> extinfo) {
        this.stampAsync(screen, extinfo, false);
    }

    protected void stampAsync(final k screen,
            final Map<l, String> extinfo,
            final boolean forceUpload) {
        // The host must be a CommonActivity or the cast throws; when the fragment is detached,
        // getActivity gives null and nothing is logged.
        final CommonActivity parentActivity = (CommonActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.getMtlLogger().stampAsync(parentActivity,
                    screen, extinfo, forceUpload);
        }
    }

    protected void stampScreen(final k screen) {
        final k screenId = screen;
        // Needs the same CommonActivity host as stampAsync and skips logging while detached.
        final CommonActivity parentActivity = (CommonActivity) getActivity();
        if (parentActivity != null) {
            parentActivity.getMtlLogger().stampScreen(parentActivity, screenId);
        }
    }

}
