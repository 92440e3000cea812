/*
 * Fills a list with hashtag histories, followed by a divider row and the suggestions from
 * HashtagUtils when there are any. Suggestions are read only once, at construction; setHistories
 * replaces only the histories and refreshes the list. Each hashtag row shows "#" plus the tag,
 * carries its HashtagHistory as the label's tag and passes taps to the shared click listener.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.db.realm.HashtagHistory;
import jp.co.solnevan.mtl.cameran.android.util.HashtagUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.CollectionUtils;

public class HashtagSuggestAdapter extends BaseAdapter {

    private List<HashtagHistory> suggestions;

    private List<HashtagHistory> histories;

    private Context context;

    private View.OnClickListener clickListener;

    private LayoutInflater inflater;

    public HashtagSuggestAdapter(Context context, List<HashtagHistory> histories, View.OnClickListener clickListener) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.histories = histories;
        this.clickListener = clickListener;
        loadSuggestions();
    }

    private void loadSuggestions() {
        suggestions = HashtagUtils.getHashtagHistories(context);
    }

    public void setHistories(List<HashtagHistory> histories) {
        this.histories = histories;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The rows are the histories, then one divider, then the suggestions: 3 histories and 5
        // suggestions give 3 + 1 + 5 = 9 rows. With no suggestions the divider is left out as
        // well.
        return CollectionUtils.isNullOrEmpty(suggestions) ? histories.size() : histories.size() + 1 + suggestions.size();
    }

    /**
     * Returns null; callers get a row's HashtagHistory from the label tag set in getView.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The divider sits right after the last history. With no suggestions, getCount stops
        // before that index, so every row shown is type 0.
        return position == histories.size() ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types exist only when the divider row can appear.
        return CollectionUtils.isNullOrEmpty(suggestions) ? 1 : 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HashtagViewHolder holder;
        // Divider rows and hashtag rows inflate different layouts but share HashtagViewHolder, so
        // a recycled view is simply read back through its tag.
        if (convertView == null) {
            if (getItemViewType(position) == 1) {
                convertView = inflater.inflate(R.layout.sns_official_group_header_layout, null);
                holder = new HashtagViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.group_title_text_view);
                convertView.setTag(holder);
            } else {
                convertView = inflater.inflate(R.layout.sns_hashtag_list_row, null);
                holder = new HashtagViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.sns_hashtag_list_row_text);
                convertView.setTag(holder);
            }
        } else {
            holder = (HashtagViewHolder) convertView.getTag();
        }

        // Any failure while binding, such as an index out of range, is only logged, and the view
        // is returned as it is.
        try {
            if (CollectionUtils.isNullOrEmpty(this.suggestions) || position < this.histories.size()) {
                HashtagHistory data = this.histories.get(position);
                holder.label.setText("#" + data.getHashtag());
                holder.label.setTag(data);
                holder.label.setOnClickListener(clickListener);
            } else if (position == this.histories.size()) {
                // The divider gets text only, with no tag and no click listener.
                holder.label.setText(this.context.getString(R.string.msg_suggest_divider_title_popular));
            } else {
                // The index skips the histories and the divider: with 3 histories, position 4
                // reads suggestions.get(0).
                HashtagHistory data = this.suggestions.get(position - 1 - this.histories.size());
                holder.label.setText("#" + data.getHashtag());
                holder.label.setTag(data);
                holder.label.setOnClickListener(clickListener);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }

        return convertView;
    }
}
