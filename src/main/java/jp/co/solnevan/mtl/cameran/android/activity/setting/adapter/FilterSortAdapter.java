/*
 * Binds a list of FilterSortDto rows, each showing a name, a thumbnail, an on/off switch and an
 * arrow, and writes the row order back as sort numbers. getViewExec inflates one of two row
 * layouts depending on pattern, which has to be set before rows are first created because recycled
 * views keep the layout they were inflated with. The one checked-change listener passed in is
 * shared by every row's switch, and each switch is tagged with its filter name. saveSettings walks
 * the adapter's current order, renumbers each item from zero and hands the list to FilterManager.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.adapter.CommonArrayAdapter;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.manager.FilterManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;
import calvizo.core.view.SlideButton;

/**
 * フィルターのソート用Adapter
 */
public class FilterSortAdapter extends CommonArrayAdapter<FilterSortDto> {

    private static final String TAG = FilterSortAdapter.class.getSimpleName();

    /**
     * Obtained once in the constructor and reused for every row inflation.
     */
    private LayoutInflater inflate;
    /**
     * Kept for the dp-to-pixel conversion of row heights and for passing to FilterManager when
     * saving.
     */
    private Context context;

    /** 1:カメラ用(カメラ起動後の画面) それ以外:フィルター設定用**/
    public int pattern = 0;

    /** スイッチが操作された際のリスナー. */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;


    /**
     * コンストラクタ.
     */
    public FilterSortAdapter(Context context, int viewId, int textViewResourceId, CompoundButton.OnCheckedChangeListener lis, ArrayList<FilterSortDto> items) {
        super(context, viewId, textViewResourceId, items);
        inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        checkedChangeListener = lis; //OnCheckedChangeListener
    }

    /**
     * OriginalフィルターのIndexを取得
     * @return 見つからない場合は-1
     */
    public int getNormalFilterIndex() {
        // Linear scan over the adapter's current order; the first item whose keyStr equals
        // "original" wins, so for items [a, original, b] the result is 1.
        int count = this.getCount();
        for (int i = 0; i < count; i++) {
            FilterSortDto sortDto = getItem(i);
            if ("original".equals(sortDto.keyStr)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getViewExec(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FilterSortViewHolder viewHolder;
        if (view == null) {
            //カメラ起動後の画面から呼ばれる場合は、高さが異なる為、個別にViewを持つ。
            if(pattern == 1) {
                // Row heights are forced in code, 79dp for the camera pattern and 60dp otherwise,
                // converted to pixels so they scale with screen density.
                view = inflate.inflate(R.layout.item_filter_sort_camera, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtils.dpToPx(context, 79)));
            } else {
                view = inflate.inflate(R.layout.item_filter_sort, null);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, DisplayUtils.dpToPx(context, 60)));
            }
            // Child views are looked up once per inflated row and cached in the view's tag, so
            // recycled rows skip findViewById.
            viewHolder = new FilterSortViewHolder();
            viewHolder.thumbImage = (ImageView) view.findViewById(R.id.filter_sort_thumb);
            viewHolder.nameText = (TextView) view.findViewById(R.id.filter_sort_name);
            viewHolder.arrowImage = (ImageView) view.findViewById(R.id.filter_sort_arrow_frame);
            viewHolder.switchButton = (SlideButton) view.findViewById(R.id.filter_sort_switch);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FilterSortViewHolder) view.getTag();
        }
        FilterSortDto dto = getItem(position);

        boolean isOriginal = "original".equals(dto.keyStr);

        viewHolder.nameText.setText(dto.name);
        // A non-empty thumbResPath is treated as a local file path and loaded asynchronously
        // through ImageLoader with a file URI; otherwise the bundled resource thumbResId is set
        // directly.
        if (StringUtils.isNotEmpty(dto.thumbResPath)) {
            ImageView img = viewHolder.thumbImage;
            ImageLoader.getInstance().displayImage("file:///" + dto.thumbResPath, img, new ThumbnailCallback(this,img));
        } else {
            viewHolder.thumbImage.setImageResource(dto.thumbResId);
        }
        // The listener is removed while the recycled switch is set from this row's dto and
        // attached again afterwards, so no listener is registered during that state change.
        viewHolder.switchButton.setOnCheckedChangeListener(null);
        viewHolder.switchButton.a(dto.switchOn != 1, false);// 0時にtrue(ON)
        viewHolder.switchButton.setOnCheckedChangeListener(checkedChangeListener);
        // The tag carries the filter name, so code holding the button can tell which filter it
        // belongs to.
        viewHolder.switchButton.setTag(dto.name);
        //originalは操作不可
        viewHolder.switchButton.setVisibility(isOriginal ? View.INVISIBLE : View.VISIBLE);
        // Visibility is set for every row, not only the original one, because a recycled view may
        // come from an original row.
        viewHolder.arrowImage.setVisibility(isOriginal ? View.INVISIBLE : View.VISIBLE);
        // Only the original row is marked clickable.
        view.setClickable(isOriginal ? true : false);
        return view;
    }

    /**
     * 画面の並び順を保存する。並び順に変更があった場合はtrueを返す。
     */
    public boolean saveSettings() {
    	// isChange becomes true if any item's stored sortNo differs from its current position; for
    	// example, after moving the item at position 3 to position 1, the items now at 1, 2 and 3
    	// all report a change.
    	boolean isChange = false;
    	
        int count = this.getCount();
        ArrayList<FilterSortDto> sortedList = new ArrayList<FilterSortDto>(count);
        for (int i = 0; i < count; i++) {
            FilterSortDto sortDto = getItem(i);
            if (sortDto.sortNo != i) {
            	isChange = true;
            }
            // sortNo is overwritten on the adapter's own items, so the in-memory dtos carry the
            // new order even before the list reaches FilterManager.
            sortDto.sortNo = i;
            sortedList.add(sortDto);
            Logger.debug(TAG, "save FilterSortDto sortNo=%d name=%s(%s) switch=%d",
                    sortDto.sortNo,
                    sortDto.name,
                    sortDto.keyStr,
                    sortDto.switchOn);
        }
        // Called on every save whether or not the order changed; the return value only reports
        // whether it did.
        FilterManager.getInstance().updateFilterSortInfoNew(this.context, sortedList);
        return isChange;
    }

}
