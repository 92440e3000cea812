/*
 * Lets the user search for another account by a typed ID, lists the matches, and lets them open a
 * result or follow or unfollow it. The search button and the keyboard's editor action both call
 * startFindFriendsTask, which clears the list, shows progress and posts the ID with the app token;
 * no new search starts while mFindFriendsTask is set. Taps on list rows reach onClickExec carrying
 * the row's DTO as the view tag. An image tap opens that user's timeline, and a follow tap either
 * shows the signup window to unregistered users or flips the follow flag through startFollowTask.
 * Tab visibility is updated by posting mTabVisibilityControlRunnable after a delay from
 * onCreateExec, from focus gain and from later resumes, and onPause cancels any pending post.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsHomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsPostFindFriendsIdSearchDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsPostFindFriendsFriendsDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsFindFriendsEachSnsAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFindFriendsEachSnsTask;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestSnsPostFollowTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.view.DetectableSoftKeyRelativeLayout;
import calvizo.core.exception.CoreException;
import calvizo.core.http.StringUtils;

/** 友達をｼｽﾃﾑﾕｰｻﾞID検索 */
public class SnsFindFriendsIdSearchFragment extends CommonFragment {

    /** クラスタグ用文字列定数 */
    public static final String TAG = SnsFindFriendsIdSearchFragment.class.getSimpleName();

    /** 引き数TAG用キー */
    public static final String KEY_ARGUMENTS_TAG = "tag";

    /** 表示フラグ */
    boolean mActiveFragment;

    EditText mIdEditText; //検索ワード入力ｴﾃﾞｨｯﾄﾃｷｽﾄ

    String displayName; // 検索ApiにPostするID

    Context mContext;
    /**
     * Built in onCreateExec with this fragment passed in, and cleared before each search so old
     * results never mix with new ones.
     */
    SnsFindFriendsEachSnsAdapter mAdapter;
    /**
     * Acts as the in-flight guard: while it is non-null, startFindFriendsTask does nothing.
     */
    ApiRequestSnsPostFindFriendsEachSnsTask mFindFriendsTask;
    TextView mNotFoundTextview;
    /**
     * Set on every follow-area tap before the registration check, so the tapped row is still held
     * when the signup window is shown instead of following.
     */
    ApiResponseSnsPostFindFriendsFriendsDto mOnClickTempDto;
    private ListView mListView;

    /**
     * Obtained from the parent SnsHomeActivity; onPause sets its listener to null.
     */
    DetectableSoftKeyRelativeLayout mMainViewLayout;
    jp.co.solnevan.mtl.cameran.common.android.view.SoftKeyListener mSoftKeyShowListener;

    private static final float TEXT_SIZE = 16;
    /**
     * setTextSize(float) reads the value as scaled pixels, so the edit text starts at 11sp to
     * match the hint.
     */
    private static final float TEXT_HINT_SIZE = 11;

    @Override
    protected void onCreateExec(Bundle savedInstanceState) throws CoreException {
        Logger.debug("onCreateExec");
        mFromOnCreate = true;
        // The application context, not the activity, is passed to the adapter and to the search
        // task.
        mContext = getActivityNotNull().getApplicationContext();
        mAdapter = new SnsFindFriendsEachSnsAdapter(mContext, 0, true, true, this);
        mAdapter.setMyIdentifier(getSignupId());

        // The parent must be AsyncTaskCallback SnsHomeActivity, or this cast throws.
        mMainViewLayout = ((SnsHomeActivity)getParentNotNull()).getMainLayout();
        // Passing true sets mRequestFocusEditText to true before the delayed runnable first runs.
        setTabVisibilityBySoftKeyStatus(true);
    }

    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateViewExec");

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.mainview_sns_find_friends_id_search, container, false);

        init(view, inflater);

        return view;
    }

    /**
     * The logo, search and clear controls all register this fragment as their click listener, so
     * their taps end up in onClickExec.
     */
    private void init(View rootView, LayoutInflater inflater) {
        rootView.findViewById(R.id.sub_logo_layout).setOnClickListener(this); //ｻﾌﾞﾛｺﾞﾒﾆｭｰ

        ((Button)(rootView.findViewById(R.id.search_button))).setOnClickListener(this); // 検索ﾎﾞﾀﾝ
        ((Button)(rootView.findViewById(R.id.search_clear_button))).setOnClickListener(this); // 検索ｸﾘｱﾎﾞﾀﾝ
        mNotFoundTextview = ((TextView)rootView.findViewById(R.id.info_textview));
        mNotFoundTextview.setVisibility(View.GONE);

        mIdEditText = (EditText) rootView.findViewById(R.id.sns_find_friends_id_search_edittext);

        // getInputExtras(true) creates the extras bundle when none exists, and the allowEmoji flag
        // in it is handed to the input method.
        Bundle bundle = mIdEditText.getInputExtras(true);
        if (bundle != null)
        bundle.putBoolean("allowEmoji", true);

        // The text is cleared before mTextWatcher is attached, so this reset is not reported to
        // the watcher.
        mIdEditText.setText(null);
        mIdEditText.addTextChangedListener(mTextWatcher);
        mIdEditText.setTextSize(TEXT_HINT_SIZE);
        mIdEditText.setHint(R.string.sns_find_friends_cameran_id_search_hint);
        mIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
                //enter、searchﾎﾞﾀﾝ押下で 検索APIｷｯｸ
                startFindFriendsTask();
                // Returning true consumes every editor action, enter included, whether or not a
                // search actually started.
                return true;
            }
        });
        // IDフォーカス処理
        mIdEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean fromFocus) {
                // Only gaining focus is forwarded; losing focus leaves the tab state as it was.
                if (fromFocus) {
                    setTabVisibilityBySoftKeyStatus(fromFocus);
                }
            }
        });

        StringBuilder sb = new StringBuilder(getStringSafety(R.string.sns_find_friends_cameran_id_search_helper));
        TextView hintview =((TextView) rootView.findViewById(R.id.id_search_helper));
        hintview.setText(sb) ;

        // 一覧ListView
        mListView = ((ListView) rootView.findViewById(R.id.sns_find_friends_timeline_listview));
        mListView.setScrollingCacheEnabled(false);

        mListView.setAdapter(mAdapter);
    }
    /**
     * 検索ボタンタップ処理
     */
    final void startFindFriendsTask() {
        // A second tap during a search is ignored; an empty or blank-free empty string also starts
        // nothing, and the keyboard stays open in that case.
        if (mFindFriendsTask == null) {
            // キーワード設定
            displayName = mIdEditText.getText().toString();
            // 未検索時、かつ検索ワードが空ではない場合のみ処理を実施
            if (!StringUtils.isEmpty(displayName)) {
                // キーボードを閉じる
                hideSoftInput();

                //ｳｨﾝﾄﾞｳとﾘｽﾄをｸﾘｱしてから、検索時のみprogressを表示
                mNotFoundTextview.setVisibility(View.GONE);
                // The list and the not-found text are cleared before progress is shown, so the
                // previous result never stays on screen during a new search.
                mAdapter.clear();
                showProgress();

                ApiRequestSnsPostFindFriendsIdSearchDto requestDto = new ApiRequestSnsPostFindFriendsIdSearchDto();
                requestDto.displayName = displayName;
                requestDto.token = getAppToken();

                mFindFriendsTask = new ApiRequestSnsPostFindFriendsEachSnsTask(mContext, mFindFriendsCallback);

                // Users not registered with the SNS still search, but the task's token check is
                // switched off for them.
                if (!UserInfoManager.isRegistSns(this)) {
                    mFindFriendsTask.setExecTokenCheck(false);
                }
                mFindFriendsTask.executeSafety(requestDto);
                // The task is started first and then handed to addTask.
                addTask(mFindFriendsTask);
            }
        }
    }

    /**
     * ID取得Callback
     */
    private AsyncTaskCallback<ApiResponseSnsPostFindFriendsDto> mFindFriendsCallback //
            = new ej(this);

    /**
     * Keyed by the user's identifier; an entry blocks a second follow request for the same user
     * from startFollowTask.
     */
    Map<String, RunningFollowTaskControl> mRunningTaskMap = new HashMap<String, RunningFollowTaskControl>();

    /** フォローAPI管理 */
    public class RunningFollowTaskControl {
        public ApiResponseSnsPostFindFriendsFriendsDto dto;
        public BaseAdapter adapter;
        final SnsFindFriendsIdSearchFragment owner;

        public RunningFollowTaskControl(SnsFindFriendsIdSearchFragment owner, ApiResponseSnsPostFindFriendsFriendsDto dto, BaseAdapter adapter) {
            this.owner = owner;
            this.dto = dto;
            this.adapter = adapter;
        }
    }

    /**
     * フォローAPI Call back
     */
    private AsyncTaskCallback<ApiRequestSnsPostFollowTask.ResponsePostFollow> mPostFollowCallback //
            = new ek(this);

    /**
     * ｷｰﾜｰﾄﾞTextｴﾃﾞｨｯﾄ用TextWatcher
     */
    private TextWatcher mTextWatcher //
            = new el(this);

    /**
     * Handler() binds to the looper of the thread that creates the fragment, and the delayed tab
     * runnable runs there.
     */
    private Handler mHandler = new Handler();
    private Runnable mTabVisibilityControlRunnable = new em(this);

    // 再開時はﾌｫｰｶｽしないように制御用
    boolean mRequestFocusEditText = false;

    /**
     * ﾀﾌﾞ制御.<br/>
     *
     * <pre>
     * ﾌｫｶﾞｰｽを取得時にﾀﾌﾞ削除するが、そのままだとｷｰﾎﾞｰﾄﾞと重なり操作性に影響があるため、
     *  softkeyの挙動に合わせてﾀﾌﾞの表示/非表示を制御する.
     * </pre>
     */
    private void setTabVisibilityBySoftKeyStatus(boolean hasFocues) {
        // Each call queues one more run of the same runnable; removeCallbacks in onPause drops
        // every queued run at once.
        try {
            // ｿﾌﾄｷｰﾎﾞｰﾄﾞの初期状態を常に非表示にする
            getParentNotNull().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // ﾀﾌﾞにﾌｫｶｽを再取得させないように制御
            mRequestFocusEditText = hasFocues;
            // ｷｰﾎﾞｰﾄﾞ状態に合わせてﾀﾌﾞの表示制御
            // - ｷｰﾎﾞｰﾄﾞの状態では即時の判断ができないため遅延動作で処理.
            mHandler.postDelayed(mTabVisibilityControlRunnable, 200);
        } catch ( CoreException e ) {
            // If getParentNotNull throws, the exception is only logged, and neither the flag nor
            // the delayed post is set.
            Logger.logException(e);
        }
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        super.onResume();

        // True between onResume and onPause.
        mActiveFragment = true;

        // Resumes after the first one pass false, so the edit text is not treated as focused on
        // return.
        if (!mFromOnCreate)
        setTabVisibilityBySoftKeyStatus(false);
        mFromOnCreate = false;
    }

    private boolean mFromOnCreate;
    @Override
    public void onPause() {
        Logger.debug("onPause");

        // Cancels a pending tab update so it cannot run while the fragment is paused.
        mHandler.removeCallbacks(mTabVisibilityControlRunnable);
        // ﾘｽﾅｰ解除
        mMainViewLayout.setListener(null);
        mActiveFragment = false;
        super.onPause();
    }

    /**
     * クリック処理.
     */
    @Override
    protected void onClickExec(View v) {

        switch (v.getId()) {
            // ｻﾌﾞﾛｺﾞﾀｯﾌﾟ 前画面に戻る
            case R.id.sub_logo_layout:
                prevFragment();
                break;
            // 検索ﾎﾞﾀﾝ
            case R.id.search_button:

                try {
                    startFindFriendsTask();
                } catch (CoreException e) {
                    // ｴﾗｰﾄｰｽﾄ表示
                    showToastCommonError();
                    Logger.logException(e);
                }
                break;
            // 検索ｸﾘｱﾎﾞﾀﾝ
            case R.id.search_clear_button:
                mIdEditText.setText("");
                break;

            default:

                // nullまたはTag無しは処理しない
                final Object o = v.getTag();

                if (o == null) {
                    break;
                }
                if (o instanceof ApiResponseSnsPostFindFriendsFriendsDto == false) {
                    break;
                }
                final ApiResponseSnsPostFindFriendsFriendsDto dto = (ApiResponseSnsPostFindFriendsFriendsDto)o;

                // ﾀｯﾌﾟされたViewに応じて処理
                switch (v.getId()) {
                    case R.id.friends_image:
                        // 画像タップ時の動作

                        Bundle tBundle = new Bundle();
                        tBundle.putInt("dto_type", 1);
                        tBundle.putString("id", dto.identifier);
                        // The timeline screen receives dto_type 1 and the tapped user's identifier
                        // under "id".
                        SnsTimelinesFragment detailFragment = new SnsTimelinesFragment();
                        detailFragment.setArguments(tBundle);

                        nextFragment(detailFragment);
                        break;
                    case R.id.follow_button_area:
                        try {

                            // タップされたDTOを保持
                            mOnClickTempDto = dto;
                            // ログインしていない場合のログイン導線を出す
                            if (!UserInfoManager.isRegistSns(this)) {
                                //キーボードを閉じる
                                hideSoftInput();
                                // The adapter is refreshed before the signup window appears, and
                                // the follow flag is left untouched.
                                mAdapter.notifyDataSetChanged();
                                showSignupWindow("100", "6", new eo(this));
                                break;
                            }

                            // LinkedHashMap keeps insertion order, so search_id is stamped before
                            // user_id.
                            LinkedHashMap<l, String> map = new LinkedHashMap<l, String>();
                            map.put(l.search_id, dto.cameranId);
                            map.put(l.user_id, dto.identifier);
                            stampAsync(k.OTHER_ADD_FRIEND_ID_FOLLOW, map, true);

                            // The event is stamped before the follow starts, so it is recorded
                            // even when startFollowTask returns without acting.
                            startFollowTask(dto, mAdapter);
                            break;
                        } catch ( CoreException e ) {
                            Logger.logException(e);
                        }

                        break;
                }
                break;
        }

    }

    /**
     * Updates the row first and calls the server afterwards. For example, if dto.follow is
     * flagTrue it becomes flagFalse, the row redraws, and the task is sent false with the
     * identifier. An empty app token makes the method do nothing, and nothing is flipped.
     */
    public void startFollowTask(ApiResponseSnsPostFindFriendsFriendsDto dto, BaseAdapter adapter) {
        // ﾛｸﾞｲﾝﾁｪｯｸ.
        String token = getAppToken();
        if (StringUtils.isEmpty(token) == false) {

            // 連打ﾃｨｯﾄ防止
            if (mRunningTaskMap.containsKey(dto.identifier)) {

                // A repeat tap while the user's identifier is still in the map only redraws the
                // row; the flag keeps its pending value.
                Logger.debug(TAG, "連打防止");

                // 再度画像をｾｯﾄ
                adapter.notifyDataSetChanged();

            } else {

                // ﾌｫﾛｰ状況反転.
                if (SnsConstants.flagTrue.equals(dto.follow)) {
                    dto.follow = SnsConstants.flagFalse;
                } else {
                    dto.follow = SnsConstants.flagTrue;
                }
                // 再度画像をｾｯﾄ
                adapter.notifyDataSetChanged();

                RunningFollowTaskControl ctrl = new RunningFollowTaskControl(this, dto, adapter);

                mRunningTaskMap.put(dto.identifier, ctrl);

                // ﾌｫﾛｰAPI実行.
                ApiRequestSnsPostFollowTask task = new ApiRequestSnsPostFollowTask(getActivityNotNull(), mPostFollowCallback);
                // The task is registered with addTask before it is executed.
                addTask(task);
                // The boolean is taken after the flip, so it is true when the new state is SnsConstants.flagTrue.
                task.execute(token, SnsConstants.flagTrue.equals(dto.follow), dto.identifier);

            }
        }
    }

}
