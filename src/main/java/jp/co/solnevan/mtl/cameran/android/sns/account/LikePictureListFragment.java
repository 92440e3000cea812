/*
 * Shows the posts the user has liked as a paged grid, fetching pages with LikePictureTask and
 * receiving them in onResult. loadPosts starts a request only while currentTask is null, and
 * onResult clears it, so one request runs at a time; a request either starts over with identifier
 * "0" or continues after the last held post. onResult builds mention text for each post in the
 * page, then adopts the first page, replaces the held list on a refresh or appends, and updates
 * the list footer. createContentView uses the adapter and listeners that onInitView creates, so
 * onInitView has to run first; the two listener classes reach the package-private adapter and
 * listView directly.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsLikePictureDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsLikePictureDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsTimelineAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

/**
 * いいねした写真の一覧表示
 * 
 */
public class LikePictureListFragment extends PullToRefreshListFragment implements Callback<ApiResponseSnsLikePictureDto>{
    private static final String TAG = LikePictureListFragment.class.getSimpleName();


    private AbsListView.OnScrollListener scrollListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    SnsTimelineAdapter adapter;
    /** 現在取得したLikedPicture */
    private ApiResponseSnsLikePictureDto likeData;
    /**
     * Non-null while a request is running; it is the lock that keeps loadPosts from starting a
     * second one.
     */
    private ApiBaseTask<ApiRequestSnsLikePictureDto, ApiResponseSnsLikePictureDto> currentTask;
    /** 先頭から取得し直す場合はtrue */
    private boolean refreshing;


    /**
     * With refresh false and held posts, the request continues after the last one; for example, if
     * the last held post has identifier "123", the request carries "123". With refresh true, or
     * with nothing held, it carries "0". refreshing remembers the choice so onResult knows whether
     * to replace or append.
     */
    final void loadPosts(boolean refresh) throws CoreException {
        if (this.currentTask == null) {
            this.adapter.showFooterMore();
            this.refreshing = refresh;
            final ApiRequestSnsLikePictureDto postReq = new ApiRequestSnsLikePictureDto();
            postReq.token = this.getAccountId();
            if (!refresh && this.likeData != null && this.likeData.likePosts != null && this.likeData.likePosts.size() > 0) {
                ApiResponseSnsTimelinesPostsDto post = this.likeData.likePosts.get(this.likeData.likePosts.size() - 1);
                postReq.identifier = post.identifier;
            } else {
                postReq.identifier = "0";
            }
            
            // The fragment is passed as both fragment and callback, so this fragment's onResult
            // gets the response.
            currentTask = new LikePictureTask(this, this.requireActivity(), this);
            currentTask.start(postReq);
            this.addAsyncTask(currentTask);
        }
    }


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
        Logger.debug(TAG, "onCreateView");
        final View v = inflater.inflate(R.layout.sns_like_picture_list_fragment_layout, container, false);
        this.findListView(v);
        v.findViewById(R.id.sns_like_picture_list_fragment_layout_back_button).setOnClickListener(this);
        final int margin = this.getResources().getDimensionPixelSize(R.dimen.sns_grid_row_side_layout_margin);
        listView.setPadding(margin, margin, margin, margin);
        listView.setScrollingCacheEnabled(false);
        listView.setOnScrollListener(this.scrollListener);
        listView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        // The footer is added only when no data is held, so a recreated view with posts already
        // loaded does not add it again.
        if (this.likeData == null) {
            listView.addFooterView(this.adapter.getFooterView(), null, false);
        }
        listView.setAdapter(adapter);
        // Only the very first creation triggers a load; a recreated view reuses likeData.
        if (this.likeData == null) {
            this.loadPosts(false);
        }
        return v;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException {
        // The adapter draws the posts as a grid with no header row.
        this.adapter = new SnsTimelineAdapter(this.requireActivity(), this, this);
        this.adapter.setGridMode(true);
        this.adapter.setHasHeader(false);
        this.scrollListener = new LikeListScrollListener(this);
        this.layoutListener = new LikeListLayoutListener(this);
    }

    @Override
    protected void onViewReady(View v) throws CoreException {
        if (v.getId() == R.id.sns_like_picture_list_fragment_layout_back_button) {
            this.showErrorAndClose();
        } else {
            Object tag = v.getTag();
            if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
                ApiResponseSnsTimelinesPostsDto post = (ApiResponseSnsTimelinesPostsDto) tag;
                switch (v.getId()) {
                case R.id.sns_image_grid_item_imageview_01:
                case R.id.sns_image_grid_item_imageview_02:
                case R.id.sns_image_grid_item_imageview_03:
                    Fragment detail = new SnsCommentFragment();
                    Bundle args = new Bundle();
                    args.putParcelable(SnsCommentFragment.ARG_POST_DTO, post);
                    args.putInt(SnsCommentFragment.ARG_FROM_SRC, 6);
                    detail.setArguments(args);
                    this.pushFragment(detail);
                    break;
                }
            } else if (tag instanceof String) {
                // When the held data's status equals SnsConstants.snsJsonCacheKey, the list is
                // refreshed; otherwise loading continues after the last held post.
                if ("refresh".equals(tag)) {
                    if (this.likeData != null && SnsConstants.snsJsonCacheKey.equals(this.likeData.status)) {
                        this.refresh();
                    } else {
                        this.loadPosts(false);
                    }
                }
            }
        }
    }

    @Override
    public void loadData(boolean isPull) {
        // A pull gives refresh true, so the list restarts from identifier "0"; a CoreException is
        // only logged.
        try{
        this.loadPosts(isPull);
        } catch (CoreException e) {
            Logger.error(e);

        }

    }

    @Override
    public void onResult(ApiResponseSnsLikePictureDto result) {
        this.dismissProgress();
           // A null result means the request gave nothing back; the footer switches to its refresh
           // state and currentTask is cleared so a retry can start.
           if (result == null) {
            this.adapter.showFooterRefresh();
            this.currentTask = null;
         } else {
            // A response counts as successful only when its status equals SnsConstants.apiVersion.
            if (SnsConstants.apiVersion.equals(result.status)) {
                // An empty page removes the footer and sets the adapter to its pending state.
                if (result.likePosts == null || result.likePosts.size() <= 0) {
                    this.listView.removeFooterView(this.adapter.getFooterView());
                    this.adapter.setPendingMore();
                } else {
                    boolean end = false;
                    int size = 0;
                    // 追加前に保持している件数を取得する
                    if (this.likeData != null && this.likeData.likePosts != null) {
                        size = this.likeData.likePosts.size();
                    }
                    // Mention text is built for every page before its posts are shown or added.
                    for (ApiResponseSnsTimelinesPostsDto dto : result.likePosts) {
                        // Posts that mention users get text with positions for the names;
                        // mentionUsers must be non-null here. If building fails, the positions are
                        // dropped and the text becomes empty so the post still shows.
                        if (dto.mentionUsers.size() > 0) {
                            try {
                                // mentionしたユーザの名前をlinkに変更するための処理
                                // mentionの位置を格納するためのインスタンスを生成
                                dto.userPositions = new SparseArray<>();
                                dto.text = MentionUtils.buildMentionText(dto.mentionText, dto.mentionUsers, dto.userPositions,
                                        this.requireActivity(), MentionUtils.DEFAULT_STYLE);

                            } catch (CoreException e) {
                                // 失敗した場合は位置情報を破棄して本文を空にする
                                dto.userPositions.clear();
                                dto.userPositions = null;
                                dto.text = "";
                                Logger.error(e);
                            }
                        }
                    }
                    // The first page is handed to the adapter and becomes likeData, and size
                    // becomes that page's count.
                    if (this.likeData == null) {
                        this.adapter.setTimelinePosts(result.likePosts);

                        this.likeData = result;
                     
                        size = this.likeData.likePosts.size();
                    } else if (this.likeData != null && this.likeData.likePosts != null) {
                        // On a refresh, the mention positions of the old posts are cleared and the
                        // list emptied before the new page goes in, so size restarts at 0.
                        if (this.refreshing) {
                            for (int i = 0; i < this.likeData.likePosts.size(); i++) {
                                ApiResponseSnsTimelinesPostsDto dto = this.likeData.likePosts.get(i);
                                if (dto.userPositions != null) {
                                    dto.userPositions.clear();
                                }
                            }
                            this.likeData.likePosts.clear();
                            size = 0;
                        }
                        this.likeData.likePosts.addAll(result.likePosts);
                        this.adapter.notifyDataSetChanged();
                        // end compares the count before and after the append; for example, 20 held
                        // plus a page of 20 gives 20 against 40, so end is false.
                        end = (size == this.likeData.likePosts.size()) ? true : false;
                        size = this.likeData.likePosts.size();
                    }
                    // If likeData exists but its likePosts is null, neither branch takes the page,
                    // size stays 0, and the footer switches to its refresh state.
                    if (end || size == 0) {
                        this.adapter.showFooterRefresh();
                    }
                }
            } else {
                // A status other than the expected one shows the refresh footer, then either
                // handles the API error or shows a retry toast.
                this.adapter.showFooterRefresh();
                if (result != null && result.error != null) {
                    this.handleApiError(result.error);
                } else {
                    this.showRetryToast();
                }
            }
            // Clearing the task on every non-null result lets the next scroll, pull or refresh tap
            // start a new request.
            this.currentTask = null;
        }    }
}
