/*
 * Builds the rows of the filter list from FilterSortDto items and writes their order back.
 * inflateView creates or recycles a row, keeps its child views in a ViewHolder, and fills in the
 * name, thumbnail and on/off switch from the item at that position. The item whose keyStr is
 * "original" gets an invisible switch and drag handle. saveSortOrder renumbers every item by its
 * current position and hands the list to FilterManager, and findOriginalIndex finds where the
 * "original" item sits.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting.filtersort;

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
import jp.co.solnevan.mtl.cameran.android.adapter.InflatingAdapter;
import jp.co.solnevan.mtl.cameran.android.dto.FilterSortDto;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;
import calvizo.core.view.SlideButton;

/**
 * フィルター一覧のアダプターです。
 * リスト項目のビューの生成(レイアウトの適用)を行います。
 */
public class FilterSortAdapter extends InflatingAdapter<FilterSortDto> {
    private static final String TAG = FilterSortAdapter.class.getSimpleName();

    /** レイアウト表示 */
    public int layoutMode = 0;

    /** インフレーター */
    private LayoutInflater inflater;

    /** コンテキスト */
    private Context context;

    /** CheckedListener */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    /**
     * コンストラクタ
     * @param context コンテキスト
     * @param resource アイテムのレイアウト
     * @param textViewResourceId textViewのID
     * @param checkedListener CheckedListener
     * @param objects アイテムリスト
     */
    public FilterSortAdapter(Context context, int resource, int textViewResourceId, CompoundButton.OnCheckedChangeListener checkedListener, ArrayList<FilterSortDto> objects) {
        super(context, resource, textViewResourceId, objects);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Attached to the slide button of every row in inflateView, so this one listener receives
        // switch changes from all rows.
        this.checkedListener = checkedListener;
    }

    /**
     * Inflates with a null parent, so the XML layout params of the root are not applied; that is
     * why each new row gets explicit LayoutParams with a fixed height below.
     */
    @SuppressLint("InflateParams")
    @Override
    public View inflateView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // A view is inflated only when none is recycled; a recycled row keeps the layout chosen
        // when it was created, so a later change to layoutMode reaches only rows created
        // afterwards.
        if(convertView == null) {
            // 生成

            // レイアウトの適用
            if(layoutMode == 1) {
                // DragGrip有り
                convertView = this.inflater.inflate(R.layout.filter_list_item2, null);
                // layoutMode 1 selects the layout with a drag grip and a 79 dp row height; any
                // other value gives the plain layout at 60 dp.
                convertView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 79)));
            } else {
                convertView = this.inflater.inflate(R.layout.filter_list_item, null);
                convertView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(context, 60)));
            }

            holder = new ViewHolder();
            holder.thumbView = (ImageView) convertView.findViewById(R.id.filter_list_thumb_imageview);
            holder.nameView = (TextView) convertView.findViewById(R.id.filter_list_name_textview);
            holder.dragHandleView = (ImageView) convertView.findViewById(R.id.filter_list_drag_handle_imageview);
            holder.slideButton = (SlideButton) convertView.findViewById(R.id.filter_list_slide_button);

            // The holder is stored as the tag so the else branch can reuse the child views without
            // looking them up again.
            convertView.setTag(holder);

        } else {
            // 再利用
            holder = (ViewHolder) convertView.getTag();
        }

        // Comparing from the literal side makes a null keyStr count as not original instead of
        // throwing.
        boolean isOriginal = "original".equals(getItem(position).keyStr);

        holder.nameView.setText(getItem(position).name);
        if(StringUtils.isNotEmpty(getItem(position).thumbResPath)) {
            // サムネイル(ファイルから読み込み)
            ImageView thumbView = holder.thumbView;
            ImageLoader.getInstance().displayImage("file:///" + getItem(position).thumbResPath, thumbView,
                    new ThumbLoadListener(this, thumbView));
        } else {
            // サムネイル(バンドルの)
            holder.thumbView.setImageResource(getItem(position).thumbResId);
        }

        // ONOFFスイッチ
        holder.slideButton.setOnCheckedChangeListener(null);
        // The switch is checked whenever switchOn is not 1, e.g. switchOn 0 shows as checked and 1
        // as unchecked; the listener is detached around this call so that setting the state from
        // data does not reach checkedListener.
        holder.slideButton.setCheckedAnimated(getItem(position).switchOn != 1, false);
        holder.slideButton.setOnCheckedChangeListener(this.checkedListener);
        // The item name is kept as the button's tag, so a handler of the checked change can tell
        // which item the button belongs to.
        holder.slideButton.setTag(getItem(position).name);

        // originalの制御
        holder.slideButton.setVisibility(isOriginal ? View.INVISIBLE : View.VISIBLE);
        holder.dragHandleView.setVisibility(isOriginal ? View.INVISIBLE : View.VISIBLE);
        convertView.setClickable(isOriginal ? true : false);

        return convertView;
    }

    /**
     * 表示順を保存します。
     * @return 表示順が変更された場合true
     */
    public boolean saveSortOrder() {

        // Returns true if at least one stored sortNo differed from its position; e.g. items
        // holding sortNo 0, 2, 1 are rewritten to 0, 1, 2 and the method returns true. An empty
        // adapter saves an empty list and returns false.
        boolean changed = false;

        int count = getCount();
        ArrayList<FilterSortDto> dtos = new ArrayList<FilterSortDto>(count);
        for (int position = 0; position < count; position++) {
            FilterSortDto dto = getItem(position);
            if (dto.sortNo != position) {
                changed = true;
            }
            // Each DTO is updated in place, so the adapter's own items carry the new order as
            // well.
            dto.sortNo = position;
            dtos.add(dto);
            Logger.info(TAG, "save FilterSortDto sortNo=%d name=%s(%s) switch=%d", dto.sortNo, dto.name, dto.keyStr, dto.switchOn);
        }

        FilterManager.getInstance().saveFilterSort(context, dtos);

        return changed;
    }

    /**
     * オリジナルフィルターの位置を取得します。
     * @return オリジナルフィルターの位置
     */
    public int findOriginalIndex() {

        // Returns the first position whose keyStr is "original", or -1 when no item matches or the
        // adapter is empty.
        int originalIdx = -1;
        int count = getCount();
        for(int pos = 0; pos < count; pos++) {
            if("original".equals(getItem(pos).keyStr)) {
                originalIdx = pos;
                break;
            }
        }

        return originalIdx;
    }

}
