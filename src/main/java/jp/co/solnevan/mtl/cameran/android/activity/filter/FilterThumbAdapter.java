/*
 * Supplies rows for the filter thumbnail list, one per FilterManager item plus one extra, reusing
 * inflated rows through a holder kept in the view's tag. getView styles each row from the
 * activity's scrollPosition and lastPosition, lets activity.bindViewHolder fill the holder, stores
 * the lastPosition row as activity.thumbView, and shows a progress bar while the row's filter
 * downloads.
 */
package jp.co.solnevan.mtl.cameran.android.activity.filter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lb.auto_fit_textview.AutoResizeTextView;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.filters.FilterManager;

/**
 * サムネ一覧のアダプタ
 *
 */
class FilterThumbAdapter extends BaseAdapter {

    final FilterActivity activity;

    FilterThumbAdapter( FilterActivity activity ) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // One more than the item count: with 10 items the list has 11 positions, 0 to 10.
        return FilterManager.getInstance().getItems().length + 1;
    }

    @Override
    public Object getItem(int position) { return null; }

    @Override
    public long getItemId(int position) { return 0; }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FilterViewHolder holder = null;
        // A recycled row already carries its holder in the tag, so no inflation or view lookups
        // are needed.
        if(convertView != null) {
            holder = (FilterViewHolder) convertView.getTag();
        }
        else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_activity_thumb_item, null);

            holder = new FilterViewHolder();
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.filter_thumb_root);
            holder.thumbnailView = (ImageView) convertView.findViewById(R.id.filter_thumb_1);
            holder.previewView = (ImageView) convertView.findViewById(R.id.filter_thumb_2);
            holder.iconView = (ImageView) convertView.findViewById(R.id.filter_thumb_2_waku);
            holder.badgeView = (ImageView) convertView.findViewById(R.id.filter_thumb_3);
            holder.overlayView = (ImageView) convertView.findViewById(R.id.filter_thumb_waku);
            holder.titleText = (AutoResizeTextView) convertView.findViewById(R.id.filter_name);
            holder.checkView = (ImageView) convertView.findViewById(R.id.filter_new);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.filter_dl_progress);

            convertView.setTag(holder);
        }


        // The frame shows only on the row at scrollPosition and the darker background only on the
        // row at lastPosition; both are set on every call because recycled rows keep their old
        // state.
        holder.overlayView.setVisibility(activity.scrollPosition == position ? View.VISIBLE : View.INVISIBLE);
        holder.rootLayout.setBackgroundColor(activity.lastPosition == position ? Color.rgb(0x19, 0x19, 0x19) : Color.BLACK);

        // The second argument is the item count, for example 10 when getCount returns 11.
        activity.bindViewHolder(position, this.getCount()-1, holder);

        if(position == activity.lastPosition) {
            activity.thumbView = convertView;
        }

        // Each null check short-circuits, so a row whose holder has no filterView or filterDto
        // counts as not downloading.
        boolean isDownloading = holder.filterView != null &&
                holder.filterView.filterDto != null &&
                CameranApp.isDownloading(holder.filterView.filterDto.keyStr);

        holder.progressBar.setVisibility(isDownloading ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }
}
