/*
 * Shows notices as an expandable list where each notice is one group row (new mark, title,
 * shortened timestamp, expand icon) with exactly one child that renders the notice's HTML content
 * in a WebView. The caller supplies the notice list at construction and may later hand in a state
 * map and turn on the read-update flag. Once both are set, drawing a group row marks that notice
 * as read and persists the whole state map through the user info manager. Links tapped inside the
 * HTML are intercepted by the inner WebView client and passed to the OnClickUrlLink callback
 * instead of being loaded in place.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.CommonActivity;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManagerCameran;
import jp.co.solnevan.mtl.cameran.android.util.NetworkUtil;

/**
 * カメランお知らせ Listadapter
 *
 */
public class CameranOfficialNewsAnimatedExpandableListAdapter extends com.idunnololz.widgets.AnimatedExpandableListView.AnimatedExpandableListAdapter {

	/**
	 * Used for network checks in the link client and to obtain the user info manager when saving
	 * read state.
	 */
	private CommonActivity activity;

	/**
	 * Sentinel for mSelectedPos meaning no row is selected; it is also the initial value.
	 */
	public static final int NONE_POS = -1;

	public static final String TAG = CameranOfficialNewsAnimatedExpandableListAdapter.class.getSimpleName();

	private LayoutInflater mInflate = null;

	private View.OnClickListener mListener = null;

	/**
	 * Chosen in the constructor, where a passed 0 falls back to the tablet layouts; getGroupView
	 * compares mParentLayoutId with the tablet parent layout to pick the expand icon set.
	 */
	private int mParentLayoutId;
	private int mChildLayoutId;

	private int mSelectedPos = NONE_POS;

	private ArrayList<NoticeItemDto> mNewsList;

	/**
	 * Input pattern for item.timestamp; the text built with mDateFormatText is trimmed of its
	 * first two characters in getGroupView.
	 */
	private SimpleDateFormat mDateFormatJson = null;

	private SimpleDateFormat mDateFormatText = null;

    /**
     * Read state per notice keyed by keyStr + sortKey; stays null until setNoticeStateMap is
     * called, and setAlreadyRead does nothing while it is null.
     */
    private HashMap<String, NoticeItemStateDto> mNoticeItemStateDtoMap = null;

    /**
     * When true, each group row that is drawn marks its notice as read.
     */
    private boolean mUpdateReadFlg = false;

    /**
     * Receives http links tapped inside a notice's HTML; when null, such links are consumed with
     * no callback.
     */
    OnClickUrlLink mContentsListener;

	/**
	 * constructor
	 */
	public CameranOfficialNewsAnimatedExpandableListAdapter(CommonActivity activity, int parentLayoutId, int childLayoutId, ArrayList<NoticeItemDto> newsList,
			View.OnClickListener listener, OnClickUrlLink contentsListener) {
		//親layout
		if (parentLayoutId == 0) {
			mParentLayoutId = R.layout.ext_news_item_list_row_for_tablet;
		} else {
			mParentLayoutId = parentLayoutId;
		}
		//子layout
		if (childLayoutId == 0) {
			mChildLayoutId = R.layout.ext_news_item_content_for_tablet;
		} else {
			mChildLayoutId = childLayoutId;
		}

		mInflate = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mListener = listener;
		mDateFormatJson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		mDateFormatText = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		mContentsListener = contentsListener;
		this.activity = activity;
		mUpdateReadFlg = false;
		mNewsList = newsList;
	}

	/**
	 * 選択したポジションを設定
	 *
	 * @param pos
	 */
	public void setSelectedPos(int pos) {
		mSelectedPos = pos;
	}

	/**
	 * 選択したポジションを取得
	 */
	public int getSelectedPos() {
		return mSelectedPos;
	}

    public void setNoticeStateMap(HashMap<String, NoticeItemStateDto> itemStateDtomap) {
        mNoticeItemStateDtoMap = itemStateDtomap;
    }

    public void setUpdateReadFlg(boolean flg) {
        mUpdateReadFlg = flg;
    }

	/**
	 * Each group has a single child showing the same notice, so childPosition is ignored and the
	 * group's item is returned.
	 */
	@Override
	public NoticeItemDto getChild(int groupPosition, int childPosition) {
		return mNewsList.get(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public NoticeItemDto getGroup(int groupPosition) {
		return mNewsList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return null != mNewsList ? mNewsList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * A fresh row gets its holder and the shared click listener once at inflation; a recycled row
	 * reuses the holder from its tag.
	 */
	@SuppressLint("InflateParams")
	@Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		ParentViewHolder holder = null;

		if (null == convertView) {
			convertView = mInflate.inflate(mParentLayoutId, null);
			holder = new ParentViewHolder();

			holder.row = convertView.findViewById(R.id.news_list_row_button);
			holder.row.setOnClickListener(mListener);
			holder.newMark = (ImageView) convertView.findViewById(R.id.news_list_row_new_mark);
			holder.title = (TextView) convertView.findViewById(R.id.news_list_row_title);
			holder.date = (TextView) convertView.findViewById(R.id.news_list_row_date);
			holder.icon = (ImageView) convertView.findViewById(R.id.news_list_row_icon);

			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}

		// The row button carries its group position as an Integer tag so the shared listener can
		// tell which notice was tapped; it is reset on every bind because rows are recycled.
		holder.row.setTag(Integer.valueOf(groupPosition));

		NoticeItemDto item = getGroup(groupPosition);
		if (item != null) {
			// The mark reflects the state before setAlreadyRead runs below, so with mUpdateReadFlg
			// on, a new notice still shows the mark in this pass and loses it the next time the
			// row is drawn.
			if (NoticeItemDto.NEW_NOTICE == item.newNotice) {
				holder.newMark.setVisibility(View.VISIBLE);
			} else {
				holder.newMark.setVisibility(View.INVISIBLE);
			}
			holder.title.setText(item.title);

			String dateStr = null;
			// On a parse failure dateStr stays null and the date text is set from null.
			try {
				Date date = mDateFormatJson.parse(item.timestamp);
				dateStr = mDateFormatText.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// Drops the first two characters, the first two year digits: text in the form
			// "yyyy/MM/dd HH:mm" becomes "yy/MM/dd HH:mm".
			if (null != dateStr && dateStr.length() > 2) {
				dateStr = dateStr.substring(2);
			}

			holder.date.setText(dateStr);


			// The default tablet parent layout uses the trans_ icon variants and any
			// caller-supplied layout the plain ones, each flipped by isExpanded.
			if (mParentLayoutId == R.layout.ext_news_item_list_row_for_tablet) {
				holder.icon.setImageResource(isExpanded ? R.drawable.trans_box_expand_up_btn : R.drawable.trans_box_expand_down_btn);
			} else {
				holder.icon.setImageResource(isExpanded ? R.drawable.box_expand_up_btn : R.drawable.box_expand_down_btn);
			}

			if (mUpdateReadFlg) {
			    setAlreadyRead(groupPosition);
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Renders the group's notice HTML; the WebView's tag holds the content last loaded into it.
	 */
	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		NoticeItemDto item = getGroup(groupPosition);

		if (null == convertView) {
			holder = new ChildViewHolder();

			convertView = createChildView(holder);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();

			// A recycled child whose WebView last showed different content is discarded: its
			// clients are detached and a fresh view is inflated, so the new notice is not drawn
			// into a WebView still holding the old page. A null tag or matching content keeps the
			// view.
			String url = (String) holder.webView.getTag();
			if (null != url && !url.equals(item.content)) {
	            holder.webView.setWebChromeClient(null);
	            holder.webView.setWebViewClient(null);
				holder = new ChildViewHolder();

				convertView = createChildView(holder);
				convertView.setTag(holder);
			}
		}

		holder.webView.setTag(item.content);
        // Loads the content string itself as HTML in UTF-8 rather than as a URL, and does so on
        // every bind, even when the same view and content are kept.
        holder.webView.loadDataWithBaseURL(null, item.content, "text/html", "UTF-8", null);

		return convertView;
	}

	class UrlWebViewClient extends WebViewClient {

		/**
		 * Links starting with http return true so the WebView never navigates to them; the
		 * callback fires only when the network is reachable and the connection is Wi-Fi, otherwise
		 * the tap does nothing. Other links return false and load in the WebView.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String urlStr) {

			// http(s) links are handed to the listener instead of being loaded in place
			if (urlStr.indexOf("http") == 0 || urlStr.indexOf("https") == 0) {
				if(NetworkUtil.isConnectable(activity)) {
					if (NetworkUtil.isConnectableWiFi(activity)) {
						view.stopLoading();
						//記事閲覧
		                if (mContentsListener != null) {
		                    mContentsListener.onClickLink(urlStr);
		                }
					}
				}
				return true;
			}

			return false;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Inflates the child layout, hides horizontal scrollbars and installs UrlWebViewClient,
	 * storing the WebView in the given holder; the caller sets the view's tag.
	 */
	private View createChildView(ChildViewHolder holder) {
		View convertView = mInflate.inflate(mChildLayoutId, null);

		holder.webView = (WebView) convertView.findViewById(R.id.news_contents);
        holder.webView.setHorizontalScrollBarEnabled(false);
		holder.webView.setWebViewClient(new UrlWebViewClient());

		return convertView;
	}

    /**
     * Acts only when a state map has been set and the notice is still new, so calling it again for
     * the same row changes nothing. The flipped state is stored under keyStr + sortKey, replacing
     * any entry with that key, and the whole map is serialized; if that returns null nothing is
     * saved, otherwise the string is stored and the read count is recomputed and saved.
     */
    public void setAlreadyRead(int groupPosition) {
        if (null != mNoticeItemStateDtoMap) {
            NoticeItemDto item = getGroup(groupPosition);
            if (item.newNotice == NoticeItemDto.NEW_NOTICE){
                item.newNotice = NoticeItemDto.OLD_NOTICE;
                NoticeItemStateDto stateDto = new NoticeItemStateDto();
                stateDto.keyStr = item.keyStr;
                stateDto.sortKey = item.sortKey;
                stateDto.newNotice = item.newNotice;
                mNoticeItemStateDtoMap.put(stateDto.keyStr + stateDto.sortKey, stateDto);
                String newsStateList = ApiManagerCameran.reverseNoticeItemStateDtoList(mNoticeItemStateDtoMap);
                if (null != newsStateList) {
                    UserInfoManager uim = UserInfoManager.getInstance(activity);
                    uim.setNoticeStateList(newsStateList);
                    uim.computeNoticeReadCountAndSave();
                }
            }
        }
    }

	/**
	 * Views of a group row, built once per inflated row and kept in the row's tag.
	 */
	static class ParentViewHolder {
		View row;
		ImageView newMark;
		TextView title;
		TextView date;
		ImageView icon;
	}

	static class ChildViewHolder {
		WebView webView;
	}

	/**
	 * Callback for http links tapped in notice content.
	 */
	public interface OnClickUrlLink {
	    void onClickLink(final String url);
	}
}
