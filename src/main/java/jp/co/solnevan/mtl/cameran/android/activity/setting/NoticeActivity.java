/*
 * Shows a paged, expandable list of notices fetched from the server, falling back to a locally
 * cached list when offline or when no server list arrives. initLayout loads the cached list and
 * the per-notice read states. It then either calls requestNotices, whose NoticeFetchTask reports
 * through onResult to handleResponse, or shows the cache directly. handleResponse replaces the
 * list for page 0 or appends later pages and saves the result as the new cache. refreshList then
 * copies read states onto the items and feeds the adapter. Tapping a cell marks it read, saves the
 * states and toggles its group; the scroll and expand listeners drive paging and single-group
 * expansion through the package-visible fields.
 */
package jp.co.solnevan.mtl.cameran.android.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.BaseActivity;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.api.CameranApi;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.IdentifierCallback;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.NoticeListAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.HowtoUrls;
import jp.co.solnevan.mtl.cameran.android.view.CameranAnimatedExpandableListView;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.http.AppUtils;

public class NoticeActivity extends BaseActivity implements View.OnClickListener, IdentifierCallback, Callback {
    public static final String LOG_TAG = NoticeActivity.class.getSimpleName();

    /**
     * Page index sent with the next request; 0 replaces the list and higher values append. It is
     * set by NoticeScrollListener.
     */
    int currentPage = 0;
    /**
     * Package-visible so NoticeGroupExpandListener can collapse groups on it.
     */
    CameranAnimatedExpandableListView listView = null;
    private NoticeListAdapter adapter = null;
    private ApiBaseTask<ApiRequestNoticeDto, ApiResponseNoticeDto> fetchTask = null;
    /**
     * Items currently shown; later pages are appended to this list in place.
     */
    private ArrayList<NoticeItemDto> noticeList = null;
    /**
     * Notices saved earlier, shown when offline or when no server list is available.
     */
    private ArrayList<NoticeItemDto> cachedNoticeList = null;
    /**
     * Read state for each notice, keyed by keyStr concatenated with sortKey; it is non-null once
     * initLayout has run.
     */
    private HashMap<String, NoticeItemStateDto> noticeStates = null;
    /**
     * Value returned by saveNoticeCount for the latest response; paging stops once the list holds
     * this many rows.
     */
    int totalCount = 0;
    /**
     * Index of the group last expanded, or -1 before any expansion.
     */
    int expandedGroup = -1;

    private void initViews() {
        findViewById(R.id.notice_activity_back_button).setOnClickListener(this);

        this.listView = ((CameranAnimatedExpandableListView) findViewById(R.id.notice_activity_listview));
        this.listView.setOnScrollListener(new NoticeScrollListener(this));
        this.listView.setOnGroupExpandListener(new NoticeGroupExpandListener(this));
    }

    /**
     * Shows progress and starts an async fetch for currentPage with the default locale string,
     * e.g. "en_US". This activity is passed as both context and callback, so the response comes
     * back through onResult. The request is flagged as not needing a token.
     */
    final void requestNotices() {
        showProgress();
        ApiRequestNoticeDto dto = new ApiRequestNoticeDto();
        dto.locale = Locale.getDefault().toString();
        dto.page = currentPage;
        this.fetchTask = new NoticeFetchTask(this, this, this);

        this.fetchTask.setTokenRequired(false);
        this.fetchTask.start(new ApiRequestNoticeDto[] { dto });
    }

    private void openWebView(String url) {
        Intent gotoWebView = new Intent(this, WebViewActivity.class);
        gotoWebView.putExtra("webview_url", url);
        gotoWebView.putExtra("webview_close_type", 1);
        gotoWebView.putExtra("webview_btn_type", 1);

        startActivityForResult(gotoWebView, 106);

        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
    }

    private void refreshList() {
        // A null list, e.g. offline with no cache, hides the list view and shows the no-message
        // layout instead.
        if (this.noticeList == null) {
            this.listView.setVisibility(View.GONE);
            findViewById(R.id.notice_activity_no_message_linearlayout).setVisibility(View.VISIBLE);
        } else {
            int i;
            // Carry the saved read state over to the loaded notices
            if ((this.noticeStates != null) && (this.noticeList.size() > 0)) {
                for (i = 0; i < this.noticeList.size(); i++) {
                    NoticeItemDto dto = (NoticeItemDto) this.noticeList.get(i);
                    NoticeItemStateDto state = (NoticeItemStateDto) this.noticeStates.get(dto.keyStr
                            + dto.sortKey);
                    if (state != null) {
                        dto.newNotice = state.newNotice;
                    }
                }
            }

            // The adapter is built once on the current list; later calls only notify it of
            // changes.
            if (this.adapter == null) {
                this.adapter = new NoticeListAdapter(this, R.layout.notice_cell,
                        R.layout.notice_child_view, this.noticeList, this, this);
                if (this.listView != null)
                    this.listView.setAdapter(this.adapter);
            } else {
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    private void playExitTransition() {
        overridePendingTransition(R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_right_exit);
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.notice_activity);
        initViews();

        UserInfoManager userInfo = UserInfoManager.getInstance(this);
        this.cachedNoticeList = userInfo.getNoticeItems();
        this.noticeStates = CameranApi.parseNoticeStates(userInfo.getNoticeStateList());
        // An empty map is used when no states could be parsed, so onClick can always store into
        // it.
        if (this.noticeStates == null)
            this.noticeStates = new HashMap<>();

        // When offline, no request is made and the cached list is shown at once.
        if (AppUtils.isNetworkAvailable(getApplicationContext()))
            requestNotices();
        else {
            this.noticeList = this.cachedNoticeList;
            refreshList();
        }
    }

    @Override
    public void onResult(Object response) {
        handleResponse((ApiResponseNoticeDto) response);
    }

    @Override
    public void onIdentifierResult(String identifier) {
        // Links under the help base URL open in the in-app web view when online, with a tracked
        // event. Offline, LayoutUtil is given the not-connected message instead. Any other
        // identifier goes to the system as a VIEW intent.
        if (identifier.startsWith(HowtoUrls.getBaseUrl())) {
            if (AppUtils.isNetworkAvailable(this)) {
                LinkedHashMap<LogParam, String> logParams = new LinkedHashMap<>();
                logParams.put(LogParam.root, "1");
                EventTracker.trackEventWithOptions(getApplicationContext(), 220000, logParams);

                openWebView(identifier);
            } else {
                LayoutUtil.setContentLayout(getApplicationContext(),
                        R.string.msg_network_unconected);
            }
        } else {
            Uri uri = Uri.parse(identifier);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            startActivity(intent);
        }
    }

    @Override
    public boolean onBackKey(KeyEvent event) {
        setResult(RESULT_OK);
        finish();
        playExitTransition();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debugFormat(LOG_TAG, "onActivityResult requestCode=%d resultCode=%d", new Object[] {
                Integer.valueOf(requestCode), Integer.valueOf(resultCode)
        });
        String tabName;
        // Only a successful return from the web view opened with request code 106, carrying one of
        // the five local# transition names, closes this screen and forwards that intent to the
        // caller. Other results leave the screen open.
        if ((requestCode == 106) && (resultCode == RESULT_OK)) {
            tabName = data.getStringExtra("webview_transition");
            if (("local#camera".equals(tabName)) || ("local#timeline".equals(tabName)) || ("local#popular".equals(tabName)) || ("local#news".equals(tabName)) || ("local#etc".equals(tabName)))
            {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.notice_activity_back_button:
            finish();
            playExitTransition();
            break;
        case R.id.notice_cell_back_framelayout:
            Integer position = (Integer) view.getTag();
            if (position != null) {
                NoticeItemDto dto = this.adapter.getNoticeAt(position.intValue());
                // Mark the notice as read and persist its state
                if (dto.newNotice == NoticeItemDto.NEW_NOTICE) {
                    dto.newNotice = NoticeItemDto.OLD_NOTICE;

                    NoticeItemStateDto state = new NoticeItemStateDto();
                    state.keyStr = dto.keyStr;
                    state.sortKey = dto.sortKey;
                    state.newNotice = dto.newNotice;

                    this.noticeStates.put(state.keyStr + state.sortKey, state);
                    // States are written only when serialization returns non-null;
                    // computeNoticeReadCountAndSave runs only after they are stored.
                    String serializedStates = CameranApi.noticeStatesToJson(this.noticeStates);
                    if (serializedStates != null) {
                        UserInfoManager userInfo = UserInfoManager.getInstance(this);
                        userInfo.setNoticeStateList(serializedStates);
                        userInfo.computeNoticeReadCountAndSave();
                    }
                }

                // Expanding fires NoticeGroupExpandListener, which collapses the previously
                // expanded group.
                if (this.listView.isGroupExpanded(position)) {
                    this.listView.collapseGroupWithAnimation(position);
                } else {
                    this.listView.expandGroupWithAnimation(position);
                }

                this.adapter.setSelectedPosition(position);
                // The news_id event, carrying the notice's sortKey, is sent only if the adapter
                // reports a selection after it is set.
                if (this.adapter.getSelectedPosition() != -1) {
                    LinkedHashMap<LogParam, String> logParams = new LinkedHashMap<>();
                    logParams.put(LogParam.news_id, String.valueOf(dto.sortKey));
                    EventTracker.trackEventWithOptions(getApplicationContext(), 2710, logParams);
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    protected void onDestroy() {
        EventTracker.trackEventWithOptions(getApplicationContext(), 2700, null);
        // A fetch that is still running and not yet cancelled is cancelled with interruption, and
        // the reference is dropped either way.
        if (this.fetchTask != null) {
            if ((this.fetchTask.getStatus() == AsyncTask.Status.RUNNING)
                    && (!this.fetchTask.isCancelled()))
                this.fetchTask.cancel(true);
            this.fetchTask = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        EventTracker.trackEventWithOptions(getApplicationContext(), 201, null);
    }

    public void handleResponse(ApiResponseNoticeDto response) {
        // saveNoticeCount is called even for a null or failed response, and its return becomes the
        // paging limit.
        hideProgress();
        this.totalCount = super.saveNoticeCount(response);

        // A response counts only when its status equals SnsConstants.apiVersion. Page 0 replaces
        // the list, which may become null if itemList is null; later pages append only when both
        // lists exist.
        if ((response != null) && (SnsConstants.apiVersion.equals(response.status))) {
            if (this.currentPage == 0) {
                this.noticeList = response.itemList;
            } else if ((this.noticeList != null) && (response.itemList != null)) {
                this.noticeList.addAll(response.itemList);
            }
        }

        // With no list available the cache is shown; otherwise the current list is serialized and
        // saved as the new cache.
        if (this.noticeList == null) {
            if (this.cachedNoticeList != null)
                this.noticeList = this.cachedNoticeList;
        } else {
            String serializedNoticeList = CameranApi.noticeItemsToJson(this.noticeList);
            if (serializedNoticeList != null)
                UserInfoManager.getInstance(this).setNoticeList(serializedNoticeList);
        }

        refreshList();
    }
}
