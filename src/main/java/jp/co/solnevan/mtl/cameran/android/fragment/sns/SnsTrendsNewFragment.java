/*
 * Shows the newest posts as a grid inside a pull-to-refresh list and loads them from an API one
 * page at a time. startSnsTrendsNewApiTask builds a request whose identifier is the last held
 * post's identifier, or "0" for a fresh load. onFinishTask then either replaces the held response
 * and adapter data or appends to them, and decides whether the footer stays. mTrendsNewTask is
 * reset to null when a result arrives or on reload, and a new fetch starts only while it is null.
 * Fetches start from onCreateViewExec, pull-to-refresh, the refresh button, reaching the list end,
 * and reload.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.constants.k;
import jp.co.solnevan.mtl.cameran.android.constants.l;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTrendsNewDto;
import jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter.SnsTimelinesAdapter;
import jp.co.solnevan.mtl.cameran.android.manager.UserInfoManager;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiRequestCommonTask;
import jp.co.solnevan.mtl.cameran.android.util.MentionStringUtil;
import jp.co.solnevan.mtl.cameran.common.android.activity.callback.AsyncTaskCallback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

public class SnsTrendsNewFragment extends CommonPullToRefreshListFragment implements AsyncTaskCallback<ApiResponseSnsTrendsNewDto> {

	static final String TAG = SnsTrendsNewFragment.class.getSimpleName();

	ListView mListView;
	SnsTimelinesAdapter mAdapter;
	
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Last response, kept as the source of held posts. Its newPosts grows as pages are appended,
	 * and null means nothing is loaded yet, which makes onCreateViewExec fetch.
	 */
	private ApiResponseSnsTrendsNewDto mSnsTrendsNewDto;
	/**
	 * Non-null from the start of a request until onFinishTask or reload resets it.
	 * startSnsTrendsNewApiTask does nothing while it is set, and the scroll listener checks its
	 * RUNNING status.
	 */
	private ApiRequestCommonTask<ApiRequestSnsTrendsNewDto, ApiResponseSnsTrendsNewDto> mTrendsNewTask;

	private AbsListView.OnScrollListener mOnScrollListener;
	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener;

	/**
	 * Counts end-of-list scroll events since creation or the last reloadTreandsNew. A page is
	 * requested only once the count exceeds 1, so the first such event is skipped.
	 */
	int mLoadCnt = 0;

	/**
	 * Set by reloadTreandsNew. It makes the next request start from identifier "0", and it makes
	 * clearOfReload drop the held list when the response arrives.
	 */
	private boolean mReload;

	
	// requestCode
	public static final int REQUEST_CODE_COMMENT = 1;

	
	/**
	 * Adapter rows are cleared first, then the held response and its nested collections, before
	 * the base class clears its own cache.
	 */
	@Override
	protected void clearCache() {

		// adapterクリア
		if (mAdapter != null) {
			mAdapter.clearTimeline();
		}
		// APIレスポンスのキャッシュのクリア
		clearDto();

		super.clearCache();
	}

	/**
	 * APIレスポンスのキャッシュのクリア
	 */
	private void clearDto() {
		// Empties each post's mention, position and photo collections and the post list itself
		// before dropping the references, so any other holder of those collections sees them
		// empty.
		if (this.mSnsTrendsNewDto != null) {
			// api レスポンスdto post分
			if (this.mSnsTrendsNewDto.newPosts != null) {
				for (ApiResponseSnsTimelinesPostsDto post : this.mSnsTrendsNewDto.newPosts) {
					if (post.mentionUsers != null) {
						post.mentionUsers.clear();
						post.mentionUsers = null;
					}
					if (post.userPositions != null) {
						post.userPositions.clear();
						post.userPositions = null;
					}
					if (post.photos != null) {
						post.photos.clear();
						post.photos = null;
					}
				}
				this.mSnsTrendsNewDto.newPosts.clear();
				this.mSnsTrendsNewDto.newPosts = null;
			}
			// dto
			this.mSnsTrendsNewDto = null;
		}
	}

	@Override
	protected void onClickExec(View v) {
		Object tag = v.getTag();
		if (tag != null ) {
			if (tag instanceof String) {
				// 更新ボタン押下時
				if ("refresh".equals(tag)) {
					// A held response whose status equals SnsConstants.snsJsonCacheKey makes the
					// button restart from the first page via reloadTreandsNew. Otherwise it
					// requests the next page or, with nothing held, the first.
					if (mSnsTrendsNewDto != null && mSnsTrendsNewDto.status.equals(SnsConstants.snsJsonCacheKey)) {
						reloadTreandsNew();
					} else {
						startSnsTrendsNewApiTask();
					}
				}
			} else if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
				final ApiResponseSnsTimelinesPostsDto postDto = (ApiResponseSnsTimelinesPostsDto)tag;
				switch (v.getId()) {
					case R.id.fragment_sns_timelines_adapter_imageview_photo:// 写真
					case R.id.fragment_sns_timelines_adapter_imageview_icon: // ユーザアイコン
					case R.id.fragment_sns_timelines_adapter_textview_name: // ユーザネーム
					{
						// indexOf is 0-based while list_number is 1-based, so the third post in
						// the adapter (index 2) is stamped as "3". A post not found gives -1,
						// which is stamped as "0".
						int position = mAdapter.getData().indexOf(postDto);
						
						LinkedHashMap<l, String> stampParams = new LinkedHashMap<l, String>();
						stampParams.put(l.photo_id, postDto.identifier);
						stampParams.put(l.user_id, postDto.user.identifier);
						stampParams.put(l.list_number, String.valueOf(position + 1));
						stampAsync(k.POPULAR_NEW_PHOTO_VIEW, stampParams, true);
						Bundle args = new Bundle();
						args.putParcelable(SnsCommentFragment.POST_DTO, postDto);
						args.putInt(SnsCommentFragment.FROM_SRC, 5);
		
						// next
						CommonFragment f = new SnsCommentFragment();
						f.setArguments(args);
						// Opens the comment screen for the tapped post. Its result comes back to
						// onFragmentResult under REQUEST_CODE_COMMENT.
						nextFragmentForResult(f, REQUEST_CODE_COMMENT);
					} break;
				}
			}
		}
	}

	@Override
	protected void onCreateExec(Bundle savedInstanceState) throws WrappedException, calvizo.core.exception.CoreException {

		// adapterの生成
		mAdapter = new SnsTimelinesAdapter(getActivityNotNull(), this, this);
		mAdapter.changeTimelineGridModeOn(true);

		// スクロールイベントの実装
		mOnScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			/**
			 * Scrollリスナー
			 */
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// スクロール中
				mAdapter.setTimeLineTotalItemCount(totalItemCount);

				// Reaching the end while a request is RUNNING returns before mLoadCnt is counted.
				// After a reload, the first end reached sets mLoadCnt to 1 and fetches nothing;
				// the second sets it to 2 and requests the next page, unless the adapter reports
				// the timeline finished.
				if (mAdapter.isScrollNext(firstVisibleItem, visibleItemCount)) {
                    if (mTrendsNewTask != null) {
                        // 取得中
                        if (mTrendsNewTask.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        }
                    }

					// 一番下に来たのでデータ取得 （終わってない場合だけ）
					mLoadCnt++;
					if (!mAdapter.isFinishGetTimeLineData() && mLoadCnt > 1) {
						// 30件ずつ取得
						startSnsTrendsNewApiTask();
					}
				}
			}
		};
		
		mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			
			
			@Override
			public void onGlobalLayout() {
				// サイズ再計算
				try {
					// [表示幅 - (余白左右 + 余白中央)] / 3
					mAdapter.changeInnerFrameSize((int)((mListView.getWidth() - mAdapter.getPixPadding() * 4)/3f));
					// The listener is removed only after a successful resize, so the cell size is
					// computed once per registration. If reading the width or resizing throws, the
					// listener stays attached and retries on the next layout.
					mListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
		};
	}

	@Override
	protected View onCreateViewExec(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sns_timelines, container, false);

		// 全体のbody
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.fragment_sns_timelines_root);

		// Set a listener to be invoked when the list should be refreshed.
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// timeline更新
				startSnsTrendsNewApiTask();
			}
		});

		// リストビューの取得
		mListView = mPullToRefreshListView.getRefreshableView();

		// リスナーをセット
		mListView.setOnScrollListener(mOnScrollListener);
		// グローバルレイアウト
		mListView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		// フッタービューをセット
		if (!mAdapter.isFinishGetTimeLineData()) {
			// Removing before adding keeps a single footer when the view is recreated. The footer
			// is added as a non-selectable row, and only while more data may follow.
			mListView.removeFooterView(mAdapter.getFooterView());
			mListView.addFooterView(mAdapter.getFooterView(), null, false);
		}
		// adapter をセット
		mListView.setAdapter(mAdapter);

		// apiコール
		if (mSnsTrendsNewDto == null) {
			// With a held response, the existing rows are shown without a new request.
			startSnsTrendsNewApiTask();
		}

		return view;
	}

	// ====================================================
	//
	//
	// // apiタスク //
	//
	//
	// ====================================================
	/**
	 * 新着取得
	 */
    final void startSnsTrendsNewApiTask() {
        // Calls made while a request is outstanding are dropped, not queued.
        if (mTrendsNewTask == null) {

            mAdapter.visibleFooterMore();

            // APIリクエストオブジェクト生成
            ApiRequestSnsTrendsNewDto dto = new ApiRequestSnsTrendsNewDto();
            dto.token = getAppToken();
            // Paging uses the last held post's identifier as the cursor. A pending reload, an
            // empty list or no held response sends "0" to start over.
            if (mSnsTrendsNewDto != null
                && mSnsTrendsNewDto.newPosts != null
                && mSnsTrendsNewDto.newPosts.size() > 0
                && !mReload) {
                int size = mSnsTrendsNewDto.newPosts.size();
                dto.identifier = mSnsTrendsNewDto.newPosts.get(size - 1).identifier;
            } else {
                dto.identifier = "0";
            }

            // APIコール
            mTrendsNewTask = new ApiRequestCommonTask<ApiRequestSnsTrendsNewDto, ApiResponseSnsTrendsNewDto>(
                getActivityNotNull(), SnsTrendsNewFragment.this) {
            };

            // タスク実行
            addTask(mTrendsNewTask);
            // The token check flag comes from UserInfoManager.isRegistSns and is set before
            // executeSafety starts the task.
            mTrendsNewTask.setExecTokenCheck(UserInfoManager.isRegistSns(SnsTrendsNewFragment.this));
            mTrendsNewTask.executeSafety(new ApiRequestSnsTrendsNewDto[] {dto});
        }
    }

	// ===========================
	//
	//
	// // その他、共通 //
	//
	//
	// ===========================

	/**
	 * PullToRefreshのプログレス周りのリセット
	 */
	private void dismissPullToRefreshProgress() {
		if (mPullToRefreshListView != null) {
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * データの最後を表示
	 */
	private void setLastDataView() {
		// 終了フラグ立て
		mListView.removeFooterView(mAdapter.getFooterView());
		mAdapter.setTimeLineLastRowPos();
		// The footer is removed once now and again after 200 ms, on a Handler bound to the calling
		// thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mListView.removeFooterView(mAdapter.getFooterView());
			}
		}, 200L);
	}

	/**
	 * Runs at the start of every result handling in onFinishTask. When a reload is pending, it
	 * discards the adapter rows and held response so the arriving page becomes the whole list,
	 * then reattaches the footer once. A null result therefore leaves the list empty.
	 */
	private void clearOfReload() {
		if (mReload) {
			mReload = false;
			// 保持をクリア
			mAdapter.clearTimeline();
			clearDto();
			// フッターを削除
			mListView.removeFooterView(mAdapter.getFooterView());
			// フッターを追加
			mListView.addFooterView(mAdapter.getFooterView(), null, false);
		}
	}

	// ==========================================
	//
	//
	// callbackの実装
	//
	//
	// ==========================================
	@Override
	public void onFragmentResult(int requestCode, int resultCode, Bundle extras) {
		// Only a successful result from the comment screen that carries
		// SnsCommentFragment.DELETE_POST_ID changes the list.
		if (REQUEST_CODE_COMMENT == requestCode && Activity.RESULT_OK == resultCode && extras != null) {
			if (null != extras.getString(SnsCommentFragment.DELETE_POST_ID)) {
				String postId = extras.getString(SnsCommentFragment.DELETE_POST_ID);
				for (ApiResponseSnsTimelinesPostsDto postsDto :  mAdapter.getData()) {
					if (postId.equals(postsDto.identifier)) {
						mAdapter.getData().remove(postsDto);
						mAdapter.notifyDataSetChanged();
						// Leaving the loop right after the removal means the for-each iterator is
						// not used again on the changed list, and at most one matching post is
						// removed.
						break;
					}
				}
			}
		}
	}

	@Override
	public void onFinishTask(ApiResponseSnsTrendsNewDto dto) {
		// The pull-to-refresh spinner is stopped for every outcome, including a null result.
		dismissPullToRefreshProgress();

		if (dto == null) {
			// 共通エラーを表示
			showToastCommonError();
		} else {
			// APIステータス確認
			if (!SnsConstants.apiVersion.equals(dto.status)) {
				// エラー
				if (dto != null && dto.error != null) {
					// レスポンスステータス
					showError(dto.error);
				} else {
					// 共通エラーを表示
					showToastCommonError();
				}
			}
		}

		// コールバック
		if (dto == null) {
			// footerビューの変更
			mAdapter.visibleFooterRefresh();
			// タスクをリセット
			mTrendsNewTask = null;
			// リロード処理
			clearOfReload();
		} else {
			// リロード処理
			clearOfReload();

			// Because clearOfReload has already run, a pending reload has emptied
			// mSnsTrendsNewDto, so a successful page takes the replace branch below rather than
			// being appended.
			if (SnsConstants.apiVersion.equals(dto.status)) {
				// データあり
				if (dto.newPosts != null && dto.newPosts.size() > 0) {
					// beforeSize is 0 when nothing is held. Comparing it with the size after
					// merging detects a page that added nothing.
					int beforeSize = 0;
					if (mSnsTrendsNewDto != null
						&& mSnsTrendsNewDto.newPosts != null) {
						beforeSize = mSnsTrendsNewDto.newPosts.size();
					}
					// 前の値がnullの場合
					if (mSnsTrendsNewDto == null) {
						// コメントなど
						for (ApiResponseSnsTimelinesPostsDto post : dto.newPosts) {
							// ユーザー位置取得
							if (post.mentionUsers != null && post.mentionUsers.size() > 0) {
								// post.mentionUsers may be absent, here and in the paging branch
								// below, as in the SnsConstants.snsJsonCacheKey branch; a post lacking it
								// is left as is.
								try {
									// Each post with mentions gets a fresh position map, which is
									// passed to getMentionString along with the mention data; the
									// result becomes post.text. On CoreException the map is
									// dropped and the text emptied.
									post.userPositions = new SparseArray<>();
									post.text = MentionStringUtil.getMentionString(
										post.mentionText,
										post.mentionUsers,
										post.userPositions,
										getActivityNotNull(),
										MentionStringUtil.FLAG_POST_MENTION);
								} catch (calvizo.core.exception.CoreException e) {
									post.userPositions.clear();
									post.userPositions = null;
									post.text = "";
									Logger.logException(e);
								}
							}
						}
						// 保持をクリア
						mAdapter.clearTimeline();
						// clearDto runs before mSnsTrendsNewDto is replaced, since it empties the
						// held response's lists and would otherwise empty the page just handed to
						// the adapter.
						clearDto();
						// データ接続
						mAdapter.updateTimelineArea(dto.newPosts);
						// データ保持
						mSnsTrendsNewDto = dto;
					} else {
						// 前の値がnullでない場合
						if (mSnsTrendsNewDto != null
								&& mSnsTrendsNewDto.newPosts != null) {
							// コメントなど
							for (ApiResponseSnsTimelinesPostsDto post : dto.newPosts) {
								// ユーザー位置取得
								if (post.mentionUsers != null && post.mentionUsers.size() > 0) {
									try {
										post.userPositions = new SparseArray<>();
										post.text = MentionStringUtil.getMentionString(
											post.mentionText,
											post.mentionUsers,
											post.userPositions,
											getActivityNotNull(),
											MentionStringUtil.FLAG_POST_MENTION);
									} catch (calvizo.core.exception.CoreException e) {
										post.userPositions.clear();
										post.userPositions = null;
										post.text = "";
										Logger.logException(e);
									}
								}
							}
							// データ追加
							mSnsTrendsNewDto.newPosts.addAll(dto.newPosts);
							// リストをアップデート
							mAdapter.notifyDataSetChanged();
						}
					}

					// The page's own size decides whether paging ends, not the total. Example:
					// holding 30, a page of 30 gives 60 and the footer stays for more; a page of
					// 12 gives 42 and, not being 30, ends the timeline via setLastDataView.
					int currentSize = mSnsTrendsNewDto.newPosts.size();
					// データが全く増えない場合
					if (beforeSize == currentSize) {
						// フッター ロード完了
						mAdapter.visibleFooterRefresh();
					}

					// 取得件数が30件でない場合、もっとみるは無いことにする
					if (dto.newPosts.size() != 30) {
						// タイムライン終了のセット
						setLastDataView();
					}

				} else {
					// もっとみるなし
					// フッター画面の終了フラグ立て
					setLastDataView();
				}
			} else if (SnsConstants.snsJsonCacheKey.equals(dto.status)) {
				// For status SnsConstants.snsJsonCacheKey the response still replaces the whole list and an error toast is
				// shown; that status also makes the refresh button call reloadTreandsNew instead
				// of a plain fetch.
				for (ApiResponseSnsTimelinesPostsDto post : dto.newPosts) {
					if (post.mentionUsers != null && post.mentionUsers.size() > 0) {
						try {
							post.userPositions = new SparseArray<>();
							post.text = MentionStringUtil.getMentionString(
								post.mentionText,
								post.mentionUsers,
								post.userPositions,
								getActivityNotNull(),
								MentionStringUtil.FLAG_POST_MENTION);
						} catch (calvizo.core.exception.CoreException e) {
							post.userPositions.clear();
							post.userPositions = null;
							post.text = "";
							Logger.logException(e);
						}
					}
				}

				// 保持をクリア
				mAdapter.clearTimeline();
				// Uses the same replace steps as a first load, but the footer is then switched to
				// refresh instead of being kept for more.
				clearDto();
				// データ接続
				mAdapter.updateTimelineArea(dto.newPosts);
				// データ保持
				mSnsTrendsNewDto = dto;

				// footerビューの変更
				mAdapter.visibleFooterRefresh();

				// 共通エラーを表示
				showToastCommonError();
			} else {
				// フッター再生成可能に
				mAdapter.visibleFooterRefresh();
			}

			// タスクをリセット
			mTrendsNewTask = null;
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Every resume sends k.POP_TRENDS_START to both stampAsync and stampScreen. A
            // CoreException from them is caught with no further handling, so resume completes.
            stampAsync(k.POP_TRENDS_START, true);
            stampScreen(k.POP_TRENDS_START);
        } catch (calvizo.core.exception.CoreException e) {
        }
    }

	@Override
	public void reload(boolean animation) {
		try {
			// タスクをリセット
			if (mTrendsNewTask != null) {
				// Cancelling and nulling the current task first lets reloadTreandsNew start a new
				// request, which startSnsTrendsNewApiTask would otherwise skip.
				mTrendsNewTask.cancel(true);
			}
			mTrendsNewTask = null;
			// リロード
			reloadTreandsNew();
		} catch (calvizo.core.exception.CoreException e) {
			Logger.logException(e);
		}
	}

	/**
	 * Resets the paging state and requests the first page. The held rows stay visible until the
	 * response arrives and clearOfReload replaces them.
	 */
	public void reloadTreandsNew() {
		// reloadフラグをセット
		mReload = true;
		// フラグリセット
		mLoadCnt = 0;
		// 新着情報を読み込み
		startSnsTrendsNewApiTask();
	}
}
