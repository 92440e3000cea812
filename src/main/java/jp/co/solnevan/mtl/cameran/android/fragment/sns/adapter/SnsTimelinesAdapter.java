/*
 * Backs a ListView that shows an SNS account page or timeline: an optional account header row,
 * then either one row per post, rows of three thumbnails in grid mode, or one row per limited
 * product when inner tab 1 is selected. Callers push data through the update methods, which store
 * the lists and call notifyDataSetChanged. getCount, getItemViewType and getView then derive rows
 * from the flags mVisibleAccountArea, mSelectedInnerTab and mTimelineGridModeOn. Each layout gets
 * a view holder whose clickable children are wired to the shared click listener, with the bound
 * DTO stored as the view tag so the listener knows what was tapped. A separate footer switches
 * between loading, refresh and spacer states, and onScroll tells the caller when the list end is
 * reached with new posts. Photo, grid and banner sizes all come from setListViewWidth, so it must
 * run before they are meaningful.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.manager.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.CameranDisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.TimeUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView.OnClickLinkListener;
import jp.co.solnevan.mtl.cameran.android.view.RoundWebImageView;
import jp.co.solnevan.mtl.cameran.android.view.SplitStringTextView;
import jp.co.solnevan.mtl.cameran.android.view.TransformableViewPager;

import calvizo.core.view.WebImageView;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.IOUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.NumberFormatter;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;

/**
 * SNS Timelines用Adapter
 */
@SuppressLint("InflateParams")
public class SnsTimelinesAdapter extends BaseAdapter {
	/** Log Tag */
	public static final String TAG = SnsTimelinesAdapter.class.getSimpleName();

	/**
	 * タイムライン写真幅の補正値
	 */
	private static final double SHADOW_PADDING = 0.94f;

	/**
	 * Timelines photos element index.
	 */
	private static final int INDEX_LOW_RESOLUTION_IMAGE = 0;

	/** URLの長さ(min) */
	private static final int MIN_URL_LENGTH = 5;

	/**
	 * Thumbnails per grid row; getCount, setGridView and setListViewWidth all divide or multiply
	 * by it, so changing it also requires a grid row layout with that many item slots.
	 */
	private static final int NUM_COLUMNS = 3;

	/**
	 * Used for resources, inflation, the user-info singletons and the asset font, from the
	 * constructor onwards.
	 */
	Context mContext = null;

	/* LayoutInflater */
	private LayoutInflater mInflate = null;

	/* OnClickListener */
	private View.OnClickListener mListener = null;
	/**
	 * Passed to the AutoLinkTextView children (post text and account description) instead of the
	 * ordinary click listener.
	 */
	private OnClickLinkListener mLinkListener;

	/* 選択中のアカウントID */
	private String mUserId;

	/* アカウントエリア */
	private ApiResponseSnsAccountsAccountDto mAccount;

	/* Footer部関連 */
	private View mFooterView;
	/**
	 * The three footer children are shown one at a time; the visibleFooter* methods switch between
	 * them.
	 */
	private ProgressBar mFooterMore;
	private ImageView mFooterRefresh;
	private View mFooterDummy;

	/* アカウントエリア表示/非表示 */
	private boolean mVisibleAccountArea = false;

	/* グリッドモード/タイムラインモード */
	private boolean mTimelineGridModeOn = false;

	/* インナータブ 0=タイムライン / 1=限定商品 */
	private int mSelectedInnerTab = 0;

	/** Shop表示あり true/Shop表示なし false */
	private boolean mHasShop = false;

	/* タイムラインエリア */
	private List<ApiResponseSnsTimelinesPostsDto> mTimeLines;

	/* 限定商品エリア */
	private List<ApiResponseRIDDProductItemDto> mProducts;
	/**
	 * Held on the adapter rather than in the holder, so they point at the most recently inflated
	 * shop-style account row; updateLimitedBadge does nothing while they are null.
	 */
	private ImageView mLimitedBadgeImageView;
	private TextView mLimitedBadgeTextView;

	/* アカウントエリア プロフィールViewPager */
	TransformableViewPager mAccountViewPager;
	/**
	 * Null means the shop profile pager must be rebuilt on the next account bind; clearTimeline
	 * and clearProfileArea reset it to null.
	 */
	List<String> mProfiles;
	/**
	 * Last account description given to the shop profile pager; a pager is built when this is
	 * still null or differs from the current description.
	 */
	private String mProfileStringOld;
	/**
	 * Zero until setListViewWidth is called, and while it is zero the banner and photo sizes
	 * computed from it are zero too.
	 */
	private int mListViewWidth = 0;

	/* タイムグリッドエリア */
	/** タイムグリッド/ GridItem LinearLayout.LayoutParams 　*/
	private LinearLayout.LayoutParams mGridItemLinearLayoutParams;
	/** タイムグリッド/ GridViewのRowの左右にセットするMargin */
	private int mGridRowSideLayoutMargin;
	/** タイムグリッド/ GridViewのItemにセットするMargin */
	private int mGridItemLayoutMargin;
	/** タイムグリッド/ GridViewのItemのWidth */
	private int mGridItemWidth = 0;
	/** タイムグリッド/ 最終行Pos */
	private int mTimeLineLastRowPos = -1;
	/** 限定商品 / 最終行Pos */
	private int mLimitedLastRowPos = -1;

	/** タイムグリッド/ タイムラインのレイアウトに設定しているmarginLeft/marginRight */
	private int mTimelinesLayoutMargin;
	/** タイムグリッド/ タイムリストPhotoImage幅 */
	private int mTimelinesPhotoWidth = 0;
	/** タイムグリッド/ old ItemCount("onScrollListener"でfoot Iconを表示するタイミングを計算するための変数です") */
	private int mOldItemCount = 0;

	/** Futura Font **/
	private Typeface mFuturaFont;

	/**
	 * Inflates the shared footer once and reads the grid and timeline margins from dimension
	 * resources; an inflation failure is rethrown wrapped. A missing font asset is only logged and
	 * leaves mFuturaFont null, so text keeps its default typeface.
	 */
	public SnsTimelinesAdapter(Context context, View.OnClickListener listener, OnClickLinkListener linkListener)
			throws WrappedException, calvizo.core.exception.CoreException {
		try {
			mContext = context;
			mInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mListener = listener;
			mLinkListener = linkListener;

			// Both grid margins feed setListViewWidth and setGridView; the timeline margin sets
			// the post photo width.
			mGridRowSideLayoutMargin = mContext.getResources().getDimensionPixelSize(2131427358);
			mGridItemLayoutMargin = mContext.getResources().getDimensionPixelSize(2131427357);
			mTimelinesLayoutMargin = mContext.getResources().getDimensionPixelSize(2131427359);

			// footerView
			mFooterView = mInflate.inflate(2130903153, null);
			// The footer is built before the first row, so its views exist for every footer state
			// method and for isFooterRefresh.
			mFooterMore = ViewUtil.findViewById(mFooterView, R.id.sns_list_footer_more);
			mFooterRefresh = ViewUtil.findViewById(mFooterView, R.id.sns_list_footer_refresh);
			mFooterRefresh.setOnClickListener(mListener);
			mFooterRefresh.setTag(SnsTimelinesAdapter$Tag.REFRESH);
			mFooterDummy = ViewUtil.findViewById(mFooterView, R.id.sns_list_footer_dummy);
			// The footer starts in the loading state.
			visibleFooterMore();
		}
		catch (InflateException e) {
			throw new WrappedException(e);
		}

		// 日付表記用 Futuraフォント
		try {
			// Any RuntimeException from loading the asset is caught, because the font is optional.
			mFuturaFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/Futura-CondensedMedium.otf");
		}
		catch (RuntimeException e) {
			Logger.logException(e);
			mFuturaFont = null;
		}
	}

	/**
	 * The user id set here decides, in createAccountViewHolder, whether the header shows
	 * own-account or other-account controls; without it that step is skipped.
	 */
	public SnsTimelinesAdapter(Context context, String userId, View.OnClickListener listener, OnClickLinkListener linkListener)
			throws WrappedException, calvizo.core.exception.CoreException {
		this(context, listener, linkListener);
		mUserId = userId;
	}

	/* ------------------------------------- Visible/InVisible/Refresh FooterView --------------------------------------- */
	/**
	 * "もっと見る"を表示します
	 */
	public void visibleFooterMore() {
		// Loading state: progress shown, refresh button and spacer hidden.
		Logger.debug(TAG, "visibleFooterMore");
		mFooterMore.setVisibility(View.VISIBLE);
		mFooterRefresh.setVisibility(View.GONE);
		mFooterDummy.setVisibility(View.GONE);
	}

	/**
	 * "リフレッシュ"を表示します
	 */
	public void visibleFooterRefresh() {
		// Refresh state; while it lasts, onScroll never asks for more data.
		Logger.debug(TAG, "visibleFooterRefresh");
		mFooterMore.setVisibility(View.GONE);
		mFooterRefresh.setVisibility(View.VISIBLE);
		mFooterDummy.setVisibility(View.GONE);
	}

	/**
	 * ある程度、余白を出すためにダミーを表示します/余白調整のダミーです
	 */
	public void visibleFooterAdjustHeight() {
		// Spacer state, used to pad the list end without showing a control.
		Logger.debug(TAG, "visibleFooterAdjustHeight");
		mFooterMore.setVisibility(View.GONE);
		mFooterRefresh.setVisibility(View.GONE);
		mFooterDummy.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the end-of-data marker and the onScroll counter, empties the nested lists of each
	 * post, then drops the list and the profile texts. The next bind rebuilds the shop profile
	 * pager.
	 */
	public void clearTimeline() {
		mTimeLineLastRowPos = -1;
		mOldItemCount = 0;
		if (mTimeLines != null) {
			for (ApiResponseSnsTimelinesPostsDto dto : mTimeLines) {
				if (dto.mentionUsers != null) {
					dto.mentionUsers.clear();
					dto.mentionUsers = null;
				}
				if (dto.photos != null) {
					dto.photos.clear();
					dto.photos = null;
				}
				if (dto.userPositions != null) {
					dto.userPositions.clear();
					dto.userPositions = null;
				}
			}
			mTimeLines.clear();
		}
		mTimeLines = null;
		// Setting mProfiles to null makes setAccountView re-check the profile description on the
		// next bind.
		mProfiles = null;
		notifyDataSetChanged();
	}

	/**
	 * アカウントエリア　表示/非表示フラグを更新します。
	 */
	public void setTopProfile(boolean hide) {
		// The stored value is used as-is as "account row visible": true adds one row at position 0
		// and shifts every data index down by one.
		mVisibleAccountArea = hide;
	}

	/**
	 * アカウントエリアを更新します。
	 */
	public void updateAccountArea(ApiResponseSnsAccountsDto dto) {
		// A null response clears the account; setAccountView then leaves the header as it was.
		mAccount = dto == null ? null : dto.account;
		notifyDataSetChanged();
	}

	/**
	 * タイムラインエリアを更新します。
	 */
	public void updateTimelineArea(List<ApiResponseSnsTimelinesPostsDto> timelines) {
		// A null list is stored but no redraw is requested, so the rows already on screen stay
		// until the next notify.
		mTimeLines = timelines;
		if (mTimeLines != null) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 限定商品エリアを更新します。
	 */
	public void updateProductsArea(List<ApiResponseRIDDProductItemDto> timelines) {
		// Same rule as the timeline update: the list is kept by reference and a redraw happens
		// only when it is not null.
		mProducts = timelines;
		if (mProducts != null) {
			notifyDataSetChanged();
		}
	}

	public List<ApiResponseSnsTimelinesPostsDto> getData() {
		return mTimeLines;
	}

	public List<ApiResponseRIDDProductItemDto> getProducts() {
		return mProducts;
	}

	public TransformableViewPager getProfileViewPager() {
		return mAccountViewPager;
	}

	public int getListViewWidth() {
		return mListViewWidth;
	}

	/**
	 * Unlike clearTimeline, this does not notify, so the pager is rebuilt only on the next account
	 * bind.
	 */
	public void clearProfileArea() {
		mProfiles = null;
	}

	/**
	 * Resets the product end marker and empties the list in place before dropping it.
	 */
	public void clearProducts() {
		mLimitedLastRowPos = -1;
		if (mProducts != null) {
			mProducts.clear();
		}
		mProducts = null;
		notifyDataSetChanged();
	}

	/**
	 * フッターViewを返します
	 */
	public View getFooterView() {
		return mFooterView;
	}

	/**
	 * タイムグリッドのEndPosだけSetします/データ全て取得済状態にします
	 */
	public void setTimeLineLastRowPos() {
		// Stores the last row index as the end marker (-1 means not reached). With getCount 5 it
		// becomes 4, and with 0 rows it becomes 0. It is based on the current count, so it depends
		// on the current tab and mode; in grid mode the redraw adds bottom padding to that row.
		mTimeLineLastRowPos = getCount() == 0 ? 0 : getCount() - 1;
		if (mTimelineGridModeOn) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Same computation as setTimeLineLastRowPos, but without a redraw.
	 */
	public void setLimitedLastRowPos() {
		mLimitedLastRowPos = getCount() == 0 ? 0 : getCount() - 1;
	}

	/**
	 * True once setTimeLineLastRowPos has run since the last clearTimeline.
	 */
	public boolean isFinishGetTimeLineData() {
		return (mTimeLineLastRowPos > -1) ? true : false;
	}

	public boolean isFinishGetLimitedData() {
		return (mLimitedLastRowPos > -1) ? true : false;
	}

	/**
	 * "リフレッシュ"が表示されているかを返します
	 */
	public boolean isFooterRefresh() {
		// Reads the footer state directly from the refresh button's visibility.
		return mFooterRefresh.getVisibility() == View.VISIBLE;
	}

	/**
	 * Grid and list modes have different row counts, so the end marker is recomputed under the new
	 * mode before the redraw.
	 */
	public void changeTimelineGridModeOn(boolean mode) {
		mTimelineGridModeOn = mode;
		if (isFinishGetTimeLineData()) {
			setTimeLineLastRowPos();
		}
		notifyDataSetChanged();
	}

	public boolean isTimelineGridModeOn() {
		return mTimelineGridModeOn;
	}

	@Override
	public int getCount() {
		// Rows: one for the account header if shown, then products on tab 1, otherwise posts. In
		// grid mode, posts take ceil(size/3) rows, so 7 posts with the header visible give 1 + 2 +
		// 1 = 4 rows.
		int count = 0;
		if (mVisibleAccountArea) {
			// アカウント表示エリア
			count++;
		}
		if (mSelectedInnerTab == 1) {
			if (mProducts != null) {
				count += mProducts.size();
			}
		}
		else {
			if (mTimeLines != null) {
				if (mTimelineGridModeOn) {
					count += mTimeLines.size() / NUM_COLUMNS;
					if ((mTimeLines.size() % NUM_COLUMNS) > 0) {
						count++;
					}
				}
				else {
					count += mTimeLines.size();
				}
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Rows are not looked up through getItem or getItemId; the bound DTO goes into view tags
		// instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * タイムラインとアカウント領域の場合で分けて項目数を定義します.
	 */
	@Override
	public int getViewTypeCount() {
		return 5;
	}

	/**
	 * アカウントエリア、限定商品、タイムライングリッド、タイムラインの場合でviewTypeが違います
	 */
	@Override
	public int getItemViewType(int position) {
		// Types: 0 account header, 3 product, 2 grid row, 1 timeline post. The header check is
		// first, so position 0 stays the header in every tab and mode.
		int viewType = 1;
		if (mVisibleAccountArea && position == 0) {
			// アカウントエリア
			viewType = 0;
		}
		else {
			if (mSelectedInnerTab == 1) {
				viewType = 3;
			}
			else if (mTimelineGridModeOn) {
				viewType = 2;
			}
		}
		return viewType;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new view is inflated only when none is recycled; the layout is chosen from the same
		// state as getItemViewType. The account layout also depends on mHasShop.
		try {
			View itemView;
			Object tag = null;
			if (view == null) {
				if (mVisibleAccountArea && getItemViewType(position) == 0) {
					// アカウントエリア
					itemView = mInflate.inflate(mHasShop ? 2130903136 : 2130903135, null);
					tag = createAccountViewHolder(itemView);
				}
				else {
					if (mSelectedInnerTab == 1) {
						itemView = mInflate.inflate(2130903197, null);
						tag = createProductItemViewHolder(itemView);
					}
					else if (mTimelineGridModeOn) {
						itemView = mInflate.inflate(2130903156, null);
						tag = createGridViewHolder(itemView);
					}
					else {
						itemView = mInflate.inflate(2130903226, null);
						tag = createTimeLineViewHolder(itemView);
					}
				}
				itemView.setTag(tag);
			}
			else {
				// A recycled view keeps the holder it was inflated with, and the bind branch below
				// is chosen from that holder's class.
				tag = view.getTag();
				itemView = view;
			}

			// Binding is dispatched on the holder type, not on position. Each bind method converts
			// position to a data index itself.
			if (tag instanceof AccountViewHolder) {
				// アカウントエリア
				setAccountView((AccountViewHolder) tag);
			}
			else if (tag instanceof GridViewHolder) {
				// タイムライングリッドView
				setGridView((GridViewHolder) tag, position, itemView);
			}
			else if (tag instanceof TimeLineViewHolder) {
				// タイムライン
				setTimeLineView((TimeLineViewHolder) tag, position);
			}
			else if (tag instanceof ProductItemViewHolder) {
				// 限定商品
				setProductItemView((ProductItemViewHolder) tag, position);
			}
			view = itemView;
		}
		catch (InflateException e) {
			// Inflation and core exceptions are only logged, and the view passed in is returned.
			Logger.logException(e);
		}
		catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
		return view;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is selectable as a list item; taps reach the app only through the child views'
		// click listeners.
		return false;
	}

	/* ------------------------------------- ViewHolder Class  --------------------------------------- */
	/**
	 * アカウントエリア ViewHolder
	 */
	static class AccountViewHolder {
		Button settingButton;
		LinearLayout photoCountLayout;
		LinearLayout followerLayout;
		LinearLayout followsLayout;
		LinearLayout likeLayout;

		TextView photoCountText;
		TextView followerCountText;
		TextView followsCountText;
		TextView likeCountText;
		View likeDivider;

		LinearLayout bannerLayout;
		WebImageView bannerImage;
		TextView bannerLink;

		ImageView backgroundImage;
		ImageView shadeImage;

		RelativeLayout innerTabLayout;
		ImageView leftArrow;
		ImageView rightArrow;
		Button tabButtonLeft;
		Button tabButtonRight;
		TextView followText;
		LinearLayout followLayout;
		ImageView followIcon;

		SplitStringTextView descriptionText;

		TextView displayNameText;
		AutoLinkTextView descriptionLinkText;
		RoundWebImageView iconImage;
		TextView cameranIdText;

		LinearLayout limitedBadgeLayout;
	}

	/**
	 * タイムライングリッドView ViewHolder
	 */
	static class GridViewHolder {
		/**
		 * Holds exactly NUM_COLUMNS entries, in column order, filled by createGridViewHolder.
		 */
		ArrayList<GridItemHolder> items;
	}

	/**
	 * タイムラインPhoto部分 GrideItem ViewHolder
	 */
	static class GridItemHolder {
		/**
		 * itemView carries the click listener and the post tag; frameLayout is resized and hidden;
		 * photoImage shows the thumbnail.
		 */
		View itemView;
		FrameLayout frameLayout;
		WebImageView photoImage;
	}

	/**
	 * タイムライン ViewHolder<br />
	 * タイムライン部分の1行の列に表示する項目の要素
	 */
	static class TimeLineViewHolder {
		RoundWebImageView userIcon;
		TextView userName;
		ImageView menuButton;

		FrameLayout photoLayout;
		AutoLinkTextView postText;
		WebImageView photoImage;

		TextView likeButton;
		TextView shareButton;

		View likeCountLayout;
		View likeCountDivider;
		TextView likeCountText; //いいねボタン

		View commentCountLayout;
		View commentCountDivider;
		TextView commentCountText; //コメントボタン

		TextView viewCountText; //閲覧数
		TextView timeText;
		TextView userInfoButton;

	}

	/**
	 * 限定商品 ViewHolder<br />
	 * 限定商品部分の1行の列に表示する項目の要素
	 */
	static class ProductItemViewHolder {
		ImageView image;
		ProgressBar progress;
		TextView endDateText;
		TextView nameText;
		TextView descriptionText;
		TextView annotationText;
		RelativeLayout rewardButton;
		ImageView rewardIcon;
		TextView pointText;
		TextView subscribeText;
		TextView unavailableText;
		TextView requirementsLink;
	}

	/**
	 * Looks up the header views and wires their clicks. Fields exist only for the chosen layout:
	 * shop-only fields stay null without a shop, and the name and icon fields stay null with one.
	 * mHasShop must not change between inflating and binding this row.
	 */
	private Object createAccountViewHolder(View view) {
		AccountViewHolder holder = new AccountViewHolder();
		try {
			holder.settingButton = (Button) view.findViewById(R.id.account_header_setting);
			holder.settingButton.setOnClickListener(mListener);

			holder.photoCountText = (TextView) view.findViewById(R.id.cell1_key);
			holder.photoCountLayout = (LinearLayout) view.findViewById(R.id.cell1_layout);
			holder.photoCountLayout.setOnClickListener(mListener);
			// The photo-count cell is the only count cell given a fixed tag here; the follower,
			// follows and like cells get their tags from setAccountView.
			holder.photoCountLayout.setTag(SnsTimelinesAdapter$Tag.PHOTO_COUNT);
			holder.followerCountText = (TextView) view.findViewById(R.id.cell2_key);
			holder.followerLayout = (LinearLayout) view.findViewById(R.id.cell2_layout);
			holder.followerLayout.setOnClickListener(mListener);
			holder.followsCountText = (TextView) view.findViewById(R.id.cell3_key);
			holder.followsLayout = (LinearLayout) view.findViewById(R.id.cell3_layout);
			holder.followsLayout.setOnClickListener(mListener);
			holder.likeCountText = (TextView) view.findViewById(R.id.cell4_key);
			holder.likeDivider = (View) view.findViewById(R.id.cell_like_divider);
			holder.likeLayout = (LinearLayout) view.findViewById(R.id.cell4_layout);
			holder.likeLayout.setOnClickListener(mListener);
			// On 16:10 screens the count cells get fixed widths. With a shop and a 1080px screen,
			// the first three get 1080/3*2/3 = 240 and the like cell 360. Without a shop the three
			// cells get 120dp each.
			if (CameranDisplayUtil.isAspect16to10(mContext)) {
				if (mHasShop) {
					int width = calvizo.core.http.DisplayUtils.getScreenWidth(mContext);
					holder.photoCountLayout.getLayoutParams().width = width / 3 * 2 / 3;
					holder.followerLayout.getLayoutParams().width = width / 3 * 2 / 3;
					holder.followsLayout.getLayoutParams().width = width / 3 * 2 / 3;
					holder.likeLayout.getLayoutParams().width = width / 3;
				}
				else {
					int width = calvizo.core.http.DisplayUtils.dpToPx(mContext, 120);
					holder.photoCountLayout.getLayoutParams().width = width;
					holder.followerLayout.getLayoutParams().width = width;
					holder.followsLayout.getLayoutParams().width = width;
				}
			}

			holder.bannerImage = (WebImageView) view.findViewById(R.id.account_banner_image);
			holder.bannerLink = (TextView) view.findViewById(R.id.account_banner_link);
			holder.bannerLink.setOnClickListener(mListener);
			holder.bannerLayout = (LinearLayout) view.findViewById(R.id.account_banner_layout);

			// Shop
			if (mHasShop) {
				// Stored on the adapter so getProfileViewPager can hand it out; later header
				// inflations replace it.
				mAccountViewPager = (TransformableViewPager) view.findViewById(R.id.account_profile_pager);
				holder.backgroundImage = (ImageView) view.findViewById(R.id.sns_account_header_background);
				holder.shadeImage = (ImageView) view.findViewById(R.id.sns_account_header_background_shade);
				// The shade starts fully transparent; AccountBackgroundLoadingListener and
				// ProfilePageTransformer receive the holder and can reach it.
				ViewHelper.setAlpha(holder.shadeImage, 0.0f);
				holder.innerTabLayout = (RelativeLayout) view.findViewById(R.id.account_header_inner_tab);
				holder.leftArrow = (ImageView) view.findViewById(R.id.account_header_inner_arrow_left);
				holder.leftArrow.setOnClickListener(mListener);
				holder.rightArrow = (ImageView) view.findViewById(R.id.account_header_inner_arrow_right);
				holder.rightArrow.setOnClickListener(mListener);
				holder.followLayout = (LinearLayout) view.findViewById(R.id.account_header_inner_follow_layout);
				holder.followLayout.setOnClickListener(mListener);
				holder.followIcon = (ImageView) view.findViewById(R.id.account_header_inner_follow_icon);
				holder.followText = (TextView) view.findViewById(R.id.account_header_setting_follow);
				holder.tabButtonLeft = (Button) view.findViewById(R.id.account_header_inner_tab_left);
				holder.tabButtonLeft.setOnClickListener(mListener);
				holder.tabButtonRight = (Button) view.findViewById(R.id.account_header_inner_tab_right);
				holder.tabButtonRight.setOnClickListener(mListener);
				holder.descriptionText = (SplitStringTextView) view.findViewById(2131362219);
				// The badge views are kept at adapter level so updateLimitedBadge can refresh them
				// when product rows bind.
				mLimitedBadgeImageView = (ImageView) view.findViewById(R.id.sns_account_header_limited_badge_image);
				mLimitedBadgeTextView = (TextView) view.findViewById(R.id.sns_account_header_limited_badge_text);
				holder.limitedBadgeLayout = (LinearLayout) view.findViewById(R.id.sns_account_header_limited_badge_layout);
			}
			// Shopなし
			else {
				holder.displayNameText = (TextView) view.findViewById(R.id.account_header_display_name);
				holder.descriptionLinkText = (AutoLinkTextView) view.findViewById(R.id.account_header_description);
				holder.descriptionLinkText.setOnClickLinkListener(mLinkListener);
				holder.iconImage = (RoundWebImageView) view.findViewById(R.id.account_header_icon);
				holder.cameranIdText = (TextView) view.findViewById(R.id.account_header_cameran_id);
				holder.followText = (TextView) view.findViewById(R.id.account_header_setting_follow);
				holder.followText.setOnClickListener(mListener);
			}

			//--自分ユーザかそれ以外かを判断し表示を切り替えます
			if (mUserId != null) {
				// Compares with the signed-up user's id. The own account gets settings and
				// liked-photo count; others get the follow control. setAccountView repeats this
				// choice using the account's identifier.
				if (mUserId.equals(UserInfoManager.getInstance(mContext).getSignupId())) {
					// 自分のアカウント
					holder.settingButton.setVisibility(View.VISIBLE);
					holder.likeLayout.setVisibility(View.VISIBLE);
					if (holder.likeDivider != null)
						holder.likeDivider.setVisibility(View.VISIBLE);
					holder.likeCountText.setVisibility(View.VISIBLE);
					if (mHasShop) {
						holder.followLayout.setVisibility(View.GONE);
					}
					else {
						holder.followText.setVisibility(View.GONE);
					}
				}
				else {
					// 他人のアカウント
					holder.settingButton.setVisibility(View.INVISIBLE);

					if (holder.likeDivider != null)
						holder.likeDivider.setVisibility(View.GONE);

					holder.likeLayout.setVisibility(View.GONE);

					if (mHasShop) {
						holder.followLayout.setVisibility(View.VISIBLE);
					}
					else {
						holder.followText.setVisibility(View.VISIBLE);
					}
				}
			}

			//// Typeface
			if (mFuturaFont != null) {
				// Only the four count labels take the custom font, and only when it loaded.
				holder.photoCountText.setTypeface(mFuturaFont);
				holder.followerCountText.setTypeface(mFuturaFont);
				holder.followsCountText.setTypeface(mFuturaFont);
				holder.likeCountText.setTypeface(mFuturaFont);
			}
		}
		catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
		return holder;
	}

	/**
	 * Does nothing until updateAccountArea has provided an account. Otherwise it fills the shop or
	 * non-shop header, then the own or other account controls, the counts, the inner tab bar and
	 * the sponsored banner.
	 */
	private void setAccountView(AccountViewHolder holder) {
		if (mAccount != null) {
			UserInfoManager userInfoManager = UserInfoManager.getInstance(mContext);
			// アカウントエリア
			if (mHasShop) {
				// The badge bounces 5px up and down forever while the guide flag is set. Switching
				// to tab 1 clears that flag through updateCurrentInnerTab.
				if (userInfoManager.displayLimitedGuide()) {
					TranslateAnimation animation = new TranslateAnimation(0, 0, -5, 5);
					animation.setDuration(1000);
					animation.setRepeatCount(TranslateAnimation.INFINITE);
					animation.setRepeatMode(TranslateAnimation.REVERSE);
					holder.limitedBadgeLayout.startAnimation(animation);
					holder.limitedBadgeLayout.setVisibility(View.VISIBLE);
				}
				else {
					holder.limitedBadgeLayout.setAnimation(null);
					holder.limitedBadgeLayout.setVisibility(View.GONE);
				}

				// On these two screen sizes the badge margins are zeroed.
				if (CameranDisplayUtil.isDisplaySize480x800(mContext) ||
						CameranDisplayUtil.isDisplaySize480x854(mContext)) {
					// H:800などに対するRR対応
					ViewUtil.setMarginRL(mLimitedBadgeImageView, 0, 0, 0, 0);
					ViewUtil.setMarginRL(mLimitedBadgeTextView, 0, 0, 0, 0);
				}
				updateLimitedBadge();

				// インナータブ選択状態
				if (mSelectedInnerTab == 1) {
					// The tab backgrounds mark which inner tab is selected, so they are reset on
					// every bind.
					holder.tabButtonLeft.setBackgroundResource(2130838183);
					holder.tabButtonRight.setBackgroundResource(2130838186);
				}
				else {
					holder.tabButtonLeft.setBackgroundResource(2130838184);
					holder.tabButtonRight.setBackgroundResource(2130838185);
				}

				// The background is loaded asynchronously, and the listener is given this holder.
				ImageLoader.getInstance().displayImage(mAccount.backgroundImage, holder.backgroundImage, new AccountBackgroundLoadingListener(this, holder));

				//// プロフィール
				if (mProfiles == null) {
					// The pager is rebuilt only when mProfiles is null and the description is new
					// or changed. That avoids resetting the pager's position on every redraw.
					boolean mIsProfileStringChange = false;
					if (mProfileStringOld == null) {
						mIsProfileStringChange = true;
						mProfileStringOld = mAccount.description;
					}
					else {
						if (!mProfileStringOld.equals(mAccount.description)) {
							mIsProfileStringChange = true;
						}
					}

					if (mIsProfileStringChange) {
						final SplitStringTextView view = holder.descriptionText;
						view.setText(mAccount.description);
						view.setVisibility(View.VISIBLE);
						view.setMaxLines(4);
						view.setSplitStringListener(new ProfileSplitStringListener(this, view));
						// The pager gets the display name, the profile list and the icon URLs,
						// plus the shared click listener.
						SnsAccountProfilePagerAdapter sap = new SnsAccountProfilePagerAdapter(mContext);
						// Display Name + Description
						sap.setData(mAccount.displayName, mProfiles);
						sap.setIconData(mListener, mAccount.iconFileFullsize, mAccount.iconFile);
						mAccountViewPager.setAdapter(sap);

						// The transformer receives the pager and holder so it can react to page
						// changes; the first argument reverses the drawing order.
						mAccountViewPager.setPageTransformer(true, new ProfilePageTransformer(this, mAccountViewPager, holder));
					}
				}
			}
			else {
				holder.displayNameText.setOnClickListener(mListener);
				holder.displayNameText.setText(mAccount.displayName);

				// The id is shown with a leading "@"; a null id clears the text.
				holder.cameranIdText.setText(mAccount.cameranId == null ? null : "@" + mAccount.cameranId);

				holder.iconImage.setOnClickListener(mListener);
				holder.iconImage.setTag(mAccount.iconFileFullsize);
				holder.iconImage.setDefaultImageId(2130837571);
				holder.iconImage.setUri(mAccount.iconFile);
				holder.iconImage.setVisibility(View.VISIBLE);
				holder.iconImage.show();

				// プロフィールText View設定
				holder.descriptionLinkText.setLinkText(mAccount.description);
			}

			// From here the account's own identifier, not mUserId, decides between own-account and
			// other-account controls.
			if (mAccount.identifier.equals(userInfoManager.getSignupId())) {
				// 自分のアカウント
				holder.settingButton.setVisibility(View.VISIBLE);
				holder.settingButton.setTag(mAccount);
				holder.likeLayout.setVisibility(View.VISIBLE);
				holder.likeCountText.setVisibility(View.VISIBLE);
				holder.likeCountText.setText(String.valueOf(mAccount.likePhotosCount));
				// A zero liked-photo count leaves a null tag, so the shared listener gets no
				// account to open; follower and follows cells below follow the same rule.
				holder.likeLayout.setTag(mAccount.likePhotosCount > 0 ? mAccount : null);

				if (mHasShop) {
					holder.followLayout.setVisibility(View.GONE);
				}
				else {
					holder.followText.setVisibility(View.GONE);
				}
			}
			else {
				holder.settingButton.setVisibility(View.INVISIBLE);
				holder.likeLayout.setVisibility(View.GONE);

				// The follow button reads "follow" unless the user is both registered for SNS and
				// already following, because following needs registration.
				boolean isSnsRegistered = UserInfoManager.isRegistSns(mContext);
				boolean isFollowing = mAccount.follow.equals(SnsConstants.flagTrue);
				// フォローボタン　＋ インナータブ
				// 他人のアカウント
				if (mHasShop) {
					holder.followLayout.setVisibility(View.VISIBLE);
					holder.followLayout.setTag(mAccount);
					// フォローしていないか、SNS未登録だった場合
					if (!isFollowing || !isSnsRegistered) {
						// Not-following style: text, colour, icon and background all switch
						// together, so these four lines must stay in step with the following
						// branch.
						holder.followText.setText(2131493230);
						holder.followText.setTextColor(mContext.getResources().getColor(2131296314));
						holder.followIcon.setImageResource(2130838178);
						holder.followLayout.setBackgroundResource(2130837838);
					}
					// フォローしている場合
					else {
						holder.followText.setText(2131493236);
						holder.followText.setTextColor(mContext.getResources().getColor(2131296306));
						holder.followIcon.setImageResource(2130838110);
						holder.followLayout.setBackgroundResource(2130838177);
					}
				}
				else {
					holder.followText.setVisibility(View.VISIBLE);
					holder.followText.setTag(mAccount);
					// フォローしていないか、SNS未登録だった場合
					if (!isFollowing || !isSnsRegistered) {
						holder.followText.setText(2131493230);
						holder.followText.setBackgroundResource(2130838317);
					}
					// フォローしている場合
					else {
						holder.followText.setText(2131493236);
						holder.followText.setBackgroundResource(2130838318);
					}
				}
			}

			// Count部分
			holder.photoCountText.setText(String.valueOf(mAccount.photosCount));
			// Counts are shown even when zero, but only non-zero counts make their cell tappable
			// through the tag.
			holder.followerCountText.setText(String.valueOf(mAccount.followerCount));
			holder.followerLayout.setTag(mAccount.followerCount > 0 ? mAccount : null);
			holder.followsCountText.setText(String.valueOf(mAccount.followsCount));
			holder.followsLayout.setTag(mAccount.followsCount > 0 ? mAccount : null);

			// インナータブ部分
			if (holder.innerTabLayout != null) {
				// The inner tab bar exists only in the shop layout and is shown only on the
				// timeline tab.
				holder.innerTabLayout.setVisibility(mSelectedInnerTab == 0 ? View.VISIBLE : View.GONE);
			}

			// バナー表示部分
			boolean visibledBanner = false;
			// The banner shows only for accounts of that user type, with a non-empty banner URL,
			// on the timeline tab.
			if (mAccount.userType == SnsConstants.t
					&& mAccount.bannerImage != null
					&& !mAccount.bannerImage.isEmpty()
					&& mSelectedInnerTab == 0) {
				visibledBanner = true;
			}

			if (visibledBanner) {
				holder.bannerImage.setDefaultImageId(2130838038);
				holder.bannerImage.setUri(!mAccount.bannerImage.isEmpty() ? mAccount.bannerImage : null);
				holder.bannerImage.setVisibility(View.VISIBLE);
				holder.bannerImage.show();

				//Linkタグを設定します
				holder.bannerLink.setTag(mAccount);

				//サイズ変更
				int width = mListViewWidth;
				// The banner keeps a 440:120 shape at list width; a 1080px list gives a height of
				// 1080*120/440 = 294.
				int height = (int) (mListViewWidth * 120.0 / 440.0);

				ViewGroup.LayoutParams layoutParams = holder.bannerLayout.getLayoutParams();
				layoutParams.width = width;
				layoutParams.height = height;
				holder.bannerLayout.setLayoutParams(layoutParams);
				holder.bannerLayout.setVisibility(View.VISIBLE);
			}
			//広告以外では非表示
			else {
				holder.bannerLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * The grid row layout has three fixed item ids, so this holder always has three items in
	 * column order. Each item's click goes to the shared listener, with the post as its tag.
	 */
	private Object createGridViewHolder(View view) {
		GridViewHolder holder = new GridViewHolder();
		holder.items = new ArrayList<GridItemHolder>();
		GridItemHolder item;

		item = new GridItemHolder();
		item.frameLayout = (FrameLayout) view.findViewById(R.id.grid_item_1_frame);
		item.itemView = view.findViewById(R.id.grid_item_1);
		item.itemView.setOnClickListener(mListener);
		item.photoImage = (WebImageView) view.findViewById(R.id.grid_item_1_photo_image);
		holder.items.add(item);

		item = new GridItemHolder();
		item.frameLayout = (FrameLayout) view.findViewById(R.id.grid_item_2_frame);
		item.itemView = view.findViewById(R.id.grid_item_2);
		item.itemView.setOnClickListener(mListener);
		item.photoImage = (WebImageView) view.findViewById(R.id.grid_item_2_photo_image);
		holder.items.add(item);

		item = new GridItemHolder();
		item.frameLayout = (FrameLayout) view.findViewById(R.id.grid_item_3_frame);
		item.itemView = view.findViewById(R.id.grid_item_3);
		item.itemView.setOnClickListener(mListener);
		item.photoImage = (WebImageView) view.findViewById(R.id.grid_item_3_photo_image);
		holder.items.add(item);

		return holder;
	}

	/**
	 * Maps a grid row to posts: data index = (position minus header row) * 3. With the header
	 * shown, position 2 binds posts 3, 4 and 5. Slots past the list end are made INVISIBLE so the
	 * row keeps its three-column spacing.
	 */
	private void setGridView(GridViewHolder holder, int position, View view) {
		int index = position;
		if (mVisibleAccountArea) {
			index--;
		}
		index = index * NUM_COLUMNS;

		if (getCount() > 0) {
			// Position 0 is a grid row only when the header is hidden, and it gets top padding.
			// The known last row gets bottom padding; other rows have their padding cleared,
			// because views are recycled.
			if (position == 0) {
				view.setPadding(0, mGridRowSideLayoutMargin, 0, 0);
			}
			else if (mTimeLineLastRowPos >= 0 && position == mTimeLineLastRowPos) {
				view.setPadding(0, 0, 0, mGridRowSideLayoutMargin);
			}
			else {
				view.setPadding(0, 0, 0, 0);
			}
		}

		for (int i = 0; i < NUM_COLUMNS; i++) {
			GridItemHolder item = holder.items.get(i);
			if (mGridItemLinearLayoutParams != null) {
				// Slots are given the shared square LayoutParams only when their width differs,
				// which avoids relayouts. Nothing is set before setListViewWidth has run.
				if (item.frameLayout.getLayoutParams().width != mGridItemWidth) {
					item.frameLayout.setLayoutParams(mGridItemLinearLayoutParams);
				}
			}
			if (index < mTimeLines.size()) {
				ApiResponseSnsTimelinesPostsDto dto = mTimeLines.get(index);
				item.frameLayout.setVisibility(View.VISIBLE);
				// Grid cells always show element 0, the low-resolution photo.
				item.photoImage.setUri(dto.photos.get(INDEX_LOW_RESOLUTION_IMAGE));
				item.photoImage.show();
				item.itemView.setTag(dto);
				index++;
			}
			else {
				item.frameLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * The timeline row's clickable children use the shared listener; the post text uses the link
	 * listener. The user icon gets its default image once, when the holder is created.
	 */
	private Object createTimeLineViewHolder(View view) {
		TimeLineViewHolder holder = new TimeLineViewHolder();

		holder.userIcon = (RoundWebImageView) view.findViewById(R.id.timeline_userIcon);
		holder.userIcon.setDefaultImageId(2130837571);

		holder.userName = (TextView) view.findViewById(R.id.timeline_userName);
		holder.menuButton = (ImageView) view.findViewById(R.id.timeline_menu);
		holder.menuButton.setOnClickListener(mListener);

		holder.photoLayout = (FrameLayout) view.findViewById(R.id.timeline_photo_layout);
		holder.postText = (AutoLinkTextView) view.findViewById(R.id.timeline_post_text);
		holder.postText.setOnClickLinkListener(mLinkListener);
		holder.photoImage = (WebImageView) view.findViewById(R.id.timeline_photo_image);

		holder.likeButton = (TextView) view.findViewById(R.id.timeline_like_button);
		holder.likeButton.setOnClickListener(mListener);
		holder.shareButton = (TextView) view.findViewById(R.id.timeline_share_button);
		holder.shareButton.setOnClickListener(mListener);

		holder.likeCountLayout = view.findViewById(R.id.timeline_like_layout);
		holder.likeCountDivider = view.findViewById(R.id.timeline_like_layout_divider);
		holder.likeCountText = (TextView) view.findViewById(R.id.timeline_like_text);
		holder.likeCountText.setOnClickListener(mListener);

		holder.commentCountLayout = view.findViewById(R.id.timeline_comment_layout);
		holder.commentCountDivider = view.findViewById(R.id.timeline_comment_layout_divider);
		holder.commentCountText = (TextView) view.findViewById(R.id.timeline_comment_text);
		holder.commentCountText.setOnClickListener(mListener);

		holder.viewCountText = (TextView) view.findViewById(R.id.timeline_count_text);
		// The view-count label is not kept in the holder; it is only needed here to set its font.
		TextView viewCountLabel = (TextView) view.findViewById(R.id.timeline_count_label);
		holder.userInfoButton = (TextView) view.findViewById(R.id.timeline_userInfo);
		holder.userInfoButton.setOnClickListener(mListener);

		holder.timeText = (TextView) view.findViewById(R.id.timeline_time);

		if (mFuturaFont != null) {
			holder.viewCountText.setTypeface(mFuturaFont);
			viewCountLabel.setTypeface(mFuturaFont);
			holder.timeText.setTypeface(mFuturaFont);
		}
		return holder;
	}

	/**
	 * Binds one post: header text, body text, a photo box sized by aspect, the like button state,
	 * and the like and comment counts. Tags carry the post or its user to the shared listener.
	 */
	private void setTimeLineView(TimeLineViewHolder holder, int position) {
		int index = position;
		if (mVisibleAccountArea) {
			index--;
		}
		// Subtracting one skips the header row, so index 0 is the first post.
		ApiResponseSnsTimelinesPostsDto item = mTimeLines.get(index);

		//// holder
		if (item.user.iconFile != null) {
			holder.userIcon.setUri(item.user.iconFile);
		}
		else {
			holder.userIcon.setUri(null);
		}
		holder.userIcon.setVisibility(View.VISIBLE);
		holder.userIcon.show();
		holder.userName.setText(item.user.displayName);

		// アカウント別画面の場合は、黒色にする
		if (mVisibleAccountArea) {
			// Only the header-visible page recolours the name, so text colour from that page
			// carries over to recycled rows.
			holder.userName.setTextColor(Color.BLACK);
		}

		// Relative post time comes from TimeUtil.
		holder.timeText.setText(TimeUtil.getPostTimeText(mContext, item.created));

		//アカウントエリア表示時は、ユーザ情報ボタンを表示しない
		if (mVisibleAccountArea) {
			// Hidden on the account page because the account is already shown there; otherwise the
			// tag gives the listener the post's user.
			holder.userInfoButton.setVisibility(View.GONE);
		}
		else {
			holder.userInfoButton.setTag(item.user);
		}

		//個別に影響を受けるので、すべて設定する
		if (calvizo.core.http.StringUtils.isEmpty(item.text)) {
			// Both branches set visibility, because a recycled row may have the other state.
			holder.postText.setVisibility(View.GONE);
		}
		else {
			holder.postText.setVisibility(View.VISIBLE);
			holder.postText.setLinkText(item.text, item.userPositions);
		}

		// タイム グリッド以外
		// 幅を定義
		int width = (int) (mTimelinesPhotoWidth * SHADOW_PADDING);
		// Photo width = timeline width * SHADOW_PADDING. With a 1080px list and 24px margins:
		// (1080-48)*0.94 = 970. ratio is height/width, so aspect id 1 gives 970x727.
		double ratio = 1.0;

		// Ids 1, 2 and 3 are fixed ratios; any other id uses the post's own size (1200x900 gives
		// 0.75). A null id or missing size keeps a square box.
		if (item.postAspectId != null) {
			switch (item.postAspectId) {
			case 1:
				ratio = 0.75;
				break;
			case 2:
				ratio = 1.3333334f;
				break;
			case 3:
				ratio = 1.0;
				break;
			default:
				if (item.postWidth != null && item.postHeight != null) {
					ratio = (item.postHeight / (double) item.postWidth);
				}
				break;
			}
		}
		// TiemLine写真
		{
			// Listener
			holder.photoImage.setTag(item);
			holder.photoImage.setOnClickListener(mListener);
			// holderのwebImageViewにセットするImageviewのパラメーター
			holder.photoLayout.setLayoutParams(new LinearLayout.LayoutParams(width, (int) (width * ratio)));

			// Must come after the tag and layout params, since it may return early and leave the
			// old image.
			setPhotoUrlAndShow(holder, item);
		}
		// The view count is unboxed directly, so it must be present on every post.
		holder.viewCountText.setText(NumberFormatter.formatNumber(item.viewCount.intValue()));
		holder.likeButton.setTag(item); // いいねボタン
		// A missing like flag is stored back into the post as "not liked", so later checks can
		// compare safely.
		if (item.myLike == null) {
			item.myLike = SnsConstants.flagFalse;
		}
		int btnDrawble =
				item.myLike.equals(SnsConstants.flagTrue) ? 2130838321 : 2130838320;
		holder.likeButton.setBackgroundResource(btnDrawble);
		int colorSelector =
				item.myLike.equals(SnsConstants.flagTrue) ? 2130838322 : 2130838323;
		// The text colour state list is parsed from an XML resource. Any failure is ignored and
		// the old colour stays, and the parser is always closed in finally.
		XmlResourceParser mColors = null;
		try {
			mColors = mContext.getResources().getXml(colorSelector);
			ColorStateList csl = ColorStateList.createFromXml(mContext.getResources(), mColors);
			holder.likeButton.setTextColor(csl);
		} catch (Exception e) {
		} finally {
			IOUtil.closeQuietly(mColors);
		}
		holder.shareButton.setTag(item); // 共有ボタン
		holder.menuButton.setTag(item);

		// Like数 / Comment数を表示する領域は項目が0個の場合は表示しない
		// いいね
		if (item.likeCount != null && item.likeCount.intValue() > 0) {
			// Count areas and their dividers show only for positive counts; otherwise the tag is
			// cleared so a tap carries no post.
			holder.likeCountLayout.setVisibility(View.VISIBLE);
			holder.likeCountDivider.setVisibility(View.VISIBLE);
			holder.likeCountText.setText(mContext.getString(2131493372, item.likeCount));
			holder.likeCountText.setTag(item);
		}
		else {
			holder.likeCountLayout.setVisibility(View.GONE);
			holder.likeCountDivider.setVisibility(View.GONE);
			holder.likeCountText.setTag(null);
		}
		// コメント
		if (item.commentsCount != null && item.commentsCount.intValue() > 0) {
			holder.commentCountLayout.setVisibility(View.VISIBLE);
			holder.commentCountDivider.setVisibility(View.VISIBLE);
			holder.commentCountText.setText(mContext.getString(2131493370, item.commentsCount));
			holder.commentCountText.setTag(item);
		}
		else {
			holder.commentCountLayout.setVisibility(View.GONE);
			holder.commentCountDivider.setVisibility(View.GONE);
			holder.commentCountText.setTag(null);
		}
	}

	/**
	 * Photo画像を設定します
	 */
	private void setPhotoUrlAndShow(TimeLineViewHolder holder, ApiResponseSnsTimelinesPostsDto item) {
		// Chooses two URLs: the last entry longer than MIN_URL_LENGTH as the shown one, and entry
		// 0 as the minimum one. If either is missing, the previous image stays. The view is set to
		// the minimum URL, and the load listener gets both.
		if (item.photos != null) {
			// 表示に使うURL生成
			// thumbnail
			String shownUrl = null;
			// Scans from the end, so the highest index with a usable URL wins.
			for (int i = item.photos.size() - 1; 0 <= i; i--) {
				if (item.photos.get(i) != null && item.photos.get(i).length() > MIN_URL_LENGTH) {
					shownUrl = new String(item.photos.get(i));
					break;
				}
			}

			if (shownUrl == null) {
				return;
			}

			// ミニマムサイズ
			String minimumUrl = null;
			// Entry 0 must itself be usable, or nothing is loaded, even if a later entry was.
			if (item.photos.get(INDEX_LOW_RESOLUTION_IMAGE) != null
					&& item.photos.get(INDEX_LOW_RESOLUTION_IMAGE).length() > MIN_URL_LENGTH) {
				minimumUrl = item.photos.get(INDEX_LOW_RESOLUTION_IMAGE);
			}
			else {
				return;
			}

			// 表示済みのURLの場合は読込しない
			if (!minimumUrl.equals(holder.photoImage.getTag(R.id.timelines_thumbnail))) {

				// 前回表示されているリソースは解放
				holder.photoImage.setTag(R.id.thumbnail_id, null);
				// Both thumbnail tags are cleared before a new load, so a recycled row does not
				// keep the previous post's markers.
				holder.photoImage.setTag(R.id.timelines_thumbnail, null);

				if (shownUrl != null && shownUrl.length() > MIN_URL_LENGTH) {

					// When only one usable URL exists, no load listener is kept, so a listener
					// from a recycled row does not fire.
					if (!shownUrl.equals(minimumUrl)) {
						// triggerImageListener
						holder.photoImage.setOnLoadListener(new TimelinePhotoLoadListener(this, holder, shownUrl, minimumUrl));
					}
					else {
						holder.photoImage.setOnLoadListener(null);
					}
					holder.photoImage.setUri(minimumUrl);
					holder.photoImage.show();
				}
			}
		}
	}

	/**
	 * LimitedBadgeTextの更新を行います
	 */
	private void updateLimitedBadge() {
		// Needs both the product list and the badge views. Until a shop header is inflated and
		// products arrive, it returns without changes.
		if (mContext == null || mProducts == null
				|| mLimitedBadgeImageView == null || mLimitedBadgeTextView == null) {
			return;
		}
		// The badge text is computed from the product list; an empty result hides the badge.
		String limitedText = ActivityLogger.getBadgeText(mContext, mProducts);

		if (TextUtils.isEmpty(limitedText)) {
			mLimitedBadgeImageView.setVisibility(View.INVISIBLE);
			mLimitedBadgeTextView.setVisibility(View.INVISIBLE);
		}
		else {
			mLimitedBadgeImageView.setVisibility(View.VISIBLE);
			mLimitedBadgeTextView.setVisibility(View.VISIBLE);
			mLimitedBadgeTextView.setText(limitedText);
		}

		// Invalidation forces a redraw even when only the text changed.
		mLimitedBadgeImageView.invalidate();
		mLimitedBadgeTextView.invalidate();
	}

	/**
	 * The reward button is clickable and sends taps to the shared listener; its enabled state is
	 * set later by loadRewardButton.
	 */
	private Object createProductItemViewHolder(View view) {
		ProductItemViewHolder holder = new ProductItemViewHolder();

		holder.image = (ImageView) view.findViewById(R.id.sns_product_item_image);

		holder.progress = (ProgressBar) view.findViewById(R.id.sns_product_item_image_progress);

		holder.endDateText = (TextView) view.findViewById(R.id.sns_product_item_end_date_time);

		holder.nameText = (TextView) view.findViewById(R.id.sns_product_item_name);
		holder.descriptionText = (TextView) view.findViewById(R.id.sns_product_item_description);
		holder.annotationText = (TextView) view.findViewById(R.id.sns_product_item_annotation);

		holder.rewardButton = (RelativeLayout) view.findViewById(R.id.sns_product_item_reward_button);
		holder.rewardButton.setOnClickListener(mListener);
		holder.rewardButton.setClickable(true);

		holder.rewardIcon = (ImageView) view.findViewById(R.id.sns_product_item_reward_icon);
		holder.pointText = (TextView) view.findViewById(R.id.sns_product_item_reward_point);
		holder.subscribeText = (TextView) view.findViewById(R.id.sns_product_item_reward_count);
		holder.unavailableText = (TextView) view.findViewById(R.id.sns_product_item_unavailable);

		holder.requirementsLink = (TextView) view.findViewById(R.id.sns_product_item_requirements_link);
		return holder;
	}

	/**
	 * Binds one limited product, logs it, refreshes the header badge, and may grant a filter
	 * reward. These steps run on every bind of the row, so the reward step is guarded against
	 * repeats.
	 */
	private void setProductItemView(ProductItemViewHolder holder, int position) {
		int index = position;
		if (mVisibleAccountArea) {
			index--;
		}
		ApiResponseRIDDProductItemDto item = mProducts.get(index);

		// Logging happens before the badge update, which reads the same product list.
		ActivityLogger.log(mContext, item);
		updateLimitedBadge();

		// imageが無い場合はコントロールを消す
		if (TextUtils.isEmpty(item.image)) {
			// An empty image hides the view. A present image loads asynchronously, and the image
			// tag gives the listener the product.
			holder.image.setVisibility(View.GONE);
		}
		else {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.image, holder.image, new ProductImageLoadingListener(this, holder));
			holder.image.setTag(item);
		}

		// 配布終了日時表示
		if (item.endDate == 0) {
			// 0 means no end date; otherwise endDate is in seconds and is multiplied by 1000 to
			// get the milliseconds DateUtils expects.
			holder.endDateText.setVisibility(View.GONE);
		}
		else {
			holder.endDateText.setVisibility(View.VISIBLE);
			holder.endDateText.setText(mContext.getString(2131493540,
					DateUtils.formatDateTime(mContext, item.endDate * 1000, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
		}

		if (TextUtils.isEmpty(item.name)) {
			holder.nameText.setVisibility(View.GONE);
		}
		else {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(item.name);
		}

		if (TextUtils.isEmpty(item.description)) {
			holder.descriptionText.setVisibility(View.GONE);
		}
		else {
			holder.descriptionText.setVisibility(View.VISIBLE);
			holder.descriptionText.setText(item.description);
		}

		if (TextUtils.isEmpty(item.annotation)) {
			holder.annotationText.setVisibility(View.GONE);
		}
		else {
			holder.annotationText.setVisibility(View.VISIBLE);
			holder.annotationText.setText(item.annotation);
		}

		// ご購読条件リンクを表示するかどうか
		boolean visibleLink = false;

		// A description that is empty or equals a fixed string resource counts as not having one.
		boolean readAllOnly = TextUtils.isEmpty(item.description) || item.description.equals(mContext.getString(2131493539));

		// 画像/名前/説明/注釈がいずれも無い場合はリワードボタンを表示しない
		if (!TextUtils.isEmpty(item.image) || !TextUtils.isEmpty(item.name) || !readAllOnly || !TextUtils.isEmpty(item.annotation)) {
			// The reward button and link show if the row has an image, a name, a real description
			// or an annotation.
			visibleSubscriptionRequirementsLink(holder, true);
			holder.rewardButton.setVisibility(View.VISIBLE);
			loadRewardButton(holder, item);
		}
		else {
			visibleSubscriptionRequirementsLink(holder, false);
			holder.rewardButton.setVisibility(View.GONE);
		}
		// リンクの表示制御
		visibleLink = (item.productType == 0 || item.productType == 1 || item.productType == 3 || item.productType == 5 ? true
				: false);
		// This call runs after the one above and decides the link's final visibility: product
		// types 0, 1, 3 and 5 show it, all others hide it.
		visibleSubscriptionRequirementsLink(holder, visibleLink);

		// For product type 6 with purchase status 1 and an identifier of 10000 or more, the reward
		// is granted at most once. getIncentiveAuth is checked and set before IncentiveManager is
		// asked to reward.
		if (item.productType == 6 && item.purchaseStatus == 1) {
			// フィルターは購入して認証済みであれば、報酬を付与する
			if (item.filterIncentiveIdentifier >= 10000) {
				UserInfoManager info = UserInfoManager.getInstance(mContext);
				if (!info.getIncentiveAuth(item.filterIncentiveIdentifier)) {
					info.setIncentiveAuth(item.filterIncentiveIdentifier);
					IncentiveManager manager = new IncentiveManager(mContext);
					manager.setIncentiveAuthReward(item.filterIncentiveIdentifier);
				}
			}
		}
	}

	/**
	 * リワードボタン制御を行います
	 *
	 * @param holder
	 * @param item
	 */
	private void loadRewardButton(ProductItemViewHolder holder, ApiResponseRIDDProductItemDto item) {

		// Seconds since the epoch, the same unit as startDate and endDate.
		long currentTime = System.currentTimeMillis() / 1000;

		holder.pointText.setText(String.valueOf(item.requirePoint));

		holder.rewardButton.setTag(item);

		// Types 1, 4 and 6 each pick an available or unavailable style. Available means the text
		// changes and the button and image are enabled and clickable; unavailable means they are
		// disabled. For any other type, no reward view is changed here.
		if (item.productType == 1) {
			if (TimeUtil.between(currentTime, item.startDate, item.endDate)) {
				// 申請期間中の場合
				holder.rewardButton.setBackgroundResource(2130838155);
				holder.unavailableText.setVisibility(View.INVISIBLE);
				holder.rewardIcon.setVisibility(View.VISIBLE);
				holder.pointText.setVisibility(View.VISIBLE);
				holder.subscribeText.setVisibility(View.VISIBLE);
				// A subscribe count of zero uses a fixed string; otherwise the count is formatted
				// into the message.
				if (item.subscribeCount == 0) {
					holder.subscribeText.setText(mContext.getString(2131493534));
				}
				else {
					holder.subscribeText
							.setText(mContext.getString(2131493536, String.valueOf(item.subscribeCount)));
				}
				holder.rewardButton.setEnabled(true);
				holder.image.setEnabled(true);
				holder.image.setOnClickListener(mListener);
			}
			else {
				// 申請期間外の場合
				holder.rewardButton.setBackgroundResource(2130838145);
				holder.unavailableText.setVisibility(View.VISIBLE);
				holder.rewardIcon.setVisibility(View.INVISIBLE);
				holder.pointText.setVisibility(View.INVISIBLE);
				holder.subscribeText.setVisibility(View.INVISIBLE);
				if (item.subscribeCount == 0) {
					holder.unavailableText.setText(mContext.getString(2131493537));
				}
				else {
					holder.unavailableText.setText(mContext.getString(2131493536, String.valueOf(item.subscribeCount)));
				}
				holder.unavailableText.setTextAppearance(mContext, 2131558465);
				holder.rewardButton.setEnabled(false);
				holder.image.setEnabled(false);
				holder.image.setOnClickListener(null);
			}
		}
		else if (item.productType == 4) {
			// Type 4: the state outside purchase status 1 follows the date range; purchased items
			// stay enabled with different text styling.
			if (item.purchaseStatus != 1) {
				if (TimeUtil.between(currentTime, item.startDate, item.endDate)) {
					// 申請期間中の場合
					holder.rewardButton.setBackgroundResource(2130838155);
					holder.unavailableText.setVisibility(View.INVISIBLE);
					holder.rewardIcon.setVisibility(View.VISIBLE);
					holder.pointText.setVisibility(View.VISIBLE);
					holder.subscribeText.setVisibility(View.VISIBLE);
					holder.subscribeText.setText(mContext.getString(2131493538));
					holder.rewardButton.setEnabled(true);
					holder.image.setEnabled(true);
					holder.image.setOnClickListener(mListener);
				}
				else {
					// 申請期間外の場合
					holder.rewardButton.setBackgroundResource(2130838145);
					holder.unavailableText.setVisibility(View.VISIBLE);
					holder.rewardIcon.setVisibility(View.INVISIBLE);
					holder.pointText.setVisibility(View.INVISIBLE);
					holder.subscribeText.setVisibility(View.INVISIBLE);
					holder.unavailableText.setText(mContext.getString(2131493533));
					holder.unavailableText.setTextAppearance(mContext, 2131558465);
					holder.rewardButton.setEnabled(false);
					holder.image.setEnabled(false);
					holder.image.setOnClickListener(null);
				}
			}
			else {
				// 購入済みの場合
				holder.rewardButton.setBackgroundResource(2130837838);
				holder.unavailableText.setVisibility(View.VISIBLE);
				holder.rewardIcon.setVisibility(View.INVISIBLE);
				holder.pointText.setVisibility(View.INVISIBLE);
				holder.subscribeText.setVisibility(View.INVISIBLE);
				holder.unavailableText.setText(mContext.getString(2131493538));
				holder.unavailableText.setTextAppearance(mContext, 2131558469);
				holder.rewardButton.setEnabled(true);
				holder.image.setEnabled(true);
				holder.image.setOnClickListener(mListener);
			}
		}
		else if (item.productType == 6) {
			// Type 6 is available only inside the date range and not yet received; otherwise the
			// text tells out-of-range and received apart.
			if (TimeUtil.between(currentTime, item.startDate, item.endDate) && item.purchaseStatus != 1) {

				// 申請期間中の場合
				holder.rewardButton.setBackgroundResource(2130838155);
				holder.unavailableText.setVisibility(View.INVISIBLE);
				holder.rewardIcon.setVisibility(View.VISIBLE);
				holder.pointText.setVisibility(View.VISIBLE);
				holder.subscribeText.setVisibility(View.VISIBLE);
				holder.subscribeText.setText(mContext.getString(2131493530));
				holder.rewardButton.setEnabled(true);
				holder.image.setEnabled(true);
				holder.image.setOnClickListener(mListener);
			}
			else {
				// 申請期間外or受け取り済みの場合
				holder.rewardButton.setBackgroundResource(2130838145);
				holder.unavailableText.setVisibility(View.VISIBLE);
				holder.rewardIcon.setVisibility(View.INVISIBLE);
				holder.pointText.setVisibility(View.INVISIBLE);
				holder.subscribeText.setVisibility(View.INVISIBLE);
				if (item.purchaseStatus != 1) {
					// 申請期間外の場合
					holder.unavailableText.setText(mContext.getString(2131493533));
				}
				else {
					// 受け取り済みの場合
					holder.unavailableText.setText(mContext.getString(2131493531));
				}
				holder.unavailableText.setTextAppearance(mContext, 2131558465);
				holder.rewardButton.setEnabled(false);
				holder.image.setEnabled(false);
				holder.image.setOnClickListener(null);
			}
		}
	}

	/**
	 * ご購読条件リンクの設定を行います
	 *
	 * @param holder
	 * @param visible
	 */
	private void visibleSubscriptionRequirementsLink(ProductItemViewHolder holder, boolean visible) {
		// The click listener is removed when hidden, so a hidden link cannot send taps.
		if (visible) {
			holder.requirementsLink.setVisibility(View.VISIBLE);
			holder.requirementsLink.setOnClickListener(mListener);
		}
		else {
			holder.requirementsLink.setVisibility(View.GONE);
			holder.requirementsLink.setOnClickListener(null);
		}
	}

	/**
	 * Shop表示の有無を設定します
	 *
	 * @param hasShop
	 */
	public void setHasShop(boolean hasShop) {
		// Must be set before the header row is first inflated, because the layout and holder
		// fields depend on it.
		mHasShop = hasShop;
	}

	/**
	 * Recomputes sizes only when the width changes. Grid item = (width - 2*side margin)/3 - 2*item
	 * margin. With 1080, 16 and 4: (1080-32)/3 - 8 = 341. The photo width is width minus both
	 * timeline margins.
	 */
	public void setListViewWidth(int width) {
		if (width != mListViewWidth) {
			mListViewWidth = width;
			// タイムグリッド
			mGridItemWidth = (mListViewWidth - mGridRowSideLayoutMargin * 2) / NUM_COLUMNS - (mGridItemLayoutMargin * 2);
			// TimelineのPhotoWifth
			mTimelinesPhotoWidth = mListViewWidth - (mTimelinesLayoutMargin * 2);

			// 再利用させているのでLayoutParamsをnew
			// タイムグリッド
			mGridItemLinearLayoutParams = new LinearLayout.LayoutParams(mGridItemWidth, mGridItemWidth);

			// A new LayoutParams is made each time because one instance is shared by all grid
			// slots, and its size must be replaced rather than edited.
			notifyDataSetChanged();
		}
	}

	/**
	 * Tab INDEX:0=タイムライン/1=限定商品 をSetします
	 *
	 * @param index
	 */
	public boolean updateCurrentInnerTab(int index) {
		// Returns true only when the tab actually changed, so callers can skip reloading.
		boolean isChanged = false;
		if (mSelectedInnerTab != index) {
			mSelectedInnerTab = index;
			Logger.debug(TAG, "updateCurrentInnerTab index=" + mSelectedInnerTab);
			// Going back to the timeline recomputes the end marker, since getCount now counts
			// posts again.
			if (mSelectedInnerTab == 0) {
				if (isFinishGetTimeLineData()) {
					setTimeLineLastRowPos();
				}
			}
			else if (mSelectedInnerTab == 1) {
				// Choosing the product tab turns off the limited guide, which setAccountView
				// checks before bouncing the badge.
				UserInfoManager userinfoManager = UserInfoManager.getInstance(mContext);
				userinfoManager.setDisplayLimitedGuide(false);
			}
			notifyDataSetChanged();
			isChanged = true;
		}
		return isChanged;
	}

	public int getCurrentInnerTab() {
		return mSelectedInnerTab;
	}

	/**
	 * Returns true at most once per growth of the post list: the list must be at the end, on the
	 * timeline tab, with a footer attached and not in the refresh state. With total 20, visible 5
	 * and first 15, the end is reached; a size above mOldItemCount then fires.
	 */
	public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean onScroll = false;
		if (mSelectedInnerTab != 1) {
			// footerRefreshボタンが表示されている場合は、処理を行わない
			if (!isFooterRefresh()) {
				// The cast assumes the scrolling view is a ListView; without a footer, no load is
				// requested.
				final int footerViewCount = ((ListView) view).getFooterViewsCount();
				if (footerViewCount > 0) {
					int itemCount = mTimeLines == null ? 0 : mTimeLines.size();

					// True when the last item is on screen: total - visible == first visible.
					boolean isCancelCheck = totalItemCount - visibleItemCount == firstVisibleItem;
					if (isCancelCheck) {
						// Recording the size stops repeated scroll events at the same end from
						// asking again until more posts arrive.
						if (itemCount > mOldItemCount) {
							mOldItemCount = itemCount;

							onScroll = true;
						}
					}
				}
			}
		}
		return onScroll;
	}
}
