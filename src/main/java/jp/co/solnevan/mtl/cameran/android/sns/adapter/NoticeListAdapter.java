/*
 * Backs an animated expandable list of notices. Each group row shows a new-notice marker, the
 * title, a shortened timestamp and an expand or contract icon. Each group has exactly one child, a
 * WebView that renders the notice's HTML content. Read state starts from the saved notice-state
 * list parsed in the constructor and is kept in noticeStates; markAsRead updates that map and
 * writes it back through UserInfoManager. Group taps go to the caller's click listener, which can
 * read the group position from the container's tag.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;

public class NoticeListAdapter extends com.idunnololz.widgets.AnimatedExpandableListView.AnimatedExpandableListAdapter {

    public static final String TAG = NoticeListAdapter.class.getSimpleName();

    /**
     * -1 means nothing is selected; the adapter only stores this value for its callers.
     */
    private int selectedPosition = -1;

    private LayoutInflater inflater = null;

    private View.OnClickListener clickListener = null;

    private SimpleDateFormat fullDateFormat = null;

    private SimpleDateFormat shortDateFormat = null;

    /**
     * Keyed by keyStr + sortKey. When this is null, markAsRead does nothing.
     */
    private HashMap<String, NoticeItemStateDto> noticeStates = null;

    /**
     * When true, every group row that is bound also marks its notice as read.
     */
    private boolean markReadOnBind = false;

    private ArrayList<NoticeItemDto> notices;

    IdentifierCallback listener;
    private BaseActivity activity;

    /**
     * Besides choosing the group layout, this value decides which expand and contract icons are
     * used.
     */
    private int groupLayoutRes;

    private int childLayoutRes;

    public NoticeListAdapter(BaseActivity activity, int groupLayout, int childLayout, ArrayList<NoticeItemDto> notices, View.OnClickListener clickListener,
            IdentifierCallback listener) {
        super();

        // A layout id of 0 selects the default layout, notice_cell for groups and
        // notice_child_view for children.
        if (groupLayout == 0) {
            groupLayoutRes = R.layout.notice_cell;
        } else {
            groupLayoutRes = groupLayout;
        }

        if (childLayout == 0) {
            childLayoutRes = R.layout.notice_child_view;
        } else {
            childLayoutRes = childLayout;
        }

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.clickListener = clickListener;

        // Timestamps arrive as yyyy-MM-dd HH:mm:ss.SSS and are shown in the shorter yyyy/MM/dd
        // HH:mm form, trimmed further in getGroupView.
        fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

        shortDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

        this.listener = listener;
        this.activity = activity;

        markReadOnBind = false;
        noticeStates = CameranApi.parseNoticeStates(UserInfoManager.getInstance(activity).getNoticeStateList());
        this.notices = notices;
    }

    /**
     * Each notice has exactly one child, its content view.
     */
    @Override
    public int getRealChildrenCount(int groupPosition) {
        return 1;
    }

    /**
     * Builds a new child view whose WebView has no horizontal scrollbar and uses
     * UrlInterceptingClient as its WebViewClient.
     */
    private View createChildView(WebViewHolder holder) {
        View result = inflater.inflate(childLayoutRes, null);
        holder.webView = (WebView) result.findViewById(R.id.notice_cell_content_webview);
        holder.webView.setHorizontalScrollBarEnabled(false);
        holder.webView.setWebViewClient(new UrlInterceptingClient(this));
        return result;
    }

    @Override
    public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        WebViewHolder holder;

        NoticeItemDto item = getNoticeAt(groupPosition);

        // A recycled view is reused only if its WebView has no tag or last showed the same HTML.
        // Otherwise its clients are detached and a new view is built, so one notice's page is
        // never reused for another.
        if (convertView == null) {
            holder = new WebViewHolder();
            convertView = createChildView(holder);
            convertView.setTag(holder);
        } else {
            holder = (WebViewHolder) convertView.getTag();
            String tagData = (String) holder.webView.getTag();
            if (tagData != null && !tagData.equals(item.content)) {
                // コンテンツ違うのでwebView浮かせる
                holder.webView.setWebChromeClient(null);
                holder.webView.setWebViewClient(null);
                holder = new WebViewHolder();
                convertView = createChildView(holder);
                convertView.setTag(holder);
            }
        }
        // The content string is kept as the WebView's tag for that comparison, then loaded as
        // UTF-8 HTML with no base URL.
        holder.webView.setTag(item.content);
        holder.webView.loadDataWithBaseURL(null, item.content, "text/html", "UTF-8", null);

        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * childPosition is ignored because each group has only one child.
     */
    public NoticeItemDto getNotice(int groupPosition, int childPosition) {
        return notices.get(groupPosition);
    }

    public NoticeItemDto getNoticeAt(int position) {
        return notices.get(position);
    }

    public void setSelectedPosition(int position) {

        selectedPosition = position;
    }

    /**
     * The states start from the saved list read at construction. A new notice is marked old, its
     * state is stored under keyStr + sortKey so repeat calls overwrite the same entry, and the
     * whole map is saved again.
     */
    public void markAsRead(int position) {
        if (noticeStates == null) {
            return;
        }

        NoticeItemDto item = getNoticeAt(position);
        // Only a notice still flagged new is changed. For a notice that is already old, both the
        // map and the saved data stay as they are.
        if (item.newNotice == NoticeItemDto.NEW_NOTICE) {
            item.newNotice = NoticeItemDto.OLD_NOTICE;

            NoticeItemStateDto state = new NoticeItemStateDto();
            state.keyStr = item.keyStr;
            state.sortKey = item.sortKey;
            state.newNotice = item.newNotice;
            noticeStates.put(state.keyStr + state.sortKey, state);

            String json = CameranApi.noticeStatesToJson(noticeStates);

            // 保存し直す
            if (json != null) {
                UserInfoManager manager = UserInfoManager.getInstance(activity);
                manager.setNoticeStateList(json);
                manager.computeNoticeReadCountAndSave();
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getNotice(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getNoticeAt(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return notices != null ? notices.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ItemViewHolder holder;

        // A new group row gets its holder and click listener once; a recycled row only reads its
        // holder back.
        if (convertView == null) {
            convertView = inflater.inflate(groupLayoutRes, null);

            holder = new ItemViewHolder();

            holder.container = convertView.findViewById(R.id.notice_cell_back_framelayout);
            holder.container.setOnClickListener(clickListener);

            holder.iconView = (ImageView) convertView.findViewById(R.id.notice_cell_new_imageview);
            holder.titleView = (TextView) convertView.findViewById(R.id.notice_cell_title_textview);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.notice_cell_timestamp_textview);
            holder.thumbView = (ImageView) convertView.findViewById(R.id.notice_cell_expander_imageview);

            convertView.setTag(holder);

        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        // Set on every bind, so a recycled container reports its current group to the click
        // listener.
        holder.container.setTag(groupPosition);
        NoticeItemDto item = getNoticeAt(groupPosition);

        // A null notice leaves the recycled row showing whatever it showed before.
        if (item != null) {
            holder.iconView.setVisibility(item.newNotice == NoticeItemDto.NEW_NOTICE ? View.VISIBLE : View.INVISIBLE);
            holder.titleView.setText(item.title);

            String dateStr = null;
            // If the timestamp does not parse, dateStr stays null and the subtitle is shown empty.
            try {
                Date date = fullDateFormat.parse(item.timestamp);
                dateStr = shortDateFormat.format(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only strings longer than two characters are cut, which turns yyyy/MM/dd HH:mm into
            // yy/MM/dd HH:mm.
            if (dateStr != null && dateStr.length() > 2) {
                // 年の上2桁は表示しない
                dateStr = dateStr.substring(2);
            }
            holder.subtitleView.setText(dateStr);

            // The default group layout uses the official-cell icons; any other layout uses the
            // plain cell icons.
            if (this.groupLayoutRes == R.layout.notice_cell) {
                int res = isExpanded ? R.drawable.btn_official_cell_contract : R.drawable.btn_official_cell_expand;
                holder.thumbView.setImageResource(res);
            } else {
                int res = isExpanded ? R.drawable.btn_cell_contract : R.drawable.btn_cell_expand;
                holder.thumbView.setImageResource(res);
            }

            // This calls markAsRead on each bind, which also saves the states the first time a new
            // notice is bound.
            if (markReadOnBind) {
                markAsRead(groupPosition);
            }
        }

        return convertView;
    }

    /**
     * Ids are the group and child positions themselves.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
