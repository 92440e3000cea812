/*
 * Loads the celebrity feed for a pull-to-refresh list and keeps it in three fragment-held lists
 * (grid, special, ranking) that are handed to SnsOfficialPostAdapter2 when the fragment is
 * created, so onCreateExec must run before the view is built. startOfficalPostApiTask sends a
 * page-0 request through a task wired to mOfficialPostCallback. setData appends a response's posts
 * to the three lists and registers every poster other than the current user with CameranApp.
 * onResume logs the screen, may show a one-time guide dialog, refreshes the adapter and reloads
 * when the stored signup id has changed, while clicks open a celebrity's timeline or follow or
 * unfollow them, with logging.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.solnevan.mtl.cameran.android.CameranApp;
import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.activity.sns.activity.CommonFragmentActivity;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsOfficialPostDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseApplicationJsonDto.ApiResponseApplicationJsonAlertPopularDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsAccountsAccountDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsPostDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsOfficialPostAdapter2;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

public class SnsNewOfficialPostFragment2 extends CommonPullToRefreshListFragment {

	SnsOfficialPostAdapter2 mAdapter;

	ApiRequestCommonTask<ApiRequestSnsOfficialPostDto, ApiResponseSnsOfficialPostsDto> mOfficialPostTask;

	/** ユーザーのsignupId */
	private String mSignupId;
	
	/** グリッドセレブ */
	private List<ApiResponseSnsOfficialPostsPostDto> gridCeleb = new ArrayList<ApiResponseSnsOfficialPostsPostDto>();
	/**
	 * Filled from the response's specialCelebrityDto list in setData.
	 */
	private List<ApiResponseSnsOfficialPostsPostDto> specialCeleb = new ArrayList<ApiResponseSnsOfficialPostsPostDto>();
	/**
	 * Filled from the response's rankingCelebrityDto list in setData.
	 */
	private List<ApiResponseSnsOfficialPostsPostDto> rankingCeleb = new ArrayList<ApiResponseSnsOfficialPostsPostDto>();

	/**
	 * Shared by every task created in startOfficalPostApiTask, so all responses go through this
	 * one callback instance.
	 */
	private AsyncTaskCallback<ApiResponseSnsOfficialPostsDto> mOfficialPostCallback = new fr(this);

	/**
	 * Empties all three lists; because setData only appends, call this first when a response
	 * should replace the current content rather than extend it.
	 */
	final void clearData() {
		gridCeleb.clear();
		specialCeleb.clear();
		rankingCeleb.clear();
	}

	/**
	 * Appends to each list from the matching response list, in order. A post by the signed-up user
	 * (identifier equal to getSignupId()) is still listed but not added to the account list.
	 * Nothing is cleared here, so calling this twice with the same dto lists each post twice.
	 */
	final void setData(ApiResponseSnsOfficialPostsDto dto) {
		
		// グリッドセレブリティ
		if (dto.gridCelebrityDto.size() > 0) {
			for (ApiResponseSnsOfficialPostsPostDto postDto : dto.gridCelebrityDto) {
				// 自分でなければ、アカウント一覧に追加する
				if (!postDto.user.identifier.equals(getSignupId())) {
					CameranApp.addAccountList(postDto.user);
				}

				gridCeleb.add(postDto);
			}
		}

		// スペシャルセレブリティ
		if (dto.specialCelebrityDto.size() > 0) {
			for (ApiResponseSnsOfficialPostsPostDto postDto : dto.specialCelebrityDto) {
				// 自分でなければ、アカウント一覧に追加する
				if (!postDto.user.identifier.equals(getSignupId())) {
					CameranApp.addAccountList(postDto.user);
				}

				specialCeleb.add(postDto);
			}
		}

		// ランキング セレブリティ
		if (dto.rankingCelebrityDto.size() > 0) {
			for (ApiResponseSnsOfficialPostsPostDto postDto : dto.rankingCelebrityDto) {
				// 自分でなければ、アカウント一覧に追加する
				if (!postDto.user.identifier.equals(getSignupId())) {
					CameranApp.addAccountList(postDto.user);
				}

				rankingCeleb.add(postDto);
			}
		}
	}

	/**
	 * Shows the celebrity tab guide at most once per alert id: the dialog appears only when an
	 * alert is returned and its id is not yet recorded as read, and the id is recorded right after
	 * showing.
	 */
	private void showGuide() {
		// 有名人タブの説明ダイアログを出す
		try {
			android.support.v4.app.FragmentActivity fragActivity = getActivityNotNull();

			ApiResponseApplicationJsonAlertPopularDto popularAlert = jp.co.solnevan.mtl.cameran.android.util.c.a(fragActivity);
			if (popularAlert != null) {
				UserInfoManager userInfo = UserInfoManager.getInstance((Context) fragActivity);
				if (!userInfo.readPopularAlertId(popularAlert.alertId)) {
					// ret[0] and ret[1] become the dialog's two text values, and ret[2] is turned
					// into a file URI for its image, sized by the alert's imageWidth and
					// imageHeight.
					String[] ret = jp.co.solnevan.mtl.cameran.android.util.c.a(fragActivity, popularAlert);

					Bundle args = SnsAlertDialogFragment.createImageDialogSingleButtonBundle(
							1, ret[0], ret[1], "file:///" + ret[2], getString(R.string.close), popularAlert.imageWidth,
							popularAlert.imageHeight);
					SnsAlertDialogFragment.show(getSupportFragmentManagerNotNull(), args);

					// The id is marked read only after show returns; if a CoreException is thrown
					// before this, it stays unread and the guide is tried again on the next
					// resume.
					userInfo.setPopularAlertId(popularAlert.alertId, true);
				}
			}
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Only one request at AsyncTaskCallback time: while mOfficialPostTask is non-null, reload calls are ignored,
	 * so whoever finishes the task must reset it to null for later reloads to work.
	 */
	private void startOfficalPostApiTask() {
		if (mOfficialPostTask == null) {
			ApiRequestSnsOfficialPostDto requestDto = new ApiRequestSnsOfficialPostDto();

			// The footer is made visible before the request is built, so it is already showing
			// even if the token lookup below throws.
			mAdapter.visibleFooterMore();

			try {
				requestDto.token = getAppToken();

				// Always the first page, so every reload fetches page 0 again.
				requestDto.page = 0;

				mOfficialPostTask = new ft(this, getActivityNotNull(), mOfficialPostCallback);
				// Token checking on the task is turned on only for users registered with the SNS.
				mOfficialPostTask.setExecTokenCheck(UserInfoManager.isRegistSns(this));

				mOfficialPostTask.executeSafety(requestDto);

				addTask(mOfficialPostTask);

			} catch (CoreException e) {
				Logger.logException(e);
			}
		}
	}

	@Override
	protected void onClickExec(View v) {
		Bundle bundle;
		switch (v.getId()) {
		// A click on the view with this raw id calls reload(), which starts a new page-0 request.
		case 2131362297:
			reload();
			break;

		// All three views carry the account dto as their plain tag; a view without a tag does
		// nothing.
		case R.id.photo:
		case R.id.name:
		case R.id.pro:
			/* プロフィールをクリック時 */
			ApiResponseSnsAccountsAccountDto aDto = (ApiResponseSnsAccountsAccountDto) v.getTag();
			if (aDto != null) {

				LinkedHashMap<l, String> map = new LinkedHashMap<l, String>();
				map.put(l.user_id, aDto.identifier);
				stampKLAsync(k.POPULAR_OFFICIAL_PROFILE, map, true);

				Fragment next = new SnsTimelinesFragment();

				bundle = new Bundle();
				bundle.putInt("dto_type", 1);
				bundle.putString("id", aDto.identifier);

				next.setArguments(bundle);

				nextFragment(next);
				trackEvent("有名人タブから芸能人プロフィールを表示時", "有名人タブ_" + aDto.displayName, "0", -1);
			}
			break;
		// Unregistered users get the signup window instead of a follow request: the adapter is
		// refreshed first, and the break skips the follow API call.
		case R.id.followBtnLayout:
			/* フォロー/フォロー解除をクリック時 */

			if (!UserInfoManager.isRegistSns(this)) {
				mAdapter.notifyDataSetChanged();
				showSignupWindow("100", "6", new fs(this, v));
				break;
			}

			ApiResponseSnsOfficialPostsPostDto dto = (ApiResponseSnsOfficialPostsPostDto) v
					.getTag(R.id.tag_follow_task_user_dto);

			// The tag holds a zero-based row position, which is logged one-based: the first row
			// (0) is logged as list_number 1.
			int listNumber = (Integer)v.getTag(R.id.tag_list_item_view_position) + 1;

			LinkedHashMap<l, String> mtlLogMapOn = new LinkedHashMap<l, String>();
			mtlLogMapOn.put(l.user_id, dto.user.identifier);
			((CommonFragmentActivity) getActivityNotNull()).setMTLLogOptions(mtlLogMapOn);

			// フォロー/フォロー解除のAPIを呼ぶ
			((CommonFragmentActivity) getActivityNotNull()).startFollowTask(dto.user, mAdapter);

			LinkedHashMap<l, String> advTrackMap = new LinkedHashMap<l, String>();
			advTrackMap.put(l.user_id, dto.user.identifier);
			advTrackMap.put(l.list_number, String.valueOf(listNumber));

			stampAsync(k.POPULAR_OFFICIAL_FOLLOW, advTrackMap, true);

			break;

		// Same profile navigation as the photo/name/pro case, but the account dto is read from the
		// tag_follow_task_user_dto key instead of the plain tag.
		case R.id.ui_next_current_dialog:
			/* プロフィールをクリック時 */
			ApiResponseSnsAccountsAccountDto aSignUpDto = (ApiResponseSnsAccountsAccountDto) v.getTag(R.id.tag_follow_task_user_dto);

			if (aSignUpDto != null) {

				LinkedHashMap<l, String> mapSign = new LinkedHashMap<l, String>();
				mapSign.put(l.user_id, aSignUpDto.identifier);
				stampKLAsync(k.POPULAR_OFFICIAL_PROFILE, mapSign, true);

				Fragment _next = new SnsTimelinesFragment();

				bundle = new Bundle();
				bundle.putInt("dto_type", 1);
				bundle.putString("id", aSignUpDto.identifier);

				_next.setArguments(bundle);

				nextFragment(_next);
				trackEvent("有名人タブから芸能人プロフィールを表示時", "有名人タブ_" + aSignUpDto.displayName, "0", -1);
			}
			break;
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) throws CoreException {
		// Built once per fragment instance, before onCreateViewExec uses it, and given the three
		// list fields that setData fills.
		mAdapter = new SnsOfficialPostAdapter2(getActivityNotNull(), gridCeleb, specialCeleb,
				rankingCeleb, this);

		// Baseline for onResume, which reloads when the stored signup id later differs from this
		// one.
		mSignupId = UserInfoManager.getInstance(getAppContext()).getSignupId();
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sns_fragment_celeb_list2, container, false);
		createListView(view);
		mListView.setScrollingCacheEnabled(false);

		// ListViewのセットの準備
		if ((gridCeleb.size() == 0) && (specialCeleb.size() == 0) && (rankingCeleb.size() == 0)) {
			// With no data yet, the footer is removed and then re-added as non-selectable before
			// setAdapter; removing it first keeps the same footer from being added twice.
			View vFooter = mAdapter.getFooterView();

			mListView.removeFooterView(vFooter);
			mListView.addFooterView(vFooter, null, false);
		}

		mListView.setAdapter(mAdapter);

		// データがない場合は取得する
		if ((gridCeleb.size() == 0) && (specialCeleb.size() == 0) && (rankingCeleb.size() == 0)) {
			// Data in the list fields outlives the view, so only a fragment with all three lists
			// empty fetches when its view is created.
			startOfficalPostApiTask();
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			stampAsync(k.POP_CELEB_START, true);
			stampScreen(k.POP_CELEB_START);

			showGuide();

			mAdapter.updateMyIdentifier();

			// 他画面での更新情報を反映
			mAdapter.notifyDataSetChanged();

			// SignupIdに変更があれば、リロードする
			String signupId = UserInfoManager.getInstance(getAppContext()).getSignupId();
			// A null id never triggers a reload but is still stored, so a later non-null id counts
			// as a change: null followed by "abc" gives "abc".equals(null) false and reloads.
			if (signupId != null) {
				if (!signupId.equals(mSignupId)) {
					showProgress();
					reload(false);
				}
			}
			mSignupId = signupId;

		} catch (CoreException e) {
		}
	}

	@Override
	public void reload(boolean isClearCache) {
		// isClearCache is ignored; every reload goes through the same request path.
		startOfficalPostApiTask();
	}
}
