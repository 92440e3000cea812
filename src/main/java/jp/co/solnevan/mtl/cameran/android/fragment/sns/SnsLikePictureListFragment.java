/*
 * Shows a paged grid of liked posts and loads them through one API task at a time.
 * startSnsLikePictureListTask builds a request keyed either by the last loaded post's identifier
 * or by "0" to start over. onFinishTask then merges the reply into mSnsLikePictureDto, replacing
 * the list on a pull refresh and appending to it otherwise. The adapter footer switches between a
 * loading row and a retry row, and tapping retry calls back into the loader or reload.
 * mLikePictureTask is non-null while a request is pending, and onFinishTask clears it.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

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
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsTimelinesAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.MentionStringUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

public class SnsLikePictureListFragment extends CommonPullToRefreshListFragment implements AsyncTaskCallback<ApiResponseSnsLikePictureDto> {
	private static final String TAG = SnsLikePictureListFragment.class.getSimpleName();

	/**
	 * Stays null until the first successful page with posts arrives; later pages are added to this
	 * same likePosts list before the adapter is notified.
	 */
	private ApiResponseSnsLikePictureDto mSnsLikePictureDto;
	SnsTimelinesAdapter mAdapter;

	private ApiRequestCommonTask<ApiRequestSnsLikePictureDto, ApiResponseSnsLikePictureDto> mLikePictureTask;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;
	private AbsListView.OnScrollListener mOnScrollListener;

	/**
	 * Records whether the pending request is a pull refresh, so onFinishTask knows to clear the
	 * old posts before adding the new ones.
	 */
	private boolean mPullToRefreash;

	/**
	 * Returns at once while a request is pending, so repeated scroll or retry triggers start no
	 * second request. Example: if the last loaded post has identifier X, refresh=false asks for
	 * the page after X, while refresh=true or an empty list sends "0".
	 */
	final void startSnsLikePictureListTask(boolean refresh) {

		if (mLikePictureTask != null) {
			return;
		}

		mAdapter.visibleFooterMore();

		mPullToRefreash = refresh;

		ApiRequestSnsLikePictureDto dto = new ApiRequestSnsLikePictureDto();

		dto.token = getAppToken();
		if (refresh || mSnsLikePictureDto == null || mSnsLikePictureDto.likePosts == null
				|| mSnsLikePictureDto.likePosts.size() <= 0) {
			dto.identifier = "0";

		} else {
			dto.identifier = mSnsLikePictureDto.likePosts.get(mSnsLikePictureDto.likePosts.size() - 1).identifier;
		}

		// The task is stored before it runs, so the guard above blocks further calls until
		// onFinishTask sets the field back to null.
		mLikePictureTask = new ey(this, getActivityNotNull(), this);
		mLikePictureTask.executeSafety(dto);
		addTask(mLikePictureTask);

	}

	@Override
	protected void onClickExec(View v) {
		if (v.getId() == R.id.HeaderBack) {
			prevFragment();

		} else {
			Object tag = v.getTag();

			// タグの値によって画面遷移させる
			if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
				ApiResponseSnsTimelinesPostsDto dto = ((ApiResponseSnsTimelinesPostsDto) tag);
				switch (v.getId()) {
					// 画像タップ
					case R.id.SnsPostCommentButton:
					case R.id.SnsPostImageView:
					case R.id.SnsPostCommentCount: {
						Fragment fragment = new SnsCommentFragment();
						Bundle bundle = new Bundle();
						bundle.putParcelable(SnsCommentFragment.POST_DTO, dto);
						bundle.putInt(SnsCommentFragment.FROM_SRC, 6);
						fragment.setArguments(bundle);
						nextFragment(fragment);

						break;
					}
				}
			} else if (tag instanceof String && "refresh".equals(tag)) {
				// A response whose status matches SnsConstants.snsJsonCacheKey triggers a full reload instead of fetching
				// the next page.
				if (mSnsLikePictureDto != null && SnsConstants.snsJsonCacheKey.equals(mSnsLikePictureDto.status)) {
					reload();

				} else {
					// Otherwise the retry row asks for the page after the last loaded post.
					startSnsLikePictureListTask(false);
				}
			}
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) throws WrappedException, CoreException {
		mAdapter = new SnsTimelinesAdapter(getActivityNotNull(), this, this);
		mAdapter.changeTimelineGridModeOn(true);
		// Topのプロフィールは非表示
		mAdapter.setTopProfile(false);

		mOnScrollListener = new ew(this);

		mOnGlobalLayoutListener = new ex(this);

	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, "onCreateView");

		View root = inflater.inflate(2130903157, container, false);
		createListView(root);

		// ヘッダ
		root.findViewById(R.id.HeaderBack).setOnClickListener(this);

		mListView.setScrollingCacheEnabled(false);
		mListView.setOnScrollListener(mOnScrollListener);
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		// フッターを出す <<
		if (mSnsLikePictureDto == null) {
			mListView.addFooterView(mAdapter.getFooterView(), null, false);
		}
		// >> フッターを出す

		mListView.setAdapter(mAdapter);

		// A view recreated after data has loaded reuses mSnsLikePictureDto instead of fetching
		// again.
		if (mSnsLikePictureDto == null) {
			startSnsLikePictureListTask(false);

		}

		return root;

	}

	@Override
	public void onFinishTask(ApiResponseSnsLikePictureDto response) {

		// A null response means the request failed, and the retry row is shown; a status equal to
		// SnsConstants.apiVersion counts as success, and any other status shows the retry row and
		// an error.
		dismissProgress();

		if (response == null) {
			// 失敗。更新ボタンを表示する
			mAdapter.visibleFooterRefresh();
			mLikePictureTask = null;
			return;

		} else if (SnsConstants.apiVersion.equals(response.status)) {

			boolean isFooterRefresh = false;

			// A successful reply with no posts goes to the else branch, which removes the footer
			// so no loading or retry row is left.
			if (response.likePosts != null && response.likePosts.size() > 0) {

				// beforeSize is compared with the list size after merging, and equal sizes show
				// the retry row. Example: appending 10 posts to 20 gives 30, so the retry row is
				// not shown.
				int beforeSize = 0;
				if (mSnsLikePictureDto != null && mSnsLikePictureDto.likePosts != null) {
					beforeSize = mSnsLikePictureDto.likePosts.size();
				}
				for (ApiResponseSnsTimelinesPostsDto post : response.likePosts) {

					// Mention text is rebuilt for every page, the first load, later pages and a
					// pull refresh alike.
					if (post.mentionUsers.size() > 0) {
						try {
							post.userPositions = new SparseArray<>();
							post.text = MentionStringUtil.getMentionString(post.mentionText, post.mentionUsers,
									post.userPositions, getActivityNotNull(), MentionStringUtil.FLAG_POST_MENTION);

						} catch (CoreException e) {
							// If building the mention text fails, the partial positions are
							// dropped and the text is blanked, so the post shows no mention text.
							post.userPositions.clear();
							post.userPositions = null;
							post.text = "";
							Logger.logException(e);

						}

					}

				}
				if (mSnsLikePictureDto == null) {
					// 初回はAdapterにタイムラインを設定する
					mAdapter.updateTimelineArea(response.likePosts);

					// 1回目の処理の場合
					mSnsLikePictureDto = response;

				} else {
					// 2回目以降の場合
					if (mSnsLikePictureDto != null && mSnsLikePictureDto.likePosts != null) {
						// On a pull refresh, the old posts' position maps are cleared first and
						// the list is emptied, so the new page replaces the old ones instead of
						// following them.
						if (mPullToRefreash) {
							// Pullでの更新
							for (int i = 0; i < mSnsLikePictureDto.likePosts.size(); i++) {
								ApiResponseSnsTimelinesPostsDto post = mSnsLikePictureDto.likePosts.get(i);
								if (post.userPositions != null) {
									post.userPositions.clear();
								}
							}

							mSnsLikePictureDto.likePosts.clear();
						}

						mSnsLikePictureDto.likePosts.addAll(response.likePosts);

						mAdapter.notifyDataSetChanged();
					}
				}

				if (beforeSize == mSnsLikePictureDto.likePosts.size()) {
					isFooterRefresh = true;

				}

			} else {
				// responseが0でも成功
				mListView.removeFooterView(mAdapter.getFooterView());
				mAdapter.setTimeLineLastRowPos();

			}

			if (isFooterRefresh) {
				mAdapter.visibleFooterRefresh();
			}

		} else {
			mAdapter.visibleFooterRefresh();

			if (response != null && response.error != null) {
				showError(response.error);

			} else {
				showToastCommonError();

			}
		}

		// The task field is cleared on every path through this method, which lets the next load
		// start.
		mLikePictureTask = null;
	}

	@Override
	public void reload(boolean pull) {
		try {
			startSnsLikePictureListTask(pull);
		} catch (CoreException e) {
			Logger.logException(e);
		}
	}

}
