/*
 * Shows a paged list of point-earning items with the point balance and its expiry, and reports
 * clicks and views to the event tracker. createContentView builds the views and calls
 * onLoginSuccess, which requests the page in pageNum. The list callback then fills pointItems and
 * the adapter, and the scroll and refresh listeners call it again after changing pageNum. Each
 * resume fetches achieved ids and sends installed apps, while footerState drives the footer
 * through updateFooterState. The package-private fields are shared state that the helper callbacks
 * and listeners in this package read and write.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.reward.RewardGetPointFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestRWDSetInstalledAppsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetAchievedPointGrantIdListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGetPointItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRWDGrantPointDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.reward.RewardPrefs;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.sns.account.CommonFragment;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.RewardPointItemAdapter;
import jp.co.solnevan.mtl.cameran.android.util.ApplicationUtil;
import jp.co.solnevan.mtl.cameran.android.util.DeviceUtil;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.DateFormatUtils;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import calvizo.core.exception.CoreException;

public class RewardGetPointFragment2 extends CommonFragment {
    /**
     * Latest list request; the scroll listener loads another page only when this exists and is not
     * running.
     */
    ApiBaseTask<ApiRequestRWDGetPointItemListDto, ApiResponseRWDGetPointItemListDto> listTask;
    /**
     * Kept so that sendInstalledApps starts no new send while the previous one is running.
     */
    private ApiBaseTask<ApiRequestRWDSetInstalledAppsDto, ApiResponseDto> installedAppsTask;
    private PullToRefreshListView pullToRefreshListView;
    ListView listView;
    private TextView pointNumView;
    private TextView expireDateView;
    RewardPointItemAdapter adapter;
    /**
     * Row data backing the adapter; on page 1 its index 0 is the blank header row.
     */
    ArrayList<ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto> pointItems;
    private View footerView;
    private FrameLayout footerFrame;
    private ProgressBar footerProgressBar;
    ImageView footerRefreshImage;

    /**
     * Page the next list request asks for; 1 makes the callback rebuild the list from scratch.
     */
    int pageNum = 1;
    /**
     * Footer mode read by updateFooterView: 0 hides the footer, 1 shows the progress bar, 2 shows
     * the refresh image.
     */
    int footerState = 0;
    /**
     * Set from each list response and reset to true before every page-1 request; false stops
     * scroll paging.
     */
    boolean hasNext;

    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
        Logger.log("onCreateViewExec");
        View view = inflater.inflate(R.layout.sns_rwd_get_point_layout, null);
        view.findViewById(R.id.sns_rwd_get_point_header_back_button).setOnClickListener(this);
        view.findViewById(R.id.sns_rwd_get_point_footer_use_point_button).setOnClickListener(this);
        view.findViewById(R.id.sns_rwd_get_point_footer_use_point_button).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sns_timelines_fragment_layout_point_get_view).setVisibility(View.GONE);
        view.findViewById(R.id.sns_timelines_fragment_layout_point_layout_top).setVisibility(View.VISIBLE);
        view.findViewById(R.id.sns_timelines_fragment_layout_point_layout_bottom).setVisibility(View.VISIBLE);

        // A missing footer child is only logged, so view creation goes on.
        try {
            LayoutInflater layoutInflater = (LayoutInflater) getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = layoutInflater.inflate(R.layout.sns_footer_more_refresh_row, null);
            footerProgressBar = (ProgressBar) ViewUtils.findChildViewOrThrow(footerView, R.id.sns_footer_more_refresh_row_more_progressbar);
            footerFrame = (FrameLayout) ViewUtils.findChildViewOrThrow(footerView, R.id.sns_footer_more_refresh_row_framelayout);
            footerFrame.setBackgroundColor(getResources().getColor(R.color.white));
            footerRefreshImage = (ImageView) ViewUtils.findChildViewOrThrow(footerView, R.id.sns_footer_more_refresh_row_refresh_imageview);
            footerRefreshImage.setOnClickListener(this);
            ViewUtils.findChildViewOrThrow(footerView, R.id.sns_footer_empty_view).setVisibility(View.GONE);
            ViewUtils.findChildViewOrThrow(footerView, R.id.sns_footer_empty_view2).setVisibility(View.VISIBLE);
        } catch (CoreException e) {
            Logger.log(e);
        }

        // Cast assumes this fragment is hosted by RewardGetPointFragmentActivity.
        RewardGetPointFragmentActivity activity = ((RewardGetPointFragmentActivity) requireActivity());
        pointNumView = (TextView) view.findViewById(R.id.sns_timelines_fragment_layout_point_num);
        expireDateView = (TextView) view.findViewById(R.id.sns_timelines_fragment_layout_point_expire_date_text);
        long point = activity.getCurrentPoint();
        // A stored point of 0 or less leaves the text as laid out until a list response calls
        // updatePointSummary.
        if (point > 0) {
            pointNumView.setText(String.valueOf(point));
        }

        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.sns_rwd_get_point_listview);
        pullToRefreshListView.setOnRefreshListener(new PointListRefreshListener(this));
        listView = pullToRefreshListView.getRefreshableView();
        // Paging is driven by the scroll listener, reloading by the refresh listener; both call
        // onLoginSuccess.
        listView.setOnScrollListener(new PointListScrollListener(this));

        if (ApplicationUtil.isRewardAvailable(getAppContext())) {
            setHeaderVisibleDelayed(true, 1000L);
        }

        // Starts the page-1 load right away. The adapter is still null here, so its
        // updateFooterState calls do nothing until the first response creates the adapter.
        onLoginSuccess();

        return view;
    }

    @Override
    protected void onInitView(Bundle savedInstanceState) {
    }

    @Override
    protected void onViewReady(View view) throws CoreException {
        // Clicks are dispatched on the view id; item row views carry their DTO in the view tag.
        switch (view.getId()) {
            case R.id.sns_rwd_get_point_item_button:
                ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto pointItem = (ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto) view.getTag();
                // Inner-app items choose between the two event codes by whether their package is
                // installed, other items by whether pointGetStatus is 4. In both cases the item
                // state check follows.
                if (pointItem.isInnerAppToApps()) {
                    if (ApplicationUtil.isPackageInstalled(getAppContext(), pointItem.appPackageName)) {
                        // インストール済みのアプリ
                        EventTracker.trackEventWithOptions(getActivity(), 402020, null);
                    } else {
                        // 未インストール
                        EventTracker.trackEventWithOptions(getActivity(), 402010, null);
                    }
                } else {
                    if (pointItem.pointGetStatus == 4) {
                        EventTracker.trackEventWithOptions(getActivity(), 402020, null);
                    } else {
                        EventTracker.trackEventWithOptions(getActivity(), 402010, null);
                    }
                }
                checkPointItemState(pointItem);
                break;
            case R.id.sns_rwd_get_point_item_read_more_textview:
            case R.id.sns_rwd_get_point_item_close_textview:
                ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto item = (ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto) view.getTag();
                // The adapter position is used as the index into pointItems, which holds because
                // the adapter was built on that same list.
                int position = adapter.getPosition(item);
                View rootView = view;
                // Walks up the parents until the row's root layout is reached, or null if there is
                // none; a null root records a height of 0.
                do {
                    // リストビューの一行の最上位の View は R.id.sns_rwd_get_point_item_relativelayout のはず。
                    rootView = (View) rootView.getParent();
                } while (rootView != null && rootView.getId() != R.id.sns_rwd_get_point_item_relativelayout);

                if (R.id.sns_rwd_get_point_item_read_more_textview == view.getId()) {
                    // 展開前の行の高さを保存しておく。
                    logPointItemEvent(402030, item);
                    pointItems.get(position).setCollapsedHeight(rootView != null ? rootView.getHeight() : 0);
                } else {
                    // 展開時の行の高さを保存し、たたむ分の高さだけスクロールを戻す。
                    pointItems.get(position).setExpandedHeight((rootView != null ? rootView.getHeight() : 0));
                    // Example: a collapsed height of 120 and an expanded height of 300 give deltaY
                    // 180, so the list scrolls back by 180 pixels while the row closes.
                    int deltaY = item.getExpandedHeight() - item.getCollapsedHeight();
                    listView.smoothScrollBy(-deltaY, 0);

                }
                // The toggle comes after the height is stored, so read-more measures the row
                // collapsed and close measures it expanded.
                item.setExpanded(!item.isExpanded());
                adapter.notifyDataSetChanged();
                break;
            case R.id.sns_rwd_get_point_footer_use_point_button:
                RewardGetPointFragmentActivity activity = ((RewardGetPointFragmentActivity) requireActivity());
                // The use-point click is saved only when getSource returns 0.
                if (activity.getSource() == 0) {
                    RewardPrefs.saveClickUsePointBtn(getAppContext(), true);
                }
                activity.finish();
                break;
            case R.id.sns_rwd_get_point_header_back_button:
                showErrorAndClose();
                break;
            // Retries the current pageNum, which after a failed next-page load is still the page
            // that failed.
            case R.id.sns_footer_more_refresh_row_refresh_imageview:
                onLoginSuccess();
                break;
        }
    }

    /**
     * ポイント獲得ボタンを押下すると呼ばれる
     */
    private void checkPointItemState(ApiResponseRWDGetPointItemDto item) throws CoreException {
        // Without network nothing is sent.
        if (!checkNetwork(getAppContext())) {
            return;
        }

        hideHeaderProgress();

        ApiRequestRWDGetPointItemStateDto request = new ApiRequestRWDGetPointItemStateDto();
        request.token = getAccountId();
        request.uuid = UserInfoManager.getInstance(getAppContext()).getOrCreateUuid();
        request.locale = DeviceUtil.getLocale(getAppContext()).toString();
        request.apiLevel = Build.VERSION.SDK_INT;
        request.pointGrantId = item.pointGrantId;

        // The callback is bound to the clicked item. As with every request in this class, the task
        // is registered with addAsyncTask before startParallel.
        ApiBaseTask<ApiRequestRWDGetPointItemStateDto, ApiResponseRWDGetPointItemStateDto> task
                = new PointItemStateTask(this, getAppContext(), new PointItemStateCallback(this, item));
        addAsyncTask(task);
        task.startParallel(request);
    }

    /**
     * Without network, progress is dismissed and the retry footer is shown with no request;
     * otherwise the loading footer is shown before the request starts.
     */
    final void onLoginSuccess() throws CoreException {
        if (!checkNetwork(getAppContext())) {
            dismissProgress();
            footerState = 2;
            updateFooterState();
            return;
        } else if (pageNum == 1) {
            // hasNext turns true on each page-1 request, and the response then sets its real
            // value.
            hasNext = true;
        }
        footerState = 1;
        updateFooterState();

        ApiRequestRWDGetPointItemListDto request = new ApiRequestRWDGetPointItemListDto();
        request.token = getAccountId();
        request.uuid = UserInfoManager.getInstance(getAppContext()).getOrCreateUuid();
        request.locale = DeviceUtil.getLocale(getAppContext()).toString();
        request.apiLevel = Build.VERSION.SDK_INT;
        request.pageNum = pageNum;
        // The callback gets this value, so it handles the page that was asked for even if pageNum
        // changes meanwhile.
        int bindingPageNum = pageNum;

        // From here on the scroll listener checks this request's status.
        listTask = new GetPointItemListTask(this, getAppContext(),
                new PointItemListCallback(this, bindingPageNum));
        addAsyncTask(listTask);
        listTask.startParallel(request);
    }

    /**
     * お得をもらう
     */
    void grantPoint(ApiResponseRWDGetPointItemDto item) {
        // Missing network, account id or uuid ends with dismissProgress and no request. A
        // CoreException from either lookup is swallowed and leaves the value null, which the
        // emptiness check then rejects.
        String token = null;
        String uuid = null;
        if (!checkNetwork(getAppContext())) {
            dismissProgress();
            return;
        }
        try {
            token = getAccountId();
            uuid = UserInfoManager.getInstance(getAppContext()).getOrCreateUuid();
        } catch (CoreException ignored) {
        }
        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(uuid)) {
            dismissProgress();
            return;
        }

        ApiRequestRWDGrantPointDto request = new ApiRequestRWDGrantPointDto();
        request.token = token;
        request.uuid = uuid;
        request.pointGrantId = item.pointGrantId;

        ApiBaseTask<ApiRequestRWDGrantPointDto, ApiResponseRWDGrantPointDto> task
                = new GrantPointTask2(this, getAppContext(), new PointGrantCallback(this, item));
        addAsyncTask(task);
        task.startParallel(request);
    }

    /**
     * 各種 API のレスポンスをチェック
     */
    void onApiResponse(ApiResponseDto response) {
        checkResponse(response);
    }

    void updatePointSummary(long currentPoint, long pointExpireLimit) {
        pointNumView.setText(String.valueOf(currentPoint));

        // Expiry is shown only when both values are positive. The limit is taken as seconds and
        // multiplied by 1000 for Date; for example, 86400 becomes 86,400,000 ms.
        boolean hasExpirationDate = currentPoint > 0 && pointExpireLimit > 0;
        if (hasExpirationDate) {
            expireDateView.setVisibility(View.VISIBLE);
            String dateText = DateFormatUtils.formatDate(getAppContext(), new Date(pointExpireLimit * 1000));
            expireDateView.setText(getString(R.string.msg_reward_floating_expiration_date, dateText));
        } else {
            // INVISIBLE keeps the date line's layout space, unlike GONE.
            expireDateView.setVisibility(View.INVISIBLE);
        }

        // Storing these values on the activity lets createContentView show the last known point
        // when the view is rebuilt.
        try {
            RewardGetPointFragmentActivity activity = ((RewardGetPointFragmentActivity) requireActivity());
            activity.setCurrentPoint(currentPoint);
            activity.setExpireDate(pointExpireLimit);
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    /**
     * インストール済みアプリの一覧をサーバーへ送信する
     */
    final void sendInstalledApps() throws CoreException {
        // Returns early when rewards are unavailable, no blacklist is stored, or an earlier send
        // is still running.
        if (!ApplicationUtil.isRewardAvailable(getAppContext())) {
            return;
        }

        String installedApps = RewardPrefs.getBlackList(getAppContext());
        if (installedApps == null) {
            return;
        }

        if (installedAppsTask == null
                || installedAppsTask.getStatus() != AsyncTask.Status.RUNNING) {
            // 先頭と末尾の文字を除外
            String installedAppIds = installedApps.substring(1, installedApps.length() - 1);
            ApiRequestRWDSetInstalledAppsDto request = new ApiRequestRWDSetInstalledAppsDto();
            request.token = getAccountId();
            request.uuid = UserInfoManager.getInstance(getAppContext()).getOrCreateUuid();
            request.pointGrantIds = installedAppIds;

            // The callback gets the same trimmed string that was sent.
            installedAppsTask = new SetInstalledAppsTask(this, getAppContext(),
                    new ActivationTokenCallback(this, installedAppIds));
            addAsyncTask(installedAppsTask);
            installedAppsTask.startParallel(request);
        }
    }

    /**
     * 受け取り済みの App Point Id リストを取得する
     */
    private void fetchAchievedPointIds() throws CoreException {
        if (!ApplicationUtil.isRewardAvailable(getAppContext())) {
            return;
        }

        // Only the account token is set; the response is applied to pointItems by
        // AchievedPointsCallback.
        ApiRequestDto request = new ApiRequestDto();
        request.token = getAccountId();

        ApiBaseTask<ApiRequestDto, ApiResponseRWDGetAchievedPointGrantIdListDto> task
                = new AchievedPointIdsTask(this, getAppContext(), new AchievedPointsCallback(this));
        addAsyncTask(task);
        task.startParallel(request);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgress();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows on each resume, before the achieved-id fetch can change their
        // statuses.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        try {
            // Both requests run on every resume, including the first one after createContentView.
            // A CoreException at any step skips the rest of this block, including the tracking
            // calls, and is only logged.
            fetchAchievedPointIds();
            sendInstalledApps();

            LinkedHashMap<LogParam, String> params = new LinkedHashMap<>();
            params.put(LogParam.on_view, "PointGetView");
            EventTracker.trackEventWithOptions(getActivity(), 401000, params);
            // 遷移元を送信
            RewardGetPointFragmentActivity activity = ((RewardGetPointFragmentActivity) requireActivity());
            params = new LinkedHashMap<>();
            params.put(LogParam.from_view, activity.getSourceViewName());
            EventTracker.trackEventWithOptions(getActivity(), 402000, params);
        } catch (CoreException e) {
            Logger.log(e);
        }
    }

    final void stopRefreshing() {
        if (pullToRefreshListView != null) {
            pullToRefreshListView.onRefreshComplete();
        }
    }

    final void updateFooterState() {
        // Does nothing until both listView and the adapter exist. Removing the footer before
        // adding it keeps a single footer at the end of the list.
        if (listView != null && adapter != null) {
            listView.removeFooterView(footerView);
            updateFooterView();
            // Added as non-selectable with no data object.
            listView.addFooterView(footerView, null, false);
        }
    }

    public void updateFooterView() {
        // All three parts are reset first, so only the part matching footerState is shown; any
        // other state leaves just the empty frame visible.
        footerProgressBar.setVisibility(View.GONE);
        footerRefreshImage.setVisibility(View.GONE);
        footerFrame.setVisibility(View.VISIBLE);

        switch (footerState) {
            case 0:
                footerFrame.setVisibility(View.GONE);
                break;
            case 1:
                footerProgressBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                footerRefreshImage.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void logPointItemEvent(int trackCode, ApiResponseRWDGetPointItemListDto.ApiResponseRWDGetPointItemDto item) {
        if (item == null) {
            return;
        }

        LinkedHashMap<LogParam, String> params = new LinkedHashMap<>();
        params.put(LogParam.productId, item.pointGrantId);
        params.put(LogParam.name, item.name);
        params.put(LogParam.getPoint, String.valueOf(item.getPoint));
        try {
            // A user id is added only when present, and any exception while reading it is ignored,
            // so the event is still sent.
            String userId = UserInfoManager.getInstance(getAppContext()).getUniqueIdOrNull();
            if (!TextUtils.isEmpty(userId)) {
                params.put(LogParam.user_id, userId);
            }
        } catch (Exception ignored) {
        }
        EventTracker.trackEventWithOptions(getActivity(), trackCode, params);
    }
}
