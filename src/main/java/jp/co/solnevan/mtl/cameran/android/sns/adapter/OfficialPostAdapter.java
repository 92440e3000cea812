/*
 * Feeds a list of account rows grouped into a new-posts section and an official section, built
 * from three lists. Positions run as the new-posts title, the new rows, the official title, then
 * official rows followed directly by recommended rows. getCount, getItemViewType and
 * resolveRowType each recompute this layout from the list sizes. getView inflates a header or a
 * child row by view type and passes child rows to bindChildRow, which maps the position back into
 * one list. A standalone footer view with loading, refresh and hidden states is built in the
 * constructor.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lb.auto_fit_textview.AutoResizeTextView;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonShopBadgeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsPostDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.android.util.ShopBadgeUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

/**
 * オフィシャルアカウントの投稿adapter
 */
@SuppressLint("InflateParams")
public class OfficialPostAdapter extends BaseAdapter {

	public static final String TAG = OfficialPostAdapter.class.getSimpleName();

	/**
	 * Held by reference and must be non-null, since every layout method calls size() on all three;
	 * later edits to the caller's lists change the positions reported here.
	 */
	private List<ApiResponseSnsOfficialPostsPostDto> newPosts;
	private List<ApiResponseSnsOfficialPostsPostDto> officialPosts;
	private List<ApiResponseSnsOfficialPostsPostDto> recommendedPosts;

	private Context context;

	private LayoutInflater inflater = null;

	private View.OnClickListener clickListener;
	/**
	 * Unique id of the current user; rows for this id hide the follow button. reloadIdentifier
	 * refreshes it.
	 */
	private String myIdentifier;

	private DisplayImageOptions imageOptions;

	private ProgressBar moreProgress;
	private ImageView refreshButton;
	private View headerView;
	private ApiResponseApplicationJsonShopBadgeDto shopBadge;

	public OfficialPostAdapter(Context context, List<ApiResponseSnsOfficialPostsPostDto> newPostList, List<ApiResponseSnsOfficialPostsPostDto> officialPostList, List<ApiResponseSnsOfficialPostsPostDto> recommendedPostList, View.OnClickListener listener)
			throws calvizo.core.exception.CoreException {
		this.newPosts = newPostList;
		this.officialPosts = officialPostList;
		this.recommendedPosts = recommendedPostList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.clickListener = listener;
		this.myIdentifier = UserInfoManager.getInstance(context).getUniqueId();

		// The footer is a standalone view built here; getCount does not include it, and it is only
		// reachable through getHeaderView.
		this.headerView = inflater.inflate(R.layout.sns_footer_more_refresh_row, null);
		moreProgress  = (ProgressBar) ViewUtils.findChildViewOrThrow(headerView, R.id.sns_footer_more_refresh_row_more_progressbar);
		refreshButton = (ImageView) ViewUtils.findChildViewOrThrow(headerView, R.id.sns_footer_more_refresh_row_refresh_imageview);
		refreshButton.setOnClickListener(clickListener);
		// The shared click listener receives this button with the tag "refresh", while follow
		// buttons and row layouts reach it carrying data tags instead.
		refreshButton.setTag("refresh");

		showLoading();
		imageOptions = ImageDisplayHelper.createRoundedOptions();
	}
	
	/**
	 * Tells which list a child row's position belongs to: 0 for new posts, 1 for official posts, 2
	 * for recommended posts. Ranges are inclusive, and -1 marks an absent section. Example with 2
	 * new, 3 official and 1 recommended post: rows 1-2 are new, row 3 is the official title, rows
	 * 4-6 are official and row 7 is recommended. Every other position, title rows included, falls
	 * through to 2.
	 */
	private int resolveRowType(int position){
		boolean showNewTitle = newPosts.size() > 0;
		boolean showOfficialTitle = officialPosts.size() + recommendedPosts.size() > 0;

		int newFirst = -1;
		int newLast = -1;
		int officialFirst = -1;
		int officialLast = -1;

		if (showNewTitle) {
			newFirst = 1;
			newLast = 1 + newPosts.size() - 1;
			if (showOfficialTitle) {
				officialFirst = newLast + 1 + 1;
				officialLast = officialFirst + officialPosts.size() - 1;
			}
		} else if (showOfficialTitle) {
			officialFirst = 1;
			officialLast = 1 + officialPosts.size() - 1;
		}

		int rowType = 2;
		if (isInRange(position, newFirst, newLast)) {
			rowType = 0;
		} else if (isInRange(position, officialFirst, officialLast)) {
			rowType = 1;
		}
		return rowType;
	}
	
	/**
	 * Converts the position into an index in the chosen list, then either hides the row when that
	 * index is out of range or binds the user's data to it.
	 */
	private void bindChildRow(ChildRowViewHolder holder, int position){
		int rowType = resolveRowType(position);

		ApiResponseSnsOfficialPostsPostDto data = null;
		boolean showBorder = true;
		switch (rowType) {
		case 0:
			int newPosition = position - 1;
			if (newPosts.size() > newPosition && newPosition >= 0) {
				data = newPosts.get(newPosition);
			}

			// The bottom line is hidden on the last row of each section. The last official row
			// keeps it when recommended rows follow, because both lists share the official
			// section.
			if (newPosition == newPosts.size() - 1) {
				showBorder = false;
			}

			break;
		case 1:
			// Subtracts the new title (only when new posts exist), the new rows and the official
			// title. With 2 new posts, position 4 gives 4-1-2-1 = 0.
			int officialPosition = position - (newPosts.size() == 0 ? 0 : 1) - newPosts.size() - 1;
			if (officialPosts.size() > officialPosition && officialPosition >= 0) {
				data = officialPosts.get(officialPosition);
			}

			if (officialPosition == officialPosts.size() - 1 && recommendedPosts.size()==0) {
				showBorder = false;
			}
			break;
		case 2:
			// Uses the same offsets as the official case, plus the official rows. Position 7 gives
			// 7-1-2-1-3 = 0.
			int recommendedPosition = position - (newPosts.size() == 0 ? 0 : 1) - newPosts.size() - 1 - officialPosts.size();
			if (recommendedPosts.size() > recommendedPosition && recommendedPosition >= 0) {
				data = recommendedPosts.get(recommendedPosition);
			}

			if (recommendedPosition == recommendedPosts.size() - 1) {
				showBorder = false;
			}
			break;
		}

		// INVISIBLE rather than GONE keeps the row's height when no item maps to this position.
		if (data == null) {
			// 表示しない
			holder.baseLayout.setVisibility(View.INVISIBLE);
		} else {
			// 表示する
			holder.baseLayout.setVisibility(View.VISIBLE);
			// 状態set
			holder.followButton.setTag(R.id.official_user_data, data);
			// Both the post and its list position travel on the follow button, so the shared click
			// listener gets them from the clicked view.
			holder.followButton.setTag(R.id.list_number, position);

			holder.baseLayout.setTag(R.id.official_user_data, data.user);
			holder.baseLayout.setOnClickListener(clickListener);

			holder.iconView.setTag(data.user);
			ImageLoader.getInstance().displayImage(data.user.iconFile, holder.iconView, imageOptions);

			// A badge shows only for a positive count; zero or less hides it along with its space.
			int badgeCount = ShopBadgeUtil.getBadgeCount(shopBadge, data.user.identifier);
			if(badgeCount > 0){
				holder.badgeView.setText(String.valueOf(badgeCount));
				holder.badgeView.setVisibility(View.VISIBLE);
			}else{
				holder.badgeView.setVisibility(View.GONE);
			}

			holder.usernameView.setText(data.user.displayName);
			// 一行表示固定
			holder.usernameView.setSingleLine();
			holder.usernameView.setTag(data.user);

			holder.profileView.setText(data.user.description);

			// The follow button is hidden only when the row's user id equals myIdentifier, and
			// INVISIBLE keeps its space.
			if (data.user.identifier.equals(myIdentifier)) {
				// 自分のアカウントの場合フォローボタン表示しない
				holder.followButton.setVisibility(View.INVISIBLE);
			} else {
				// フォローボタン表示
				holder.followButton.setVisibility(View.VISIBLE);
				if (SnsConstants.flagTrue.equals(data.user.follow)) {
					// フォロー済
					holder.followButton.setChecked(true);
				} else {
					// フォローしていない
					holder.followButton.setChecked(false);
				}
			}

			// While the limited label is shown, the profile text is capped at two lines; otherwise
			// it may take three.
			if (ActivityLogger.isTracked(context, data.user.identifier)) {
				holder.limitedView.setVisibility(View.VISIBLE);
				holder.profileView.setMaxLines(2);
			} else {
				holder.limitedView.setVisibility(View.GONE);
				holder.profileView.setMaxLines(3);
			}
			holder.bottomLine.setVisibility(showBorder ? View.VISIBLE : View.INVISIBLE);
		}

	}

	/**
	 * A -1 bound marks a missing section; a range whose end is below its start also matches
	 * nothing.
	 */
	private boolean isInRange(int position, int from, int to) {
		return from != -1 && to != -1 && from <= position && position <= to;
	}

	/**
	 * MyIdentifer再読み込み
	 */
	public void reloadIdentifier() {

		if (context != null) {
			myIdentifier = UserInfoManager.getInstance(context).getUniqueId();
		}
	}

	
	// ============================================
	// ShopBadgeを設定
	// ============================================
	public void setShopBadge(ApiResponseApplicationJsonShopBadgeDto dto){
		this.shopBadge = dto;
	}

	/**
	 * フッター情報取得
	 */
	public View getHeaderView() {
		return headerView;
	}


	public void showLoading() {
		headerView.setVisibility(View.VISIBLE);
		moreProgress.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
	}

	public void showRefresh() {
		headerView.setVisibility(View.VISIBLE);
		moreProgress.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		headerView.setVisibility(View.GONE);
		moreProgress.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
	}

	/**
	 * リストの行数取得
	 */
	@Override
	public int getCount() {
		// Each section adds its title row only when it has items, and recommended posts share the
		// official title. With 2 new, 3 official and 1 recommended post this returns 3 + 5 = 8.
		int totalCnt = 0;
		if (newPosts.size() > 0) {
			// 新着投稿のタイトル
			totalCnt += newPosts.size() + 1;
		}
		if (officialPosts.size() + recommendedPosts.size() > 0) {
			totalCnt += officialPosts.size() + 1 + recommendedPosts.size();
		}
		return totalCnt;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not exposed as items; row data travels in view tags instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, because ListView recycles
		// convertView only among rows of the same type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// 0 is the new-posts title at position 0; 1 is the official title right after the new
		// rows, or at 0 when there are none; 2 is any child row.
		int viewType = -1;
		boolean existNewPost = newPosts.size() > 0;
		boolean existOfficialPost = officialPosts.size() + recommendedPosts.size() > 0;
		if (existNewPost) {
			// 新着投稿あり
			if (position == 0) {
				// 「新着投稿」タイトル
				viewType = 0;
			} else if (existOfficialPost && position == newPosts.size() + 1) {
				// 「オフィシャル」タイトル
				viewType = 1;
			} else {
				// 行
				viewType = 2;
			}
		} else if (existOfficialPost) {
			// 新着投稿なし、オフィシャルあり
			if (position == 0) {
				// 「オフィシャル」タイトル
				viewType = 1;
			} else {
				// 行
				viewType = 2;
			}
		} else {
			// 新着投稿なし、オフィシャルなし
			// 行
			viewType = 2;
		}
		return viewType;
	}


	/*
	 * (非 Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		Object viewHolder = null;
		try{
			if (rowView == null) {
				switch (getItemViewType(position)) {
				case 0:
				case 1:
					// セクションタイトル
					rowView = inflater.inflate(R.layout.sns_official_group_header_layout, null);
					HeaderViewHolder tempViewHolder = new HeaderViewHolder();
					// Only the new-posts title gets a holder. For the official title viewHolder
					// stays null, so its tag is null and nothing below binds it, on first use or
					// on reuse.
					if(getItemViewType(position) == 0){
						tempViewHolder.titleView = (TextView)rowView.findViewById(R.id.group_title_text_view);
						viewHolder = tempViewHolder;
					}

					rowView.setTag(R.id.official_cell_type, viewHolder);
					break;

				case 2:
					// 行
					rowView = inflater.inflate(R.layout.sns_official_child_row, null);
					ChildRowViewHolder childRowviewHolder = new ChildRowViewHolder();
					childRowviewHolder.iconView = (ImageView) rowView.findViewById(R.id.user_status_icon_imageview);
					childRowviewHolder.badgeView = (TextView) rowView.findViewById(R.id.badge_textview);
					childRowviewHolder.usernameView = (AutoResizeTextView) rowView.findViewById(R.id.sns_official_row_username_textview);
					childRowviewHolder.profileView = (TextView) rowView.findViewById(R.id.sns_official_row_profile_textview);
					childRowviewHolder.followButton = (ToggleButton) rowView.findViewById(R.id.user_status_follow_state_view);
					childRowviewHolder.followButton.setOnClickListener(clickListener);
					childRowviewHolder.baseLayout = (RelativeLayout) rowView.findViewById(R.id.sns_official_base_layout);
					childRowviewHolder.bottomLine = (View) rowView.findViewById(R.id.bottom_line);
					childRowviewHolder.limitedView = (TextView) rowView.findViewById(R.id.sns_official_row_limited_textview);

					viewHolder = childRowviewHolder;

					rowView.setTag(R.id.official_cell_type, viewHolder);
					break;
				}
			} else {
				viewHolder = rowView.getTag(R.id.official_cell_type);
			}

			// Header holders get the new-post count formatted into the title; child holders go to
			// bindChildRow.
			if (viewHolder != null) {
				if(viewHolder instanceof HeaderViewHolder){
					((HeaderViewHolder)viewHolder).titleView.setText(context.getString(R.string.label_official_new_title, newPosts.size()));
				}else if(viewHolder instanceof ChildRowViewHolder){
					bindChildRow((ChildRowViewHolder)viewHolder, position);
				}
			}

		}catch(InflateException i){
			Logger.logException(i);
		}
		return rowView;
	}

}
