/*
 * Builds and drives a slide-in side menu inside a caller-supplied RelativeLayout. The menu has a
 * top page of menu entries with up to three headline rows, and a second page that lists notices in
 * an expandable list. The constructor inflates the layout and restores the cached notice list and
 * read states from UserInfoManager; then, depending on d.j, it either requests the first notice
 * page or shows the cached list. On SDK 11 and up, show, close, next and prev move the views with
 * 200 ms nineoldandroids translation animations; below that they toggle visibility. Notice pages
 * arrive through callback into setNoticeData, which merges and persists them, builds the adapter
 * once and loads further pages as the list is scrolled to its end.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.CommonActivity;
import jp.co.solnevan.mtl.cameran.android.activity.SettingFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.SupportFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.activity.WebViewActivity;
import jp.co.solnevan.mtl.cameran.android.activity.setting.WallpaperListActivity;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.i;
import jp.co.solnevan.mtl.cameran.android.dto.NoticeItemStateDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseNoticeDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.NoticeItemDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.CameranOfficialNewsAnimatedExpandableListAdapter;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.CameranOfficialNewsAnimatedExpandableListAdapter.OnClickUrlLink;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.manager.api.ApiManagerCameran;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.PushContentsUrlUtil;
import jp.co.solnevan.mtl.cameran.android.util.d;
import jp.co.solnevan.mtl.cameran.android.view.listener.OnSwipeListener;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;

import calvizo.core.http.DisplayUtils;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;

/**
 * The class implements the click, touch, link and swipe callbacks itself. One instance is
 * registered on the menu entries, the headline rows, the close button and the swipe frame, and is
 * passed to the news adapter. InflateParams is suppressed because the root and the rows are
 * inflated with a null parent.
 */
@SuppressLint("InflateParams")
public class OtherMenuView implements OnClickListener, OnTouchListener, OnClickUrlLink, OnSwipeListener {

    /**
     * Callbacks for the owner, used only when a listener is set. onClose fires at the end of every
     * close() call, before any slide-out has finished. onFinishGetNotice fires after every
     * setNoticeData pass, whether or not the response counted as a success.
     */
    public interface OnOtherMenuListener {
        void onClose();
        void onFinishGetNotice();
    }

    final String          TAG            = OtherMenuView.class.getSimpleName();

    /**
     * Page size used only by the scroll listener's threshold check. The request itself carries the
     * locale and the page index, not this size.
     */
    private static final int NUMBER_OF_PAGE = 20;
    /**
     * First page index. mLoadPage starts here, and setNoticeData replaces the list rather than
     * appending while mLoadPage is 0.
     */
    private static final int START_PAGE = 0;
    /**
     * Assigned by show(), so it is null until the first show; close() and closeListener detach
     * viewGroup from it.
     */
    private RelativeLayout parentLayout;
    /**
     * Cover view inside viewGroup: show() makes it visible and close() sets it to GONE.
     */
    private View           coverView;
    
    /**
     * Used only as the first argument of the news adapter constructor; everything else goes
     * through mActivity.
     */
    private CommonActivity common;
    private OnOtherMenuListener mListener;

    // show、dismissのタイミングを管理
    private boolean        isShowing;

    // base
    ViewGroup              viewGroup;
    /**
     * Top page with the menu entries; it is slid in by show() and hidden once the news page has
     * covered it.
     */
    View                   menuView;
    /**
     * Second page holding mListView; it is parked one screen width to the right and slid over
     * menuView by next().
     */
    View                   mNewsPageView;
    private TextView       mNewsBadge;
    /**
     * Selection value meaning no news row is open. next() receives it for the news block entry,
     * and prev() and onClick compare the adapter's selected position with it.
     */
    private final int      NO_OPEN        = -1;
    /**
     * The two values of mCurrentPage: PAGE_TOP is the menu page and PAGE_NEWS is the news list
     * page.
     */
    private final int      PAGE_TOP       = 0;
    private final int      PAGE_NEWS      = 1;
    /**
     * Upper bound on headline rows built by setTopNews.
     */
    private final int      TOP_NEWS_MAX   = 3;
    /**
     * Page currently in front. onClick handles menu entries only while this is PAGE_TOP, and the
     * back key and right swipe use it to choose between prev() and close().
     */
    private int            mCurrentPage;
    /**
     * Row index passed to the last next() call, or NO_OPEN. It is read after the news page
     * appears, to select that row and expand it.
     */
    int mOpenNews;
    /**
     * Host activity used to start screens, to log events through stampAsync, and as the context
     * for UserInfoManager and the screen width.
     */
    SnsHomeActivity mActivity;

    // items
    ArrayList<String>      mTopNewsTitleList = new ArrayList<String>();
    /**
     * Expandable list on the news page. It receives its adapter once, from either setNoticeData or
     * visibleListView.
     */
    CameranAnimatedExpandableListView      mListView;
    /**
     * Created lazily with the first list shown. While it is null, next() and nextListener start a
     * fetch instead of selecting a row.
     */
    CameranOfficialNewsAnimatedExpandableListAdapter mAdapter         = null;
    /**
     * True while viewGroup is attached to parentLayout. show() adds the view only when this is
     * false, and the close paths clear it after removing the view.
     */
    private boolean mAddViewFlg;
    /**
     * Page index sent with each request; the scroll listener increments it before starting the
     * next fetch.
     */
    int mLoadPage = START_PAGE;
    /**
     * Total notice count from the latest successful response, or 0 when the count is missing or
     * not numeric.
     */
    int mMaxCount = 0;
    /**
     * Rows shown on the news page: page 0 from the server, later pages appended to it, or the
     * cached list as a fallback.
     */
    private ArrayList<NoticeItemDto> mNoticeItemDtoList = null;
    /**
     * List restored from the JSON stored in UserInfoManager. It feeds the headline rows and is the
     * fallback when a response fails.
     */
    private ArrayList<NoticeItemDto> mOldNoticeItemDtoList = null;
    /**
     * Stored per-notice state keyed by keyStr concatenated with sortKey. init() replaces a null
     * map with an empty one, so lookups have a map to read.
     */
    private HashMap<String, NoticeItemStateDto> mNoticeItemStateDtoMap = null;

    /**
     * init() runs inside the constructor, so building the object already reads stored data and may
     * start a request. mAddViewFlg stays false until show() attaches the view.
     */
    public OtherMenuView(SnsHomeActivity activity, CommonActivity common) {
        mActivity = activity;
        this.common = common;
        init();
        mAddViewFlg = false;
    }

    private boolean canAnimation() {
        // Build.VERSION.SDK is the API level as a string. At 11 or higher the
        // translation-animation branches run; below that each transition swaps visibility instead.
        return Integer.valueOf(Build.VERSION.SDK) >= 11;
    }
    
    /**
     * 画面hide時処理
     */
    private void close(){
        // Hides the whole menu. It records notices as read, slides out or detaches the root,
        // collapses the selected news row, hides the cover and notifies the listener. isShowing
        // becomes false immediately, even though the slide runs for another 200 ms.
        Logger.debug(TAG, "close");
        
        // アプリ内のお知らせを読んだことを更新
        UserInfoManager.getInstance(mActivity).computeNoticeReadCountAndSave();
        
        int disp_w = DisplayUtils.getScreenWidth(mActivity);
        if (canAnimation()) {
            // Slides the root one screen width to the right. closeListener detaches it when the
            // motion ends, so mAddViewFlg stays true during the animation.
            com.nineoldandroids.view.ViewPropertyAnimator.animate(viewGroup)
            .setDuration(200L)
            // hide
            .translationX((float) disp_w)
            .setListener(closeListener);
        }else{
            // Without animation the root is detached at once. mAddViewFlg is cleared so that the
            // next show() adds it again.
            parentLayout.removeView(viewGroup);
            mAddViewFlg = false;
        }
        
        // Only runs once a list has been shown. The selected row is collapsed, and that same
        // position is passed back to setSelectedPos.
        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            mAdapter.setUpdateReadFlg(false);
            mListView.collapseGroup(mAdapter.getSelectedPos());
            mAdapter.setSelectedPos(mAdapter.getSelectedPos());
        }
        coverView.setVisibility(View.GONE);
        isShowing = false;

        if( mListener != null ){
            mListener.onClose();
        }
    }

    /**
     * Rebuilds the cached notice list from the JSON array stored in UserInfoManager. It returns
     * null when nothing is stored or the array itself fails to parse. If one element fails, the
     * list keeps the elements parsed before it.
     */
    private ArrayList<NoticeItemDto> getOldNoticeItemDtoList(){
        ArrayList<NoticeItemDto> dtoList = null;
        String responseJson = UserInfoManager.getInstance(mActivity).getNoticeList();
        
        if(responseJson != null){
            try {
                JSONArray jsonArray = new JSONArray(responseJson);
                int length = jsonArray.length();
                dtoList = new ArrayList<NoticeItemDto>(length);
                for(int i=0 ; i<length ; i++){
                    dtoList.add(ApiManagerCameran.parseItemOfNotices(jsonArray.getJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return dtoList;
    }
    
    /**
     * Order matters here. viewGroup is inflated first because setTopNews and every findViewById
     * below read from it. mNewsBadge is looked up before setNewsBadge uses it, and mListView
     * before the final branch, where visibleListView attaches the adapter.
     */
    private void init() {
        Context c = mActivity;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewGroup = (ViewGroup) inflater.inflate(R.layout.menu, null,false);
        LayoutParams fillLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewGroup.setLayoutParams(fillLayoutParams);
        // カバービュー
        coverView = viewGroup.findViewById(R.id.menu_cover);
        // トップニュースリスト
        mOldNoticeItemDtoList = getOldNoticeItemDtoList();
        setTopNews(mOldNoticeItemDtoList);
        // 既読リスト
        mNoticeItemStateDtoMap = ApiManagerCameran.getNoticeItemStateDtoMap(UserInfoManager.getInstance(mActivity).getNoticeStateList());
        // Missing or unreadable stored state gives an empty map, so the flag-copy loops always
        // have a map to read.
        if( mNoticeItemStateDtoMap == null )
            mNoticeItemStateDtoMap = new HashMap<String, NoticeItemStateDto>();
        // 閉じるボタン
        viewGroup.findViewById(R.id.btn_close).setOnTouchListener(this);
        // メニュービュー
        menuView = viewGroup.findViewById(R.id.menu_menuview);
        // スワイプでMenuViewを隠す
        SwipeGestureFrameLayout mainLayout = (SwipeGestureFrameLayout) viewGroup.findViewById(R.id.main_frame_layout);
        mainLayout.setSwipe(false, true);
        mainLayout.setSwipeListener(this);
        // サイズ設定
        LayoutParams btnLayoutParams = (LayoutParams) mainLayout.getLayoutParams();
        // The panel width is 86 percent of the screen, multiplied before dividing so that integer
        // math keeps precision. For example, a 1080-pixel screen gives 1080*86/100 = 928.
        btnLayoutParams.width = DisplayUtils.getScreenWidth(mActivity)*86/100;
        mainLayout.setLayoutParams(btnLayoutParams);
        viewGroup.findViewById(R.id.btn_signup).setOnClickListener(this);
        mNewsBadge = (TextView) viewGroup.findViewById(R.id.block_official_news_badge);
        setNewsBadge();
        viewGroup.findViewById(R.id.block_official_news).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_fb).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_tw).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_wallpaper).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_collage).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_gallery).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_settings).setOnClickListener(this);
        viewGroup.findViewById(R.id.setting_menu_support).setOnClickListener(this);
        // ニュースビュー
        mNewsPageView = viewGroup.findViewById(R.id.menu_news_page);
        // リストビュー
        mListView = (CameranAnimatedExpandableListView) viewGroup.findViewById(R.id.news_page_news_list_view);
        viewGroup.findViewById(R.id.news_page_back).setOnClickListener(this);
        //ネットワークがつながってる場合は更新処理
        if(d.j(mActivity)){
            // When d.j(mActivity) is true, the first page is requested and rows appear once
            // callback delivers them. Otherwise the cached list is shown straight away and no
            // request is made.
            startNoticeApiTask();
        }else{
            mNoticeItemDtoList = mOldNoticeItemDtoList;
            visibleListView();
        }
    }

    /**
     * NEWSを開く
     * 
     * @param newsId
     */
    private void next(int newsId) {
        // Opens the news page. newsId is NO_OPEN for the news block entry, or the index of a
        // tapped headline, which is also the row expanded in the list. Each case logs its own
        // event: a headline tap sends its 1-based number and, when known, its title.
        Logger.debug(TAG, "next");
        jp.co.solnevan.mtl.cameran.android.constants.k event = null;
        LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> nextOption = null;
        switch(newsId){
        case NO_OPEN:
            event = jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_TAP_MORENEWS;
            break;
        default:
            nextOption = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
            // Rows are 0-based but logged 1-based, so tapping the second headline (newsId 1) sends
            // "2".
            nextOption.put(jp.co.solnevan.mtl.cameran.android.constants.l.news_list_number, String.valueOf(newsId + 1));
            // Titles come from the last setTopNews run; an index beyond that list simply omits the
            // title.
            if (mTopNewsTitleList != null && newsId < mTopNewsTitleList.size()) {
                nextOption.put(jp.co.solnevan.mtl.cameran.android.constants.l.news_value, mTopNewsTitleList.get(newsId));
            }
            event = jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_TAP_NEWS;
            break;
        }
        mActivity.stampAsync(event, nextOption, true);
        
        // アプリ内のお知らせを読んだことを更新
        UserInfoManager.getInstance(mActivity).computeNoticeReadCountAndSave();
        
        // mCurrentPage switches before the slide starts, so a back press or swipe during the
        // animation already goes to prev().
        mCurrentPage = PAGE_NEWS;
        mOpenNews = newsId;
        int disp_w = DisplayUtils.getScreenWidth(mActivity);
        if (canAnimation()) {
            // Parks the news page one screen width to the right so it always slides in from the
            // edge, wherever an earlier move left it.
            if (ViewHelper.getTranslationX(mNewsPageView) != disp_w) {
                ViewHelper.setTranslationX(mNewsPageView, disp_w);
            }
            // Brought to the front before animating so the page slides over the menu. nextListener
            // then hides the menu and fills or expands the list.
            mNewsPageView.bringToFront();
            com.nineoldandroids.view.ViewPropertyAnimator.animate(mNewsPageView)
            .setDuration(200L)
            // show
            .translationX(0.0F)
            .setListener(nextListener);
        }else{
            //ネットワークがつながってる？
            if(!d.j(mActivity) && mAdapter == null){
                // When d.j fails and there is no adapter, a toast is shown and prev() runs.
                // Execution then continues into the adapter-null branch below.
                ToastUtil.showToast(mActivity, R.string.common_error_network_not_connected);
                this.prev();
            }
            // With no adapter, a fetch starts and the method returns early, skipping the final
            // bringToFront; rows appear when setNoticeData runs.
            if(mAdapter == null){
                startNoticeApiTask();
                return;
            }else{
                // Without animation the page appears at once, and the adapter's selection follows
                // mOpenNews, which may be NO_OPEN.
                mNewsPageView.setVisibility(View.VISIBLE);
                mAdapter.setSelectedPos(mOpenNews);
                // A real item index is marked read and expanded. NO_OPEN leaves every row closed.
                if(mOpenNews != NO_OPEN){
                    mAdapter.setAlreadyRead(mOpenNews);
                    mListView.expandGroup(mOpenNews);
                }
            }
        }
        mNewsPageView.bringToFront();
    }

    /**
     * NEWSを閉じる
     */
    final void prev() {
        // Returns from the news page to the top page. Read counts are recomputed before the badge
        // refresh, so the badge reflects notices just viewed. The news page then slides out or is
        // hidden, and any selected row is collapsed.
        Logger.debug(TAG, "prev");
        
        // アプリ内のお知らせを読んだことを更新
        UserInfoManager.getInstance(mActivity).computeNoticeReadCountAndSave();
        setNewsBadge();
        
        mCurrentPage = PAGE_TOP;
        int disp_w = DisplayUtils.getScreenWidth(mActivity);
        if (canAnimation()) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(mNewsPageView)
            .setDuration(200L)
            // hide
            .translationX((float) disp_w)
            .setListener(prevListener);
        }else{
            menuView.setVisibility(View.VISIBLE);
            menuView.bringToFront();
            mNewsPageView.setVisibility(View.GONE);
            mNewsPageView.invalidate();
        }

        if(mAdapter!=null){
            mAdapter.notifyDataSetChanged();
            mAdapter.setUpdateReadFlg(false);
            // NO_OPEN (-1) means no row is selected, so there is nothing to collapse.
            if(mAdapter.getSelectedPos() != -1){
                mListView.collapseGroup(mAdapter.getSelectedPos());
                mAdapter.setSelectedPos(mAdapter.getSelectedPos());
            }
        }
    }

    /**
     * お知らせバッチ処理
     */
    private void setNewsBadge() {
        // Shows the unread count on the news block badge, for example "3" for three unread
        // notices, and hides the badge when the count is 0.
        int unReadCnt = getUnreadNewsCnt(mActivity);
        if (unReadCnt > 0) {
            mNewsBadge.setVisibility(View.VISIBLE);
            mNewsBadge.setText(String.valueOf(unReadCnt));
        } else {
            mNewsBadge.setVisibility(View.GONE);
        }
    }

    /**
     * 未読数を取得
     * 
     * @param c
     * @return
     */
    public int getUnreadNewsCnt(Context c) {
        // Unread is the total notice count minus the read count, both from UserInfoManager,
        // clamped at 0. A total of 5 with 7 read gives 0 rather than -2.
        UserInfoManager uim = UserInfoManager.getInstance(c);
        int count = uim.getNoticeCount();
        int readCount = uim.getNoticeReadCount();
        int unReadCnt = count - readCount;
        if (unReadCnt < 0) {
            unReadCnt = 0;
        }
        Logger.debug(TAG, "unReadCnt:" + unReadCnt);
        return unReadCnt;
    }

    public void dismiss() {
        // Only logs; hiding the menu goes through close().
        Logger.debug(TAG, "dismiss");
    }

    /**
     * Becomes true in show() and again when the show animation ends; it becomes false in close().
     */
    public boolean isShowing() {
        return isShowing;
    }

    //OnClickListener
    @Override
    public void onClick(View view) {
        // Two switches run one after the other. The first runs only on the top page and handles
        // the menu entries; its default branch catches headline rows, which carry their index as
        // tag. The second runs for every click and handles news list rows and the news page's back
        // button.
        Logger.debug(TAG, "onClick:" + view.getId());
        if(mCurrentPage == PAGE_TOP){
            switch (view.getId()) {
                // ログイン画面を出す
                case R.id.btn_signup:
                    // The menu closes before the signup popup is requested.
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_BANNER, null, true);
                    // メニューを閉じる
                    close();
                    // ログイン画面フラグメント表示
                    mActivity.showSignupPopup("105", "2", null);
                    break;
                // お知らせページ
                case R.id.block_official_news:
                    // オフィシャルニュース開封数
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_OFFICIAL_NEWS, null);
                    this.next(NO_OPEN);
                    break;
                // トップニュースをクリックした場合
                default:
                    // Java picks default only when no case label matches, even though it sits
                    // above other cases here, and its break stops it falling into the Facebook
                    // branch. Only tagged views, the headline rows from setTopNews, open the news
                    // page.
                    if (view.getTag() != null) {
                        int pos = (Integer) view.getTag();
                        // オフィシャルニュース開封数
                        mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_OFFICIAL_NEWS_MORE, null);
                        next(pos);
                    }
                    break;
                //facebook
                case R.id.setting_menu_fb:
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_FB, null, true);
                    // The Facebook and Twitter entries open a fixed page in WebViewActivity
                    // through the "webview_url" extra. They use the same slide transition as the
                    // wallpaper, settings and support screens.
                    Intent intentFb = new Intent(mActivity, WebViewActivity.class);
                    final String FACEBOOK_URL = "https://www.facebook.com/example.page";
                    intentFb.putExtra("webview_url", FACEBOOK_URL);
                    mActivity.startActivity(intentFb);
                    mActivity.overridePendingTransition(R.anim.slide_start_in_anim, R.anim.slide_start_out_anim);
                    break;
                //twitter
                case R.id.setting_menu_tw:
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_TW, null, true);
                    Intent intentTw = new Intent(mActivity, WebViewActivity.class);
                    final String TWITTER_URL = "https://twitter.com/example_page";
                    intentTw.putExtra("webview_url", TWITTER_URL);
                    mActivity.startActivity(intentTw);
                    mActivity.overridePendingTransition(R.anim.slide_start_in_anim, R.anim.slide_start_out_anim);
                    break;
                //壁紙リストへ
                case R.id.setting_menu_wallpaper:
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_WALLPAPER, null, true);
                    mActivity.startActivity(new Intent(mActivity, WallpaperListActivity.class));
                    mActivity.overridePendingTransition(R.anim.slide_start_in_anim, R.anim.slide_start_out_anim);
                    break;
                //コラージュ
                case R.id.setting_menu_collage:
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_COLLAGE, null, true);
                    d.a(mActivity, i.b[0], i.b[1]);
                    break;
                //アルバム
                case R.id.setting_menu_gallery:
                    mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.CAMERA_2_SETTING_ALBUM, null, true);
                    d.a(mActivity, i.a[0], i.a[1]);
                    break;
                //設定
                case R.id.setting_menu_settings:
                    // Settings and support open without logging an event, unlike the other
                    // entries.
                    mActivity.startActivity(new Intent(mActivity, SettingFragmentActivity.class));
                    mActivity.overridePendingTransition(R.anim.slide_start_in_anim, R.anim.slide_start_out_anim);
                    break;
                //サポート
                case R.id.setting_menu_support:
                    mActivity.startActivity(new Intent(mActivity, SupportFragmentActivity.class));
                    mActivity.overridePendingTransition(R.anim.slide_start_in_anim, R.anim.slide_start_out_anim);
                    break;
            }
        }
        switch (view.getId()) {
            // ニュースリストの行
            case 2131362041:
                // The tag is the group position, and null tags are ignored. Tapping an expanded
                // row collapses it. Tapping any other row first collapses the previously selected
                // row, then expands the tapped one and scrolls it to the top.
                Integer pos = (Integer) view.getTag();
                if(pos != null){
                    if(mListView.isGroupExpanded(pos)){
                        mListView.collapseGroupWithAnimation(pos);
                    }else{
                        if(mAdapter.getSelectedPos() != NO_OPEN){
                            mListView.collapseGroup(mAdapter.getSelectedPos());
                        }
                        mListView.expandGroupWithAnimation(pos);
                        mListView.setSelectionFromTop(pos, 0);
                    }
                    // The tapped position becomes the selection whether the row was opened or
                    // closed.
                    mAdapter.setSelectedPos(pos);
                }
                break;

            case R.id.news_page_back:
                this.prev();
                break;
        }
    }

    /**
     * Notice用タスク
     */
    private ApiRequestCommonTask<ApiRequestNoticeDto, ApiResponseNoticeDto> mNoticeTask = null;
    /**
     * Clears mNoticeTask when the task finishes or is cancelled, which lets the scroll listener
     * start the next page. Results go to setNoticeData.
     */
    private AsyncTaskCallback<ApiResponseNoticeDto> callback = new AsyncTaskCallback<ApiResponseNoticeDto>() {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onCancelled() {
            mNoticeTask = null;
        }

        @Override
        public void onPostExecute(ApiResponseNoticeDto data) {
            mNoticeTask = null;
            setNoticeData(data);
        }
    };

    /**
     * Merges a notice response. A status equal to SnsConstants.apiVersion counts as success; any
     * other response, including null, falls back to the cached list. In every case the list is
     * then shown and onFinishGetNotice fires.
     */
    final void setNoticeData(ApiResponseNoticeDto result) {
        if (result != null && SnsConstants.apiVersion.equals(result.status)) {
            // setNoticeCount also saves the count when it parses.
            mMaxCount = setNoticeCount(result);
            
            if (result != null && SnsConstants.apiVersion.equals(result.status)) {
                // Page 0 replaces the list. Later pages append only when both lists exist, so a
                // later page with a null itemList adds nothing.
                if (mLoadPage == 0) {
                    mNoticeItemDtoList = result.itemList;
                } else {
                    if (mNoticeItemDtoList != null && result.itemList != null) {
                        mNoticeItemDtoList.addAll(result.itemList);
                    }

                }
            }
            
            // A successful page 0 without items keeps the cached list, if there is one.
            if(mNoticeItemDtoList == null){
                if(mOldNoticeItemDtoList != null){
                    mNoticeItemDtoList = mOldNoticeItemDtoList;
                }
            }else{
                //UserInfoManagerから各既読ステートデータを取得
                if(mNoticeItemStateDtoMap!=null) {
                    if(mNoticeItemDtoList.size() > 0) {
                        for(int i=0;i<mNoticeItemDtoList.size();i++) {
                            NoticeItemDto dto = mNoticeItemDtoList.get(i);
                            // Only newNotice is copied from the stored state; rows with no stored
                            // entry keep the value from the server.
                            NoticeItemStateDto stateDto = mNoticeItemStateDtoMap.get(dto.keyStr + dto.sortKey);
                            if(stateDto != null) {
                                dto.newNotice = stateDto.newNotice;
                            }
                        }
                    }
                }
                
                // The merged list is serialized and saved, so the next getOldNoticeItemDtoList
                // sees every page loaded so far. A null result leaves the stored list unchanged.
                String json = ApiManagerCameran.reverseNoticeItemDtoList(mNoticeItemDtoList);
                if(json != null){
                    UserInfoManager.getInstance(mActivity).setNoticeList(json);
                }
                
                /** 表示データ更新 */
                if(mAdapter==null) {
                    // The first data creates the adapter with the read-state map and the
                    // update-read flag off. Only this branch installs the paging scroll listener.
                    mAdapter = new CameranOfficialNewsAnimatedExpandableListAdapter(common, R.layout.menu_official_news_row_header, R.layout.menu_official_news_row_child, mNoticeItemDtoList, OtherMenuView.this, OtherMenuView.this);
                    mAdapter.setUpdateReadFlg(false);
                    mAdapter.setNoticeStateMap(mNoticeItemStateDtoMap);
                    mListView.setOnScrollListener(new OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                        }
                        
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                            //最後尾までスクロールで次取得
                            if(totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                                // Fires when the last row is visible, no task is running, and
                                // mMaxCount >= mLoadPage * NUMBER_OF_PAGE. For example, with
                                // mMaxCount 45 and mLoadPage 2, 45 >= 40 holds, so page 3 is
                                // requested. With mLoadPage 3, 45 >= 60 fails and loading stops.
                                if(mNoticeTask == null && mMaxCount >= mLoadPage * NUMBER_OF_PAGE) {
                                    mLoadPage++;
                                    startNoticeApiTask();
                                }
                            }
                        }
                    });
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
            }
        }else{
            // Failure or null response: the news page shows the cached list.
            mNoticeItemDtoList = mOldNoticeItemDtoList;
        }
        
        // visibleListView creates the adapter when none exists yet, as happens on the first
        // fallback to the cached list.
        visibleListView();
        
        if( mListener != null ){
            mListener.onFinishGetNotice();
        }
    }
    
    final void setTopNews(ArrayList<NoticeItemDto> noticeItemDtoList) {
        if (noticeItemDtoList != null) {
            Context c = mActivity;
            LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout top_news_list_view = (LinearLayout) viewGroup.findViewById(R.id.block_top_news_list);
            top_news_list_view.removeAllViews();
            mTopNewsTitleList.clear();
            // Rebuilds at most TOP_NEWS_MAX rows, so a five-item list gives rows 0, 1 and 2. A
            // null list leaves the current rows and titles untouched.
            for (int i = 0; i < noticeItemDtoList.size() && i < TOP_NEWS_MAX; i++) {
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.menu_top_news_item, null, false);
                // This index tag is what onClick's default branch passes to next().
                item.setTag(i);
                item.setOnClickListener(this);
                TextView txt = (TextView) item.findViewById(R.id.block_top_news_title);
                txt.setText(noticeItemDtoList.get(i).title);
                // Titles are kept in row order so next() can log the title of the tapped headline.
                mTopNewsTitleList.add(noticeItemDtoList.get(i).title);
                top_news_list_view.addView(item);
            }
        }
    }

    
    
//    ***************アニメーションリスナ**************************
    /**
     * NEWS開くアニメーション
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener             nextListener   = new com.nineoldandroids.animation.Animator.AnimatorListener() {

                                                  @Override
                                                  public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {

                                                      // Once the news page has slid in, the menu page is
                                                      // hidden. With no adapter, a failing d.j shows a
                                                      // toast and goes back through prev(); otherwise a
                                                      // fetch starts. With an adapter, the row in
                                                      // mOpenNews is selected and, unless it is NO_OPEN,
                                                      // marked read and expanded.
                                                      menuView.setVisibility(View.GONE);
                                                      if (!d.j(mActivity) && mAdapter == null) {
                                                          ToastUtil.showToast(mActivity, R.string.common_error_network_not_connected);
                                                          prev();
                                                          return;
                                                      }
                                                      if (mAdapter == null) {
                                                          startNoticeApiTask();
                                                      } else {
                                                          mAdapter.setSelectedPos(mOpenNews);
                                                          if (mOpenNews != NO_OPEN) {
                                                              mAdapter.setAlreadyRead(mOpenNews);
                                                              mListView.expandGroup(mOpenNews);
                                                          }
                                                      }
                                                  }

                                                  @Override
                                                  public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                                  }
                                              };

    /**
     * メニューを閉じるアニメーション
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener             closeListener  = new com.nineoldandroids.animation.Animator.AnimatorListener() {

                                                  @Override
                                                  public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                                      // End切り替え処理
                                                      viewGroup.setVisibility(View.GONE);
                                                      // After the slide-out the root is detached; clearing
                                                      // mAddViewFlg lets the next show() attach it again.
                                                      parentLayout.removeView(viewGroup);
                                                      
                                                      mAddViewFlg = false;
                                                  }

                                                  @Override
                                                  public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                                  }
                                              };

    /**
     * メニュー表示アニメーション
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener             showListener   = new com.nineoldandroids.animation.Animator.AnimatorListener() {

                                                  @Override
                                                  public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  // show() has already set this flag, so here it is
                                                  // only set again once the slide has finished.
                                                  @Override
                                                  public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                                      // End 切り替え処理
                                                      isShowing = true;
                                                  }

                                                  @Override
                                                  public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                                  }
                                              };

    /**
     * NEWSを閉じるアニメーション
     */
    private com.nineoldandroids.animation.Animator.AnimatorListener             prevListener   = new com.nineoldandroids.animation.Animator.AnimatorListener() {

                                                  @Override
                                                  public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                                                      // Once the news page has slid out, the menu page
                                                      // comes back to the front and the news page is set
                                                      // to GONE, so it no longer takes touches.
                                                      menuView.setVisibility(View.VISIBLE);
                                                      menuView.bringToFront();
                                                      mNewsPageView.setVisibility(View.GONE);
                                                      mNewsPageView.invalidate();
                                                  }

                                                  @Override
                                                  public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                                                  }

                                                  @Override
                                                  public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                                                  }
                                              };

    @Override
    public void onSwipeLeft() {
    }
    
    /**
     * Only right swipes act: on the news page they go back one page, and on the top page they
     * close the menu.
     */
    @Override
    public void onSwipeRight() {
        // 右スワイプ
        if(mCurrentPage == PAGE_NEWS){
            prev();
        }else if(mCurrentPage == PAGE_TOP){
            close();
        }
    }

//  ******************************************************************************************************************
//  タッチイベント
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The close button acts on ACTION_DOWN and consumes that event; every other view or action
        // returns false.
        boolean result = false;
        switch (view.getId()) {
            case R.id.btn_close:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        close();
                        result = true;
                        break;
                }
                break;
        }
        return result;
    }

    /**
     * Attaches the menu to the given layout once and slides it in on the top page. Cached notices
     * are re-read on each show, so the headlines and badge reflect data saved since the last
     * fetch. isShowing is set at once, not after the slide.
     */
    public void show(RelativeLayout view) {
        Logger.debug(TAG, "show");
        mCurrentPage = PAGE_TOP;
        
        parentLayout = view;
        // The news page is hidden so the menu always opens on the top page.
        if(mNewsPageView.getVisibility() != View.GONE){
            mNewsPageView.setVisibility(View.GONE);
        }
        if(mAddViewFlg == false){
            parentLayout.addView(viewGroup);
            mAddViewFlg = true;
        }
        parentLayout.setVisibility(View.VISIBLE);
        // トップニュースリスト
        mOldNoticeItemDtoList = getOldNoticeItemDtoList();
        setTopNews(mOldNoticeItemDtoList);
        setNewsBadge();

        Logger.debug(TAG, "viewGroupX:" + ViewHelper.getTranslationX(viewGroup));
        Logger.debug(TAG, "menuViewX:" + ViewHelper.getTranslationX(menuView));
        Logger.debug(TAG, "mNewsPageViewX:" + ViewHelper.getTranslationX(mNewsPageView));

        int disp_w = DisplayUtils.getScreenWidth(mActivity);
        // Animation branch: the root is placed at 0 and both pages are parked one screen width to
        // the right. Only the menu page then slides in; the news page stays off screen until
        // next().
        if (canAnimation()) {
            viewGroup.setVisibility(View.VISIBLE);
            if(ViewHelper.getTranslationX(viewGroup)!= 0){
                ViewHelper.setTranslationX(viewGroup, 0);
            }
            if (ViewHelper.getTranslationX(menuView) != disp_w) {
                ViewHelper.setTranslationX(menuView, disp_w);
            }
            if (ViewHelper.getTranslationX(mNewsPageView) != disp_w) {
                ViewHelper.setTranslationX(mNewsPageView, disp_w);
            }

            com.nineoldandroids.view.ViewPropertyAnimator.animate(menuView)
            .setDuration(200L)
            // show
            .translationX(0.0F)
            .setListener(showListener);
        }else{
            viewGroup.setVisibility(View.VISIBLE);
            menuView.setVisibility(View.VISIBLE);
            mNewsPageView.setVisibility(View.GONE);
        }
        menuView.bringToFront();
        coverView.setVisibility(View.VISIBLE);
        isShowing = true;
    }

    @Override
    public void onClickLink(String url) {
        // Links under the push contents base URL open in the app and log a TIPS_OPEN_MODAL event
        // with root "1", but only when d.j is true. Other URLs go to whatever app handles
        // ACTION_VIEW.
        if(url.startsWith(PushContentsUrlUtil.getBaseContentsUrl())){
            if(d.j(mActivity)){
                LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String> hashMap = new LinkedHashMap<jp.co.solnevan.mtl.cameran.android.constants.l, String>();
                hashMap.put(jp.co.solnevan.mtl.cameran.android.constants.l.root, "1");
                mActivity.stampAsync(jp.co.solnevan.mtl.cameran.android.constants.k.TIPS_OPEN_MODAL, hashMap, true);
                
                showPushWebContentsActivity(url);
            }else{
                ToastUtil.showToast(mActivity, R.string.common_error_network_not_connected);
            }
        }else{
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mActivity.startActivity(intent);
        }
    }

     /**
     * プッシュプッシュコンテンツ画面Activity起動
     * @param url
     */
    private void showPushWebContentsActivity(String url){
        // Opens WebViewActivity for a result with request code 106, and with the close type and
        // button type extras both set to 1. The result is delivered to mActivity.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("webview_url", url);
        intent.putExtra("webview_close_type", 1);
        intent.putExtra("webview_btn_type", 1);
        mActivity.startActivityForResult(intent, 106);
        mActivity.overridePendingTransition(R.anim.slide_up_in_anim, 2130968589);
    }

    /**
     * The back key follows the same rule as a right swipe.
     */
    public void onPressBackKey(){
        if(mCurrentPage == PAGE_NEWS){
            prev();
        }else if(mCurrentPage == PAGE_TOP){
            close();
        }
    }
    
    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnOtherMenuListener( OnOtherMenuListener listener ){
        mListener = listener;
    }

    /**
     * データ数
     * @param result
     */
    protected int setNoticeCount(ApiResponseNoticeDto result) {
        // Parses the response's count string; on success the count is saved through
        // UserInfoManager and returned. A null result, a null count or a non-numeric count gives
        // 0, and nothing is saved.
        int count = 0;
        if(result != null && result.count != null){
            try {
                count = Integer.valueOf(result.count);
                //取得したカウントを保存
                UserInfoManager.getInstance(mActivity).setNoticeCount(count);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return count;
    }
    
    final void startNoticeApiTask() {
        ApiRequestNoticeDto param = new ApiRequestNoticeDto();
        // The request carries the default locale as a string and the current mLoadPage.
        param.locale = Locale.getDefault().toString();
        param.page = mLoadPage;
        // Storing the task keeps mNoticeTask non-null until callback clears it, which stops the
        // scroll listener from starting a second request.
        mNoticeTask = new m(this, mActivity, callback);
        mNoticeTask.setExecTokenCheck(false);
        mNoticeTask.executeSafety(new ApiRequestNoticeDto[]{param});
    }
    
    /**
     * リストを表示させる
     */
    private void visibleListView(){
        if(mNoticeItemDtoList!=null) {
            /** UserInfoManagerから各既読ステートデータを取得 */
            if(mNoticeItemStateDtoMap!=null && mNoticeItemDtoList.size()>0) {
                // Shows mNoticeItemDtoList after copying the stored newNotice flags onto it; a
                // null list does nothing. Unlike setNoticeData, this branch attaches no scroll
                // listener when it creates the adapter.
                for(int i=0;i<mNoticeItemDtoList.size();i++) {
                    NoticeItemDto dto = mNoticeItemDtoList.get(i);
                    NoticeItemStateDto stateDto = mNoticeItemStateDtoMap.get(dto.keyStr + dto.sortKey);
                    if(stateDto != null) {
                        dto.newNotice = stateDto.newNotice;
                    }
                }
            }
            
            if(mAdapter==null) {
                mAdapter = new CameranOfficialNewsAnimatedExpandableListAdapter(common, R.layout.menu_official_news_row_header, R.layout.menu_official_news_row_child, mNoticeItemDtoList, OtherMenuView.this, OtherMenuView.this);
                mAdapter.setNoticeStateMap(mNoticeItemStateDtoMap);
                // The adapter is attached only when the list view was found.
                if(mListView != null)  mListView.setAdapter(mAdapter);
            }else{
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
