/*
 * Shows either the signed-in user's home photo feed or one user's profile feed, chosen by the
 * dto_type argument (0 or 1), and reacts to taps on its rows, header, menus and dialogs. Data
 * comes from async API tasks into the timelineDto or userTimelineDto fields and the
 * SnsTimelineAdapter; several tasks start only while their task field is null, and a cached home
 * feed is shown first when nothing is loaded yet. onResume drives loading through
 * loadTimelineData, while forceRefresh sets mIsRefreshing so the next request restarts paging from
 * identifier "0". Profile pages of tracked shop accounts add a product tab, a point balance and a
 * subscription flow through user status, point exchange and subscribe dialogs. Like taps update
 * counts locally before their request, and mPendingLikes blocks repeat taps until cleared.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.SessionLoginBehavior;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mopub.mobileads.MoPubView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewBaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.filter.FilterActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.BaseSnsActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.PhotoDetailViewActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.config.TimelineConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRIDDProductItemSubscriptionDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsBlockUserDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDUserStatusDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsBlockDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostLikeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsUserTimelinesDto;
import jp.co.solnevan.mtl.cameran.android.filters.SnsCallback;
import jp.co.solnevan.mtl.cameran.android.filters.SnsLoginManager;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApiClient;
import jp.co.solnevan.mtl.cameran.android.sns.auth.FacebookManager;
import jp.co.solnevan.mtl.cameran.android.sns.auth.TwitterManager;
import jp.co.solnevan.mtl.cameran.android.reward.ConsumePointFlow;
import jp.co.solnevan.mtl.cameran.android.settings.ReviewDialog;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsTimelineAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsAccountsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsBlockUserAltTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsBlockUserTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPhotoDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostLikesAddTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostLikesDeleteTask;
import jp.co.solnevan.mtl.cameran.android.task.api.SnsPostReportTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddProductItemSubscriptionTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ridd.RiddUserStatusTask;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.CacheUtils;
import jp.co.solnevan.mtl.cameran.android.util.CollectionUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.android.util.ShopBadgeUtil;
import jp.co.solnevan.mtl.cameran.android.util.UserLogHelper;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityLogger;
import jp.co.solnevan.mtl.cameran.android.util.log.ActivityType;
import jp.co.solnevan.mtl.cameran.android.util.log.StayedTimeTarget;
import jp.co.solnevan.mtl.cameran.android.update.UpdateCheckType;
import jp.co.solnevan.mtl.cameran.android.update.UpdateChecker;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DateFormatUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import calvizo.core.exception.CoreException;
import calvizo.lib.json.parser.JsonParser;

/**
 * タイムライン画面
 */
@SuppressLint("InflateParams")
public class TimelineFragment extends SnsShareBaseFragment implements AccountMenuListener, DialogCallback, PhotoOptionListener, SnsCallback {

    /** TAG. */
    static final String TAG = TimelineFragment.class.getSimpleName();

    /** ブロックユーザタスク. */
    SnsBlockUserTask mBlockTask;

    /** ブロックユーザ解除タスク. */
    SnsBlockUserAltTask mUnblockTask;

    /** RIDD プロダクト一覧タスク. */
    ApiBaseTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto> productItemListTask;

    /** RIDD ユーザステータスタスク. */
    RiddUserStatusTask userStatusTask;

    /** RIDD 購読タスク. */
	RiddProductItemSubscriptionTask subscriptionTask;

    /** リストのスクロールリスナ. */
    private AbsListView.OnScrollListener mScrollListener;

    /** レイアウト用リスナ. */
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * Pull-to-refresh wrapper around the list; its refreshable view becomes listView, and
     * stopPullRefresh ends its spinner once it exists.
     */
    private PullToRefreshListView pullToRefreshList;

    /**
     * Inner list of pullToRefreshList; header and footer views are attached to it directly. It
     * stays null until createContentView runs, which is why updateFooter and refreshAfterDelay
     * check it first.
     */
    ListView listView;

    /**
     * Created in onInitView, before any view exists, so it outlives view recreation; it holds the
     * posts, products, grid mode and the inner tab, where tab 0 shows the feed and tab 1 the
     * products.
     */
    SnsTimelineAdapter mAdapter;

    /** 表示種別: 0 ホームタイムライン, 1 ユーザのタイムライン. */
    int mDtoType;

    /** 共有URLから起動された場合のURL. */
    private String urlFromShare;

    /** 再読み込み中フラグ. */
    private boolean mIsRefreshing;

    /** ビュー生成直後フラグ. */
    private boolean mIsViewCreated;

    /** No photoを表示するためのViewクラス. */
    TextView mNoPhotoTextView;

    /** 表示切替ボタン. */
    private View mGridView;

    /**
     * True when the arguments carry from_news; on a profile feed it makes prepareNavigation set
     * the review dialog's next-time flag.
     */
    private boolean mFromNews;

    /**
     * Milliseconds set by onResume on profile feeds; onPause uses it as the start of the
     * stayed-time interval logged for tracked accounts.
     */
    private long mViewStartTime;

	/** RIDD ユーザステータス. */
	ApiResponseRIDDUserStatusDto userStatus;

    /**
     * Read by updateFooter: while inner tab 0 is shown, true selects the refresh footer.
     */
    boolean hasMoreTimeline;

    /**
     * Read by updateFooter: while inner tab 1 is shown, true selects the refresh footer.
     */
    boolean hasMoreUserFeed;

    /** タイトルヘッダ. */
	private View headerView;

    /**
     * Top point panel; setPointLayoutVisible always toggles it together with pointBottomLayout.
     */
    private View pointTopLayout;

    /**
     * Bottom point panel, shown and hidden together with pointTopLayout.
     */
    private View pointBottomLayout;

    /**
     * Shows the point balance. Its text is parsed back into a number by tryExchangePoints and by
     * the point-get tap, so anything other than digits is treated as an unknown or zero balance
     * there.
     */
    TextView pointNumText;

	/**
	 * Shows the point expiry; updatePointView makes it visible only when both the balance and the
	 * expiry are above 0.
	 */
	private TextView expireDateText;

    /** 再読み込みレシーバ. */
    private RefreshReceiver mRefreshReceiver;

    /**
     * Banner looked up in the home header by loadAd; onDestroy destroys it and clears the field.
     */
    private MoPubView mAdView;

    /**
     * When true, startTimelineTask asks for the feed from identifier "0" instead of after the last
     * loaded post.
     */
    boolean reachedEnd;

    /**
     * Account loaded for a profile feed; its block, follow, userType and shopPremiumsUrl drive the
     * menus and links, and releaseData hands it back to the application before dropping it.
     */
    ApiResponseSnsAccountsDto mAccount;

    /**
     * Home feed response, fresh or from cache; the identifier of its last post is the paging
     * cursor for the next home request.
     */
    ApiResponseSnsTimelinesDto timelineDto;

    /**
     * Profile feed response; the identifier of the last userFeed entry is the paging cursor for
     * startUserTimelineTask.
     */
    ApiResponseSnsUserTimelinesDto userTimelineDto;

    /** アカウント取得タスク. */
    SnsAccountsTask mAccountsTask;

    /** タイムライン取得タスク. */
    ApiBaseTask<ApiRequestSnsTimelinesDto, ApiResponseSnsTimelinesDto> timelineTask;

    /** いいね実行タスク */
    SnsPostLikesAddTask mLikeTask;

    /** いいね削除実行タスク */
    SnsPostLikesDeleteTask mUnlikeTask;

    /** ユーザータイムライン取得タスク. */
    ApiBaseTask<ApiRequestSnsUserTimelinesDto, ApiResponseSnsUserTimelinesDto> userTimelineTask;

    /** 不適切報告タスク. */
    SnsPostReportTask mReportTask;

    /** 削除タスク. */
    SnsPhotoDeleteTask mDeletePostTask;

    /** 不適切報告Callback. */
    private Callback<ApiResponseDto> reportListener = new PostReportCallback(this);

 	/** 投稿削除Callbackリスナ. */
    private Callback<ApiResponseDto> deletePostListener = new DeletePostCallback(this);

    /** ブロックCallback. */
    private Callback<ApiResponseSnsBlockDto> blockListener = new BlockResultCallback(this);

    /** ブロック解除Callback. */
    private Callback<ApiResponseSnsBlockDto> unblockListener = new UnblockResultCallback(this);

	/** ホーム画面表示フラグ. */
	boolean isHome = false;

    /** RIDD購読Callbackリスナ. */
	private Callback<ApiResponseDto> subscriptionListener = new SubscriptionCallback(this);

    /** ページ. */
    int pageIndex = 0;

    /** ページ. */
    int pageNum = 1;

    /** タイムラインタブ表示フラグ. */
	boolean showTimelineTab = true;

    /** タイムラインページ取得コールバック定義 */
    private Callback<ApiResponseSnsTimelinesDto> timelineListener = new TimelinesCallback(this);

    /** ユーザータイムライン取得コールバック定義 */
    private Callback<ApiResponseSnsUserTimelinesDto> userTimelineListener = new UserTimelinesCallback(this);

    /**
     * 未処理の商品API.
     */
    LinkedBlockingQueue<ApiBaseTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto>> pendingProductTasks = new LinkedBlockingQueue<ApiBaseTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto>>();

    /** いいねしようとしている投稿は同期が終わるまでボタンを再度押せないようにするため */
    Map<String, ApiResponseSnsTimelinesPostsDto> mPendingLikes = new HashMap<String, ApiResponseSnsTimelinesPostsDto>();

    /** いいね削除実行コールバック */
    private Callback<ApiResponseSnsPostLikeDto> mUnlikeListener = new UnlikeCallback(this);

    /** いいね実行コールバック */
    private Callback<ApiResponseSnsPostLikeDto> mLikeListener = new LikeCallback(this);

    /**
     * Last balance passed to updatePointView, or -1 while unknown, which hides the number; kept on
     * the fragment so createContentView can restore it into new views.
     */
    private long currentPoint = -1;

    /**
     * Last expiry in seconds passed to updatePointView, or -1 while unknown; restored into new
     * views and used as the fallback in onActivityResult.
     */
    private long expireDate = -1;

    /** RIDDユーザステータスコールバック定義 */
    private Callback<ApiResponseRIDDUserStatusDto> userStatusListener = new RiddPurchaseCallback(this);

    /** RIDD商品一覧取得コールバック定義 */
    private Callback<ApiResponseRIDDProductItemListDto> productListListener = new ProductListCallback(this);

    /**
     * 表示するクラス名に応じてFragmentのオブジェクトを取得.
     * 
     * @param dtoType
     *            タイムラインの種類
     * @param id
     *            表示対応id(ユーザIDなど)
     * 
     * @return TimelinesFragment
     */
    public static TimelineFragment newInstance(int dtoType, String id, String shopUserIdentifier, int ridd_tab) {
        // SHOP_USER_IDENTIFIER is stored even when null, so a fragment built here always enters
        // the shop-argument branch of createContentView, which clears the pending subscription
        // ids; showUserTimeline leaves the key out.
        TimelineFragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
    	args.putInt("dto_type", dtoType);
        args.putString("id", id);
        args.putString("SHOP_USER_IDENTIFIER", shopUserIdentifier);
        // The selected tab is stored only with a non-empty shop identifier; otherwise
        // createContentView reads getInt's default of 0.
        if (!TextUtils.isEmpty(shopUserIdentifier)) {
        	args.putInt("BUNDLE_SELECTED_TAB", ridd_tab);
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ユーザのタイムラインを開く.
     * 
     * @param from
     *            遷移元Fragment
     * @param id
     *            ユーザID
     */
    public static void showUserTimeline(CommonFragment from, String id) {
        // Builds a profile feed (dto_type 1) for the given user without shop arguments and pushes
        // it onto the caller's fragment stack.
        Fragment fragment = new TimelineFragment();
        Bundle args = new Bundle();
        args.putInt("dto_type", 1);
        args.putString("id", id);
        fragment.setArguments(args);
        from.pushFragment(fragment);
    }

    /**
     * アカウント取得Callbackを生成.
     */
    private Callback<ApiResponseSnsAccountsDto> createAccountsCallback(final boolean full_reload, final boolean isViewCreated) {
    	// Captures the two flags that loadTimelineData passed through startAccountsTask so the
    	// account result receives them.
    	return new SnsAccountsCallback(this, full_reload, isViewCreated);
    }

    /**
     * プロフィールページを開く.
     * 
     * @param id
     *            id
     */
    private void openProfile(int dtoType, String id) {
        // Pushes a new profile only when the id differs from the one already shown; an empty
        // targetId, as on the home feed, always pushes. Example: on the profile of "u1", tapping
        // "u1" does nothing and tapping "u2" opens a new screen.
        if(TextUtils.isEmpty(targetId) || !targetId.equals(id)) {
            Bundle args = new Bundle();
            args.putInt("dto_type", dtoType);
            args.putString("id", id);
            pushFragment(new TimelineFragment(), args);
        }
    }

    /**
     * -1 hides the number and any other value, including 0, is shown. The expiry line appears only
     * when both balance and expiry are above 0, and expire_date is taken as seconds, multiplied by
     * 1000 for Date. Example: point 0 with expiry 5000 shows "0" but hides the expiry line.
     */
    void updatePointView(long point, long expire_date) {
        if(pointNumText!=null) {
            if (point == -1) pointNumText.setVisibility(View.INVISIBLE);
            else {
                pointNumText.setVisibility(View.VISIBLE);
                pointNumText.setText(String.valueOf(point));
            }
        }
        currentPoint = point;
        if (expireDateText!=null) {
            if (currentPoint > 0 && expire_date > 0) {
                expireDateText.setVisibility(View.VISIBLE);
                String date = DateFormatUtils.formatDate(getAppContext(), new Date(expire_date * 1000));
                expireDateText.setText(getString(R.string.msg_reward_floating_expiration_date, date));
            } else {
                expireDateText.setVisibility(View.INVISIBLE);
            }
            expireDate = expire_date;
        }
    }

    /**
     * Arguments are attached only when non-null; otherwise the fragment keeps whatever arguments
     * it already has.
     */
    private void pushFragment(Fragment fragment, Bundle args) {
        if (args!=null) fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * Marks a post as having a like request in flight; isLikePending sees it until
     * removePendingLike or onResume clears the map.
     */
    void cachePendingLike(String id, ApiResponseSnsTimelinesPostsDto details) {
        mPendingLikes.put(id, details);
    }

    /**
     * メンション付きの本文を生成.
     */
    void fillMentionText(List<ApiResponseSnsTimelinesPostsDto> posts) {
        // For each post with mention users, rebuilds text with styled mentions and records their
        // ranges in userPositions; posts without mentions keep their text, and a null or empty
        // list is skipped.
        if (posts != null && !posts.isEmpty()) {
            for (ApiResponseSnsTimelinesPostsDto item : posts) {
                if (item.mentionUsers != null && !item.mentionUsers.isEmpty()) {
                    try {
                        // A fresh SparseArray is assigned before the build call so the catch block
                        // always has one to clear.
                        item.userPositions = new SparseArray<>();
                        item.text = MentionUtils.buildMentionText(item.mentionText, item.mentionUsers,
                                item.userPositions, requireActivity(), MentionUtils.DEFAULT_STYLE);
                    } catch (CoreException e) {
                        // On failure the post gets empty text and no mention ranges instead of
                        // partly built text.
                        item.userPositions.clear();
                        item.userPositions = null;
                        item.text = "";
                        Logger.error(e);
                    }
                }
            }
        }
    }

    /**
     * Runs for a product tap or a pending subscription. It needs a network and an app version the
     * product accepts, then logs the selection. A registered user whose points are short gets the
     * exchange dialog, otherwise the user status request starts; an unregistered user is sent to
     * the SNS page with AfterRegisterCallback.
     */
    private void handleProductSubscription(ApiResponseRIDDProductItemDto product) throws CoreException {
        if (checkNetwork(context)) {
            // rewardProduct is stored before the version check, and tryExchangePoints,
            // showSubscribeDialog and startSubscriptionTask all read this field later.
            rewardProduct = product;
            if (ConsumePointFlow.checkAppVersion(getActivity(), rewardProduct)) {
                ActivityLogger.logSelection(context, rewardProduct);
                if (UserInfoManager.isActivityUserRegistered(this)) {
					if (!tryExchangePoints()) {
						startUserStatusTask();
					}
				} else {
					openSnsPage("100", "20", new AfterRegisterCallback(this));
				}
			}
		}
    }

    /**
     * When email status and questionnaire status both equal 1, the message gains a second
     * paragraph joined with HTML line breaks, and the same flag goes to RiddRegistCallback with
     * the status. rewardProduct must already be set, as handleProductSubscription does.
     */
    void showSubscribeDialog(ApiResponseRIDDUserStatusDto userStatus) {
        try {
            boolean bothRequirements = (userStatus.emailStatus == 1 && userStatus.questionnaireStatus == 1);
            String message = bothRequirements
                    ? (getString(R.string.msg_subscribe_dialog_body1) + "<br><br>" + getString(R.string.msg_subscribe_dialog_body3))
                            : getString(R.string.msg_subscribe_dialog_body1);
                    Bundle args = CameranDialogFragment.createChoiceArgs(
                            1,
                            rewardProduct.name,
                            message, null,
                            getString(R.string.msg_subscribe_dialog_button_ok),
                            getString(R.string.label_cancel2),
                            0, 0);

                    CameranDialogFragment.showWithListener(requireFragmentManager(), new RiddRegistCallback(this, bothRequirements, userStatus), args);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    /**
     * Raises the count and sets myLike before the server answers, then redraws the list; a null
     * post is ignored.
     */
    void incrementLike(ApiResponseSnsTimelinesPostsDto details) {
        if (details == null) return;
        details.likeCount = details.likeCount + 1;
        details.myLike = SnsConstants.flagTrue;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the comment screen with keyboard, scroll and source flags; it is pushed for result
     * under timelineCommentType, and onFragmentResult removes a post whose deletion that screen
     * reports.
     */
    void openPostDetail(ApiResponseSnsTimelinesPostsDto details, boolean displayKeyboard,
            boolean doScroll, int from) {
        Bundle args = new Bundle();
        args.putParcelable(SnsCommentFragment.ARG_POST_DTO, details);
        args.putBoolean(SnsCommentFragment.ARG_DISPLAY_KEYBOARD_FLAG, displayKeyboard);
        args.putBoolean(SnsCommentFragment.ARG_DO_SCROLL, doScroll);
        args.putInt(SnsCommentFragment.ARG_FROM_SRC, from);
        CommonFragment fragment = new SnsCommentFragment();
        fragment.setArguments(args);
        pushFragmentForResult(fragment, TimelineConstants.timelineCommentType);
    }

    /**
     * ブロック/ブロック解除APIの結果を反映する.
     * 
     * @return 対象アカウントに反映した場合true
     */
    boolean handleBlockResult(ApiResponseSnsBlockDto result) {
        // Only a success for the account currently shown counts as handled: the toast follows the
        // old block flag, a new block also clears follow and passes the account to the adapter,
        // and block takes the server's value. Every other non-null result, including a success for
        // another user, passes result.error to handleApiError; progress is always dismissed.
        boolean handled = false;
        if (ApiBaseTask.isSuccess(result)) {
            if (mAccount != null && mAccount.account != null && result.user.identifier.equals(mAccount.account.identifier)) {
                boolean wasBlocked = SnsConstants.flagTrue.equals(mAccount.account.block);
                showToast(wasBlocked ? R.string.msg_sns_block_unblocked
                        : R.string.msg_sns_block_blocked);
                if (!wasBlocked) {
                    mAccount.account.follow = SnsConstants.flagFalse;
                    mAdapter.setAccount(mAccount);
                }
                mAccount.account.block = result.user.block;
                handled = true;
            }
        } else if (result != null && result.error != null && "err.076".equals(result.error.code)) {
            mAccount.account.block = "true";
        }
        if (!handled && result != null) {
            handleApiError(result.error);
        }
        dismissProgress();
        return handled;
    }

    /**
     * Listens for ACTION_REFRESH_TIMELINE broadcasts while resumed: onResume registers and onPause
     * unregisters. An existing receiver instance is reused, and nothing registers when the
     * activity is gone.
     */
    private void registerRefreshReceiver() {
        if (mRefreshReceiver == null) {
            mRefreshReceiver = new RefreshReceiver(this);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(FilterActivity.ACTION_REFRESH_TIMELINE);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.registerReceiver(mRefreshReceiver, filter);
        }
    }

    /**
     * The field is cleared whether or not an activity was found, so a second call does nothing.
     */
    private void unregisterRefreshReceiver() {
        if (mRefreshReceiver != null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                activity.unregisterReceiver(mRefreshReceiver);
            }
            mRefreshReceiver = null;
        }
    }

    /**
     * The banner is looked up in the home header on each call, and headerView is only inflated for
     * the home feed here. It is loaded only when the ad feature flag is on and hidden otherwise.
     */
    private void loadAd() {
        if (headerView != null) {
            mAdView = (MoPubView) headerView.findViewById(R.id.adview);
        }
        if (mAdView != null) {
            if (FeatureFlags.isAdEnabled()) {
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setAdUnitId("YOUR_MOPUB_AD_UNIT_ID");
                mAdView.loadAd();
            } else {
                mAdView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * ポイントが不足している場合はポイント交換ダイアログを表示する.
     * 
     * @return ダイアログを表示した場合true
     */
    final boolean tryExchangePoints() {
        // Compares the displayed balance with rewardProduct.requirePoint. Example: requirePoint
        // 500 and text "320" give need 180, so the consume dialog opens and true is returned. A
        // balance that covers the price, or text that fails to parse, since every exception is
        // swallowed, returns false and the caller starts the user status request.
        try {
            String pointText = pointNumText.getText().toString();
            long now = Long.valueOf(pointText);
            long need = rewardProduct.requirePoint - now;
            if (need > 0) {
                ConsumePointFlow.create(getActivity(), rewardProduct, targetId, pointText).showConsumeDialog(now, need);
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Called before most navigation from this screen; only a profile feed opened from news sets
     * the review dialog's next-time flag.
     */
    private void prepareNavigation() throws CoreException {
        if (mDtoType==1 && mFromNews) {
            ReviewDialog.setNextTimeFlag(requireActivity(), true);
        }
    }

    /**
     * 自分自身のプロフィールか確認.
     * 
     * @return conf boolean
     */
    final boolean isOwnProfile() {
        // With no targetId the page counts as own only when getUserId is also null; otherwise the
        // ids must match exactly.
        return targetId==null ? getUserId()==null : targetId.equals(getUserId());
    }

    /**
     * Puts the adapter footer into its "more" state before a request; does nothing before the
     * adapter exists.
     */
    private void resetLoadingState() {
        if (mAdapter!=null) {
            mAdapter.showFooterMore();
        }
    }

    /**
     * Starts one home-feed request at a time: nothing starts while timelineTask is non-null or the
     * fragment is detached, so the field must be null again before the next page can load.
     */
    final void startTimelineTask() throws CoreException {
        Logger.debug(TAG, "startSnsTimelinesApiTask");

        if (timelineTask==null && !isDetached()) {
            resetLoadingState();

            // 自アカウントのタイムラインを取得.
            ApiRequestSnsTimelinesDto request = new ApiRequestSnsTimelinesDto();
            request.token = getAccountId();

            // Example: with posts ending in identifier "p40" and no refresh or end flag, the
            // request asks for posts after "p40"; a refresh, an empty feed or reachedEnd sends
            // "0".
            if (mIsRefreshing || timelineDto == null || timelineDto.posts == null || timelineDto.posts.size() <= 0 || reachedEnd) {
                request.identifier = "0";
            } else {
                request.identifier = timelineDto.posts.get(timelineDto.posts.size() - 1).identifier;
            }

            timelineTask = new SnsTimelinesTask(this, context, timelineListener);
            addAsyncTask(timelineTask);
            timelineTask.start(new ApiRequestSnsTimelinesDto[]{request});
        }
    }

    /**
     * Requests page pageNum of the target's products; the footer is reset only while inner tab 1
     * is shown. The token is set, and marked required, only for a registered user.
     */
    final void startProductItemTask() throws CoreException {
        Logger.debug(TAG, "startProductItemListApiTask");
        if (mAdapter!=null && mAdapter.getInnerTab()==1) {
            resetLoadingState();
        }

        ApiRequestRIDDProductItemListDto param = new ApiRequestRIDDProductItemListDto();
        boolean activityRegistered = UserInfoManager.isActivityUserRegistered(this);
        if (activityRegistered) param.token = getAccountId();
        param.userIdentifier = targetId;
        param.locale = DeviceUtil.getLocale(context).toString();
        param.pageNum = pageNum;

        // A first-page load cancels every task already in the queue before adding its own, so
        // older listings do not compete with the new one.
        if (pageNum==1) {
            for (ApiBaseTask<ApiRequestRIDDProductItemListDto, ApiResponseRIDDProductItemListDto> task : pendingProductTasks) {
                task.cancel(true);
            }
        }

        productItemListTask = new ProductItemListTask(this, context, productListListener);
        addAsyncTask(productItemListTask);
        // Every product task is queued here and only cancelled by the next first-page load.
        pendingProductTasks.add(productItemListTask);
        productItemListTask.setTokenRequired(activityRegistered);
        productItemListTask.execute(param);
    }

    /**
     * Shows progress, then requests the status for the current account; userStatusListener
     * receives the result.
     */
    final void startUserStatusTask() throws CoreException {
        Logger.debug(TAG, "startUserStatusApiTask");
        showProgress();
        userStatusTask = new RiddUserStatusTask(context, userStatusListener);
        userStatusTask.requestUserStatus(getAccountId());
        addAsyncTask(userStatusTask);
    }

    /**
     * Subscribes the current account to rewardProduct; a CoreException while starting hides
     * progress and is only logged.
     */
    final void startSubscriptionTask() {
		try {
			subscriptionTask = new RiddProductItemSubscriptionTask(context, subscriptionListener);
			addAsyncTask(subscriptionTask);
			ApiRequestRIDDProductItemSubscriptionDto param = new ApiRequestRIDDProductItemSubscriptionDto();
			param.token = getAccountId();
			param.productId = rewardProduct.productId;
            subscriptionTask.start(new ApiRequestRIDDProductItemSubscriptionDto[]{param});
		} catch (CoreException e) {
			dismissProgress();
			Logger.error(e);
		}
	}

    /**
     * One profile-feed request at a time, guarded by userTimelineTask; the footer resets only
     * while inner tab 0 is shown. The cursor is "0" for an empty feed or a refresh, else the last
     * entry's identifier, and unlike the home feed reachedEnd is not consulted.
     */
    final void startUserTimelineTask() throws CoreException {
        Logger.debug(TAG, "startSnsUserTimelineApiTask");
        if (userTimelineTask == null) {

            if (mAdapter!=null && mAdapter.getInnerTab()==0) {
                resetLoadingState();
            }

            // 詳細取得APIコール.
            ApiRequestSnsUserTimelinesDto param = new ApiRequestSnsUserTimelinesDto();
            param.token = getAccountId();
            if (userTimelineDto == null || userTimelineDto.userFeed == null || userTimelineDto.userFeed.size() <= 0 || mIsRefreshing) {
                param.identifier = "0";
            } else {
                param.identifier = userTimelineDto.userFeed.get(userTimelineDto.userFeed.size() - 1).identifier;
            }
            param.id = targetId;

            userTimelineTask = new UserTimelinesTask(this, context, userTimelineListener);
            addAsyncTask(userTimelineTask);
            userTimelineTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
            userTimelineTask.start(new ApiRequestSnsUserTimelinesDto[]{param});
        }
    }

    /**
     * Detaches the adapter from the list, releases the account through the application, then
     * empties and drops both feed responses.
     */
    private void releaseData() {
        if (listView!=null) listView.setAdapter(null);

        if (mAccount!=null) CameranApp.releaseAccount(mAccount.account);
        mAccount = null;
        if (timelineDto != null) {
            if (timelineDto.posts != null) timelineDto.posts.clear();
            timelineDto = null;
        }
        if (userTimelineDto != null) {
            if (userTimelineDto.userFeed != null) userTimelineDto.userFeed.clear();
            userTimelineDto = null;
        }
    }

    /**
     * Acts only while mIsRefreshing is set and clears it, so one refresh clears the data once;
     * both feeds are dropped and the adapter and footer emptied.
     */
    final void clearForRefresh() {
        if (mIsRefreshing) {
            mIsRefreshing = false;
            if (timelineDto != null && timelineDto.posts != null) {
                timelineDto.posts.clear();
                timelineDto.posts = null;
            }
            timelineDto = null;
            if (userTimelineDto != null && userTimelineDto.userFeed != null) {
                userTimelineDto.userFeed.clear();
                userTimelineDto.userFeed = null;
            }
            userTimelineDto = null;
            if (mAdapter != null) {
                mAdapter.clearTimeline();
                updateFooter();
            }
        }
    }

    /**
     * The footer is removed first so each call leaves at most one attached. A lone product whose
     * description equals the limited-empty message leaves no footer.
     */
    final void updateFooter() {
        if (listView==null || mAdapter==null) return;
        listView.removeFooterView(mAdapter.getFooterView());

        int innerTab = mAdapter.getInnerTab();
        List<ApiResponseRIDDProductItemDto> items = mAdapter.getProductItems();
        int productItemCount = items == null ? 0 : items.size();

        if (productItemCount == 1) {
        	ApiResponseRIDDProductItemDto product = items.get(0);

        	if (product.description != null && product.description.equals(context.getString(R.string.msg_reward_limited_empty))) {
        		return;
        	}
        }
        // Order of cases: refresh footer while the shown tab has more data; otherwise the "more"
        // footer when that tab has nothing pending; otherwise tab 1 gets a height-adjusting footer
        // and tab 0 gets none.
        if ((hasMoreTimeline && innerTab==0) || (hasMoreUserFeed && innerTab==1)) {
            mAdapter.showFooterRefresh();
            listView.addFooterView(mAdapter.getFooterView(), null, false);

        } else if ((!mAdapter.hasPendingMore() && innerTab==0) ||
                (!mAdapter.hasPendingRefresh() && innerTab==1)) {
            mAdapter.showFooterMore();
            listView.addFooterView(mAdapter.getFooterView(), null, false);
        } else if (mAdapter.getInnerTab() == 1) {
        	mAdapter.showFooterAdjustHeight();
        	listView.addFooterView(mAdapter.getFooterView(), null, false);
        }
    }

    /**
     * Ends the pull-to-refresh spinner; does nothing before the view exists.
     */
    final void stopPullRefresh() {
    	if (pullToRefreshList != null) {
	        pullToRefreshList.onRefreshComplete();
		}
    }

    /** 写真一覧の先頭へスクロールする. */
    private void scrollToContent() {
        // Targets the row just past the headers; example: with one header the list scrolls to
        // position 2. Smooth scrolling needs API 11, older versions jump there.
        final int offset = listView.getHeaderViewsCount() + 1;
        if (Build.VERSION.SDK_INT >= 11) {
            listView.smoothScrollToPositionFromTop(offset, 0);
        } else {
            listView.setSelectionFromTop(offset, 0);
        }
    }

    /**
     * フッターを読み込み中にし、少し遅れてリストを再描画する.
     */
    final void refreshAfterDelay() {
        // Does nothing before the view exists. The delayed redraw runs 200 ms later on a Handler
        // bound to the calling thread, so this must be called on the main thread.
        if(listView==null || mAdapter==null) return;
        mAdapter.setPendingMore();
        updateFooter();
        
        new Handler().postDelayed(new AdapterRefreshRunnable(this), 200);
    }

    private boolean isShopAccount() {
        // True when the loaded account's userType is 2; false before the account loads.
        return mAccount!=null && mAccount.account.userType==2;
    }

    void appendAdPost(List<ApiResponseSnsTimelinesPostsDto> posts) {
        // Adds one ad entry, built from the list, at its end; a null or empty list gets none, so
        // an empty feed never shows an ad alone.
        if(CollectionUtil.isEmpty(posts)) return;
        
        posts.add(ApiResponseSnsTimelinesPostsDto.createAdDto(posts));
    }

    /**
     * Lowers the count and clears myLike before the server answers, then redraws; a null post is
     * ignored.
     */
    void decrementLike(ApiResponseSnsTimelinesPostsDto details) {
        if (details == null) return;
        details.likeCount = details.likeCount - 1;
        details.myLike = SnsConstants.flagFalse;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 表示データを読み込む. キャッシュがあれば先に表示する.
     */
    void loadTimelineData(boolean full_reload, boolean isViewCreated) throws CoreException {
        if (mNoPhotoTextView!=null) mNoPhotoTextView.setVisibility(View.GONE);
        // forceRefresh covers both an explicit full reload and a pending refresh; noDataYet is
        // true only while neither feed is loaded.
        boolean forceRefresh = full_reload || mIsRefreshing;
        boolean noDataYet = (timelineDto==null && userTimelineDto==null);
        switch (mDtoType) {
        case 0:
            if (!forceRefresh && noDataYet) {
                // On the home feed with nothing loaded and no forced reload, the cached feed is
                // shown at once and noDataYet becomes false, so no request starts now; the
                // DelayedRefreshTask posted for 2000 ms later is the only follow-up scheduled
                // here.
                final ApiResponseSnsTimelinesDto cache = CameranApiClient.getCachedTimelines(context);
                if (cache != null) {
                    fillMentionText(cache.posts);
                    appendAdPost(cache.posts);
                    mAdapter.setTimelinePosts(cache.posts);
                    timelineDto = cache;
                    noDataYet = false;

                    new Handler().postDelayed(new DelayedRefreshTask(this), 2000);
                }
            }
            // A network load needs a logged-in user; the scroll to top is posted so it runs after
            // the list's pending layout.
            if ((forceRefresh || noDataYet) && userInfoManager.isLoggedIn()) {
                listView.post(new ScrollToTopRunnable(this));
                startTimelineTask();
            }
            break;
        case 1:
            // A profile feed loads its account first through startAccountsTask, which passes both
            // flags to its callback.
            if (forceRefresh || noDataYet) {
                startAccountsTask(full_reload, isViewCreated);
            }
            break;
        }
    }

    /** キャッシュ済みタイムラインから投稿を削除する. */
    void removeFromCachedTimeline(ApiResponseSnsTimelinesPostsDto post) throws CoreException {

        // Reads the cached home feed (cache index 0), removes the first post with the same
        // identifier and writes the result back; breaking right after the removal ends the loop
        // before the modified list is iterated again. An empty cache or a post without identifier
        // changes nothing.
        if (post!=null && post.identifier != null) {
            final String json = CacheUtils.readCache(requireActivity(), 0);
            if (json!=null) {
                JsonParser parser = new JsonParser();
                final ApiResponseSnsTimelinesDto dto = parser.parseJson(json, ApiResponseSnsTimelinesDto.class);
                if (dto != null && dto.posts != null) {
                    for (ApiResponseSnsTimelinesPostsDto item : dto.posts) {
                        if (post.identifier.equals(item.identifier)) {
                            dto.posts.remove(item);
                            CacheUtils.writeCache(requireActivity(), parser.toJson(dto), 0);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * アカウント情報取得
     *
     * @throws CoreException 例外
     */
    void startAccountsTask(boolean full_reload, boolean isViewCreated) throws CoreException {
        // アカウント取得API実行
        Logger.debug(TAG, "startSnsAccountsApiTask mAccountsTask:" + mAccountsTask);
        // One account request at a time; it asks for targetId's account with the current token,
        // marked required only for a registered user.
        if (mAccountsTask == null) {
            resetLoadingState();

            mAccountsTask = new SnsAccountsTask(requireActivity(), createAccountsCallback(full_reload, isViewCreated));
            addAsyncTask(mAccountsTask);
            mAccountsTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));

            mAccountsTask.requestSnsAccounts(getAccountId(), targetId);
        }
    }

    /**
     * Not guarded by a task check; repeat taps are held back by the caller's isLikePending test.
     */
    private void startLikeTask(String postIdentifier, String userIdentifier) throws CoreException {
        mLikeTask = new SnsPostLikesAddTask(context, mLikeListener);
        mLikeTask.likePost(getAccountId(), postIdentifier, userIdentifier);
    }

    /** キャッシュ済みユーザフィードから投稿を削除する. */
    void removeFromUserFeed(ApiResponseSnsTimelinesPostsDto post) throws CoreException {
        // Same removal as the home cache, but for the user feed under cache index 5; the break
        // after removal again stops iteration over the changed list.
        final String json = CacheUtils.readCache(requireActivity(), 5);
        JsonParser parser = new JsonParser();
        final ApiResponseSnsUserTimelinesDto dto = json == null ? null : parser.parseJson(json, ApiResponseSnsUserTimelinesDto.class);
        if (dto != null && dto.userFeed != null) {
            for (ApiResponseSnsTimelinesPostsDto item : dto.userFeed) {
                if (post.identifier.equals(item.identifier)) {
                    dto.userFeed.remove(item);
                    CacheUtils.writeCache(requireActivity(), parser.toJson(dto), 5);
                    break;
                }
            }
        }
    }

    /**
     * Right after view creation it loads the profile feed and, for a tracked target, the products,
     * with pageNum reset to 1 unless this is a full reload. Later calls load only the visible tab:
     * the feed on tab 0, or products on tab 1 when tracked and full_reload is set.
     */
    void loadTab(boolean full_reload, boolean isViewCreated) throws CoreException {
        Logger.debug(TAG, "startTabApiTask");
        if (isViewCreated) {
            startUserTimelineTask();
            if (ActivityLogger.isTracked(context, targetId)) {
                if (!full_reload) pageNum = 1;
                startProductItemTask();
            }
        } else if (mAdapter.getInnerTab()==0) {
            startUserTimelineTask();
        } else if (ActivityLogger.isTracked(context, targetId) && full_reload) {
            startProductItemTask();
        }
    }

    /**
     * One delete at a time: while mDeletePostTask is set further calls are ignored. Progress shows
     * and the task receives the token and post identifier.
     */
    void startDeleteTask(final String token, final String identifier) {
        if (mDeletePostTask == null) {
            showProgress();

            mDeletePostTask = new SnsPhotoDeleteTask(context, deletePostListener);
            mDeletePostTask.renewAppToken(token, identifier);
        }
    }

    /**
     * Each time the panels are shown an event is logged with on_view set to ProfileView; hiding
     * logs nothing.
     */
    void setPointLayoutVisible(boolean isVisible) {
        if (pointTopLayout!=null) pointTopLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (pointBottomLayout!=null) pointBottomLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam,String>();
            book_extra.put(LogParam.on_view, "ProfileView");
            EventTracker.trackEventWithOptions(getActivity(), 401000, book_extra);
        }
    }

    /**
     * ブロック処理
     * @param isBlock true:ブロック false:ブロック解除
     * @throws CoreException
     */
    private void startBlockTask(boolean isBlock) throws CoreException {
        // Without a network only a toast appears. Block and unblock each have their own task and
        // guard, so each direction runs at most once at a time; both send the current token and
        // targetId.
        if(!ApplicationUtil.isNetworkAvailable(requireActivity())) {
            showToast(R.string.msg_network_unconected);
            return;
        }

        if(isBlock) {
            if (mBlockTask == null) {
                resetLoadingState();
                showProgress();
    
                // ユーザーブロック送信.
                ApiRequestSnsBlockUserDto param = new ApiRequestSnsBlockUserDto();
                param.token = getAccountId();
                param.blockedUserIdentifier = targetId;
    
                mBlockTask = new SnsBlockUserTask(requireActivity(), blockListener);
                addAsyncTask(mBlockTask);
                mBlockTask.execute(new ApiRequestSnsBlockUserDto[]{param});
            }
        } else {
            if (mUnblockTask == null) {
                resetLoadingState();
                showProgress();
    
                // ユーザーブロック解除送信.
                ApiRequestSnsBlockUserDto param = new ApiRequestSnsBlockUserDto();
                param.token = getAccountId();
                param.blockedUserIdentifier = targetId;
    
                mUnblockTask = new SnsBlockUserAltTask(requireActivity(), unblockListener);
                addAsyncTask(mUnblockTask);
                mUnblockTask.execute(new ApiRequestSnsBlockUserDto[]{param});
            }
        }
    }

    /**
     * Lets the post take another like tap.
     */
    final void removePendingLike(String id) {
        mPendingLikes.remove(id);
    }

    /**
     * A post counts as pending only with a non-null entry in the map.
     */
    private boolean isLikePending(String identifier) {
        return mPendingLikes.get(identifier)!=null;
    }

    /**
     * Not guarded; the caller's isLikePending check keeps repeat taps out.
     */
    private void startUnlikeTask(final String identifier) throws CoreException {
        mUnlikeTask = new SnsPostLikesDeleteTask(context, mUnlikeListener);
        mUnlikeTask.renewAppToken(getAccountId(), identifier);
    }

    /**
     * Reports the post with the current account's token.
     */
    private void startReportTask(String postIdentifier) throws CoreException {
        mReportTask = new SnsPostReportTask(context, reportListener);
        mReportTask.renewAppToken(getAccountId(), postIdentifier);
    }

    /** メモリ領域解放 */
    @Override
    protected void releaseResources() {
        // Frees the displayed data through releaseData, which also detaches the adapter from the
        // list.
        Logger.debug(TAG, "onDestroy");

        releaseData();
    }

    /**
     * ログに使う画面種別を返す.
     * 
     * @return int
     */
    @Override
    protected int getFacebookCallSource() {
        // A profile feed returns 5 for the user's own id and 6 for anyone else; every other feed
        // type returns 1. The share handlers log this value as view_type.
        switch (mDtoType) {
        case 1:
            String userId = getUserId();
            if (userId!=null && userId.equals(targetId)) {
                return 5;
            } else {
                return 6;
            }

        default:
            return 1;
        }
    }

    public void dismissGuide() throws CoreException {
        // Sets the activity flag and makes the host interactive again; the host must be a
        // BaseSnsActivity or the cast fails.
        Logger.debug(TAG, "dismissGuide");
        setActivityFlag(true);
        ((BaseSnsActivity) requireActivity()).setInteractive(true);
    }

    /**
     * すべてのデータをサーバから再取得する.
     */
    public void forceRefresh() throws CoreException {
        // mIsRefreshing is set first so loadTimelineData forces a load and the cursor restarts at
        // "0"; product paging returns to page 1 and the ad reloads.
        mIsRefreshing = true;

        pageIndex = 0;
        pageNum = 1;
        loadAd();
        loadTimelineData(true, false);
    }

    /**
     * データを持っているオブジェクトの参照を外してメモリ解放を促す.
     */
    public void clearPosts() {

        // Releases only one feed, home taking priority; when timelineDto exists without posts
        // neither feed is touched. Each post's mention, position and photo collections are emptied
        // and dropped before the list itself is cleared.
        List<ApiResponseSnsTimelinesPostsDto> posts = null;
        
        if(timelineDto!=null) {
            if (timelineDto.posts != null) {
                posts = timelineDto.posts;
                timelineDto.posts = null;
                timelineDto = null;
            }
        } else if(userTimelineDto!=null && userTimelineDto.userFeed != null) {
            posts = userTimelineDto.userFeed;
            userTimelineDto.userFeed = null;
            userTimelineDto = null;
        }
        if(posts!=null) {
            for (final ApiResponseSnsTimelinesPostsDto item : posts) {
                if(item.mentionUsers!=null) {
                    item.mentionUsers.clear();
                    item.mentionUsers = null;
                }
                if(item.userPositions!=null) {
                    item.userPositions.clear();
                    item.userPositions = null;
                }
                if(item.photos!=null){
                    item.photos.clear();
                    item.photos = null;
                }
            }
            posts.clear();
        }
        // The adapter is cleared as well so no rows remain from the released lists.
        if (mAdapter != null) {
            mAdapter.clearTimeline();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
        // Tells the next onResume that its load is the first one after view creation.
        mIsViewCreated = true;
        View view = inflater.inflate(R.layout.sns_timelines_fragment_layout, container, false);
        Logger.debug(TAG, "onCreateViewExec mUrlFromShare=%s", urlFromShare);
        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.listView);
        pullToRefreshList.setOnRefreshListener(new TimelineRefreshListener(this));
        listView = (ListView) pullToRefreshList.getRefreshableView();
        ImageView titleImageView = (ImageView) view.findViewById(R.id.sns_timelines_fragment_layout_title_imageview);
        View backButton = view.findViewById(R.id.sns_timelines_fragment_layout_back_button);
        TextView titleTextView = (TextView) view.findViewById(R.id.sns_timelines_fragment_layout_title_textview);
        mNoPhotoTextView = (TextView) view.findViewById(R.id.sns_timelines_fragment_layout_no_photo_textview);
        mNoPhotoTextView.setVisibility(View.GONE);
        mGridView = view.findViewById(R.id.sns_timelines_fragment_layout_grid_imageview);
        View accountMenuButton = view.findViewById(R.id.sns_timelines_fragment_layout_account_menu_imageview);
        pointTopLayout = view.findViewById(R.id.sns_timelines_fragment_layout_point_layout_top);
        pointTopLayout.setOnClickListener(new NoOpClickListener(this));
        pointBottomLayout = view.findViewById(R.id.sns_timelines_fragment_layout_point_layout_bottom);
        pointBottomLayout.setOnClickListener(new PlaceholderClickListener(this));
        pointNumText = (TextView) view.findViewById(R.id.sns_timelines_fragment_layout_point_num);
        expireDateText = (TextView) view.findViewById(R.id.sns_timelines_fragment_layout_point_expire_date_text);
        // Restores the last known balance and expiry into the new views.
        updatePointView(currentPoint, expireDate);
        // The fragment is the listener; onViewReady has a case for this id.
        view.findViewById(R.id.sns_timelines_fragment_layout_point_get_view).setOnClickListener(this);
        // Profile layout shows the back button and title; the user's own profile gets the grid
        // toggle and others get the account menu.
        if (mDtoType == 1) {
            titleImageView.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
            titleTextView.setVisibility(View.VISIBLE);
            if (isOwnProfile()) {
                mGridView.setOnClickListener(this);
                mGridView.setVisibility(View.VISIBLE);
                accountMenuButton.setVisibility(View.GONE);
            } else {
                accountMenuButton.setOnClickListener(this);
                accountMenuButton.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            }
        } else {
            // Home layout hides the top bar. The old header is removed before a new one is
            // inflated and added, so a recreated view does not stack headers; loadAd finds its
            // banner in this header.
            titleImageView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            titleTextView.setVisibility(View.GONE);
            mGridView.setVisibility(View.GONE);
            accountMenuButton.setVisibility(View.GONE);
            view.findViewById(R.id.sns_timelines_fragment_layout_top_relativeLayout).setVisibility(View.GONE);
            ViewUtils.removeHeaderView(listView, headerView);
            headerView = inflater.inflate(R.layout.sns_timelines_title_header, null);
            listView.addHeaderView(headerView, null, false);
        }
        // Scrolling and layout listeners from onInitView are reattached to each new list, and the
        // footer is set before setAdapter, which older ListView versions require.
        listView.setScrollingCacheEnabled(false);
        listView.setOnScrollListener(mScrollListener);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        updateFooter();
        listView.setAdapter(mAdapter);
        // The home feed starts with the refresh footer showing.
        if (mDtoType == 0) {
            mAdapter.showFooterRefresh();
        }

        // ショップページからの遷移
        Bundle args = getArguments();
        // Arguments from newInstance always contain this key, even with a null value.
        if (args != null && args.containsKey("SHOP_USER_IDENTIFIER")) {
            String shopUserIdentifier = args.getString("SHOP_USER_IDENTIFIER");
            String pendingShopUserId = userInfoManager.getRiddSubscriptionShopUserIdentifier();
            String pendingProductId = userInfoManager.getRwdSubscriptionProductIdentifier();
            // The pending ids are cleared straight away so a pending subscription is acted on at
            // most once.
            userInfoManager.setRiddSubscriptionShopUserIdentifier(null);
            userInfoManager.setRwdSubscriptionProductIdentifier(null);
            int selectedTab = args.getInt("BUNDLE_SELECTED_TAB");
            // When the pending shop matches this page, the product tab opens, with points shown
            // when setInnerTab reports a change, and the subscription resumes for the stored
            // product if it can still be found.
            if (pendingShopUserId != null && pendingShopUserId.equals(shopUserIdentifier)) {
                if (mAdapter.setInnerTab(1)) {
                    setPointLayoutVisible(true);
                }
                ApiResponseRIDDProductItemDto product = ActivityLogger.getProduct(context, pendingProductId);
                if (product != null) {
                    handleProductSubscription(product);
                }
            } else if (selectedTab == 1 && mAdapter.setInnerTab(1)) {
                setPointLayoutVisible(true);
            }
        }
        return view;
    }

    public void onLoginSuccess() {
        
    }

    @Override
    public void onBlockClicked(int requestCode) {
        // Unregistered users go to the SNS page with BlockConfirmDialogListener. Codes 0 and 1,
        // the same values onViewReady picks for a blocked account's menu, unblock at once; any
        // other code logs and shows a confirmation with dialog id 4, which onPositiveClick turns
        // into a block.
        try {
            if (UserInfoManager.isActivityUserRegistered(this)) {
                if (requestCode == 1 || requestCode == 0) {
                    startBlockTask(false);
                } else {
                    EventTracker.trackEventWithOptions(getActivity(), 5610, null);
                    // ユーザブロック操作
                    Bundle args = new Bundle();
                    args.putString("message",
                            getString(R.string.msg_sns_block_confirm));
                    args.putInt("dialog_id", 4);
                    args.putInt("mode", 3);
                    args.putString("label_nega",
                            getString(R.string.label_sns_photo_option_cancel));
                    CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
                }
            } else {
                openSnsPage("8", "16", new BlockConfirmDialogListener(this));
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle args) {
        // Only a successful comment-screen result that names a deleted post removes it; the break
        // after removal stops before the changed list is iterated again.
        if (resultCode == Activity.RESULT_OK && requestCode == TimelineConstants.timelineCommentType && args != null) {
            String postId = args.getString(SnsCommentFragment.ARG_DELETE_POST_ID);
            if(postId != null) {
                List<ApiResponseSnsTimelinesPostsDto> posts = mAdapter.getTimelinePosts();
                for(ApiResponseSnsTimelinesPostsDto item : posts) {
                    if (postId.equals(item.identifier)) {
                        mAdapter.getTimelinePosts().remove(item);
                        mAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException {
        Logger.info(TAG, "onCreateExec");

        // Tasks, trackers and caches created later receive this application context.
        context = requireActivity().getApplicationContext();

        Bundle args = getArguments();
        // Without arguments the screen is a home feed with no target.
        if (args!=null) {
            isHome = args.getBoolean("home");
            mDtoType = args.getInt("dto_type", 0);
            targetId = args.getString("id");
        } else {
            isHome = false;
            mDtoType = 0;
            targetId = null;
        }
        Logger.debug(TAG, "onCreate type=%d id=%s", mDtoType, targetId);
        if(mDtoType==1) {
            ActivityLogger.logActivity(context, targetId, null, ActivityType.viewProfile);
        }

        // ユーザ情報管理クラスを取得
        userInfoManager = UserInfoManager.getInstance(requireActivity());

        // SNS共通処理の初期化
        accountService = new SnsLoginManager(requireActivity());
        accountService.setListener(this);

        // The adapter shows a header only on profile feeds and shop mode only for a tracked
        // target.
        mAdapter = new SnsTimelineAdapter(requireActivity(), targetId, this, this);
        mAdapter.setHasHeader(mDtoType == 1);
        mAdapter.setShopMode(ActivityLogger.isTracked(context, targetId));

        urlFromShare = args != null ? args.getString("url_from_share") : null;
        mFromNews = getArguments()!=null && getArguments().getBoolean("from_news", false);

        // リスナー生成
        mScrollListener = new LoadMoreScrollListener(this);
        mLayoutListener = new ListWidthLayoutListener(this);

        // Fbヘルパー
        this.getFacebookHelper().onCreate(savedInstanceState);
    }

	@Override
	protected void onViewReady(View view) throws CoreException{
	    // Handles a tapped view: known ids are matched first, then the default case dispatches on
	    // the type of the view's tag. The grid mode is read once before the switch.
	    Logger.debug(TAG, "onClickExec id=%d tag=%s", view.getId(), view.getTag());
	    boolean isGrid = mAdapter.isGridMode();
	    switch (view.getId()) {
        case R.id.sns_timelines_fragment_layout_point_get_view:
            EventTracker.trackEventWithOptions(context, 401010, null);

            // Unregistered users go to the SNS page. Otherwise, with a network, the point screen
            // opens with the current balance, 0 when the text does not parse, under request code
            // 108, which onActivityResult checks.
            if(!UserInfoManager.isActivityUserRegistered(this)){
				openSnsPage("100", "20", new RewardPointCallback(this));
				break;
			}
			// ポイント取得 画面遷移
			if(ApplicationUtil.checkNetworkConnected(context)){
				long nowPoint = 0;
				try {
					nowPoint = Long.parseLong(pointNumText.getText().toString());
				} catch (Exception e) {}
				Intent intent = RewardGetPointFragmentActivity.createIntent(context, 1, nowPoint);
				startActivityForResultSafe(intent, 108);
			}
	        break;
	    // The icon's tag holds the image URL, opened in the full-size viewer with CLEAR_TOP;
	    // view_type logs 1 for the own profile and 2 otherwise.
	    case R.id.sns_account_row_icon_imageview: {
            LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
            book_extra.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
            EventTracker.trackEventWithOptions(getActivity(), 3160, book_extra);
	        // アイコン画像表示
            String url = (String) view.getTag();
            
            Intent intent = new Intent(requireActivity(), PhotoDetailViewActivity.class);
	        intent.putExtra("image_url", url);
	        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivitySafe(intent);
	        break;
	    }
        case R.id.sns_account_row_description_textview:
            // Profile editing opens only when targetId equals the user's unique id, ignoring case.
            if(userInfoManager.getUniqueId().equalsIgnoreCase(targetId)){
                pushFragment(new SnsProfileFragment());
            }
            break;
        case R.id.sns_account_row_arrow_prev:
            if (mAdapter.getViewPager()!=null) mAdapter.getViewPager().setCurrentItem(0, true);
            break;
        case R.id.sns_account_row_arrow_next:
            if (mAdapter.getViewPager()!=null) mAdapter.getViewPager().arrowScroll(66);
            break;

        case R.id.sns_account_row_tab_timeline_button:
            // Switching to tab 0 updates the footer and hides the points only when the tab
            // actually changed.
            if (mAdapter.setInnerTab(0)){
            	showTimelineTab = false;
            	updateFooter();
            	setPointLayoutVisible(false);
            }
            break;

        // An update check runs first and PointLoadCallback receives its result.
        case R.id.sns_account_row_tab_shop_button: {
            FragmentActivity activity = requireActivity();
        	UpdateChecker.check(activity, new PointLoadCallback(this,activity), UpdateCheckType.shop, true);
            break;
        }

        // Both views carry the product as their tag; the tap is logged and then handled by
        // handleProductSubscription.
        case R.id.sns_ridd_subscription_main_imageview: // Premiumバナー
        case R.id.sns_rwd_subscription_button: // Get Coinボタン
        	{
        		LinkedHashMap<LogParam, String> book_extra1 = UserLogHelper.getUserParams(context);
        		book_extra1.put(LogParam.target_id, targetId);
        		EventTracker.trackEventWithOptions(context, 300020, book_extra1);
    
        		handleProductSubscription((ApiResponseRIDDProductItemDto) view.getTag());
        	}
        	break;
    	// Needs a loaded account and a network; the premium page opens in the web view with the
    	// device language as the locale query parameter.
    	case R.id.sns_ridd_subscription_subscription_requirements_textview: // Details
        	if (mAccount == null || mAccount.account == null) {
        		break;
        	}
        	
        	{
        		LinkedHashMap<LogParam, String> book_extra1 = UserLogHelper.getUserParams(context);
        		book_extra1.put(LogParam.target_id, targetId);
        		EventTracker.trackEventWithOptions(context, 300150, book_extra1);
        	
	        	if (!checkNetwork(context)) {
	        		break;
	        	}
	        	
	        	String premiumsUrl = mAccount.account.shopPremiumsUrl + "?locale=" + DeviceUtil.getLanguage2(context);
	        	
		        String label = getString(R.string.msg_subscription_gist2);
		        Intent intent = WebViewBaseActivity.createIntent(context, 0, premiumsUrl, label, 1);
		        startActivitySafe(intent);
        	}
           	break;

	    // Logs only on profile feeds, then pops the back stack through the host, which must be a
	    // BaseSnsActivity.
	    case R.id.sns_timelines_fragment_layout_back_button:
	        if (mDtoType == 1) {
                EventTracker.trackEventWithOptions(getActivity(), 3080, null);
	        }
	        ((BaseSnsActivity)requireActivity()).popBackStackSafely();
	        break;
	    // The background is set from the old mode before the mode flips.
	    case R.id.sns_timelines_fragment_layout_grid_imageview:
	        // グリッドビューに変更
	        view.setBackgroundResource(isGrid ? R.drawable.selector_sns_btn_change_grid
	                : R.drawable.selector_sns_btn_change_line);
	        mAdapter.setGridMode(!isGrid);
	        break;
	    
	    // Menu id: a blocked account gets 1 in list mode and 0 in grid mode; any other account
	    // gets 2 in grid mode and 3 in list mode.
	    case R.id.sns_timelines_fragment_layout_account_menu_imageview:
	        // アカウントのメニューを表示
	        if (mAccount != null) {
                EventTracker.trackEventWithOptions(getActivity(), 5600, null);
	            Bundle args = new Bundle();
	            // ユーザブロック状態の適用
	            if (SnsConstants.flagTrue.equals(mAccount.account.block)) {
	                args.putInt("account_menu_dialog_id", !isGrid ? 1 : 0);
	            } else {
	                args.putInt("account_menu_dialog_id", isGrid ? 2 : 3);
	            }
	            AccountMenuDialog.show(requireFragmentManager(), this, args);
	        }
	        break;
	    default: {
	        // 個別処理
	        Object tag = view.getTag();

	        if (tag instanceof String) {
	            // With inner tab 0 showing a home feed whose status equals the cache key,
	            // forceRefresh runs, which also restarts paging; every other refresh tap does a
	            // full reload.
	            if ("refresh".equals(tag)) {
                    if (mAdapter.getInnerTab()==0) {
                        if (timelineDto!=null && SnsConstants.snsJsonCacheKey.equals(timelineDto.status)) {
                            forceRefresh();
                        } else {
                            loadTimelineData(true, false);
                        }
                    } else {
                        loadTimelineData(true, false);
                    }
	            } else if ("photo_count".equals(tag)) {
                    if (isShopAccount()) {
                        EventTracker.trackEventWithOptions(getActivity(), 1920, null);
                    } else if (isOwnProfile()) {
                        EventTracker.trackEventWithOptions(getActivity(), 3090, null);
                    } else {
                        EventTracker.trackEventWithOptions(getActivity(), 3370, null);
                    }
	                scrollToContent();
	            }

            } else if (tag instanceof ApiResponseSnsAccountsAccountDto) {
                // Views tagged with an account open lists, banners, follows and profiles for that
                // account.
                final ApiResponseSnsAccountsAccountDto account = (ApiResponseSnsAccountsAccountDto) tag;
                switch (view.getId()) {

                case R.id.sns_account_row_profile_edit_button:
                    // プロフィール変更画面に遷移
                    EventTracker.trackEventWithOptions(getActivity(), 3130, null);
                    pushFragment(new SnsProfileFragment());
                    break;

                // Followers use list mode 1; from is 5 for the own profile and 6 otherwise.
                case R.id.sns_account_row_follower_count_linearlayout: {
                    // フォロワー件数をタップ時
                    int from;
                    if (isShopAccount()) {
                        EventTracker.trackEventWithOptions(getActivity(), 1930, null);
                        from = isOwnProfile() ? 5 : 6;
                    } else if (isOwnProfile()) {
                        EventTracker.trackEventWithOptions(getActivity(), 3100, null);
                        from = 5;
                    } else {
                        EventTracker.trackEventWithOptions(getActivity(), 3380, null);
                        from = 6;
                    }
                    prepareNavigation();

                    Bundle args = new Bundle();
                    args.putString("id", account.identifier);
                    args.putInt("list_mode", 1);
                    args.putInt("from", from);
                    pushFragment(new SnsUserListFragment(), args);
                    break;
                }

                // Followed users use list mode 0 with the same 5 or 6 source rule.
                case R.id.sns_account_row_follows_count_linearlayout: {
                    // フォロー件数をタップ時
                    int from = 5;
                    if (isShopAccount()) {
                        EventTracker.trackEventWithOptions(getActivity(), 1940, null);
                        if (!isOwnProfile()) {
                            from = 6;
                        }
                    } else if (isOwnProfile()) {
                        EventTracker.trackEventWithOptions(getActivity(), 3110, null);
                    } else {
                        EventTracker.trackEventWithOptions(getActivity(), 3390, null);
                        from = 6;
                    }
                    prepareNavigation();

                    Bundle args = new Bundle();
                    args.putString("id", account.identifier);
                    args.putInt("list_mode", 0);
                    args.putInt("from", from);
                    pushFragment(new SnsUserListFragment(), args);
                    break;
                }
                    
                // The liked-photo list gets empty arguments.
                case R.id.sns_account_row_like_photos_count_linearlayout: {
                    EventTracker.trackEventWithOptions(getActivity(), 3120, null);
                    // いいねした写真一覧ページ
                    Bundle args = new Bundle();
                    pushFragment(new LikePictureListFragment(), args);
                    break;
                }

                // The banner opens in an external viewer only when bannerUrl is non-empty.
                case R.id.sns_account_row_banner_cover_textview:
                	if(TextUtils.isEmpty(account.bannerUrl)) break;
                    LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
                    book_extra.put(LogParam.banner_user_id, account.identifier);
                    book_extra.put(LogParam.banner_url, account.bannerUrl);
                    EventTracker.trackEventWithOptions(getActivity(), 3400, book_extra);
                    startActivitySafe(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(account.bannerUrl)));
                    break;

                // An unregistered user gets a redraw and the SNS page with FollowAccountCallback;
                // a registered user has the log params stored on the host before it toggles the
                // follow, and the host must be a BaseSnsActivity.
                case R.id.sns_account_row_like_follow_textview:
                case R.id.sns_account_row_profile_follow_layout:
                    if (!UserInfoManager.isActivityUserRegistered(this)) {
                        mAdapter.notifyDataSetChanged();
                        openSnsPage("100", "6", new FollowAccountCallback(this, account));
                    } else {
                    	prepareNavigation();

                    	LinkedHashMap<LogParam, String> book_extra1 = new LinkedHashMap<LogParam, String>();
                    	book_extra1.put(LogParam.user_id, account.identifier);
                    	EventTracker.trackEventWithOptions(getActivity(), SnsConstants.flagTrue.equals(account.follow) ? 3360 : 3380, book_extra1);

                    	LinkedHashMap<LogParam, String> book_extra2 = new LinkedHashMap<LogParam, String>();
                    	book_extra2.put(LogParam.user_id, account.identifier);
                    	((BaseSnsActivity)requireActivity()).setPendingLogParams(book_extra2);

                    	((BaseSnsActivity)requireActivity()).toggleFollow(account, mAdapter);
                    }
                    break;

                // Opens that user's profile, which openProfile skips when it is the one already
                // shown.
                case R.id.sns_timelines_posts_row_header_icon_imageview:
                case R.id.sns_timelines_posts_row_header_displayname_textview: {
                    // ユーザープロファイル画面に遷移
                    LinkedHashMap<LogParam, String> book_extra1 = new LinkedHashMap<LogParam, String>();
                    book_extra1.put(LogParam.user_id, account.identifier);
                    EventTracker.trackEventWithOptions(getActivity(), 1600, book_extra1);

                    openProfile(1, account.identifier);
                    break;
                }

                default:
                    break;
                }
            } else if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
                // Views tagged with a post open its detail, its likes, its comments or its
                // options.
                final ApiResponseSnsTimelinesPostsDto details = (ApiResponseSnsTimelinesPostsDto) tag;

                switch (view.getId()) {

                // Grid thumbnails open the comment screen with source 6 for the own profile and 7
                // otherwise.
                case R.id.sns_image_grid_item_imageview_01:
                case R.id.sns_image_grid_item_imageview_02:
                case R.id.sns_image_grid_item_imageview_03: {
                    Bundle args = new Bundle();
                    args.putParcelable(SnsCommentFragment.ARG_POST_DTO, details);
                    args.putInt(SnsCommentFragment.ARG_FROM_SRC, isOwnProfile() ? 6 : 7);
                    CommonFragment fragment = new SnsCommentFragment();
                    fragment.setArguments(args);
                    pushFragmentForResult(fragment, TimelineConstants.timelineCommentType);
                    break;
                }
                // Source value: 3 on the home feed, 6 on the own profile, 7 on another user's
                // profile.
                case R.id.sns_timelines_posts_row_photo_imageview: {
                    int from = 6;
                    if (mDtoType==0) {
                        from = 3;
                    } else if (!isOwnProfile()) {
                        from = 7;
                    }
                    prepareNavigation();
                    openPostDetail(details, false, false, from);
                    break;
                }

                // The like list uses list mode 2 and the post id; from is 1 on the home feed, else
                // 5 or 6 by profile ownership.
                case R.id.sns_timelines_posts_row_like_count_textview: {
                    int from = 1;
                    LinkedHashMap<LogParam, String> book_extra2 = new LinkedHashMap<LogParam, String>();
                    book_extra2.put(LogParam.user_id, details.user.identifier);
                    if (mDtoType==0) {
                        EventTracker.trackEventWithOptions(getActivity(), 1570, book_extra2);
                    } else {
                        from = isOwnProfile() ? 5 : 6;
                        LinkedHashMap<LogParam, String> book_extra3 = new LinkedHashMap<LogParam, String>();
                        book_extra3.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
                        EventTracker.trackEventWithOptions(getActivity(), 3210, book_extra3);
                    }
                    prepareNavigation();

                    // いいねメンバー一覧を表示
                    Bundle args = new Bundle();
                    args.putInt("list_mode", 2);
                    args.putInt("from", from);
                    args.putString("id", details.identifier);
                    pushFragment(new SnsUserListFragment(), args);
                    break;
                }

                // Needs a network. Unregistered users get a redraw and the SNS page; a registered
                // user's tap is ignored while the post is pending. Example: myLike false and
                // likeCount 4 become 5 and true, then a like request starts and the post is marked
                // pending.
                case R.id.sns_timelines_posts_row_like_textview:
                    // いいね処理
                    if (checkNetwork(context)) {
                        if (!UserInfoManager.isActivityUserRegistered(this)) {
                            mAdapter.notifyDataSetChanged();

                            openSnsPage("101", "7", new PostRemoveCallback(this, details));
                        } else if (!isLikePending(details.identifier)) {
                            if(mDtoType==0) {
                                LinkedHashMap<LogParam, String> book_extra3 = new LinkedHashMap<LogParam, String>();
                                book_extra3.put(LogParam.user_id, details.user.identifier);
                                book_extra3.put(LogParam.photo_id, details.identifier);
                                EventTracker.trackEventWithOptions(getActivity(), 1560, book_extra3);
                            } else {
                                LinkedHashMap<LogParam, String> book_extra3 = new LinkedHashMap<LogParam, String>();
                                book_extra3.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
                                EventTracker.trackEventWithOptions(getActivity(), 3120, book_extra3);
                            }

                            if (details.myLike.equals(SnsConstants.flagFalse)) {
                                // いいね数インクリメント.
                                incrementLike(details);
                                startLikeTask(details.identifier, details.user.identifier);
                            } else {
                                // いいね数デクリメント.
                                decrementLike(details);
                                startUnlikeTask(details.identifier);
                            }

                            prepareNavigation();

                            cachePendingLike(details.identifier, details);
                        }
                    }

                    break;

                // Source is 2 on the home feed, 6 on the own profile, 7 otherwise; an unregistered
                // user goes to the SNS page with DelayedReloadCallback and the method returns.
                case R.id.sns_timelines_posts_row_comments_textview: {
                    int from = 6;
                    if(mDtoType==0) {
                        EventTracker.trackEventWithOptions(getActivity(), 1580, null);
                        from = 2;
                    } else {
                        if (!isOwnProfile()) {
                            from = 7;
                        }
                        LinkedHashMap<LogParam, String> book_extra3 = new LinkedHashMap<LogParam, String>();
                        book_extra3.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
                        EventTracker.trackEventWithOptions(getActivity(), 3230, book_extra3);
                    }

                    if (!UserInfoManager.isActivityUserRegistered(this)) {
                        openSnsPage("104", "17", new DelayedReloadCallback(this, details, from));
                        return;
                    }

                    prepareNavigation();

                    // 詳細表示+キーボードを表示
                    openPostDetail(details, true, true, from);

                    break;
                }

                // The post is stored in the shared post field that report, delete and share
                // handlers read later; dialog id 1 marks the user's own post, 0 anyone else's.
                case R.id.sns_timelines_posts_row_other_imageview: {
                    post = details;
                    if(mDtoType==0) {
                        EventTracker.trackEventWithOptions(getActivity(), 1460, null);
                    } else {
                        LinkedHashMap<LogParam, String> book_extra3 = new LinkedHashMap<LogParam, String>();
                        book_extra3.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
                        EventTracker.trackEventWithOptions(getActivity(), 3240, book_extra3);
                    }

                    Bundle args = new Bundle();
                    args.putInt("dialog_id", details.user.identifier.equals(getUserId())?1:0);
                    PhotoOptionDialogFragment.show(requireFragmentManager(), this, args);
                    break;
                }

                default:
                    break;
                }
            }
            break;
	    }
        }
    }

    /**
     * Sns認証が成功した際に呼び出される.
     * 
     * @param snsName
     *            認証したSNSの名前
     */
    public void onSuccess(String snsName) {
        // Only Facebook is handled. When requestPermission returns false, a registered user's
        // token id must match the stored id before the unique check starts, otherwise the session
        // is logged out with an error; an unregistered user goes straight to sharing.
        Logger.debug(TAG, "onAuthSuccess snsName=%s", snsName);

        if (snsName.equals(SnsConstants.facebookName)) {
            try {
                // Facebookのパーミッションチェック
                FacebookManager manager = new FacebookManager(requireActivity());
                if (!manager.requestPermission("publish_actions", this)) {
                    if (UserInfoManager.isActivityUserRegistered(this)) {
                        if (checkIdsId(manager.getTokenStore().getId(), userInfoManager.getIdsFacebookId())) {
                            showProgress();
                            startUniqueCheck();
                        } else {
                            dismissProgress();
                            manager.logout();
                            LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_facebook);
                        }
                    } else {
                        dismissProgress();
                        startFacebookShare();
                    }
                }
            } catch (CoreException e) {
                Logger.error(e);
            }
        }
    }

    @Override
    public void onTopClick(int requestCode) {
        // Code 0 reports: registered users confirm through dialog id 2, others go to the SNS page.
        // Code 1 asks to confirm deletion through dialog id 3.
        switch (requestCode) {
        case 0:
            // 不適切報告.
            try {
                if (UserInfoManager.isActivityUserRegistered(this)) {
                    if(mDtoType==0) {
                        EventTracker.trackEventWithOptions(getActivity(), 1530, null);
                    } else {
                        LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
                        book_extra.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
                        EventTracker.trackEventWithOptions(getActivity(), 3310, book_extra);
                    }

                    // 確認アラート
                    Bundle args = new Bundle();
                    args.putString("title", getStringSafe(R.string.label_sns_photo_option_inappropriate, new Object[0]));
                    args.putString("message", getStringSafe(R.string.msg_sns_photo_option_inappropriate_send_alert_body, new Object[0]));
                    args.putInt("dialog_id", 2);
                    args.putInt("mode", 2);
                    args.putString("label_posi", getStringSafe(R.string.label_sns_photo_option_inappropriate_send_ok, new Object[0]));
                    CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);
                } else {
                    openSnsPage("8", "16", new ReportInappropriateListener(this));
                }
            } catch (CoreException e) {
                Logger.error(e);
            }
            break;

        case 1:
            try {
                Bundle args = new Bundle();
                args.putString("message", getStringSafe(R.string.msg_sns_photo_delete_reconfirm, new Object[0]));
                args.putInt("dialog_id", 3);
                args.putInt("mode", 2);
                args.putString("label_posi", getStringSafe(R.string.label_alert_delete, new Object[0]));
                CameranDialogFragment.showWithTarget(requireFragmentManager(), this, args);

            } catch (CoreException e) {
                Logger.error(e);
            }
            break;

        default:
            break;
        }
    }

    public void onCancel() {
        
    }

    public void onTweetClick(int requestCode) {
        // Codes 0 and 1 share to Twitter; post must have been set by the options menu, otherwise a
        // message is shown. Registered users go through the account id check, others through a
        // token check.
        switch (requestCode) {
        case 0:
        case 1:
            try {
                shareType = 0;
                if (post == null) {
                    LayoutUtil.setContentLayoutByName(getActivity(), "no data");
                    break;
                }

                if(mDtoType==0) {
                    EventTracker.trackEventWithOptions(getActivity(), 1470, null);
                } else {
                    LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
                    book_extra.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
                    EventTracker.trackEventWithOptions(getActivity(), 3250, book_extra);
                }

                showProgress();
                if (UserInfoManager.isActivityUserRegistered(this)) {
                    startCheckAccountIdTask(SnsConstants.twitterName);
                    break;
                }
                new TwitterManager(requireActivity()).checkToken(new SaveResultListener(this));
            } catch (CoreException e) {
                Logger.error(e);
            }
            break;

        default:
            break;
        }
    }

    /**
     * Logs checkAccountId with the message and shows the login error; a CoreException is ignored.
     */
    public void onError(String message) {
        Logger.warn(TAG, "onAuthError snsName=%s message=%s", checkAccountId, message);
        try {
            LayoutUtil.setContentLayout(requireActivity(), R.string.msg_fb_login_error);
        } catch (CoreException e) {
        }
    }

    /**
     * Same toggle as the grid button, applied only once the grid view exists.
     */
    public void onViewChangeClicked(int requestCode) {
        Logger.debug(TAG, "onViewChangeMenu");
        boolean isGrid = mAdapter.isGridMode();
        if (mGridView != null) {
            int background = isGrid ? R.drawable.selector_sns_btn_change_grid
                    : R.drawable.selector_sns_btn_change_line;
            mGridView.setBackgroundResource(background);
            mAdapter.setGridMode(!isGrid);
        }
    }

    @Override
    public void onPositiveClick(int dialogId) {
        switch (dialogId) {

        case 1:
            try {
            	// Opens the own page only when getSnsHomeActivity returns a host.
            	SnsHomeActivity activity = getSnsHomeActivity();
            	if(activity != null) {
                    activity.openMyPage();
            	}
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        
        case 2:
            // 不適切報告.
            try {
                // Reports the post chosen in the options menu; on profile feeds the log also
                // carries view_type.
                if (post != null) {
                    LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
                    book_extra.put(LogParam.user_id, post.user.identifier);
        	    	if(mDtoType==0) {
        	    		EventTracker.trackEventWithOptions(getActivity(), 1540, book_extra);
        	    	} else {
                        book_extra.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
        	    		EventTracker.trackEventWithOptions(getActivity(), 3320, book_extra);
        	    	}
        	        startReportTask(post.identifier);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
            
        case 3:
            try {
                // 投稿削除.
                if (post != null) {
                    startDeleteTask(getAccountId(), post.identifier);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            break;
        case 4:
            // ブロック処理.
            try {
                // Logs blocked and blocking user ids, then blocks targetId.
                LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
                book_extra.put(LogParam.block_user_id, targetId);
                book_extra.put(LogParam.block_owner_user_id, getUserId());
                EventTracker.trackEventWithOptions(getActivity(), 5620, book_extra);
                startBlockTask(true);
            } catch (Exception e) {
                Logger.error(e);
            }

            break;

        case 9999:
            // Retries with SSO_WITH_FALLBACK: registered users check their Facebook account id,
            // others log in asking only for public_profile.
            try {
                // パーミッションが足りない場合、SsoWithFallback試す
                facebookLoginBehavior = SessionLoginBehavior.SSO_WITH_FALLBACK;
                
                try {

                    if (UserInfoManager.isActivityUserRegistered(this)) {
                        showProgress();
                        startCheckAccountIdTask(SnsConstants.facebookName);
                    } else {
                        FacebookManager snsManager = new FacebookManager(requireActivity());
                        checkAccountId = SnsConstants.facebookName;
                        snsManager.setLoginBehavior(facebookLoginBehavior);
                        snsManager.setRequestedPermission("public_profile");
                        snsManager.login(-1, this);
                    }
                } catch (CoreException e) {
                    Logger.error(e);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            break;

        default:
            break;
        }
    }

    public void onLoginFailure(String message) {
        
    }

    public void onFacebookOAuthSuccess() {
        
    }

    @Override
    public void onNegativeClick(int dialogId) {
        switch (dialogId) {

        case 9999:
            // The negative answer uses SUPPRESS_SSO and otherwise runs the same login steps as the
            // positive one.
            facebookLoginBehavior = SessionLoginBehavior.SUPPRESS_SSO;
            
            try {
                if (UserInfoManager.isActivityUserRegistered(this)) {
                    showProgress();
                    startCheckAccountIdTask(SnsConstants.facebookName);
                } else {
                    FacebookManager snsManager = new FacebookManager(requireActivity());
                    checkAccountId = SnsConstants.facebookName;
                    snsManager.setLoginBehavior(facebookLoginBehavior);
                    snsManager.setRequestedPermission("public_profile");
                    snsManager.login(-1, this);
                }
            } catch (CoreException e) {
                Logger.error(e);
            }

        break;

        default:
            break;
        }
    }

    public void onFacebookOAuthFailure(String message) {
        
    }

    /**
     * 更新後の処理.
     */
    @Override
    void reload(){
        // Refreshes everything, logging a CoreException instead of throwing.
        try {
            forceRefresh();
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onCancelClick2(int dialogId) {
        
    }

    public void onFacebookLoginApiFailure(String message) {
        
    }

    public void onCancelClicked(int dialogId) {
        
    }

    public void onFacebookSharePhotoFailure(String message) {
        
    }

    public void onFacebookShareOAuthError(String message) {
        
    }

    public void onFacebookShareError(String message) {
        
    }

    public void onTwitterOAuthFailure(String message) {
        // Shows the Twitter login error.
        try {
            LayoutUtil.setContentLayout(requireActivity(), R.string.msg_tw_login_error);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    @Override
    public void onFacebookClick(int requestCode) {
        // Logs the share source, then with a network shows progress and checks the token;
        // PublishPermissionListener receives the outcome.
        try {
            LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
            book_extra.put(LogParam.view_type, String.valueOf(getFacebookCallSource()));
            EventTracker.trackEventWithOptions(getActivity(), 1500, book_extra);

            if (checkNetwork(getActivity())) {
                showProgress();
                FacebookManager manager = new FacebookManager(requireActivity());
                manager.checkTokenValid(new PublishPermissionListener(this, manager));
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    public void onTwitterLoginApiFailure(String message) {
        
    }

    @Override
    public void onMailClick(int requestCode) {
        // Logs the share source and starts the email share; a CoreException is ignored.
        try {
            LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
            book_extra.put(LogParam.view_type, String.valueOf(getFacebookCallSource()));
            EventTracker.trackEventWithOptions(getActivity(), 1810, book_extra);

            startEmailShare();
        } catch (CoreException e) {
        }
    }

    public void onTwitterSharePhotoFailure(String message) {
        
    }

    @Override
    public void onCancelClick(int requestCode) {
        // Only logs the cancel, with view_type on profile feeds.
        if (mDtoType==0) {
            EventTracker.trackEventWithOptions(getActivity(), 1550, null);
        } else {
            LinkedHashMap<LogParam, String> book_extra = new LinkedHashMap<LogParam, String>();
            book_extra.put(LogParam.view_type, isOwnProfile() ? "1" : "2");
            EventTracker.trackEventWithOptions(getActivity(), 3330, book_extra);
        }
    }

    public void onTwitterShareOAuthError(String message) {
        
    }

    public void onTwitterShareError(String message) {
        
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 108 is the point screen; its extras update the balance and expiry, falling back
        // to the current values when missing. The Facebook helper always receives the result.
        Logger.debug(TAG, "onActivityResult requestCode=%d resultCode=%d data=%s", requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 108 && data != null) {
            updatePointView(data.getLongExtra("currentPoint", currentPoint), data.getLongExtra("expireDate", expireDate));
        }
        try {
            getFacebookHelper().onActivityResult(requestCode, resultCode, data);
        } catch (CoreException e) {
        }
    }

    @Override
    public void onDestroy() {
        // The helper and the banner are torn down before super.onDestroy.
        Logger.debug(TAG, "onDestroy");
        try {
            getFacebookHelper().onDestroy();
        } catch (CoreException e) {
        }
        if (mAdView != null) {
            mAdView.destroy();
            mAdView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
    	// In shop mode, badge text from the current products is saved for the target before the
    	// adapter's ad view is destroyed.
    	super.onDestroyView();

    	if (context != null && mAdapter != null && mAdapter.isShopMode()) {
    		String prods = ActivityLogger.getBadgeText(context, mAdapter.getProductItems());
    		ShopBadgeUtil.setBadgeCount(this.getAppContext(), targetId, prods);
    	}
        mAdapter.destroyAdView();
    }

    @Override
    public void onPause() {
        // Unregisters the receiver and pauses the helper. For a tracked profile the stayed time
        // from mViewStartTime to now is logged, then an event carries that stayed-time text.
        Logger.debug(TAG, "onPause");
        try {
            // 再読み込みレシーバを解除
            unregisterRefreshReceiver();
            
            getFacebookHelper().onPause();
        } catch (CoreException e) {
        }

        // if activity user, count the elapsed time.
        if (mDtoType == 1 && ActivityLogger.isTracked(context, targetId)) {
            UserInfoManager manager = UserInfoManager.getInstance(context);
            long viewEndTime = System.currentTimeMillis();
            ActivityLogger.logStayedTime(context, targetId, StayedTimeTarget.profile, mViewStartTime, viewEndTime);

            // user info
            LinkedHashMap<LogParam,String> book_extra = UserLogHelper.getUserParams(context);
            book_extra.put(LogParam.target_id, targetId);
            book_extra.put(LogParam.stayed_time, manager.getStayedTimeText(targetId, StayedTimeTarget.profile));
            EventTracker.trackLeanplumAndLocalytics(context, 300000, book_extra);

        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Lifecycle errors are logged, and loading below still runs.
        try {
            super.onResume();
            Logger.debug(TAG, "onResume mDtoType=%s", mDtoType);

            // Tabの表示切替
            if (mDtoType == 1) {
                // The tab bar change waits 100 ms when opened from a share URL, otherwise 0;
                // urlFromShare is cleared at the end so only the first resume uses the delay.
                delayHideTabBar(urlFromShare==null ? 0 : 100);
                EventTracker.trackEvent(context, ActivityLogger.isTracked(context, targetId) ? 300000 : 202);
            } else {
                delayShowTabBar(urlFromShare==null ? 0 : 100);
                // The home feed schedules ShowPopupRunnable 3000 ms later and reloads its ad on
                // each resume.
                new Handler().postDelayed(new ShowPopupRunnable(this), 3000);
                EventTracker.trackEvent(context, 160000);
                loadAd();
            }

            // 再読み込みレシーバを登録
            registerRefreshReceiver();
            
            // いいね指示は全て破棄
            if(mPendingLikes!=null) mPendingLikes.clear();

            // このFragmentがactive.
            if(requireActivity() instanceof BaseSnsActivity)
                ((BaseSnsActivity)requireActivity()).setCurrentFragment(this);

            if (mAdapter!=null) mAdapter.notifyDataSetChanged();

            getFacebookHelper().onResume();

            if (mDtoType == 1) {
                // Start of the stayed-time interval that onPause logs.
                mViewStartTime = System.currentTimeMillis();
                if (userInfoManager.isLoggedIn()) {
                    ReviewDialog.showDialog(requireFragmentManager(), requireActivity());
                    prepareNavigation();
                }
            }
            if (accountService!=null && accountService.sessionManager!=null) accountService.sessionManager.onResumeOAuthCallback();

        } catch (CoreException e) {
            Logger.error(e);
        }

        // 表示データ読み込み
        try {
            // mIsViewCreated is passed once, then cleared, so only the first resume after a new
            // view loads as a fresh view.
            loadTimelineData(false, mIsViewCreated);
            mIsViewCreated = false;
        } catch (CoreException e) {
            Logger.error(e);
        }

        // Footerメッセージ更新
        updateFooter();

        // Cleared so later resumes use no tab bar delay.
        urlFromShare = null;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the Facebook helper's state too; its CoreException is ignored.
        Logger.debug("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        try {
            getFacebookHelper().onSaveInstanceState(outState);
        } catch (CoreException e) {
        }
    }

    public void onFacebookOAuthCancel() {
        
    }

    public void onTwitterShareSuccess() {
        
    }

    @Override
    public void onTwitterOAuthSuccess() {
        // A registered user's Twitter id must match the stored id before the unique check starts;
        // a mismatch logs out and shows an error, and an unregistered user shares directly.
        Logger.debug(TAG, "onTwitterAuthSuccess");

        try {
            if (UserInfoManager.isActivityUserRegistered(this)) {
                TwitterManager manager = new TwitterManager(requireActivity());
                if (checkIdsId(manager.getTokenStore().getUserId(), userInfoManager.getIdsTwitterId())) {
                    startUniqueCheck();
                } else {
                    dismissProgress();
                    manager.logout();
                    LayoutUtil.setContentLayout(requireActivity(), R.string.msg_ids_check_error_twitter);
                }
            } else {
                startTwitterShare();
            }
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    public void onTwitterOAuthCancel() {
        // Shows the same Twitter login error as a failure.
        try {
            LayoutUtil.setContentLayout(requireActivity(), R.string.msg_tw_login_error);
        } catch (CoreException e) {
            Logger.error(e);
        }
    }

    public void onFacebookShareSuccess() {
        
    }

}
