/*
 * Pull-to-refresh grid of the newest posts, loaded page by page from the trends API. requestTrends
 * starts one TrendsNewTask at a time and picks the page cursor; onResult reports errors, merges
 * the reply into trendsResponse and the adapter, and frees loadTask so the next page can start. A
 * reload goes through onLoginSuccess, which sets reloading; finishReload acts on that flag when
 * the next non-null reply arrives and wipes the old posts before the new first page goes in. The
 * scroll, refresh, layout and notifier helpers in this package work on the fragment's
 * package-private fields.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsTimelineAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.HashtagUtils;
import jp.co.solnevan.mtl.cameran.android.util.MentionUtils;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

public class SnsTrendsNewFragment extends PullToRefreshListFragment implements Callback<ApiResponseSnsTrendsNewDto> {
    /**
     * Used as the log tag by SnsTrendsRefreshListener.
     */
    static final String TAG = SnsTrendsNewFragment.class.getSimpleName();
    
    /**
     * Created in onInitView; createContentView and the helper listeners use it without a null
     * check, so onInitView must have run first.
     */
    SnsTimelineAdapter adapter;
    
    private PullToRefreshListView trendsRefreshView;
    ListView trendsListView;
    /**
     * Set by onLoginSuccess and cleared by finishReload or a null reply; while set, requests use
     * identifier "0" and the next reply replaces the old timeline.
     */
    private boolean reloading;
    /**
     * Posts loaded so far, with later pages appended to its newPosts; null before the first page
     * and after clearResponse, which makes the next reply count as a first page.
     */
    private ApiResponseSnsTrendsNewDto trendsResponse;
    /**
     * Number of scroll-triggered page loads, reset to 0 by onLoginSuccess and reported by the
     * scroll listener.
     */
    int moreCount = 0;
    /**
     * Non-null while a request is in flight; requestTrends does nothing until onResult or loadData
     * sets it back to null.
     */
    private ApiBaseTask<ApiRequestSnsTrendsNewDto, ApiResponseSnsTrendsNewDto> loadTask;

    private AbsListView.OnScrollListener scrollListener;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    
    /**
     * Starts a page load unless one is already pending. The cursor is "0" when nothing is stored,
     * the stored list is empty or a reload is under way; otherwise it is the identifier of the
     * last stored post, so each page continues from the end of the previous one.
     */
    final void requestTrends() throws CoreException
    {
        if (loadTask == null)
        {
            adapter.showFooterMore();
            
            ApiRequestSnsTrendsNewDto request = new ApiRequestSnsTrendsNewDto();
            request.token = getAccountId();
            if (trendsResponse == null || trendsResponse.newPosts == null || trendsResponse.newPosts.size() <= 0 || reloading) {
                request.identifier = "0";
            } else {
                request.identifier = trendsResponse.newPosts.get(trendsResponse.newPosts.size() - 1).identifier;
            }
            
            // The fragment is passed as the callback, so the reply comes back through onResult.
            loadTask = new TrendsNewTask(this, requireActivity(), this);
            addAsyncTask(loadTask);
            loadTask.setTokenRequired(UserInfoManager.isActivityUserRegistered(this));
            loadTask.start(request);
        }
    }
    
    /**
     * On a reload, empties the adapter and the stored response so the new first page replaces the
     * old list rather than extending it. The footer is removed and then re-added as a
     * non-selectable view, undoing the removal done by refreshFooter.
     */
    private void finishReload()
    {
        if (reloading)
        {
            reloading = false;

            adapter.clearTimeline();
            clearResponse();

            // Removing first keeps the footer from being added twice if it is still attached.
            trendsListView.removeFooterView(adapter.getFooterView());
            trendsListView.addFooterView(adapter.getFooterView(), null, false);
            
        }
    }
    
    /**
     * Empties and drops the nested lists of every stored post, then the post list and finally the
     * response itself. A null trendsResponse afterwards makes onResult treat the next reply as a
     * first page.
     */
    private void clearResponse(){
        if(trendsResponse != null){
            if(trendsResponse.newPosts != null){
                for(ApiResponseSnsTimelinesPostsDto postDto : trendsResponse.newPosts){
                    if(postDto.mentionUsers != null){
                        postDto.mentionUsers.clear();
                        postDto.mentionUsers = null;
                    }
                    if(postDto.userPositions != null){
                        postDto.userPositions.clear();
                        postDto.userPositions = null;
                    }
                    if(postDto.photos != null){
                        postDto.photos.clear();
                        postDto.photos = null;
                    }
                }
                
                trendsResponse.newPosts.clear();
                trendsResponse.newPosts = null;
            }
            trendsResponse = null;
        }
    }
    
    @Override
    protected void onPrepareUi() {
        if (adapter != null) {
            adapter.clearTimeline();
        }
        clearResponse();
        
        super.onPrepareUi();
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws CoreException {
        View view = inflater.inflate(R.layout.sns_trends_new_fragment_layout, container, false);

        String hashtagStr = HashtagUtils.toHashtag(getString(R.string.label_sns_category_tab_latest));
        
        TextView titleTextView = (TextView) view.findViewById(R.id.sns_hashtag_fragment_layout_title_textview);
        titleTextView.setText(hashtagStr);
        
        final LinkedHashMap<LogParam, String> paramMaps = new LinkedHashMap<LogParam, String>();
        paramMaps.put(LogParam.hashtag, hashtagStr);
        // Tracks the opening of this screen, with the hashtag title as a parameter.
        EventTracker.trackEventWithOptions(getAppContext(), 500000, paramMaps);

        View backButton = view.findViewById(R.id.sns_hashtag_fragment_layout_back_button);
        backButton.setOnClickListener(this);

        trendsRefreshView = (PullToRefreshListView) view.findViewById(R.id.listView);
        trendsRefreshView.setOnRefreshListener(new SnsTrendsRefreshListener(this));

        trendsListView = trendsRefreshView.getRefreshableView();
        int margin = getResources().getDimensionPixelSize(R.dimen.sns_grid_row_side_layout_margin);
        trendsListView.setPadding(margin, margin, margin, margin);

        // Both listeners were created in onInitView; the layout listener supplies the adapter's
        // list width once the view is measured.
        trendsListView.setOnScrollListener(scrollListener);
        trendsListView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // While a load-more is pending, refreshFooter has removed the footer on purpose, so it is
        // only restored when none is pending.
        if (!adapter.hasPendingMore()) {
            trendsListView.removeFooterView(adapter.getFooterView());
            trendsListView.addFooterView(adapter.getFooterView(), null, false);
        }
        trendsListView.setAdapter(adapter);
        
        // Fetches only when no response is stored; otherwise the posts already held are shown
        // without a new request.
        if (trendsResponse == null) {
            requestTrends();
        }

        return view;
    }
    
    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle data) 
    {
    	// Request code 1 matches the comment screen pushed from onViewReady. On OK with a deleted
    	// post id, the first post with that identifier is removed and the grid is redrawn.
    	if (requestCode == 1 && resultCode == Activity.RESULT_OK )
    	{
    		if (data != null){
    			final String postId = data.getString(SnsCommentFragment.ARG_DELETE_POST_ID);
    			if(postId != null){
    				for(ApiResponseSnsTimelinesPostsDto p : adapter.getTimelinePosts()){
    					if(postId.equals(p.identifier)){
    						adapter.getTimelinePosts().remove(p);
    						adapter.notifyDataSetChanged();
    						// Stopping right after the removal keeps the for-each loop from going
    						// on over a list it has just changed.
    						break;
    					}
    				}
    			}
    		}
    	}
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException{
        adapter = new SnsTimelineAdapter(requireActivity(), this, this);
        adapter.setGridMode(true);
        
        scrollListener = new SnsTrendsScrollListener(this);
        layoutListener = new ColumnWidthListener(this);
    }
    
    @Override
    protected void onViewReady(View v) throws CoreException {
        // The back button closes the screen. Other clicks are told apart by their tag: a "refresh"
        // string or a post object.
        if (v.getId() == R.id.sns_hashtag_fragment_layout_back_button) {
            showErrorAndClose();
        } else {
            Object tag = v.getTag();
            if (tag != null) {
                if (tag instanceof String) {
                    String message = (String) tag;

                    if ("refresh".equals(message)) {
                        // If the stored posts came from the cache, a full reload from "0" is used
                        // instead of a page request that continues after the cached posts.
                        if (trendsResponse == null || !trendsResponse.status.equals(SnsConstants.snsJsonCacheKey)){
                            requestTrends();
                        } else {
                            onLoginSuccess();
                        }
                    }
                } else if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
                    ApiResponseSnsTimelinesPostsDto dto = (ApiResponseSnsTimelinesPostsDto) tag;
                    
                    switch (v.getId()) {
                    case R.id.sns_image_grid_item_imageview_01:
                    case R.id.sns_image_grid_item_imageview_02:
                    case R.id.sns_image_grid_item_imageview_03:
                    	// Position in the adapter list, logged one-based; indexOf gives -1 when
                    	// the post is absent, which is logged as 0.
                    	final int listNumber = adapter.getTimelinePosts().indexOf(dto);
                    	final LinkedHashMap<LogParam, String> paramMaps = new LinkedHashMap<LogParam, String>();
                        paramMaps.put(LogParam.photo_id, dto.identifier);
                        paramMaps.put(LogParam.user_id, dto.user.identifier);
                        paramMaps.put(LogParam.list_number, String.valueOf(listNumber+1));
                        EventTracker.trackEventWithOptions(getActivity(), 2230, paramMaps);
                    	
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(SnsCommentFragment.ARG_POST_DTO, dto);
                        bundle.putInt(SnsCommentFragment.ARG_FROM_SRC, 5);

                        CommonFragment commentFragment = new SnsCommentFragment();
                        commentFragment.setArguments(bundle);

                        // Request code 1 routes the comment screen's result back to
                        // onFragmentResult.
                        pushFragmentForResult(commentFragment, 1);
                        break;
                    }
                } 
            }
        }
    }
    
    /**
     * トレンド一覧取得通信コールバック
     */
    @Override
    public void onResult(ApiResponseSnsTrendsNewDto response) {
        // The pull-to-refresh spinner is stopped first, whatever the outcome.
        stopRefreshing();

        // This first pass only reports problems. A null reply or a non-success status shows a
        // retry toast, or calls handleApiError when an error is attached. The second pass below
        // updates the state.
        if (response == null) {
            showRetryToast();
        } else if (!SnsConstants.apiVersion.equals(response.status)) {
            if (response.error == null) {
                showRetryToast();
            } else {
                handleApiError(response.error);
            }
        }
        
        // With a null reply, the footer switches to refresh and loadTask is freed so the user can
        // try again.
        if (response == null) {
            adapter.showFooterRefresh();
            
            loadTask = null;
            
            // The shown posts stay, since no new data arrived to replace them.
            reloading = false;
        } else  {
            // Any non-null reply, even an error one, ends a pending reload and wipes the old
            // timeline before this reply is applied.
            finishReload();
            
            if (SnsConstants.apiVersion.equals(response.status)) {
            	if (response.newPosts != null && response.newPosts.size() > 0) {
                    // oldSize and newSize count the stored posts before and after the merge. Equal
                    // counts mean nothing was added, so the footer offers refresh.
                    int oldSize = 0;
                    if (trendsResponse != null && trendsResponse.newPosts != null) {
                        oldSize = trendsResponse.newPosts.size();
                    }
                    int newSize = 0;
                    // First page: mention text is built for each post, then the adapter and the
                    // stored response are replaced by this reply.
                    if (trendsResponse == null) {
                        for (ApiResponseSnsTimelinesPostsDto dto : response.newPosts) {
                            if (dto.mentionUsers.size() > 0) {
                                try {
                                    // buildMentionText fills userPositions. On failure it is
                                    // cleared and dropped and the text emptied, so the post shows
                                    // no half-built mention text.
                                    dto.userPositions = new SparseArray<>();
                                    dto.text = MentionUtils.buildMentionText(dto.mentionText, dto.mentionUsers, dto.userPositions,
                                            requireActivity(), MentionUtils.DEFAULT_STYLE);
                                } catch (CoreException e) {
                                    dto.userPositions.clear();
                                    dto.userPositions = null;
                                    dto.text = "";
                                    Logger.logException(e);
                                }
                            }
                        }
                        
                        adapter.clearTimeline();
                        clearResponse();
                        adapter.setTimelinePosts(response.newPosts);

                        trendsResponse = response;
                        newSize = trendsResponse.newPosts.size();
                    } else {
                        if (trendsResponse != null && trendsResponse.newPosts != null) {
                            for (ApiResponseSnsTimelinesPostsDto dto : response.newPosts) {
                                if (dto.mentionUsers.size() > 0) {
                                    try {
                                        dto.userPositions = new SparseArray<>();
                                        dto.text = MentionUtils.buildMentionText(dto.mentionText, dto.mentionUsers, dto.userPositions,
                                                requireActivity(), MentionUtils.DEFAULT_STYLE);
                                    } catch (CoreException e) {
                                        dto.userPositions.clear();
                                        dto.userPositions = null;
                                        dto.text = "";
                                        Logger.logException(e);
                                    }
                                }
                            }
                            trendsResponse.newPosts.addAll(response.newPosts);
                            
                            adapter.notifyDataSetChanged();
                        }
                        if(trendsResponse.newPosts != null)
                            newSize = trendsResponse.newPosts.size();
                    }
                    
                    if (oldSize == newSize) {
                        adapter.showFooterRefresh();
                    }
                    
                    // A batch of any size other than 30 calls refreshFooter, which takes the
                    // load-more footer away. For example, 12 new posts remove it, while exactly 30
                    // keep it for the next scroll.
                    if(response.newPosts.size() != 30 ){
                        refreshFooter();
                    }
                } else {
                    // A success carrying no posts also removes the footer.
                    refreshFooter();
                }
            } else if (SnsConstants.snsJsonCacheKey.equals(response.status)) {
                for (ApiResponseSnsTimelinesPostsDto dto : response.newPosts) {
                    if (dto.mentionUsers != null && dto.mentionUsers.size() > 0) {
                        try {
                            dto.userPositions = new SparseArray<>();
                            dto.text = MentionUtils.buildMentionText(dto.mentionText, dto.mentionUsers, dto.userPositions,
                                    requireActivity(), MentionUtils.DEFAULT_STYLE);
                        } catch (CoreException e) {
                            dto.userPositions.clear();
                            dto.userPositions = null;
                            dto.text = "";
                            Logger.logException(e);
                        }
                    }
                }
                
                adapter.clearTimeline();
                clearResponse();
                adapter.setTimelinePosts(response.newPosts);

                trendsResponse = response;

                adapter.showFooterRefresh();
                
                showRetryToast();
            } else {
                // Any other status leaves the shown posts untouched and offers refresh.
                adapter.showFooterRefresh();
            }
            
            // Freed only after the merge, so no other page starts while this reply is being
            // applied.
            loadTask = null;
        }
    }
    
    /**
     * Removes the footer, marks load-more as pending, and redraws the adapter 200 ms later through
     * AdapterNotifier. The Handler is bound to the looper of the calling thread.
     */
    private void refreshFooter(){
        trendsListView.removeFooterView(adapter.getFooterView());
        adapter.setPendingMore();

        Handler handler = new Handler();
        Runnable notifier = new AdapterNotifier(this);
        handler.postDelayed(notifier, 200);
    }

    /**
     * Reload entry point: sets reloading, resets moreCount and asks for page "0". If a request is
     * already in flight, requestTrends does nothing, and the reloading flag then applies to that
     * reply when it arrives.
     */
    public void onLoginSuccess() throws CoreException {
        reloading = true;
        moreCount = 0;
        requestTrends();
    }

    @Override
    public void loadData(boolean force) {
        try {
            // Dropping the task reference first keeps requestTrends' in-flight check from skipping
            // this reload.
            loadTask = null;
            onLoginSuccess();
        } catch (CoreException e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        EventTracker.trackEventWithOptions(getActivity(), 170060, null);
    }

    /**
     * Pull to Refreshのリフレッシュ時にProgressバーを表示するのを止める
     */
    private void stopRefreshing() {
        // Null until createContentView has run.
        if (trendsRefreshView != null) {
            trendsRefreshView.onRefreshComplete();
        }
    }
}
