/*
 * Runs one step of a welcome flow: fetches follow candidates into a checkable list and, when the
 * next button is tapped, bulk-follows the checked users and closes the flow through
 * SnsWelcomeActivity. The candidate fetch starts from onCreateViewExec. The next button first
 * stamps the unchecked users, then calls startBulkFollowTask. That method skips the API and closes
 * at once when nobody is checked. The three incentive outcomes all dismiss progress and call
 * closeFragment. onCreateExec decides from UserInfoManager whether this is the first welcome,
 * which makes closeFragment also start the popular screen. The fragment registers itself with
 * SnsWelcomeActivity in onResume and unregisters in onPause.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestBulkFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsAccountFollowUserAdapter;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsAccountFollowUserAdapter.ItemControl;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.ConfigUtil;
import jp.co.solnevan.mtl.cameran.android.util.DialogUtil;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.util.ToastUtil;
import calvizo.core.exception.CoreException;

/**
 * Every cast in this class assumes the host activity is SnsWelcomeActivity; another host makes
 * those casts throw ClassCastException.
 */
public class SnsFollowCandidateUserFragment extends CommonFragment {

    /** リスト */
    private ListView mListView;
    /** 次へボタン */
    private ImageView mNextButton;

    /** アダプタ */
    SnsAccountFollowUserAdapter mAdapter;
    /** フォローユーザー取得タスク */
    ApiRequestCommonTask<ApiRequestDto, ApiResponseSnsFollowCandidateUserDto> mFollowCandidateTask;
    /** 一斉フォロータスク */
    ApiRequestCommonTask<ApiRequestBulkFollowDto, ApiResponseDto> mBulkFollowTask;

    // DTO
    private ApiResponseSnsFollowCandidateUserDto userDto;

    /** 取得レスポンス */
    private AsyncTaskCallback<ApiResponseSnsFollowCandidateUserDto> mFollowCandidateCallback = new er(this);

    /** 一斉フォロー */
    private AsyncTaskCallback<ApiResponseDto> mBulkFollowCallback = new es(this);

    /** 画面タイプ */
    private String mViewType;

    /**
     * True only for the instance that found the first welcome not yet complete; it makes
     * closeFragment also start the popular activity.
     */
    private boolean mFlgFromFirst;

    public SnsFollowCandidateUserFragment() {
        super();
        mFlgFromFirst = false;
    }

    @Override
    protected void onCreateExec(Bundle savedInstanceState) {
        // Both the adapter and the manager are obtained from the host activity here.
        mAdapter = new SnsAccountFollowUserAdapter(getActivityNotNull(), 0, false);

        // 初回判定
        final Activity activity = getActivityNotNull();
        final UserInfoManager manager = UserInfoManager.getInstance(activity);
        // The welcome is marked complete as soon as this check passes, so later instances see it
        // as done even if this flow never finishes.
        if (manager.isCompleteWelcomeFirst() == false) {
            mFlgFromFirst = true;
            manager.completeWelcomeFirst();
        }
    }

    @Override
    protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
        // attachToRoot is false; the fragment framework attaches the view to the container.
        View v = inflater.inflate(R.layout.mainview_sns_follow_candidate_user, container, false);

        // 次ﾘﾝｸﾎﾞﾀﾝ
        mNextButton = (ImageView) ViewUtil.findViewById(v, R.id.next_button);
        mNextButton.setOnClickListener(this);

        mListView = (ListView) ViewUtil.findViewById(v, R.id.sns_account_follow_user_listview);
        mListView.setScrollingCacheEnabled(false);

        mListView.setAdapter(mAdapter);

        // The candidate request starts only while userDto is null, and
        // startAccountFollowUserApiTask also refuses a second task object.
        if (userDto == null) {
            startAccountFollowUserApiTask(); // APIｷｯｸ
        }

        return v;
    }

    /**
     * Only the next button is toggled; the list stays tappable.
     */
    final void setViewEnabled(boolean enabled) {
        mNextButton.setEnabled(enabled);
    }

    /**
     * ユーザーIDをカンマ区切りで取得.
     *
     * @param listControl
     *        対象リスト
     * @return 対象id
     */
    private String getUserIds(List<ItemControl> listControl) {
        // Joins item ids with commas and removes the trailing comma: ids "a" and "b" give "a,b",
        // and a null or empty list gives "".
        StringBuilder sb = new StringBuilder();

        if (listControl != null && !listControl.isEmpty()) {
            for (ItemControl item : listControl) {
                sb.append(item.id).append(",");
            }
            // 最後の,を削除
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Stamps the tutorial event before the dialog is shown, so it is recorded even if the dialog
     * is never confirmed.
     */
    final void showMsgView(final String msg) {

        final Activity activity = getActivityNotNull();

        final UserInfoManager manager = UserInfoManager.getInstance(activity);

        // スタンプ
        LinkedHashMap<l, String> partam = new LinkedHashMap<l, String>();
        // Fromト流入先画面
        if (activity instanceof SnsWelcomeActivity) {
            // This is the only place mViewType is set, so the next-button stamp sends null as
            // view_type unless this method has run.
            mViewType = ((SnsWelcomeActivity) activity).getViewType();
            partam.put(l.view_type, ((SnsWelcomeActivity) activity).getViewType());
        }
        partam.put(l.user_source, manager.getUserSourceCelebrityId());
        partam.put(l.user_source_url, manager.getUserSourceURL());
        stampAsync(k.TUTO_CELEB_ALT, partam, true);

        // requestFeature must come before setContentView, or the window rejects it; the order
        // below keeps that rule.
        final Dialog dialog = new Dialog(activity);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Color value 0 is fully transparent, so only the layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_common);

        // タイトル
        dialog.findViewById(R.id.title_textview).setVisibility(View.GONE);

        // メッセージ
        TextView messageTextView = (TextView) dialog.findViewById(R.id.message_textview);
        messageTextView.setText(msg);

        // OK
        final Button ok = (Button) dialog.findViewById(R.id.button1);
        ok.setText(R.string.dialog_ok);
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // マニュアル設定
                manager.enableManual(false);
                // 保存
                manager.saveUserInfo();

                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });

        DialogUtil.show(dialog);
    }

    /**
     * インセンティブ取得
     */
    final void getIncentiveWithStampAsyncFollow(int type) {
        // フォロー対象の先頭ユーザー
        List<ItemControl> listControl = mAdapter.getItemControlList(true);
        // Only the first user in the list returned for true is sent as user_id, and nothing is
        // requested when that list is null or empty.
        if (listControl != null && listControl.size() > 0) {
            LinkedHashMap<l, String> map = new LinkedHashMap<l, String>(1);
            map.put(l.user_id, listControl.get(0).id);
            // The type parameter of this method is not passed on; getIncentive always receives 8
            // here.
            getIncentive(8, map);
        }
    }

    @Override
    public void onIncentiveGetSuccess(ApiResponseFilterDLDto data) {
        // All three incentive outcomes end the same way: progress dismissed and the flow closed.
        dismissProgress();
        closeFragment();
    }

    @Override
    public void onIncentiveGetFailed() {
        dismissProgress();
        String errorDebugMsg = "[debug]インセンティブの取得に失敗しました";
        // The failure toast appears only in debug builds; users see the flow close either way.
        if (ConfigUtil.isDebug()) {
            ToastUtil.showToast(getActivity(), errorDebugMsg);
        }
        closeFragment();
    }

    @Override
    public void onIncentiveHaveAlready() {
        dismissProgress();
        closeFragment();
    }

    /**
     * アカウントフォローユーザー取得API
     */
    private void startAccountFollowUserApiTask() {
        // At most one candidate task object is created per fragment, because nothing shown resets
        // this field.
        if (mFollowCandidateTask == null) {
            showProgress();
            ApiRequestDto requestDto = new ApiRequestDto();
            requestDto.token = getAppToken();
            // Progress is shown before the task is created and started.
            mFollowCandidateTask = new et(this, getActivityNotNull(), mFollowCandidateCallback);

            addTask(mFollowCandidateTask);
            mFollowCandidateTask.executeSafety(requestDto);
        }
    }

    /**
     * 一斉フォローAPI
     */
    private void startBulkFollowTask() {
        // Guards against double taps on the next button: once a bulk task exists, further taps do
        // nothing.
        if (mBulkFollowTask == null) {

            List<ItemControl> listControl = mAdapter.getItemControlList(true);
            // With no checked users the flow closes directly, with no progress, no API call and no
            // first-follow flag.
            if (listControl.size() == 0) {
                closeFragment();
                return;
            }

            showProgress();
            // Input and the next button are disabled before the request, so a second bulk follow
            // cannot be started while it runs.
            setAllowCtrl(false);
            setViewEnabled(false);

            // 保存
            UserInfoManager manager = UserInfoManager.getInstance(getActivityNotNull());
            // The first-follow mark is saved before the request is sent, so it stays set even if
            // the request fails.
            manager.setFirstFollow();

            ApiRequestBulkFollowDto requestDto = new ApiRequestBulkFollowDto();
            requestDto.token = getAppToken();
            StringBuilder sb = new StringBuilder();
            for (ItemControl ctrl : listControl) {
                sb.append(ctrl.id).append(",");
            }
            requestDto.userIdentifiers = sb.toString();
            // Same trailing-comma trim as getUserIds: ids 3 and 7 become "3,7," and then "3,7";
            // the length check only protects an empty join.
            if (requestDto.userIdentifiers.length() > 0) {
                requestDto.userIdentifiers = requestDto.userIdentifiers.substring(0, requestDto.userIdentifiers.length() - 1);
            }
            // The request DTO is given both to the task's constructor and to executeSafety.
            mBulkFollowTask = new eu(this, getActivityNotNull(), mBulkFollowCallback, requestDto);

            addTask(mBulkFollowTask);
            mBulkFollowTask.executeSafety(requestDto);
        }
    }

    /**
     * SnsWelcomeActivityを終了する.
     */
    public void closeFragment() {

        try {
            SnsWelcomeActivity activity = (SnsWelcomeActivity) getActivityNotNull();
            Logger.debug("closeFragment activity=" + activity);

            // On the first welcome, the popular activity is started before the welcome stack is
            // cleared.
            if (mFlgFromFirst) {
                activity.startPopularActivity();
            }
            activity.clearStack();
        } catch ( CoreException e ) {
            Logger.logException(e);
        }
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        super.onResume();
        // The tab widget is hidden on every resume, not only the first.
        dismissTabWidget();

        try {
            SnsWelcomeActivity activity = (SnsWelcomeActivity) getActivityNotNull();
            // The activity holds this fragment only between onResume and onPause; onPause sets it
            // back to null.
            activity.setFollowCandidateFragment(this);
        } catch ( CoreException e ) {
            Logger.logException(e);
        }
    }

    @Override
    public void onPause() {
        Logger.debug("onPause");
        super.onPause();

        try {
            SnsWelcomeActivity activity = (SnsWelcomeActivity) getActivityNotNull();
            activity.setFollowCandidateFragment(null);
        } catch ( CoreException e ) {
            Logger.logException(e);
        }

    }

    @Override
    protected void onClickExec(View v) {
        switch (v.getId()) {
        case R.id.next_button:

            UserInfoManager manager = UserInfoManager.getInstance(getActivityNotNull());

            // スタンプ
            LinkedHashMap<l, String> partam = new LinkedHashMap<l, String>();
            // The stamp counts and lists the users left unchecked, the ones returned for false,
            // before the checked ones are followed.
            List<ItemControl> unCheckList = mAdapter.getItemControlList(false);
            partam.put(l.unfollow_count, String.valueOf(unCheckList.size()));
            partam.put(l.unfollow_id, getUserIds(unCheckList));
            // mViewType is set only by showMsgView, so it may be null here.
            partam.put(l.view_type, mViewType);
            partam.put(l.user_source, manager.getUserSourceCelebrityId());
            partam.put(l.user_source_url, manager.getUserSourceURL());
            stampAsync(k.TUTO_FOLLOW_BTN, partam, true);

            // 決定ﾎﾞﾀﾝ.
            startBulkFollowTask();
            break;
        }
    }
}
