/*
 * Supplies the rows of a ListView that shows an account's profile header followed either by a
 * timeline of posts (as full rows, or as a three-per-row thumbnail grid, with ad rows mixed in) or
 * by a list of reward products. getCount and getItemViewType pick one of five row types from
 * hasHeader, innerTab and gridMode. getView inflates the matching layout once, keeps a holder in
 * the view's tag, and calls the matching bind method on every pass. Callers feed data through
 * setAccount, setTimelinePosts and setProductItems, switch content with setInnerTab, setGridMode
 * and setShopMode, and drive the shared footer view through the showFooter methods and
 * shouldLoadMore.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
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

import com.filippudak.ProgressPieView.ProgressPieView;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lb.auto_fit_textview.AutoResizeTextView;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranBaseApplication;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.filters.IncentiveManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.util.CollectionUtil;
import jp.co.solnevan.mtl.cameran.android.util.DateUtil;
import jp.co.solnevan.mtl.cameran.android.util.DisplayUtil;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.ImageDisplayHelper;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkListener;
import jp.co.solnevan.mtl.cameran.android.view.AutoLinkTextView;
import jp.co.solnevan.mtl.cameran.android.view.SplitStringTextView;
import jp.co.solnevan.mtl.cameran.android.view.TransformableViewPager;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.NumberFormatter;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.IoUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.maru.mrd.IconCell;
import jp.maru.mrd.IconLoader;
import calvizo.core.exception.CoreException;
import calvizo.core.http.DisplayUtils;
import calvizo.core.http.StringUtils;

/**
 * Rows are inflated with a null parent, which is what the lint suppression covers. Besides the
 * rows, the adapter owns one footer view built in the constructor and handed out by getFooterView,
 * plus a single ad view that every ad row shares.
 */
@SuppressLint("InflateParams")
public class SnsTimelineAdapter extends BaseAdapter {
	public static final String TAG = SnsTimelineAdapter.class.getSimpleName();

	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Profile bound into the header row; while it is null, bindAccountRow returns at once and the
	 * header keeps whatever it last showed.
	 */
	private ApiResponseSnsAccountsAccountDto account;
	/**
	 * Held by reference, not copied; clearTimeline empties this same list and its posts' inner
	 * lists in place.
	 */
	private List<ApiResponseSnsTimelinesPostsDto> timelinePosts;
	private List<ApiResponseRIDDProductItemDto> productItems;
	private OnClickListener clickListener = null;
	/**
	 * When true, position 0 is the header and every data row is looked up at position minus one;
	 * setHasHeader does not notify, so the list only picks up a change on the next
	 * notifyDataSetChanged.
	 */
	private boolean hasHeader = false;
	/**
	 * In grid mode, each row holds three posts, so getCount and bindImageGridRow both work in
	 * groups of three.
	 */
	private boolean gridMode = false;

	/** 0: timeline, 1: subscription **/
	private int innerTab = 0;

	/**
	 * Read when a header holder is created and when the header is inflated, so a change only
	 * reaches header views inflated after it.
	 */
	private boolean shopMode = false;
	/**
	 * List width in pixels, 0 until setListWidth is called; both the grid cell size and the banner
	 * height are derived from it.
	 */
	private int listWidth = 0;
	/**
	 * Side length in pixels of each square grid thumbnail, derived in setListWidth.
	 */
	int gridItemSize = 0;
	/**
	 * One params object shared by every grid cell; null until setListWidth runs, and while null,
	 * cells keep their layout sizes.
	 */
	LinearLayout.LayoutParams gridLayoutParams;
	private int gridMargin;
	private View footerAdLayout;
	private View footerFrame;
	private View footerFrameMain;
	private View footerEmptyView;
	private ProgressBar footerProgress;
	private ImageView footerRefreshImage;
	/**
	 * Post count at the moment shouldLoadMore last returned true; it only returns true again once
	 * the list has grown past this count.
	 */
	private int lastLoadedCount = 0;
	private DisplayImageOptions imageOptions;	
	/**
	 * Time in milliseconds of the last ad request, used by loadAd to space out requests.
	 */
	private long lastAdLoadTime;
	/**
	 * Row index recorded by setPendingMore, or -1 when nothing is pending.
	 */
	private int pendingMorePosition = -1;
	private int pendingRefreshPosition = -1;
	/**
	 * Taken from the first ad row created and then reused by every ad holder, until destroyAdView
	 * releases it.
	 */
	private MoPubView mopubView;
	/**
	 * Stays null if the font asset fails to load, and then the rows keep the typefaces from their
	 * layouts.
	 */
	private Typeface typeface;
	private String userId;
	/**
	 * Description seen on the first shop header bind; later binds compare against it to decide
	 * whether to rebuild the pager.
	 */
	private String cachedDescription;
	
	/**
	 * The shown code only ever sets this to null (in clearTimeline); while it is null, the shop
	 * header builds its pager from the description check instead of the adapter check.
	 */
	List<String> pagerNames;
	/**
	 * Taken from the most recently created shop header; getViewPager exposes it.
	 */
	TransformableViewPager transformableViewPager;
	private AutoLinkListener linkClickListener;

	/**
	 * Looked up only when a shop header holder is created; until then both badge fields are null
	 * and updateBadge does nothing.
	 */
	private TextView badgeTextView;
	private ImageView badgeImageView;

	/**
	 * userId must be set here, before any header holder exists, because createAccountHolder
	 * compares it with the logged-in user's id to set the first button visibility.
	 */
	public SnsTimelineAdapter(Context context, String userId, OnClickListener listener, AutoLinkListener linkClickListener)
			throws WrappedException, CoreException {
		this(context, listener, linkClickListener);
		this.userId = userId;
		imageOptions = ImageDisplayHelper.createRoundedOptions();
	}

	/**
	 * Builds the footer view once: it looks up its progress, refresh, empty and ad views (throwing
	 * if one is missing), tags the refresh image "refresh" for the shared click listener, and
	 * starts in the loading state. An InflateException is rethrown wrapped in a WrappedException.
	 */
	public SnsTimelineAdapter(Context context, OnClickListener listener, AutoLinkListener linkClickListener)
			throws WrappedException, CoreException {
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clickListener = listener;
		this.linkClickListener = linkClickListener;
		gridMargin = context.getResources().getDimensionPixelSize(R.dimen.sns_grid_row_side_layout_margin);
		try {
			footerFrame = inflater.inflate(R.layout.sns_footer_more_refresh_row, null);
			footerAdLayout = footerFrame.findViewById(R.id.sns_footer_ad_layout);
			footerFrameMain = footerFrame.findViewById(R.id.sns_footer_more_refresh_row_framelayout);
			footerProgress = (ProgressBar) ViewUtils.findChildViewOrThrow(footerFrame,
					R.id.sns_footer_more_refresh_row_more_progressbar);
			footerRefreshImage = (ImageView) ViewUtils.findChildViewOrThrow(footerFrame,
					R.id.sns_footer_more_refresh_row_refresh_imageview);
			footerRefreshImage.setOnClickListener(clickListener);
			footerRefreshImage.setTag("refresh");
			footerEmptyView = ViewUtils.findChildViewOrThrow(footerFrame, R.id.sns_footer_empty_view);
			// The footer starts by showing the progress spinner, so a fresh list shows as loading
			// until a caller switches the footer state.
			showFooterMore();
			imageOptions = ImageDisplayHelper.createRoundedOptions();
		} catch (InflateException e) {
			throw new WrappedException(e);
		}
		// A failed font load is only logged, so construction still succeeds, with typeface left
		// null.
		try {
			typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/Futura-CondensedMedium.otf");
		} catch (RuntimeException e) {
			Logger.error(e);
		}
		
	}
	
	/**
	 * Gathers the header row's views into a PostViewHolder whose fields are reused under generic
	 * names; by the view ids, dateView shows the photo count, countView the followers, commentView
	 * the follows and likeView the liked photos. Fields that are not found in the current layout
	 * stay null.
	 */
	private Object createAccountHolder(View convertView) {
		PostViewHolder holder = new PostViewHolder();
			holder.moreButton = (Button) convertView.findViewById(R.id.sns_account_row_profile_edit_button);
			holder.moreButton.setOnClickListener(clickListener);
			holder.dateView = (TextView) convertView.findViewById(R.id.sns_account_row_photos_count_textview);
			holder.footerLayout = (LinearLayout) convertView.findViewById(R.id.sns_account_row_photos_count_linearlayout);
			holder.footerLayout.setOnClickListener(clickListener);
			holder.footerLayout.setTag("photo_count");
			holder.countView = (TextView) convertView.findViewById(R.id.sns_account_row_follower_count_textview);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.sns_account_row_follower_count_linearlayout);
			holder.commentLayout.setOnClickListener(clickListener);
			holder.commentView = (TextView) convertView.findViewById(R.id.sns_account_row_follows_count_textview);
			holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.sns_account_row_follows_count_linearlayout);
			holder.likeLayout.setOnClickListener(clickListener);
			holder.likeView = (TextView) convertView.findViewById(R.id.sns_account_row_like_photos_count_textview);
			holder.divider = convertView.findViewById(R.id.sns_account_row_divider);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.sns_account_row_like_photos_count_linearlayout);
			holder.contentLayout.setOnClickListener(clickListener);
			// On 5:8 screens, each of the three counter cells gets a fixed width. In shop mode
			// that width is two thirds of the screen split three ways and the liked-photos cell
			// gets a third: width 1080 gives (720)/3 = 240 px per counter and 360 px for the liked
			// cell. Otherwise each counter gets 120 dp.
			if (DisplayUtil.isRatio5To8(context)) {
				if (shopMode) {
					int width = DisplayUtils.getScreenWidth(context);
					int measureWidth = (width / 3 * 2) / 3;
					holder.footerLayout.getLayoutParams().width = measureWidth;
					holder.commentLayout.getLayoutParams().width = measureWidth;
					holder.likeLayout.getLayoutParams().width = measureWidth;
					holder.contentLayout.getLayoutParams().width = width / 3;
				} else {
					int measureWidth = DisplayUtils.dpToPx(context, 120);
					holder.footerLayout.getLayoutParams().width = measureWidth;
					holder.commentLayout.getLayoutParams().width = measureWidth;
					holder.likeLayout.getLayoutParams().width = measureWidth;
				}
			}
			holder.cornerIcon = (ImageView) convertView.findViewById(R.id.sns_account_row_banner_imageview);
			holder.timeView = (TextView) convertView.findViewById(R.id.sns_account_row_banner_cover_textview);
			holder.timeView.setOnClickListener(clickListener);
			holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.sns_account_row_banner_linearlayout);
			// The shop and plain layouts hold different views, so only one of these two branches
			// fills its fields; bindAccountRow must test shopMode before it touches them, and
			// bottomLayout exists only in shop mode.
			if (shopMode) {
				transformableViewPager = (TransformableViewPager) convertView.findViewById(R.id.sns_account_row_top_pager);
				holder.photoView = (ImageView) convertView.findViewById(R.id.sns_account_row_bg);
				holder.blurView = (ImageView) convertView.findViewById(R.id.sns_account_row_bg_cover);
				ViewHelper.setAlpha(holder.blurView, 0.0F);

				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.sns_account_row_info_layout);

				holder.prevArrow = (ImageView) convertView.findViewById(R.id.sns_account_row_arrow_prev);
				holder.prevArrow.setOnClickListener(clickListener);
				holder.nextArrow = (ImageView) convertView.findViewById(R.id.sns_account_row_arrow_next);
				holder.nextArrow.setOnClickListener(clickListener);

				holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.sns_account_row_profile_follow_layout);
				holder.bottomLayout.setOnClickListener(clickListener);
				holder.overlayView = (ImageView) convertView.findViewById(R.id.sns_account_row_profile_follow_imageview);
				holder.captionView = (TextView) convertView.findViewById(R.id.sns_account_row_like_follow_textview);

				holder.primaryButton = (Button) convertView.findViewById(R.id.sns_account_row_tab_timeline_button);
				holder.primaryButton.setOnClickListener(clickListener);
				holder.secondaryButton = (Button) convertView.findViewById(R.id.sns_account_row_tab_shop_button);
				holder.secondaryButton.setOnClickListener(clickListener);
				
				holder.splitText = (SplitStringTextView) convertView.findViewById(R.id.sns_account_row_split_textview);

				// The badge views are kept on the adapter rather than the holder so that
				// updateBadge can reach them when product rows bind.
				badgeImageView = (ImageView) convertView.findViewById(R.id.limited_tab_badge_imageview);
				badgeTextView = (TextView) convertView.findViewById(R.id.limited_tab_badge_textview);
				holder.buttonBar = (LinearLayout) convertView.findViewById(R.id.sns_official_row_limited_guide_layout);
			} else {
				holder.titleView = (TextView) convertView.findViewById(R.id.sns_account_row_displayname_textview);
				holder.bodyView = (AutoLinkTextView) convertView.findViewById(R.id.sns_account_row_description_textview);
				holder.bodyView.setOnClickLinkListener(linkClickListener);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.sns_account_row_icon_imageview);
				holder.nameView = (TextView) convertView.findViewById(R.id.sns_account_row_cameranID_textview);
				holder.captionView = (TextView) convertView.findViewById(R.id.sns_account_row_like_follow_textview);
				holder.captionView.setOnClickListener(clickListener);
			}
			
			// ログイン中のユーザが見ている時は自分のプロフィール
			if (userId != null) {
				if (userId.equals(UserInfoManager.getInstance(context).getUniqueId())) {
					holder.moreButton.setVisibility(View.VISIBLE);
					holder.contentLayout.setVisibility(View.VISIBLE);
					if (holder.divider != null) {
						holder.divider.setVisibility(View.VISIBLE);
					}
					holder.likeView.setVisibility(View.VISIBLE);

					// ボタン非表示
					if (shopMode) {
						holder.bottomLayout.setVisibility(View.GONE);
					} else {
						holder.captionView.setVisibility(View.GONE);
					}
				} else {
					holder.moreButton.setVisibility(View.INVISIBLE);
					if (holder.divider != null) {
						holder.divider.setVisibility(View.GONE);
					}
					holder.contentLayout.setVisibility(View.GONE);
					if (shopMode) {
						holder.bottomLayout.setVisibility(View.VISIBLE);
					} else {
						holder.captionView.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// The four counters use the condensed font only when it loaded.
			if (typeface != null ) {
				holder.dateView.setTypeface(typeface);
				holder.countView.setTypeface(typeface);
				holder.commentView.setTypeface(typeface);
				holder.likeView.setTypeface(typeface);
			}
		return holder;
	}
	
	/**
	 * Binds the header from account in three stages: mode-specific content (the shop pager, tabs
	 * and badge, or the plain name, icon and description), then owner versus visitor controls,
	 * then the counters and the optional banner. It runs on every getView for position 0, so each
	 * branch sets visibility both ways to undo what a previous bind left.
	 */
	private void bindAccountRow(final PostViewHolder holder) {
		if (account == null) {
			return;
		}
		UserInfoManager manager = UserInfoManager.getInstance(context);
		
		if (shopMode) {
			// The guide bounces 5 px up and down over 1000 ms, reversed without end;
			// setAnimation(null) stops it when the guide flag is off, and setInnerTab(1) turns the
			// flag off.
			if (manager.shouldShowLimitedGuide()) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, -5, 5);
				animation.setDuration(1000);
				animation.setRepeatCount(Animation.INFINITE);
				animation.setRepeatMode(Animation.REVERSE);
				holder.buttonBar.startAnimation(animation);
				holder.buttonBar.setVisibility(View.VISIBLE);
			} else {
				holder.buttonBar.setAnimation(null);
				holder.buttonBar.setVisibility(View.GONE);
			}

			// アイコン、テキストの位置調整
			if (DisplayUtil.isScreen480x800(context) || DisplayUtil.isScreen480x854(context)) {
				ViewUtils.setMargins(badgeImageView, 0, 0, 0, 0);
				ViewUtils.setMargins(badgeTextView, 0, 0, 0, 0);
			}

			updateBadge();

			// Tab 1 highlights the right-hand button and any other tab highlights the left-hand
			// one.
			if (innerTab == 1) {
				holder.primaryButton.setBackgroundResource(R.drawable.s_timeline_tab_left);
				holder.secondaryButton.setBackgroundResource(R.drawable.s_timeline_tab_right_active);
			} else {
				holder.primaryButton.setBackgroundResource(R.drawable.s_timeline_tab_left_active);
				holder.secondaryButton.setBackgroundResource(R.drawable.s_timeline_tab_right);
			}

			{
				// The background loads asynchronously; ImageLoadListener receives the adapter and
				// this holder, so it can change the holder's views after the bind returns.
				ImageLoader.getInstance().displayImage(account.backgroundImage, holder.photoView, new ImageLoadListener(this, holder));
				
				// With no pager names, the split text and pager are rebuilt on the first bind and
				// on any bind where account.description differs from cachedDescription; otherwise
				// the existing pager is left alone to avoid resetting it.
				if (pagerNames == null) {
					boolean showText = false;
					if (cachedDescription == null) {
						cachedDescription = account.description;
						showText = true;
					} else {
						showText = !cachedDescription.equals(account.description);
					}
					
					if (showText) {
						holder.splitText.setText(account.description);
						holder.splitText.setVisibility(View.VISIBLE);
						// The description is capped at four lines, and SplitTextListener is handed
						// the text view so it can react once the text is split.
						holder.splitText.setMaxLines(4);
						holder.splitText.setSplitStringListener(new SplitTextListener(this, holder.splitText));
						ShopAccountPagerAdapter pagerAdapter = new ShopAccountPagerAdapter(context);
						pagerAdapter.setDisplayNameAndDescriptions(account.displayName, pagerNames);
						pagerAdapter.setIconData(clickListener, account.iconFileFullsize, account.iconFile);
						transformableViewPager.setAdapter(pagerAdapter);
						
						transformableViewPager.setTransformer(true, new PagerTransformer(this, transformableViewPager, holder));
					}
				} else if (transformableViewPager.getAdapter() == null) {
					ShopAccountPagerAdapter pagerAdapter = new ShopAccountPagerAdapter(context);
					pagerAdapter.setDisplayNameAndDescriptions(account.displayName, pagerNames);
					pagerAdapter.setIconData(clickListener, account.iconFileFullsize, account.iconFile);
					transformableViewPager.setAdapter(pagerAdapter);
					
					transformableViewPager.setTransformer(true, new PagerTransformer(this, transformableViewPager, holder));
				}
			}
		} else {
			holder.titleView.setOnClickListener(clickListener);
			holder.titleView.setText(account.displayName);
			// The handle is shown with an "@" prefix, e.g. cameranId "abc" becomes "@abc"; a null
			// id clears the text.
			holder.nameView.setText(account.cameranId == null ? null : "@" + account.cameranId);
			holder.avatarView.setOnClickListener(clickListener);
			// The tag holds the full-size icon URL for the click listener, while the smaller
			// iconFile is what gets loaded, with rounded options.
			holder.avatarView.setTag(account.iconFileFullsize);
			holder.avatarView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(account.iconFile, holder.avatarView, imageOptions);
			holder.bodyView.setLinkText(account.description);
		}
		
		// Ownership is decided by comparing account.identifier with the logged-in user's id, so
		// identifier must not be null.
		if (account.identifier.equals(manager.getUniqueId())) {
			// ログイン中のユーザが所有者
			// 編集ボタン表示
			holder.moreButton.setVisibility(View.VISIBLE);
			holder.moreButton.setTag(account);

			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.likeView.setVisibility(View.VISIBLE);
			holder.likeView.setText(String.valueOf(account.likePhotosCount));
			// This tag, and the follower and follows tags below, carry the account only when the
			// count is above zero; with a zero count the tag is null.
			holder.contentLayout.setTag(account.likePhotosCount > 0 ? account : null);
			// ボタン非表示
			if (shopMode) {
				holder.bottomLayout.setVisibility(View.GONE);
			} else {
				holder.captionView.setVisibility(View.GONE);
			}
		} else {
			// ログイン中のユーザが所有者ではない
			// 編集ボタン非表示
			holder.moreButton.setVisibility(View.INVISIBLE);
			holder.contentLayout.setVisibility(View.GONE);
			
			// The button shows "following" only when the user is registered and account.follow
			// equals flagTrue; an unregistered viewer always sees "follow".
			boolean logined = UserInfoManager.isUserRegistered(context);
			boolean following = account.follow.equals(SnsConstants.flagTrue);
			if (shopMode) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.bottomLayout.setTag(account);
				if (following && logined) {
					holder.captionView.setText(R.string.label_sns_following);
					holder.captionView.setTextColor(context.getResources().getColor(R.color.sns_like_on));
					holder.overlayView.setImageResource(R.drawable.info_img_check);
					holder.bottomLayout.setBackgroundResource(R.drawable.s_timeline_btn_following);
				} else {
					holder.captionView.setText(R.string.label_sns_follow);
					holder.captionView.setTextColor(context.getResources().getColor(R.color.sns_white));
					holder.overlayView.setImageResource(R.drawable.s_timeline_btn_icon_follow);
					holder.bottomLayout.setBackgroundResource(R.drawable.c_post_btn_share);
				}
			} else {
				holder.captionView.setVisibility(View.VISIBLE);
				holder.captionView.setTag(account);
				if (following && logined) {
					holder.captionView.setText(R.string.label_sns_following);
					holder.captionView.setBackgroundResource(R.drawable.selector_sns_btn_follow01_on);
				} else {
					holder.captionView.setText(R.string.label_sns_follow);
					holder.captionView.setBackgroundResource(R.drawable.selector_sns_btn_follow01);
				}
			}
		}
		// Counters are set as plain numbers, e.g. photosCount 12 shows "12", with no further
		// formatting.
		holder.dateView.setText(String.valueOf(account.photosCount));
		holder.countView.setText(String.valueOf(account.followerCount));
		// フォロワー数
		holder.commentLayout.setTag(account.followerCount > 0 ? account : null);
		holder.commentView.setText(String.valueOf(account.followsCount));
		// フォロー
		holder.likeLayout.setTag(account.followsCount > 0 ? account : null);

		// rootLayout exists only in the shop layout; it shows on the timeline tab and hides on the
		// product tab.
		if (holder.rootLayout != null) {
			holder.rootLayout.setVisibility(innerTab == 0 ? View.VISIBLE : View.GONE);
		}

		// The banner needs userType equal to SnsConstants.cacheMode, a non-empty bannerImage and
		// the timeline tab. Its height keeps a 440:120 ratio to the list width: listWidth 1080
		// gives 129600 / 440 = 294 px. Before setListWidth runs, width and height are both 0.
		boolean hasBanner = account.userType == SnsConstants.cacheMode && account.bannerImage != null && !account.bannerImage.isEmpty() && innerTab == 0;
		// バナー画像
		if (hasBanner) {
			holder.cornerIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(account.bannerImage, holder.cornerIcon);
			holder.timeView.setTag(account);

			int width = listWidth;
			int height = (int) (width * 120.0 / 440.0);
			android.view.ViewGroup.LayoutParams params = holder.headerLayout.getLayoutParams();
			params.width = width;
			params.height = height;
			holder.headerLayout.setLayoutParams(params);
			holder.headerLayout.setVisibility(View.VISIBLE);
		} else {
			holder.headerLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds one product, found at the row position shifted past the header. Each bind also logs
	 * the product through ActivityLogger and refreshes the tab badge, then fills or hides each
	 * text field and the button area depending on which fields are empty.
	 */
	private void bindSubscriptionRow(PhotoViewHolder holder, int index) {
		index = hasHeader ? index - 1 : index;
		ApiResponseRIDDProductItemDto product = productItems.get(index);
		
		ActivityLogger.log(context, product);
		
		// タブアイコンのバッチを更新する
		updateBadge();
		if (TextUtils.isEmpty(product.image)) {
			holder.photoView.setVisibility(View.GONE);
		} else {
			holder.photoView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(product.image, holder.photoView, new PhotoLoadListener(this, holder));
			holder.photoView.setTag(product);
		}
		// endDate is in seconds and is turned into milliseconds for formatting; 0 means there is
		// no expiry, and the line is hidden.
		if (product.endDate == 0) {
			holder.titleView.setVisibility(View.GONE);
		} else {
			holder.titleView.setVisibility(View.VISIBLE);
			holder.titleView.setText(context.getString(R.string.msg_reward_limited_product_expire,
					DateUtils.formatDateTime(context, product.endDate * 1000L, DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_YEAR)));
		}
		
		if (TextUtils.isEmpty(product.name)) {
			holder.subtitleView.setVisibility(View.GONE);
		} else {
			holder.subtitleView.setVisibility(View.VISIBLE);
			holder.subtitleView.setText(product.name);
		}
		if (TextUtils.isEmpty(product.description)) {
			holder.bodyView.setVisibility(View.GONE);
		} else {
			holder.bodyView.setVisibility(View.VISIBLE);
			holder.bodyView.setLinkText(product.description);
		}

		if (TextUtils.isEmpty(product.annotation)) {
			holder.countView.setVisibility(View.GONE);
		} else {
			holder.countView.setVisibility(View.VISIBLE);
			holder.countView.setText(product.annotation);
		}

		// The button area is hidden only when image, name and annotation are empty and the
		// description is empty or equals the msg_reward_limited_empty text.
		boolean shouldHideSubscribeLayout = (TextUtils.isEmpty(product.image) && TextUtils.isEmpty(product.name) && (TextUtils.isEmpty(product.description) || product.description.equals(context
				.getString(R.string.msg_reward_limited_empty))) && TextUtils.isEmpty(product.annotation));
		if (!shouldHideSubscribeLayout) {
			holder.rootLayout.setVisibility(View.VISIBLE);
			// 購読ボタン
			toggleSubscriptionLabel(holder, product.productType == 0
					|| product.productType == 1
					|| product.productType == 3
					|| product.productType == 5);
			bindSubscriptionButton(holder, product);
		} else {
			toggleSubscriptionLabel(holder, false);
			holder.rootLayout.setVisibility(View.GONE);
		}


		// For a purchased type 6 product with an incentive id of at least 10000, the id is marked
		// as shown before IncentiveManager authorizes it, and the isIncentiveShown check keeps
		// later binds of the same row from repeating that step.
		if (product.productType == 6
				&& product.purchaseStatus == 1 
				&& product.filterIncentiveIdentifier >= 10000) {
			if (!UserInfoManager.getInstance(context).isIncentiveShown(product.filterIncentiveIdentifier)) {
				UserInfoManager.getInstance(context).setIncentiveShown(product.filterIncentiveIdentifier);
				IncentiveManager incentiveManager = new IncentiveManager(context);
				incentiveManager.setAuthorized(product.filterIncentiveIdentifier);
			}
		}
	}
	
	/**
	 * Sets the button for product types 1, 4 and 6; other types leave it as its views already are.
	 * Each type ends in one of two states. Active shows the point cost and a label and wires the
	 * photo click; disabled shows a gray message in likeView, disables the button and removes the
	 * photo click.
	 */
	private void bindSubscriptionButton(PhotoViewHolder holder, ApiResponseRIDDProductItemDto product) {
		// Seconds since the epoch, the same unit as startDate and endDate.
		long now = System.currentTimeMillis() / 1000L;

		holder.timeView.setText(String.valueOf(product.requirePoint));
		holder.rootLayout.setTag(product);
		if (product.productType == 1) {

			if (DateUtil.isInRange(now, product.startDate, product.endDate)) {
				holder.rootLayout.setBackgroundResource(R.drawable.s_limited_contents_btn);
				holder.likeView.setVisibility(View.INVISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.VISIBLE);
				holder.nameView.setVisibility(View.VISIBLE);
				// Label
				if (product.subscribeCount == 0) {
					holder.nameView.setText(context.getString(R.string.msg_reward_limited_button_subscribe));
				} else {
					holder.nameView.setText(context.getString(R.string.msg_reward_limited_button_subscribe_done_multiple,
							String.valueOf(product.subscribeCount)));
				}
				holder.rootLayout.setEnabled(true);
				holder.photoView.setEnabled(true);
				// 購読ボタンクリック用
				holder.photoView.setOnClickListener(clickListener);
			} else {
				holder.rootLayout.setBackgroundResource(R.drawable.s_btn_disable);
				holder.likeView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.timeView.setVisibility(View.INVISIBLE);
				holder.nameView.setVisibility(View.INVISIBLE);
				if (product.subscribeCount == 0) {
					holder.likeView.setText(context.getString(R.string.msg_reward_limited_button_subscribe_expire));
				} else {
					holder.likeView.setText(context.getString(R.string.msg_reward_limited_button_subscribe_done_multiple,
							String.valueOf(product.subscribeCount)));
				}
				holder.likeView.setTextAppearance(context, R.style.sns_text_32px_bold_dark_gray);
				holder.rootLayout.setEnabled(false);
				holder.photoView.setEnabled(false);
				// 購読ボタンクリック用
				holder.photoView.setOnClickListener(null);
			}
		} else if (product.productType == 4) {

			// A purchased wallpaper stays downloadable whatever the date; only unpurchased ones
			// depend on the sale period.
			if (product.purchaseStatus == 1) {
				holder.rootLayout.setBackgroundResource(R.drawable.c_post_btn_share);
				holder.likeView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.timeView.setVisibility(View.INVISIBLE);
				holder.nameView.setVisibility(View.INVISIBLE);
				holder.likeView.setText(context.getString(R.string.msg_reward_limited_button_wallpaper_download));
				holder.likeView.setTextAppearance(context, R.style.sns_text_32px_bold_white);
				holder.rootLayout.setEnabled(true);
				holder.photoView.setEnabled(true);
				// 購読ボタンクリック用
				holder.photoView.setOnClickListener(clickListener);
			} else {
				if (DateUtil.isInRange(now, product.startDate, product.endDate)) {
					holder.rootLayout.setBackgroundResource(R.drawable.s_limited_contents_btn);
					holder.likeView.setVisibility(View.INVISIBLE);
					holder.iconView.setVisibility(View.VISIBLE);
					holder.timeView.setVisibility(View.VISIBLE);
					holder.nameView.setVisibility(View.VISIBLE);
					holder.nameView.setText(context.getString(R.string.msg_reward_limited_button_wallpaper_download));
					holder.rootLayout.setEnabled(true);
					holder.photoView.setEnabled(true);
					// 購読ボタンクリック用
					holder.photoView.setOnClickListener(clickListener);
				} else {
					holder.rootLayout.setBackgroundResource(R.drawable.s_btn_disable);
					holder.likeView.setVisibility(View.VISIBLE);
					holder.iconView.setVisibility(View.INVISIBLE);
					holder.timeView.setVisibility(View.INVISIBLE);
					holder.nameView.setVisibility(View.INVISIBLE);
					holder.likeView.setText(context.getString(R.string.msg_reward_limited_button_purchase_expire));
					holder.likeView.setTextAppearance(context, R.style.sns_text_32px_bold_dark_gray);
					holder.rootLayout.setEnabled(false);
					holder.photoView.setEnabled(false);
					// 購読ボタンクリック用
					holder.photoView.setOnClickListener(null);
				}
			}
		} else if (product.productType == 6) {

			// A type 6 product is purchasable only within its period and while not yet purchased;
			// outside that, the disabled text tells a purchased product apart from an expired one.
			if (DateUtil.isInRange(now, product.startDate, product.endDate) && (product.purchaseStatus != 1)) {
				holder.rootLayout.setBackgroundResource(R.drawable.s_limited_contents_btn);
				holder.likeView.setVisibility(View.INVISIBLE);
				holder.iconView.setVisibility(View.VISIBLE);
				holder.timeView.setVisibility(View.VISIBLE);
				holder.nameView.setVisibility(View.VISIBLE);
				// Label
				holder.nameView.setText(context.getString(R.string.msg_reward_limited_button_purchase));
				holder.rootLayout.setEnabled(true);
				holder.photoView.setEnabled(true);
				// 購読ボタンクリック用
				holder.photoView.setOnClickListener(clickListener);
			} else {
				holder.rootLayout.setBackgroundResource(R.drawable.s_btn_disable);
				holder.likeView.setVisibility(View.VISIBLE);
				holder.iconView.setVisibility(View.INVISIBLE);
				holder.timeView.setVisibility(View.INVISIBLE);
				holder.nameView.setVisibility(View.INVISIBLE);
				if (product.purchaseStatus != 1) {
					holder.likeView.setText(context.getString(R.string.msg_reward_limited_button_purchase_expire));
				} else {
					holder.likeView.setText(context.getString(R.string.msg_reward_limited_button_purchase_done));
				}
				holder.likeView.setTextAppearance(context, R.style.sns_text_32px_bold_dark_gray);

				holder.rootLayout.setEnabled(false);
				holder.photoView.setEnabled(false);
				// 購読ボタンクリック用
				holder.photoView.setOnClickListener(null);
			}
		}
	}

	/**
	 * When hidden, the label also loses its click listener, so a recycled row cannot fire clicks
	 * on a label that was not shown.
	 */
	private void toggleSubscriptionLabel(PhotoViewHolder holder, boolean toShow) {
		if (toShow) {
			holder.commentView.setVisibility(View.VISIBLE);
			holder.commentView.setOnClickListener(clickListener);
		} else {
			holder.commentView.setVisibility(View.GONE);
			holder.commentView.setOnClickListener(null);
		}
	}
	
	/**
	 * Looks up the product row's views; as in the other holders, the generic field names map to
	 * product parts by view id: timeView is the point count, nameView the active label and
	 * likeView the disabled message. The button layout gets the shared click listener and is made
	 * clickable once, here.
	 */
	private Object createSubscriptionHolder(View convertView) {
		PhotoViewHolder holder = new PhotoViewHolder();
		holder.photoView = (ImageView) convertView.findViewById(R.id.sns_ridd_subscription_main_imageview);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.sns_ridd_subscription_progressbar);
		holder.titleView = (TextView) convertView.findViewById(R.id.sns_ridd_subscription_prod_term_textview);
		holder.subtitleView = (TextView) convertView.findViewById(R.id.sns_ridd_subscription_prod_title_textview);
		holder.bodyView = (AutoLinkTextView) convertView.findViewById(R.id.sns_ridd_subscription_prod_desc_textview);
		holder.bodyView.setOnClickLinkListener(linkClickListener);
		holder.countView = (TextView) convertView.findViewById(R.id.sns_ridd_subscription_prod_annotation_textview);
		holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.sns_rwd_subscription_button);
		holder.rootLayout.setOnClickListener(clickListener);
		holder.rootLayout.setClickable(true);
		holder.iconView = (ImageView) convertView.findViewById(R.id.sns_rwd_subscription_button_left_icon);
		holder.timeView = (TextView) convertView.findViewById(R.id.sns_rwd_subscription_button_point_textview);
		holder.nameView = (TextView) convertView.findViewById(R.id.sns_rwd_subscription_button_textview);
		holder.likeView = (TextView) convertView.findViewById(R.id.sns_rwd_subscription_button_done_textview);
		holder.commentView = (TextView) convertView.findViewById(R.id.sns_ridd_subscription_subscription_requirements_textview);
		return holder;
	}

	/**
	 * A missing cell is returned as null without being touched; otherwise its title is styled, a
	 * layout listener is attached and the cell is registered with the loader.
	 */
	private IconCell bindIconCell(IconLoader<Integer> adNetwork, IconCell iconCell) {
		if (iconCell != null) {
			iconCell.setTitleColor(0xFF3F3F47);
			iconCell.setTitleTextSize(DisplayUtils.spToPx(context.getApplicationContext(), 11));
			iconCell.getViewTreeObserver().addOnGlobalLayoutListener(new IconLayoutListener(this, iconCell));
			iconCell.addToIconLoader(adNetwork);
		}
		return iconCell;
	}

	/**
	 * A null list is stored without notifying, so the list keeps showing its old rows until
	 * another call notifies.
	 */
	public void setTimelinePosts(List<ApiResponseSnsTimelinesPostsDto> posts) {
		this.timelinePosts = posts;
		if (this.timelinePosts != null) {
			notifyDataSetChanged();
		}
	}

	public void setProductItems(List<ApiResponseRIDDProductItemDto> items) {
		this.productItems = items;
		if (this.productItems != null) {
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Always notifies; a null response clears the account, which leaves the header row as it was
	 * last bound.
	 */
	public void setAccount(ApiResponseSnsAccountsDto responseDto) {
		this.account = responseDto == null ? null : responseDto.account;
		notifyDataSetChanged();
	}

	/**
	 * Registers the footer's three icon cells with the loader before it starts loading, with a
	 * refresh interval of 60; a null loader does nothing.
	 */
	public void setupIconAds(IconLoader<Integer> adNetwork) {
		if (adNetwork != null) {
			bindIconCell(adNetwork, (IconCell) footerAdLayout.findViewById(R.id.icon_ad1));
			bindIconCell(adNetwork, (IconCell) footerAdLayout.findViewById(R.id.icon_ad2));
			bindIconCell(adNetwork, (IconCell) footerAdLayout.findViewById(R.id.icon_ad3));
			adNetwork.setRefreshInterval(60);
			adNetwork.startLoading();
		}
	}
	
	/**
	 * Binds one full-size post found at the row position shifted past the header. Clickable views
	 * get the post or its user as a tag for the shared click listener, and the photo frame is
	 * sized from the post's aspect ratio before its image loads.
	 */
	private void bindTimelinePost(ItemViewHolder holder, int index) {
		index = hasHeader ? index - 1 : index;
		ApiResponseSnsTimelinesPostsDto timelinePost = timelinePosts.get(index);
		ImageLoader.getInstance().displayImage(timelinePost.user.iconFile, holder.avatarView, imageOptions);
		holder.nameView.setText(timelinePost.user.displayName);
		// On a page with a header, author names are drawn in black and their tags are cleared, so
		// avatar and name carry no user.
		if (hasHeader) {
			holder.nameView.setTextColor(0xFF000000);
			holder.avatarView.setTag(null);
			holder.nameView.setTag(null);
		} else {
			holder.avatarView.setTag(timelinePost.user);
			holder.nameView.setTag(timelinePost.user);
		}
		holder.timeView.setText(DateUtil.formatRelativeTime(context, timelinePost.created));
		if (StringUtils.isEmpty(timelinePost.text)) {
			holder.bodyView.setVisibility(View.GONE);
		} else {
			holder.bodyView.setVisibility(View.VISIBLE);
			holder.bodyView.setAutoLinkText(timelinePost.text, timelinePost.userPositions);
		}
		// The frame spans the screen width with height ratio times width, e.g. a ratio of 0.75 on
		// a 1080 px screen gives 810 px.
		final double aspectRatio = ImageDisplayHelper.getAspectRatio(timelinePost);
		holder.playIcon.setTag(timelinePost);
		holder.playIcon.setOnClickListener(clickListener);
		{
			LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams(CameranBaseApplication.screenWidth, (int) (aspectRatio * CameranBaseApplication.screenWidth));
			holder.photoLayout.setLayoutParams(frameLayoutParams);
		}

		if (timelinePost.photos != null) {
			// The last photo URL loads into playIcon, with progressView showing progress; a post
			// with null photos leaves the previous image in place.
			ImageDisplayHelper.displayImage(ImageDisplayHelper.getLastPhotoUrl(timelinePost), holder.playIcon, null, holder.progressView);
		}
		
		// viewCount is unboxed here, so it must not be null.
		holder.commentView.setText(NumberFormatter.formatNumber(timelinePost.viewCount.intValue()));
		
		holder.titleView.setTag(timelinePost);
		// A missing like flag is written back into the post as flagFalse, so later binds and
		// clicks see a value.
		if (timelinePost.myLike == null) {
			timelinePost.myLike = SnsConstants.flagFalse;
		}
		int colorListId = 0;
		int id = timelinePost.myLike.equals(SnsConstants.flagTrue) ? R.drawable.selector_sns_btn_like_on : R.drawable.selector_sns_btn_like;
		holder.titleView.setBackgroundResource(id);
		colorListId = timelinePost.myLike.equals(SnsConstants.flagTrue) ? R.drawable.selector_sns_btn_like_on_text_color : R.drawable.selector_sns_btn_like_text_color;
		// The text color comes from a color-state XML resource; any failure while parsing leaves
		// the previous color, and the parser is closed in every case.
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(colorListId);
			ColorStateList colorStateList = ColorStateList.createFromXml(context.getResources(), parser);
			holder.titleView.setTextColor(colorStateList);
		} catch (Exception e) {
		} finally {
			IoUtil.closeParser(parser);
		}
		holder.titleView.setSingleLine();
		if (timelinePost.likeCount != null && timelinePost.likeCount.intValue() > 0) {
			holder.likeView.setVisibility(View.VISIBLE);
			// The like line is shown only for a positive likeCount; otherwise it is made invisible
			// (keeping its space) and its tag is cleared.
			holder.likeView.setText(context.getString(R.string.label_sns_timelines_like_message, timelinePost.likeCount));
			holder.likeView.setTag(timelinePost);
		} else {
			holder.likeView.setVisibility(View.INVISIBLE);
			holder.likeView.setTag(null);
		}
		holder.subtitleView.setTag(timelinePost);
		// Shows the count and label, e.g. 3 gives "3 " plus the label text; a null or zero count
		// shows "0 ".
		if (timelinePost.commentsCount != null && timelinePost.commentsCount.intValue() > 0) {
			holder.subtitleView.setText(timelinePost.commentsCount + " " + context.getString(R.string.label_sns_timelines_comment));
		} else {
			holder.subtitleView.setText("0 " + context.getString(R.string.label_sns_timelines_comment));
		}
		holder.subtitleView.setSingleLine();
		holder.photoView.setTag(timelinePost);
	}
	
	/**
	 * Looks up a post row's views and attaches the shared click and link listeners once; by view
	 * id, commentView shows the view count, and the separate tail text view is only fetched to get
	 * the same typeface.
	 */
	private Object createTimelineHolder(View convertView) {
		ItemViewHolder holder = new ItemViewHolder();
		holder.avatarView = (ImageView) convertView.findViewById(R.id.sns_timelines_posts_row_header_icon_imageview);
		holder.avatarView.setOnClickListener(clickListener);
		holder.nameView = (TextView) convertView.findViewById(R.id.sns_timelines_posts_row_header_displayname_textview);
		holder.nameView.setOnClickListener(clickListener);
		holder.photoView = (ImageView) convertView.findViewById(R.id.sns_timelines_posts_row_other_imageview);
		holder.photoView.setOnClickListener(clickListener);
		holder.bodyView = (AutoLinkTextView) convertView.findViewById(R.id.sns_timelines_posts_row_text_textview);
		holder.bodyView.setOnClickLinkListener(linkClickListener);
		
		holder.photoLayout = (FrameLayout) convertView.findViewById(R.id.sns_timelines_posts_row_photo_frameLayout);
		holder.playIcon = (ImageView) convertView.findViewById(R.id.sns_timelines_posts_row_photo_imageview);
		holder.progressView = (ProgressPieView) convertView.findViewById(R.id.sns_timelines_posts_row_photo_progress);
		holder.titleView = (AutoResizeTextView) convertView.findViewById(R.id.sns_timelines_posts_row_like_textview);
		holder.titleView.setOnClickListener(clickListener);
		holder.subtitleView = (AutoResizeTextView) convertView.findViewById(R.id.sns_timelines_posts_row_comments_textview);
		holder.subtitleView.setOnClickListener(clickListener);
		holder.likeView = (TextView) convertView.findViewById(R.id.sns_timelines_posts_row_like_count_textview);
		holder.likeView.setOnClickListener(clickListener);
		holder.commentView = (TextView) convertView.findViewById(R.id.sns_timelines_posts_row_view_textview_count);
		TextView commentTextView = (TextView) convertView.findViewById(R.id.sns_timelines_posts_row_view_textview_tail);
		holder.timeView = (TextView) convertView.findViewById(R.id.sns_timelines_posts_row_header_timestamp_textview);
		
		if (typeface != null ) {
			holder.commentView.setTypeface(typeface);
			commentTextView.setTypeface(typeface);
			holder.timeView.setTypeface(typeface);
		}
		
		return holder;
	}

	/**
	 * Every ad holder points at one ad view: the first ad row's view is kept, and later ad rows
	 * reuse it instead of their own.
	 */
	private Object createAdHolder(View convertView) {
		AdViewHolder holder = new AdViewHolder();
		if (mopubView == null) {
			mopubView = (MoPubView) convertView.findViewById(R.id.mopub_view);
		}
		holder.adView = mopubView;
		return holder;
	}
	
	/**
	 * Requests a new ad only when more than 5000 ms have passed since the last request: binds at
	 * 0, 3000 and 5001 ms request at 0 and 5001 only. The ad unit id depends on
	 * FeatureFlags.isCameraEnabled.
	 */
	private void loadAd(AdViewHolder holder, int position) {
		long currentTime = System.currentTimeMillis();
		// reload at most once every 5 seconds
		if ((currentTime - lastAdLoadTime) > 5000) {
			holder.adView.setAdUnitId(FeatureFlags.isCameraEnabled() ? "YOUR_MOPUB_AD_UNIT_ID_ALT"
					: "YOUR_MOPUB_AD_UNIT_ID");
			holder.adView.loadAd();
			lastAdLoadTime = currentTime;
		}
	}
	
	/**
	 * The three cells are added in left-to-right order, and bindImageGridRow relies on that order
	 * to place posts.
	 */
	private Object createImageGridHolder(View convertView) {
		ItemListHolder holder = new ItemListHolder();
		holder.items = new ArrayList<ThumbnailViewHolder>();
		ThumbnailViewHolder row = new ThumbnailViewHolder();
		row.thumbnailView = (ImageView) convertView.findViewById(R.id.sns_image_grid_item_imageview_01);
		row.thumbnailView.setOnClickListener(clickListener);
		holder.items.add(row);
		row = new ThumbnailViewHolder();
		row.thumbnailView = (ImageView) convertView.findViewById(R.id.sns_image_grid_item_imageview_02);
		row.thumbnailView.setOnClickListener(clickListener);
		holder.items.add(row);
		row = new ThumbnailViewHolder();
		row.thumbnailView = (ImageView) convertView.findViewById(R.id.sns_image_grid_item_imageview_03);
		row.thumbnailView.setOnClickListener(clickListener);
		holder.items.add(row);
		return holder;
	}
	
	/**
	 * Grid row r shows posts 3r to 3r+2 after the header shift. With 7 posts, row 2 shows post 6
	 * and hides its two other cells. The shared grid params are applied only to cells whose width
	 * is not yet gridItemSize.
	 */
	private void bindImageGridRow(ItemListHolder holder, int index) {
		index = hasHeader ? index - 1 : index;
		int itemsIndex = index * 3;
		ThumbnailViewHolder row = null;
		for (int i = 0; i < 3; ++i) {
			row = holder.items.get(i);
			if (gridLayoutParams != null && row.thumbnailView.getLayoutParams().width != gridItemSize) {
				row.thumbnailView.setLayoutParams(gridLayoutParams);
			}
			if (itemsIndex < timelinePosts.size()) {
				ApiResponseSnsTimelinesPostsDto timelinePost = timelinePosts.get(itemsIndex);
				// Only the first photo is used; the ad post that a loaded feed ends with has none,
				// and its cell stays empty.
				row.thumbnailView.setVisibility(timelinePost.isAd ? View.INVISIBLE : View.VISIBLE);
				// Non-ad posts need at least one photo, because the first one is read here
				// unchecked.
				ImageLoader.getInstance().displayImage(timelinePost.isAd ? null : timelinePost.photos.get(0), row.thumbnailView);
				row.thumbnailView.setTag(timelinePost);
				++itemsIndex;
			} else {
				row.thumbnailView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Releases the shared ad view; the next ad row created takes a fresh one.
	 */
	public void destroyAdView() {
		if (mopubView != null) {
			mopubView.destroy();
			mopubView = null;
		}
	}

	/**
	 * Subtracts eight grid margins and splits the rest three ways: width 1080 with margin 6 gives
	 * (1080 - 48) / 3 = 344 px per cell, and each cell also gets the margin on all sides. An
	 * unchanged width recomputes nothing.
	 */
	public void setListWidth(int width) {
		if (width != this.listWidth) {
			this.listWidth = width;
			this.gridItemSize = (this.listWidth - gridMargin * 2 * 4) / 3;
			gridLayoutParams = new LinearLayout.LayoutParams(gridItemSize, gridItemSize);
			gridLayoutParams.setMargins(gridMargin, gridMargin, gridMargin, gridMargin);
			notifyDataSetChanged();
		}
	}
	
	public void setHasHeader(boolean hasHeader) {
		this.hasHeader = hasHeader;
	}
	
	/**
	 * Returns true once per growth of the list: only on the timeline tab, when the refresh icon is
	 * hidden, when the list has a footer and is scrolled to the end. With 20 posts and
	 * lastLoadedCount 0, it returns true and records 20, then stays false at the end until more
	 * than 20 posts are loaded. The view must be a ListView.
	 */
	public boolean shouldLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean result = false;
		if (innerTab != 1 && !isFooterRefreshVisible() && ((ListView) view).getFooterViewsCount() > 0) {
			int currentCount = timelinePosts == null ? 0 : timelinePosts.size();
			if ((totalItemCount - visibleItemCount) == firstVisibleItem && currentCount > lastLoadedCount) {
				result = true;
				lastLoadedCount = currentCount;
			}
		}
		return result;
	}
	
	public int getListWidth() {
		return this.listWidth;
	}
	
	/**
	 * A pending position is recomputed because switching modes changes the row count, e.g. 9 posts
	 * are 9 rows in the list but 3 in the grid.
	 */
	public void setGridMode(boolean gridMode) {
		this.gridMode = gridMode;
		if (hasPendingMore()) {
			setPendingMore();
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns true only when the tab actually changes. Returning to tab 0 recomputes any pending
	 * position, and going to tab 1 turns off the guide flag that bindAccountRow checks.
	 */
	public boolean setInnerTab(int tab) {
		boolean result = false;
		if (innerTab != tab) {
			innerTab = tab;
			Logger.debug(TAG, "updateCurrentInnerTab index=" + innerTab);
			if (innerTab == 0) {
				if (hasPendingMore()) {
					setPendingMore();
				}
			} else if (innerTab == 1) {
				// 隐藏new图标
				UserInfoManager.getInstance(context).setShowLimitedGuide(false);
			}
			notifyDataSetChanged();
			result = true;
		}
		return result;
	}
	
	/**
	 * Takes the badge text from ActivityLogger for the current products: empty text hides both
	 * badge views, and any other text is shown. It does nothing until a shop header and a product
	 * list exist.
	 */
	private void updateBadge() {
		if (context == null || productItems == null || badgeImageView == null
				|| badgeTextView == null) {
			return;
		}

		String badge = ActivityLogger.getBadgeText(context, productItems);
		if (TextUtils.isEmpty(badge)) {
			badgeImageView.setVisibility(View.INVISIBLE);
			badgeTextView.setVisibility(View.INVISIBLE);
		} else {
			badgeImageView.setVisibility(View.VISIBLE);
			badgeTextView.setVisibility(View.VISIBLE);
			badgeTextView.setText(badge);
		}
		badgeImageView.invalidate();
		badgeTextView.invalidate();
	}
	
	public View getFooterView() {
		return footerFrame;
	}

	public void setShopMode(boolean shopMode) {
		this.shopMode = shopMode;
	}

	/**
	 * The four footer states each set all five footer views, so the states exclude one another:
	 * loading shows the main frame and spinner.
	 */
	public void showFooterMore() {
		Logger.debug(TAG, "visibleFooterMore");
		footerFrameMain.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.VISIBLE);
		footerRefreshImage.setVisibility(View.GONE);
		footerEmptyView.setVisibility(View.GONE);
		footerAdLayout.setVisibility(View.GONE);
	}

	/**
	 * Refresh state: the spinner gives way to the refresh icon, which isFooterRefreshVisible reads
	 * and which makes shouldLoadMore return false.
	 */
	public void showFooterRefresh() {
		Logger.debug(TAG, "visibleFooterRefresh");
		footerFrameMain.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerRefreshImage.setVisibility(View.VISIBLE);
		footerEmptyView.setVisibility(View.GONE);
		footerAdLayout.setVisibility(View.GONE);
	}
	
	/**
	 * Ad state hides the whole main frame and shows only the icon ad cells.
	 */
	public void showFooterAd() {
		Logger.debug(TAG, "visibleFooterAd");
		footerFrameMain.setVisibility(View.GONE);
		footerProgress.setVisibility(View.GONE);
		footerRefreshImage.setVisibility(View.GONE);
		footerEmptyView.setVisibility(View.GONE);
		footerAdLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Keeps the main frame but shows only the empty view inside it.
	 */
	public void showFooterAdjustHeight() {
		Logger.debug(TAG, "visibleFooterAdjustHeight");
		footerFrameMain.setVisibility(View.VISIBLE);
		footerProgress.setVisibility(View.GONE);
		footerRefreshImage.setVisibility(View.GONE);
		footerEmptyView.setVisibility(View.VISIBLE);
		footerAdLayout.setVisibility(View.GONE);
	}

	/**
	 * Counts the header plus either the products or the posts, rounding a grid's last partial row
	 * up: header and 7 posts give 1 + 2 + 1 = 4 rows in grid mode and 8 in the list; header and 5
	 * products give 6.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (hasHeader) {
			++count;
		}
		if (innerTab == 1) {
			if (productItems != null) {
				count += productItems.size();
			}
		} else {
			if (timelinePosts != null) {
				count += gridMode ? (timelinePosts.size() / 3) : timelinePosts.size();
				if (gridMode && timelinePosts.size() % 3 > 0) {
					++count;
				}
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Uses the position as given, without the header shift or grid grouping that the bind
		// methods apply; an out-of-range index yields null.
		return innerTab == 1 ? CollectionUtil.getOrNull(productItems, position) : CollectionUtil.getOrNull(timelinePosts, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Maps each position to 0 header, 1 post, 2 grid row, 3 product or 4 ad; these values must
	 * stay below getViewTypeCount so that recycled views match their holders.
	 */
	@Override
	public int getItemViewType(int position) {
		int type;
		if (hasHeader && position == 0) {
			type = 0;
		} else if (innerTab == 1) {
			type = 3;
		} else if (gridMode) {
			type = 2;
		} else {
			// The lookup is shifted past the header, as in bindTimelinePost. A null result is not
			// treated as an ad.
			ApiResponseSnsTimelinesPostsDto o = CollectionUtil.getOrNull(timelinePosts, hasHeader ? position - 1 : position);
			type = o != null && o.isAd ? 4 : 1;
		}
		return type;
	}


	/**
	 * Inflates and builds a holder only when no view is recycled; after that, the holder's class
	 * picks the bind method. Because the header's layout depends on shopMode only at inflation, a
	 * recycled header keeps the layout it was created with. An InflateException is logged and the
	 * passed-in view is returned, which may be null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.debug(TAG, "getView position=%d viewType=%d", position, getItemViewType(position));
		View view = convertView;
		try {
			Object holder = null;
			if (view == null) {
				switch (getItemViewType(position)) {
				case 0: {
					int layout = shopMode ? R.layout.sns_account_row_shop : R.layout.sns_account_row;
					view = inflater.inflate(layout, null);
					holder = createAccountHolder(view);
					break;
				}
				case 1: {
					view = inflater.inflate(R.layout.sns_timelines_posts_row, null);
					holder = createTimelineHolder(view);
					break;
				}
				case 2: {
					view = inflater.inflate(R.layout.sns_image_grid_row, null);
					holder = createImageGridHolder(view);
					break;
				}
				case 3: {
					view = inflater.inflate(R.layout.sns_ridd_subscription_row_layout, null);
					holder = createSubscriptionHolder(view);
					break;
				}
				case 4: {
					view = inflater.inflate(R.layout.sns_timelines_posts_ad_row, null);
					holder = createAdHolder(view);
					break;
				}
				}
				view.setTag(holder);
			} else {
				holder = view.getTag();
			}
			if (holder instanceof PostViewHolder) {
				bindAccountRow(((PostViewHolder) holder));
			} else if (holder instanceof ItemListHolder) {
				bindImageGridRow(((ItemListHolder) holder), position);
			} else if (holder instanceof ItemViewHolder) {
				bindTimelinePost(((ItemViewHolder) holder), position);
			} else if (holder instanceof AdViewHolder) {
				loadAd(((AdViewHolder) holder), position);
			} else if (holder instanceof PhotoViewHolder) {
				bindSubscriptionRow(((PhotoViewHolder) holder), position);
			}
			return view;
		} catch (InflateException e) {
			Logger.error(e);
		}
		// on failure the original convert view is handed back
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		// One for each type that getItemViewType can return, 0 through 4.
		return 5;
	}

	public boolean isGridMode() {
		return gridMode;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public boolean isShopMode() {
		return shopMode;
	}

	@Override
	public boolean isEnabled(int position) {
		// No row is selectable as a list item; clicks reach the shared listener through the
		// listeners on each row's child views.
		return false;
	}
	
	public int getInnerTab() {
		return innerTab;
	}

	public List<ApiResponseRIDDProductItemDto> getProductItems() {
		return productItems;
	}

	/**
	 * Empties each post's mention, photo and position lists and then the post list itself, in
	 * place, so any other holder of the same list sees it empty. It also resets the load-more
	 * counter and pending position before notifying.
	 */
	public void clearTimeline() {
		pendingMorePosition = -1;
		// 重置加载标签
		lastLoadedCount = 0;
		if (timelinePosts != null) {
			for (ApiResponseSnsTimelinesPostsDto o : timelinePosts) {
				if (o.mentionUsers != null) {
					o.mentionUsers.clear();
					o.mentionUsers = null;
				}
				if (o.photos != null) {
					o.photos.clear();
					o.photos = null;
				}
				if (o.userPositions != null) {
					o.userPositions.clear();
					o.userPositions = null;
				}
			}
			timelinePosts.clear();
		}
		timelinePosts = null;
		pagerNames = null;
		notifyDataSetChanged();
	}

	/**
	 * Clears the product list in place and drops it, so getCount shows no product rows on tab 1.
	 */
	public void clearProductItems() {
		pendingRefreshPosition = -1;
		if (productItems != null) {
			productItems.clear();
		}
		productItems = null;
		notifyDataSetChanged();
	}

	public boolean hasPendingMore() {
		return pendingMorePosition > -1;
	}

	public boolean hasPendingRefresh() {
		return pendingRefreshPosition > -1;
	}
	
	/**
	 * Records the last row index, or 0 for an empty list, e.g. 4 rows give 3; grid mode notifies
	 * at once because its row count depends on the pending state.
	 */
	public void setPendingMore() {
		pendingMorePosition = getCount() == 0 ? 0 : getCount() - 1;
		if (gridMode) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Same index rule as setPendingMore, without notifying.
	 */
	public void setPendingRefresh() {
		pendingRefreshPosition = getCount() == 0 ? 0 : getCount() - 1;
	}
	
	/**
	 * The refresh icon is visible only in the state set by showFooterRefresh.
	 */
	public boolean isFooterRefreshVisible() {
		return footerRefreshImage.getVisibility() == View.VISIBLE;
	}

	/** Whether any row of the list has the given view type (see getItemViewType). */
	public boolean hasItemType(int type) {
		// Checks every row in turn, so the cost grows with getCount, and for timeline rows each
		// check also looks up a post.
		for (int i = 0; i < getCount(); i++) {
			if (getItemViewType(i) == type) {
				return true;
			}
		}
		return false;
	}

	public List<ApiResponseSnsTimelinesPostsDto> getTimelinePosts() {
		return timelinePosts;
	}
	
	public TransformableViewPager getViewPager() {
		return transformableViewPager;
	}
}
