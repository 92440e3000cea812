/*
 * Shows follow candidates in the welcome flow and follows the checked ones in one request.
 * createContentView binds FollowCandidateAdapter and starts FollowCandidateTask via
 * loadCandidates. The next button logs the unchecked users and calls followSelectedUsers. That
 * method clears the activity back stack when nothing is checked, otherwise it sends a
 * BulkFollowTask with the checked ids joined by commas. candidateTask and bulkFollowTask are
 * in-flight guards that this package's callbacks clear. onResume registers this fragment with
 * SnsWelcomeActivity and onPause unregisters it.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.SnsWelcomeActivity;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestBulkFollowDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseFilterDLDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsFollowCandidateUserDto;
import jp.co.solnevan.mtl.cameran.android.filters.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.FollowCandidateAdapter;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.FollowCandidateState;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.FeatureFlags;
import jp.co.solnevan.mtl.cameran.android.util.ViewUtils;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.LayoutUtil;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.request.ApiRequestDto;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

import calvizo.core.exception.CoreException;

public class SnsFollowCandidateFragment extends CommonFragment {

	/** フォロー候補画面のリストのアダプタ */
	FollowCandidateAdapter adapter;
	/** フォロー候補取得タスク */
	ApiBaseTask<ApiRequestDto, ApiResponseSnsFollowCandidateUserDto> candidateTask;
	/** フォロー一括実行タスク */
	ApiBaseTask<ApiRequestBulkFollowDto, ApiResponseDto> bulkFollowTask;
	private ImageView nextButton;

	/**
	 * Created once per fragment; they release the task fields when results arrive.
	 */
	private Callback<ApiResponseSnsFollowCandidateUserDto> candidateCallback = new FollowCandidateCallback(this);

	private Callback<ApiResponseDto> bulkFollowCallback = new BulkFollowCallback(this);

	private String viewType;

	/** フォロー候補画面を閉じる
	 *
	 */
	public void closeFragment() {
		try {
			// The host must be a SnsWelcomeActivity; another host throws ClassCastException, which
			// this catch does not handle.
			SnsWelcomeActivity logActhivity = (SnsWelcomeActivity) requireActivity();
			Logger.debug("closeFragment activity=" + logActhivity);
			logActhivity.clearBackStack();
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	/** ユーザー情報のリストから、カンマ区切りのuserIdentifierを作成する
	 * @param items ユーザー情報リスト
	 * @return カンマ区切りのuserIdentifier
	 */
	private String buildUserIdList(List<FollowCandidateState> items) {

		// Example: identifiers a, b, c give "a,b,c"; a null or empty list gives "" and skips
		// deleteCharAt, which would otherwise get index -1.
		StringBuilder ids = new StringBuilder();
		if (items != null && !items.isEmpty()) {
			for (FollowCandidateState item : items) {
				ids.append(item.identifier);
				ids.append(",");
			}
			ids.deleteCharAt(ids.length() - 1);
		}

		return ids.toString();
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws CoreException {
		adapter = new FollowCandidateAdapter(requireActivity(), 0, false);
		UserInfoManager uim = UserInfoManager.getInstance(requireActivity());
		// Sets the first-welcome mark on the first visit; later visits find it set.
		if (!uim.isFirstWelcome()) {
			uim.markFirstWelcome();
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException {
		View view = inflater.inflate(R.layout.sns_follow_candidate_user_layout, container,
				false);

		this.nextButton = (ImageView) ViewUtils.findChildViewOrThrow(view, R.id.sns_follow_candidate_next_button);
		nextButton.setOnClickListener(this);

		ListView l = (ListView) ViewUtils.findChildViewOrThrow(view, R.id.listView);
		l.setScrollingCacheEnabled(false);
		l.setAdapter(adapter);

		// Runs on each view creation; the candidateTask guard blocks a second fetch while one is
		// running.
		loadCandidates();

		return view;
	}

	@Override
	protected void onViewReady(View view) throws CoreException {
		switch (view.getId()) {
		case R.id.sns_follow_candidate_next_button:
			UserInfoManager uim = UserInfoManager.getInstance(requireActivity());
			LinkedHashMap<LogParam, String> l = new LinkedHashMap<>();
			// Unchecked candidates are logged by count and comma-joined ids before the follow
			// request is made.
			List<FollowCandidateState> unfollowedList = adapter.getCheckedItems(false);
			l.put(LogParam.unfollow_count, String.valueOf(unfollowedList.size()));
			l.put(LogParam.unfollow_id, buildUserIdList(unfollowedList));
			l.put(LogParam.view_type, viewType);
			l.put(LogParam.user_source, uim.getUserSource());
			l.put(LogParam.user_source_url, uim.getUserSourceUrl());
			EventTracker.trackEventWithOptions(getActivity(), 1400, l);
			SnsFollowCandidateFragment.this.followSelectedUsers();
			break;
		}
	}

	@Override
	public void onPause() {
		Logger.debug("onPause");
		super.onPause();
		 try {
			SnsWelcomeActivity logActhivity = (SnsWelcomeActivity) requireActivity();
			// Passing null stops the activity holding this fragment while paused; onResume
			// registers it again.
			logActhivity.setLoginFragment((SnsFollowCandidateFragment) null);
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onResume() {
		Logger.debug("onResume");
		super.onResume();
		hideTabBar();

		 try {
				SnsWelcomeActivity logActhivity = (SnsWelcomeActivity) requireActivity();
				logActhivity.setLoginFragment(this);
			} catch (CoreException e) {
				Logger.error(e);
			}
	}

	private void loadCandidates() throws CoreException {
		// FollowCandidateCallback clears candidateTask on every result, so a later call can fetch
		// again.
		if (candidateTask == null) {
			showProgress();
			ApiRequestDto dto = new ApiRequestDto();
			dto.token = getAccountId();

			candidateTask = new FollowCandidateTask(this, requireActivity(), candidateCallback);
			addAsyncTask(candidateTask);
			candidateTask.start(dto);
		}
	}

	private void followSelectedUsers() throws CoreException {

		if (bulkFollowTask == null) {
			List<FollowCandidateState> followedList = adapter.getCheckedItems(true);
			// With no checked users the screen closes without a request, and markFirstFollow is
			// not recorded.
			if (followedList.size() == 0) {
				closeFragment();
				return;
			}
			showProgress();
			// リクエスト中は操作できないようにする
			this.setActivityFlag(false);
			this.setNextButtonEnabled(false);

			UserInfoManager.getInstance(requireActivity()).markFirstFollow();

			ApiRequestBulkFollowDto dto = new ApiRequestBulkFollowDto();
			dto.token = getAccountId();

			StringBuilder sb = new StringBuilder();
			for (FollowCandidateState item : followedList) {
				sb.append(item.identifier).append(",");
			}
			dto.userIdentifiers = sb.toString();
			// 末尾の","を外す
			if(dto.userIdentifiers.length() > 0){
				// Example: checked x and y build "x,y," and become "x,y"; the check always passes
				// here because the list is non-empty.
				dto.userIdentifiers = dto.userIdentifiers.substring(0, dto.userIdentifiers.length()-1);
			}

			// The same dto goes to the constructor and to start, so the task's request field and
			// params[0] are one object.
			bulkFollowTask = new BulkFollowTask(this, requireActivity(), bulkFollowCallback, dto);
			addAsyncTask(bulkFollowTask);
			bulkFollowTask.start(dto);
		}
	}

	void setNextButtonEnabled(boolean enabled) {
		// nextButton is set in createContentView; a call before the view exists throws
		// NullPointerException.
		nextButton.setEnabled(enabled);
	}

	@Override
	public void onFilterInfo(ApiResponseFilterDLDto response) {
		dismissProgress();
		// The screen closes after the filter info arrives.
		closeFragment();
	}

	@Override
	public void onFilterError() {
		dismissProgress();
		// テストモード時のみアラートを表示
		if (FeatureFlags.isTestMode()) {
			LayoutUtil.showMessage(getActivity(), "[debug]インセンティブの取得に失敗しました");
		}
		closeFragment();
	}

	void sendFollowLog() {

		// 選択した先頭のユーザーをログに送る
		List<FollowCandidateState> checkedItems = adapter.getCheckedItems(true);
		// Only the first checked user is logged; with none checked, nothing is sent.
		// BulkFollowCallback calls this when checkResponse is false.
		if (checkedItems != null && checkedItems.size() > 0) {
			LinkedHashMap<LogParam, String> l = new LinkedHashMap<LogParam, String>();
			FollowCandidateState item = checkedItems.get(0);
			l.put(LogParam.user_id, item.identifier);
			sendActionLog(8, l);
		}
	}
}
