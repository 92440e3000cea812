/*
 * Shows a list of news notifications in one of two modes, all or follow-related, chosen by the
 * VIEW_TYPE argument. It fetches the list from the server, hands each response to SnsNewsAdapter,
 * and turns taps from the adapter into profile, photo, timeline or wallpaper-detail screens.
 * Nearly every tap is also logged through stampAsync with a tap-position code that depends on the
 * mode, the news action and the tap type. Only one news request runs at a time: mNewsTask is
 * non-null while a request is in flight and is cleared in both callbacks. The inner
 * OnNewsFollowListener sends follow and unfollow requests for the adapter's toggle buttons, and a
 * pending-user map that the news callback also reads stops duplicate requests.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsPhotoDetailActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsProfileTimelinesActivity;
import jp.co.solnevan.mtl.cameran.android.constants.MTLUserLogConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestLimitWallpaperDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseLimitedWallpaperItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsNotificationsNotificationDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResposeLimitedWallPaperListDto;
import jp.co.solnevan.mtl.cameran.android.fragment.ReviewAlertDialogFragment;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsNewsAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

public class SnsNewsListFragment extends CommonPullToRefreshListFragment {
    static final String TAG = SnsNewsListFragment.class.getSimpleName();
    /** クリック時のタイプ：名前(対象) */
    public static final int CLICK_NAME_OBJECT  = 4;
    /** クリック時のタイプ：名前(件名) */
    public static final int CLICK_NAME_SUBJECT = 3;
    
    /** クリック時のタイプ：アイコン */
    private static final int CLICK_ICON = 1;
    /** クリック時のタイプ：写真 */
    private static final int CLICK_PHOTO = 2;
    /** クリック時のタイプ：他Xxx人 */
    private static final int CLICK_OTHER_NUMBER = 5;

    /**
     * Argument key read in onCreateExec. Its value, VIEW_TYPE_ALL or VIEW_TYPE_FOLLOW, is sent to
     * the server as the request's view type and decides which logging and follow-state steps run.
     */
    public static final String VIEW_TYPE = "view_type";
    public static final int VIEW_TYPE_ALL = 0;
    public static final int VIEW_TYPE_FOLLOW = 1;

    /** サーバから取得したNewsデータ */
    ApiResponseSnsNotificationsDto notificationDto;
    /**
     * Set once in onCreateExec from the arguments. Bundle.getInt returns 0 when the key is absent,
     * so a missing argument gives VIEW_TYPE_ALL.
     */
    int mViewType;
    /** 選択されたリミテッドWallpaperのID */
    String mSubIdentifier;

    /**
     * Built in onCreateExec and given to the list view in onCreateViewExec. Every news response is
     * passed to it through setDataList.
     */
    SnsNewsAdapter mAdapter;

    /**
     * Non-null only while a news request is in flight. startNewsApiTask checks it, and both
     * callbacks of mNewsCallback reset it to null.
     */
    ApiRequestCommonTask<ApiRequestSnsNotificationDto, ApiResponseSnsNotificationsDto> mNewsTask;

    /** リミテッドWallpaper一覧取得系 */
    ApiResposeLimitedWallPaperListDto mLimitedWallpaperDto;
    /**
     * Shared with the adapter, so toggle taps in the rows reach onFollow. The news callback also
     * reads its pending-user map.
     */
    private OnNewsFollowListener mOnClickFollowButton;

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        // The follow listener must exist before the adapter, because the adapter constructor takes
        // it. setAdapter then links the listener back to the adapter. The app token is captured
        // here once, and the listener keeps that value for the life of the fragment.
        mOnClickFollowButton = new OnNewsFollowListener(getActivityNotNull(), getAppToken());
        mViewType = getArguments().getInt(VIEW_TYPE);
        mAdapter = new SnsNewsAdapter(getActivityNotNull(), 0,
                true, mViewType, this, mNewsListener,
                mOnClickFollowButton);
        mOnClickFollowButton.setAdapter(mAdapter);
    }

    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(2130903178, container, false);
        createListView(view);
        mListView.setScrollingCacheEnabled(false);
        mListView.setAdapter(mAdapter);
        // Loads automatically only when a token exists and no response has been stored yet. Once
        // the first success fills notificationDto, recreating the view reuses the adapter and does
        // not fetch again.
        if (getAppToken() != null && notificationDto == null)
            startNewsApiTask(false);
        return view;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        try {
            UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivity());
            // Leaving the screen counts every notification as read: the stored unread count
            // becomes "0", and the home activity's badge is refreshed when that is the parent.
            userInfoManager.setNonReadNotificationCnt("0");
            if (getParentNotNull() instanceof SnsHomeActivity) {
                ((SnsHomeActivity) getParentNotNull()).setNotificationBadge();
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showTabWidget();
        try {
            final Activity parent = this.getParent();
            // Everything below is skipped only when the parent is a SnsHomeActivity whose
            // inClearStackAll returns true. With no parent, or a different parent, the steps still
            // run.
            if (parent == null || !(parent instanceof SnsHomeActivity) || !((SnsHomeActivity) parent).inClearStackAll()) {
                UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull().getApplicationContext());
                // Any unread count other than the string "0" triggers a reload. The count is
                // stored as AsyncTaskCallback string, so "00" or an empty value also reloads.
                if (!"0".equals(userInfoManager.getNonReadNotificationCnt()))
                    this.reload();
                // The start-of-screen events are logged only in the follow view.
                if (mViewType == VIEW_TYPE_FOLLOW) {
                    stampAsync(k.NEWS_START, true);
                    stampScreen(k.NEWS_START);
                }
                if (userInfoManager.isRegistSns()) {
                    //評価ダイアログを出す
                    ReviewAlertDialogFragment.show(getSupportFragmentManagerNotNull(), getActivityNotNull());
                    // The root is reset after the show call, so a root chosen by setEvalRoot on an
                    // earlier tap is cleared once this resume has passed it to the dialog.
                    ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_NONE);
                }
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void reload(boolean pullToRefresh) {
        Logger.debug(TAG, "reload viewType:%d", mViewType);
        try {
            if (pullToRefresh) {
                UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());
                // A pull refresh clears the unread count and badge itself. The parent is cast to
                // SnsHomeActivity here without a type check.
                userInfoManager.setNonReadNotificationCnt("0");
                ((SnsHomeActivity) getParentNotNull()).setNotificationBadge();
            }
            // If a request is already in flight, this call is dropped. The header's refresh state
            // is then ended by the in-flight request's callback.
            startNewsApiTask(pullToRefresh);

            // The log event is recorded even when startNewsApiTask dropped the request.
            if (pullToRefresh) {
                stampAsync(k.NEWS_LOAD_PULL, null);
            } else {
                stampAsync(k.NEWS_LOAD_NEXT, null);
            }
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    final void cleanDto() {
        // Walks only the first stored response, because later responses are never kept in
        // notificationDto. Each notification user is passed to CameranApp.removeAccount, and
        // entries without a user are skipped.
        if (notificationDto != null) {
            for (ApiResponseSnsNotificationsNotificationDto dto : notificationDto.notifications) {
                if (dto.user != null) {
                    CameranApp.removeAccount(dto.user);
                }
            }
        }
    }

    final void goToLimitedWallpaperDetail() {
        // Searches only the first wallpaper group for an item whose widentifier equals
        // mSubIdentifier. With an empty group list, or no match, nothing is logged and no screen
        // opens.
        if (mLimitedWallpaperDto.wallpaperGroupDtoList.size() > 0) {
            int wallPaperIndex = 0;
            for (ApiResponseLimitedWallpaperItemDto wallPaper : mLimitedWallpaperDto.wallpaperGroupDtoList.get(0).wallpaperDataDto) {
                if (wallPaper.widentifier.equals(mSubIdentifier)) {
                    LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
                    options.put(l.news_paper_celeb_id, mSubIdentifier);
                    stampAsync(k.NEWS_LIMITED_WALLPAPER, options);
                    SnsLimitedWallpaperDetailFragment detailFragment = new SnsLimitedWallpaperDetailFragment();
                    Bundle args = new Bundle();
                    args.putParcelable("key_wallpaper_data", mLimitedWallpaperDto.wallpaperGroupDtoList.get(0));
                    // The index is the item's position within that group. For example, a match on
                    // the third item passes 2, together with the whole group as a parcelable.
                    args.putInt("key_wallpaper_index", wallPaperIndex);
                    detailFragment.setArguments(args);
                    nextFragment(detailFragment);
                    return;
                }
                wallPaperIndex++;
            }
        }
    }

    /** Limited Wallpaper 取得 */
    private AsyncTaskCallback<ApiResposeLimitedWallPaperListDto> mLimitedWallpaperListener = new AsyncTaskCallback<ApiResposeLimitedWallPaperListDto>() {
        @Override
        public void onSuccess(ApiResposeLimitedWallPaperListDto dto) {
            dismissProgress();
            // The response is kept in mLimitedWallpaperDto and searched at once, so mSubIdentifier
            // must hold the wanted id by the time the response arrives.
            mLimitedWallpaperDto = dto;
            goToLimitedWallpaperDetail();
        }

        @Override
        public void onFailure(CoreException e) {
            dismissProgress();
            showToast(e);
        }
    };

    /**
     * リミテッドWallpaper一覧を取得する
     */
    final void startLimitedWallpaperTask() {
        // The progress shown here is dismissed in both callbacks of mLimitedWallpaperListener.
        showProgress();
        ApiRequestLimitWallpaperDto param = new ApiRequestLimitWallpaperDto();
        param.token = getAppToken();
        ApiRequestCommonTask<ApiRequestLimitWallpaperDto, ApiResposeLimitedWallPaperListDto> task =
                new ApiRequestCommonTask<ApiRequestLimitWallpaperDto, ApiResposeLimitedWallPaperListDto>(
                        getActivityNotNull(), mLimitedWallpaperListener) {
                };
        addTask(task);
        task.executeSafety(param);
    }

    /**
     * Newsリスト取得
     *
     * @param pullToRefresh プルリフレッシュからの取得か
     */
    private void startNewsApiTask(boolean pullToRefresh) {
        // 取得中でなければ開始
        if (mNewsTask == null) {
            // The anonymous subclass is created with empty braces, and the request and response
            // types come from its type arguments. Results go to mNewsCallback.
            mNewsTask = new ApiRequestCommonTask<ApiRequestSnsNotificationDto, ApiResponseSnsNotificationsDto>(
                    getActivityNotNull(), mNewsCallback) {
            };

            // プルリフレッシュ以外はプログレスを表示
            if (!pullToRefresh) {
            	Logger.debug(TAG, "showProgress startNewsApiTask");
                showProgress();
            }

            ApiRequestSnsNotificationDto param = new ApiRequestSnsNotificationDto();
            param.token = getAppToken();
            param.viewType = mViewType;
            mNewsTask.executeSafety(param);

            addTask(mNewsTask);
        }
    }

    private AsyncTaskCallback<ApiResponseSnsNotificationsDto> mNewsCallback = new AsyncTaskCallback<ApiResponseSnsNotificationsDto>() {

        @Override
        public void onSuccess(ApiResponseSnsNotificationsDto dto) {
            // Clearing the guard first lets the next reload or retry start a new request, even if
            // a later step here throws.
            mNewsTask = null;
            dismissProgress();
            //pull to refresh
            mHeaderView.onRefreshComplete();
            // Only the first successful response is stored. Later responses are passed to the
            // adapter but do not replace notificationDto.
            if (notificationDto == null) {
                notificationDto = dto;
            } else {
                if (dto.resultCount == 0) {
                    if (!dto.hasNext) {
                        // Applies only to a later response: if resultCount is 0 and hasNext is
                        // false, resultCount becomes -1 before the adapter sees it. A first
                        // response with zero results keeps 0.
                        dto.resultCount = -1;
                    }
                }
            }
            // Follow-view preprocessing runs only for notifications that carry target posts. It
            // assumes news.user and news.targetUser are non-null for those entries.
            if (dto != null && mViewType == VIEW_TYPE_FOLLOW && dto.notifications != null ) {
                for (ApiResponseSnsNotificationsNotificationDto news : dto.notifications) {
                	if (news.targetPosts != null) {
	                    UserInfoManager userInfoManager = UserInfoManager.getInstance(getActivityNotNull());
	                    String myId = userInfoManager.getUserInfoId();
	                    String id = news.user.identifier;
	                    if (news.user.follow == null) {
	                        if (myId != null) {
	                            // A missing follow flag is defaulted. It becomes true when the
	                            // signed-in id is known and differs from the news user's id, and
	                            // false when the ids match or no id is stored. For example, with
	                            // myId "a" and id "b" it becomes true.
	                            news.user.follow = myId != null && id != null && !myId.equals(id);
	                        } else {
	                            news.user.follow = false;
	                        }
	                    }
	                    // When the news user is the signed-in user, the target user's entry is
	                    // dropped from the follow listener's pending map, so a later toggle for
	                    // that user is not treated as still in flight.
	                    if (myId != null && myId.equals(id) && mOnClickFollowButton.mFollowingUserList.containsKey(news.targetUser.identifier)) {
	                        mOnClickFollowButton.mFollowingUserList.remove(news.targetUser.identifier);
	                    }
                	}
                }
            }
            // The adapter also gets the pull-to-refresh header.
            mAdapter.setDataList(dto, mHeaderView, false);
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(CoreException e) {
            // On failure the guard is cleared and the header is made visible, so the user can pull
            // again or tap the reload button.
            mNewsTask = null;
            dismissProgress();
            mHeaderView.setVisibility(View.VISIBLE);
            //pull to refresh
            mHeaderView.onRefreshComplete();
            showToast(e);
        }

    };

    /** News用イベントリスナーインスタンス */
    private SnsNewsAdapter.OnNewsEventListener mNewsListener = new SnsNewsAdapter.OnNewsEventListener() {
        @Override
        public void onClickNews(Object view, int clickType) {

            // Only notification objects are handled. The int clickType is one of the CLICK_
            // constants that the adapter reports.
            if (view instanceof ApiResponseSnsNotificationsNotificationDto) {
                ApiResponseSnsNotificationsNotificationDto news = (ApiResponseSnsNotificationsNotificationDto) view;
                // The review-dialog root is set before dispatch, for every action including those
                // the switch ignores.
                setEvalRoot(news.action);
                switch (news.action) {
               
                case 0:
                    showProfilePage(news.user.identifier);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 12:
                case 13:
                case 14:
                    // Actions 1 to 7 and 12 to 14 branch on otherUsersCount. Any count above 0
                    // takes the multiple-people path, whatever the tap type was.
                    if (news.otherUsersCount > 0) {
                        // 他の人または複数人の時
                        noticeMultiplePeople(news, clickType);
                    } else {
                        noticeSinglePersonAndSinglePhoto(news, clickType);
                    }
                    break;

                case 8:
                case 9:
                    // Actions 8 and 9 always open the photo detail, regardless of where the row
                    // was tapped.
                    noticePopularPhotos(news);
                    break;

                default:
                    break;
                }
            }
        }

        private void noticePopularPhotos(ApiResponseSnsNotificationsNotificationDto news) {
            stampAsync(k.NEWS_ADD_POPULAR, null, true);

            ApiResponseSnsPostsDto posts = new ApiResponseSnsPostsDto();
            // A new posts object with timeline type 0 is passed along with news.targetPosts,
            // starting at index 0.
            posts.mTimelineType = 0;
            SnsPhotoDetailActivity.startActivity(getActivityNotNull(), posts,
                    news.targetPosts, 0);
        }

        private void noticeMultiplePeople(ApiResponseSnsNotificationsNotificationDto news, int tapType) {
            // With no target posts, the news timeline of news.user opens. For action 1,
            // stampAsyncFollowTab is called, and it logs only actions 0, 12 and 13.
            if (news.targetPosts == null) {

                // 対象写真がない場合
                SnsProfileTimelinesActivity.startActivityForNews(getActivityNotNull(), news.user.identifier,
                        news.identifier, true);
                if (news.action == 1) {
                    stampAsyncFollowTab(news, news.user.identifier, tapType);
                }
            } else {
                // 対象写真がある場合
                if (news.action == 1) {
                    stampAsyncFollowTab(news, news.targetPosts.get(0).identifier, tapType);
                }
                // A non-official user's target posts open in the photo detail. For an official
                // user, the tap is only logged under k.NEWS_REPLY, with the user, the first photo,
                // the news id and the tap type, and no screen opens.
                if (!news.user.isOfficial) {
                    SnsPhotoDetailActivity.startActivityForNews(getActivityNotNull(), news.targetPosts);
                } else {
                    LinkedHashMap<l, String> options2 = new LinkedHashMap<l, String>();
                    options2.put(l.news_reply_user_id, news.user.identifier);
                    options2.put(l.news_reply_photo_id, news.targetPosts.get(0).identifier);
                    options2.put(l.news_reply_com_id, news.identifier);
                    options2.put(l.news_tap_type, String.valueOf(tapType));

                    stampAsync(k.NEWS_REPLY, options2, true);
                }
            }
        }

        private void noticeSinglePersonAndSinglePhoto(ApiResponseSnsNotificationsNotificationDto news, int tapType) {
            // In the single case, only icon taps navigate, to the profile. Photo taps only log by
            // action, and only actions 2, 3, 12 and 13 are logged. CLICK_NAME_SUBJECT and
            // CLICK_OTHER_NUMBER do nothing here.
            switch (tapType) {
            case CLICK_ICON:
                showProfilePage(news.user.identifier);
                break;

            case CLICK_PHOTO:
                switch (news.action) {
                case 2://自分の写真にお気に入りがある
                    stampAsync(k.NEWS_LIKED_YOUR_PHOTO, null, false);
                    break;
                case 3: // 自分の写真にコメントがある
                    stampAsync(k.NEWS_COMMENTED_TO_YOUR_PHOTO, null, true);
                    break;
                case 12: // 写真にお気に入りがある
                    stampAsyncFollowTab(news, news.targetPosts.get(0).identifier, tapType);
                    break;
                case 13: // 写真にコメントがある
                    stampAsyncFollowTab(news, news.targetPosts.get(0).identifier, tapType);
                    break;
                }
                break;
            case CLICK_NAME_OBJECT: // 件名タップ
                switch (news.action) {
                case 2:
                    // A tap on the object name opens the photo detail only for action 2.
                    SnsPhotoDetailActivity.startActivityForNews(getActivityNotNull(), news.targetPosts);
                    break;
                default:
                    break;
                }
            }
        }
    };

    /**
     * 評価ダイアログ表示判断のためrootをセットする。
     *
     * @param newsAction Newsのアクション
     */
    final void setEvalRoot(int newsAction) {
        // Maps news actions to review-dialog roots: 0 follow, 1 and 12 like, 2 and 13 comment, 3
        // and 14 comment like, 6 and 8 their own roots. Any other action leaves the previously set
        // root unchanged.
        switch (newsAction) {
            case 0:
                // フォロー
                ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_FOLLOWED_NEWS);
                break;
            case 1:
            case 12:
                // 写真お気に入り
                ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_LIKE_PHOTO_NEWS);
                break;
            case 2:
            case 13:
                // 写真コメント
                ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_COMMENT_PHOTO_NEWS);
                break;
            case 3:
            case 14:
                // コメントお気に入り
                ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_LIKE_COMMENT_NEWS);
                break;
            case 6:
                // インセンティブ
                ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_INSENTIVE_NEWS);
                break;
            case 8:
                // 人気
                ReviewAlertDialogFragment.setEvalRoot(ReviewAlertDialogFragment.ROOT_POPULAR_NEWS);
                break;
            default:
                break;
        }
    }

    /**
     * プロフィールページを表示（UserID指定）
     *
     * @param id ユーザID
     */
    final void showProfilePage(String id) {
        // Opens SnsTimelinesFragment with dto_type 1, the user id and from_news set to true. These
        // keys must match what that fragment reads.
        Fragment next = new SnsTimelinesFragment();
        Bundle args = new Bundle();
        args.putInt("dto_type", 1);
        args.putString("id", id);
        args.putBoolean("from_news", true);
        next.setArguments(args);
        nextFragment(next);
    }

    @Override
    protected void onClickExec(View v) {

        switch (v.getId()) {
        
        // Retries in non-pull mode, so a progress indicator is shown, unless a request is already
        // in flight.
        case R.id.btn_reload: // 再取得タップ
            startNewsApiTask(false);
            break;
        case R.id.imgview_profile:
            // The view's tag must be a SnsNewsAdapter.UserIdWithLog. Its news, userId, code and
            // options fields drive all of the logging and navigation below.
            SnsNewsAdapter.UserIdWithLog log = (SnsNewsAdapter.UserIdWithLog) v.getTag();
            if (SnsNewsListFragment.this.mViewType == SnsNewsListFragment.VIEW_TYPE_ALL) {
                // In the all view, actions 13 and 14 get an extra notification log as an icon tap,
                // on top of the log below.
                if (log.news.action == 13 || log.news.action == 14) {
                    stampAsyncNotification(log.news, CLICK_ICON);
                }
                switch (log.news.action) {
                case 10:
                case 11:
                    // Actions 10 and 11 build their options here with tap type "1", using the user
                    // and the first target post, instead of the options in the tag.
                    LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
                    options.put(l.news_tap_type, "1");
                    options.put(l.news_reply_user_id, log.news.user.identifier);
                    options.put(l.news_reply_photo_id, log.news.targetPosts.get(0).identifier);
                    // The comment id is added only when it is non-empty, so posts without a
                    // comment log just the user and photo ids.
                    if (StringUtils.isNotEmpty(log.news.targetPosts.get(0).commentIdentifier)) {
                        options.put(l.news_reply_com_id, log.news.targetPosts.get(0).commentIdentifier);
                    }
                    // The third argument is true only when the tag's code is k.NEWS_ADD_POPULAR.
                    stampAsync(log.code, options, log.code == k.NEWS_ADD_POPULAR);
                    break;
                default:
                    stampAsync(log.code, log.options, log.code == k.NEWS_ADD_POPULAR);
                    break;
                }
            } else {
                // In the follow view, the tag's userId is passed as the id, and the tap counts as
                // CLICK_ICON.
                stampAsyncFollowTab(log.news, log.userId, CLICK_ICON);
            }

            // Both views end the same way: the root is set from the news action, and then the
            // profile of the tag's userId opens.
            setEvalRoot(log.news.action);
            showProfilePage(log.userId);
            break;
        }
    }

    /**
     * Used by OnNewsFollowListener.success after a follow request succeeds. The news action picks
     * the log code, and id is stored under a key that depends on the action: facebook_id for 4,
     * twitter_id for 5, tel_number for 7. Any other action logs nothing.
     */
    private void stampAsync(int action, String userId, String id) {
        boolean b = true;
        LinkedHashMap<l, String> options = MTLUserLogConstants.createUserId(userId);
        k code = null;
        switch (action) {
        case 0:
            code = k.NEWS_FOLLOW_FOLLOW;
            break;
        case 4:
            code = k.NEWS_JOIN_FACEBOOK_FOLLOW;
            options.put(l.facebook_id, id);
            break;
        case 5:
            code = k.NEWS_JOIN_TWITTER_FOLLOW;
            options.put(l.twitter_id, id);
            break;
        case 7:
            code = k.NEWS_JOIN_ADDRESS_FOLLOW;
            options.put(l.tel_number, id);
            break;
        default:
            b = false;
            break;
        }
        // code stays null only in the default branch, so nothing is logged for unknown actions,
        // and each logged call passes true.
        if (code != null) {
            stampAsync(code, options, b);
        }
    }
    /**
     * Logs follow-view taps and does nothing in the all view. Only actions 0, 12 and 13 are
     * logged. The k code, option keys and tap-point numbers differ per action, and the same CLICK_
     * constant can map to different numbers in each branch.
     */
    final void stampAsyncFollowTab(ApiResponseSnsNotificationsNotificationDto news, String id, int tapType) {
        if (mViewType == VIEW_TYPE_FOLLOW) {
            LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
            switch (news.action) {
            case 0:
                // アクション:0:フォローボタン
                // ユーザID
                options.put(l.news_f1_follow_user_id, news.user.identifier);
                options.put(l.news_f1_user_id, news.targetUser.identifier);
                // Remaps the tap type for the follow-button log: icon gives 1, subject name 2,
                // object name 3, and anything else 0.
                int clickType;
                switch (tapType) {
                case CLICK_ICON:
                    clickType = 1;
                    break;
                case CLICK_NAME_SUBJECT:
                    clickType = 2;
                    break;
                case CLICK_NAME_OBJECT:
                    clickType = 3;
                    break;
                default:
                    clickType = 0;
                    break;
                }
                options.put(l.news_f1_tap_point, String.valueOf(clickType));
                stampAsync(k.FOLLOW_NEWS_FOLLOW_BTN, options, true);
                break;
            case 12:
                // アクション:12:お気に入りボタン
                k code;
                // Three cases for likes, checked in order. With no other users and exactly one
                // post, the like code is used. With no other users and, say, 3 posts, the more
                // code is used with photo count "3" and the passed id. Otherwise the other-users
                // code is used.
                if (news.otherUsersCount == 0 && news.postsCount == 1) {
                    code = k.FOLLOW_NEWS_LIKE_BTN;
                    // ユーザID
                    options.put(l.news_f2_follow_like_user, news.user.identifier);
                    options.put(l.news_f2_like_user, news.targetUser.identifier);
                    options.put(l.news_f2_photo_id, news.targetPosts.get(0).identifier);
                    switch (tapType) {
                    case CLICK_ICON:
                        clickType = 1;
                        break;
                    case CLICK_PHOTO:
                        clickType = 4;
                        break;
                    case CLICK_NAME_SUBJECT:
                        clickType = 2;
                        break;
                    case CLICK_NAME_OBJECT:
                        clickType = 3;
                        break;
                    default:
                        clickType = 0;
                        break;
                    }

                    options.put(l.news_f2_tap_point, String.valueOf(clickType));
                } else {
                    if (news.otherUsersCount == 0 && news.postsCount > 0) {
                        code = k.FOLLOW_NEWS_LIKE_MORE_BTN;

                        options.put(l.news_f2_more_follow_like_user, news.user.identifier);
                        options.put(l.news_f2_photo_count, String.valueOf(news.postsCount));
                        options.put(l.news_f2_more_photo_id, id);
                        switch (tapType) {
                        case CLICK_ICON:
                            clickType = 1;
                            break;
                        case CLICK_PHOTO:
                            clickType = 3;
                            break;
                        case CLICK_NAME_SUBJECT:
                            clickType = 2;
                            break;
                        case CLICK_NAME_OBJECT:
                            clickType = 2;
                            break;
                        default:
                            clickType = 0;
                            break;
                        }
                        options.put(l.news_f2_more_tap_point, String.valueOf(clickType));
                    } else {
                        code = k.FOLLOW_NEWS_LIKE_OTHER_BTN;

                        options.put(l.news_f2_person_follow_like_user, news.user.identifier);
                        // The logged count includes the news user. For example, otherUsersCount 2
                        // is logged as "3".
                        options.put(l.news_f2_person_like_count, String.valueOf(news.otherUsersCount + 1));
                        options.put(l.news_f2_person_like_user, news.targetUser.identifier);
                        options.put(l.news_f2_person_photo_id, news.targetPosts.get(0).identifier);
                        switch (tapType) {
                        case CLICK_PHOTO:
                            clickType = 4;
                            break;
                        case CLICK_NAME_SUBJECT:
                            clickType = 1;
                            break;
                        case CLICK_NAME_OBJECT:
                            clickType = 3;
                            break;
                        case CLICK_OTHER_NUMBER:
                            clickType = 2;
                            break;
                        default:
                            clickType = 0;
                            break;
                        }
                        options.put(l.news_f2_person_tap_point, String.valueOf(clickType));
                    }
                }
                stampAsync(code, options, true);
                break;
            case 13:
                // アクション:13：コメントボタン
                if (news.otherUsersCount == 0) {
                    code = k.FOLLOW_NEWS_COMMENT_BTN;
                    switch (tapType) {
                    case CLICK_ICON:
                        clickType = 4;
                        break;
                    case CLICK_PHOTO:
                        clickType = 3;
                        break;
                    case CLICK_NAME_SUBJECT:
                        clickType = 1;
                        break;
                    case CLICK_NAME_OBJECT:
                        clickType = 2;
                        break;
                    default:
                        clickType = 0;
                        break;
                    }
                    options.put(l.news_f3_tap_type, String.valueOf(clickType));
                    options.put(l.news_f3_follow_comment_user, news.user.identifier);
                    options.put(l.news_f3_comment_user, news.targetUser.identifier);
                    options.put(l.news_f3_photo_id, news.targetPosts.get(0).identifier);
                } else {
                    code = k.FOLLOW_NEWS_COMMENT_OTHER_BTN;
                    switch (tapType) {
                    case CLICK_PHOTO:
                        clickType = 4;
                        break;
                    case CLICK_NAME_SUBJECT:
                        clickType = 1;
                        break;
                    case CLICK_NAME_OBJECT:
                        clickType = 3;
                        break;
                    case CLICK_OTHER_NUMBER:
                        clickType = 2;
                        break;
                    default:
                        clickType = 0;
                        break;
                    }
                    options.put(l.news_f3_person_tap_type, String.valueOf(clickType));
                    options.put(l.news_f3_person_comment_user, news.user.identifier);
                    options.put(l.news_f3_person_photo_id, news.targetPosts.get(0).identifier);
                    options.put(l.news_f3_person_comment_count, String.valueOf(news.otherUsersCount + 1));
                }
                stampAsync(code, options, true);
                break;
            }
        }
    }

    final void stampAsyncNotification(ApiResponseSnsNotificationsNotificationDto news, int tapType) {
        // Logs only actions 13 and 14, and only in the all view. A tap type without a case, such
        // as CLICK_NAME_OBJECT, adds no tap-type key, but the event is still logged with the user
        // and photo ids.
        if (mViewType == VIEW_TYPE_ALL) {
            if (news.action == 13) {
                if (news.otherUsersCount == 0) {
                    LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
                    switch (tapType) {
                    case CLICK_ICON:
                        // アイコン
                        options.put(l.news_o8_tap_type, "1");
                        break;
                    case CLICK_PHOTO:
                        // 写真
                        options.put(l.news_o8_tap_type, "3");
                        break;
                    case CLICK_NAME_SUBJECT:
                        // 件名
                        options.put(l.news_o8_tap_type, "2");
                        break;
                    }
                    options.put(l.news_o8_comment_user, news.user.identifier);
                    options.put(l.news_o8_photo_id, news.targetPosts.get(0).identifier);
                    stampAsync(k.NOTIFICATION_NEWS_COMMENT_BTN, options, true);
                } else {
                    LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
                    switch (tapType) {
                    case CLICK_PHOTO:
                        // 写真
                        options.put(l.news_o8_person_tap_type, "3");
                        break;
                    case CLICK_NAME_SUBJECT:
                        // 件名
                        options.put(l.news_o8_person_tap_type, "1");
                        break;
                    case CLICK_OTHER_NUMBER:
                        // その他Xxx人
                        options.put(l.news_o8_person_tap_type, "2");
                        break;
                    }
                    options.put(l.news_o8_person_comment_user, news.user.identifier);
                    options.put(l.news_o8_person_photo_id, news.targetPosts.get(0).identifier);
                    options.put(l.news_o8_person_comment_count, String.valueOf(news.otherUsersCount + 1));

                    stampAsync(k.NOTIFICATION_NEWS_COMMENT_OTHER_BTN, options, true);
                }
            } else {
                if (news.action == 14) {
                    // アクション:14：コメントのお気に入り
                    if (news.otherUsersCount == 0) {
                        LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();

                        switch (tapType) {
                        case CLICK_ICON:
                            // アイコン
                            options.put(l.news_o9_tap_type, "1");
                            break;
                        case CLICK_PHOTO:
                            // 写真
                            options.put(l.news_o9_tap_type, "3");
                            break;
                        case CLICK_NAME_SUBJECT:
                            // 件名
                            options.put(l.news_o9_tap_type, "2");
                            break;
                        }
                        options.put(l.news_o9_comment_like_user, news.user.identifier);
                        options.put(l.news_o9_photo_id, news.targetPosts.get(0).identifier);
                        // The comment-like logs also take the comment id from the first target
                        // post, which is not checked for emptiness here.
                        options.put(l.news_o9_comment_id, news.targetPosts.get(0).commentIdentifier);

                        stampAsync(k.NOTIFICATION_NEWS_COMMENT_LIKE_BTN, options, true);
                    } else {
                        LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();

                        switch (tapType) {
                        case CLICK_ICON:
                            // アイコン
                            options.put(l.news_o9_person_tap_type, "1");
                            break;
                        case CLICK_PHOTO:
                            // 写真
                            options.put(l.news_o9_person_tap_type, "3");
                            break;
                        case CLICK_NAME_SUBJECT:
                            // 件名
                            options.put(l.news_o9_person_tap_type, "2");
                            break;
                        }
                        options.put(l.news_o9_person_comment_like_user, news.user.identifier);
                        options.put(l.news_o9_person_photo_id, news.targetPosts.get(0).identifier);
                        options.put(l.news_o9_person_comment_id, news.targetPosts.get(0).commentIdentifier);
                        options.put(l.news_o9_person_comment_count, String.valueOf(news.otherUsersCount + 1));
                        stampAsync(k.NOTIFICATION_NEWS_COMMENT_LIKE_OTHER_BTN, options, true);
                    }
                }
            }
        }
    }

    /**
     * Holds the follow and unfollow request state for the adapter's toggle buttons. setLogInfo
     * records which news action and id the next log uses, so it must be called before onFollow for
     * the logs to match the tapped row.
     */
    public class OnNewsFollowListener {
        private String mAppToken;
        Activity mActivity;
        /**
         * Keyed by user identifier. An entry is added when a request starts and removed when it
         * succeeds or fails. The news callback also removes entries for the signed-in user's own
         * notifications.
         */
        Map<String, ApiResponseSnsNotificationsNotificationDto> mFollowingUserList;
        /**
         * Set only through setLogInfo, and read both when the request starts and when success logs
         * the completed follow.
         */
        private int mAction;
        private String mParamId;

        public OnNewsFollowListener(Activity activity, String appToken) {
            mFollowingUserList = new HashMap<String, ApiResponseSnsNotificationsNotificationDto>();
            mActivity = activity;
            mAppToken = appToken;
        }

        final void faildFollow(View v, ApiResponseSnsNotificationsNotificationDto news, boolean isFollow) {
            // Puts the toggle and the stored follow flag back in line and re-enables the button.
            setUndoChecked(v, news, !isFollow);
            v.setEnabled(true);
        }
        private void setUndoChecked(View v, ApiResponseSnsNotificationsNotificationDto news, boolean follow) {
            if (news != null && news.user != null) {
                // Flips the stored follow flag and checks the toggle to match, so the view must be
                // a ToggleButton. Rows with no user are left unchanged.
                news.user.follow = !news.user.follow;
                ((ToggleButton) v).setChecked(news.user.follow);
            }
        }
        /**
         * Only a successful follow is logged, through the outer stampAsync overload that maps
         * mAction to a code. An unfollow logs nothing.
         */
        final void success(String id, boolean isFollow) {
            if (isFollow) {
                // Only AsyncTaskCallback follow, never an unfollow, is logged. It uses the action and id from the
                // last setLogInfo call, so setLogInfo has to be called before onFollow.
                stampAsync(mAction, id, mParamId);
            }
        }

        public void onFollow(final View v, final ApiResponseSnsNotificationsNotificationDto news, final boolean isFollow) {
            // A tap is refused when the user is missing, the identifier is empty, or the button is
            // already disabled. A refused tap is rolled back at once.
            if (news.user != null && !StringUtils.isEmpty(news.user.identifier) && v.isEnabled()) {
                // A second tap for a user whose request is still pending is rolled back instead of
                // being sent again.
                if (mFollowingUserList.containsKey(news.user.identifier)) {
                    faildFollow(v, news, isFollow);
                } else {
                    if (isFollow) {
                        LinkedHashMap<l, String> options = new LinkedHashMap<l, String>();
                        k code = null;
                        boolean logWithCode = false;

                        // The start-of-follow log uses mAction to pick the code and option keys,
                        // with tap type "3" and mParamId as the user id. Only action 0 passes true
                        // as the third argument. Other actions leave code null.
                        switch (mAction) {
                        case 0:
                            // ユーザID
                            logWithCode = true;
                            code = k.NEWS_FOLLOW;
                            options.put(l.news_o4_tap_type, "3");
                            options.put(l.news_o4_user_id, mParamId);
                            break;
                        case 4: // 外部SNS：facebook
                            code = k.NEWS_JOIN_FACEBOOK;
                            options.put(l.news_o5_tap_type, "3");
                            options.put(l.news_o5_user_id, mParamId);
                            break;
                        case 5: // 外部SNS：twitter
                            code = k.NEWS_JOIN_TWITTER;
                            options.put(l.news_o6_tap_type, "3");
                            options.put(l.news_o6_tw_user_id, mParamId);
                            break;
                        case 7: // 電話帳 フォローする
                            code = k.NEWS_JOIN_ADDRESS;
                            options.put(l.news_o7_tap_type, "3");
                            options.put(l.news_o7_tel_user_id, mParamId);
                            break;
                        default:
                            break;
                        }

                        SnsNewsListFragment.this.stampAsync(code, options, logWithCode);
                    }

                    // 処理中のユーザとして登録し多重リクエストを防ぐ
                    mFollowingUserList.put(news.user.identifier, news);
                    // The button stays disabled until the request ends, which blocks taps on this
                    // row, while the map blocks other rows for the same user.
                    v.setEnabled(false);
                    new ApiRequestSnsPostFollowTask(mActivity, new AsyncTaskCallback<String>() {
                        @Override
                        public void onSuccess(String id) {
                            // The pending entry is removed using the id the task returns, so the
                            // map is cleared correctly only if that id matches the identifier
                            // sent.
                            mFollowingUserList.remove(id);
                            v.setEnabled(true);
                            OnNewsFollowListener.this.success(id, isFollow);
                        }

                        @Override
                        public void onFailure(CoreException e) {
                            // On failure the pending entry is removed and the toggle is rolled
                            // back, so a later tap can send the request again.
                            mFollowingUserList.remove(news.user.identifier);
                            faildFollow(v, news, isFollow);
                            v.setEnabled(true);
                        }
                    }).execute(mAppToken, isFollow, news.user.identifier);
                }
            } else {
                faildFollow(v, news, isFollow);
            }
        }
        /**
         * Writes the enclosing fragment's mAdapter field, which onCreateExec has already set to
         * the same adapter.
         */
        public void setAdapter(SnsNewsAdapter adapter) {
            mAdapter = adapter;
        }

        /**
         * Stores the news action and id used by the next onFollow call and by its success log.
         */
        public void setLogInfo(int action, String id) {
            mAction = action;
            mParamId = id;
        }
    }
}
