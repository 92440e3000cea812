/*
 * Shows a photo grid for one hashtag and pages through it with lastPostIdentifier as a cursor.
 * createContentView uses the adapter and listeners built in onInitView, so onInitView must run
 * first; it then wires them to the list and starts the first load. HashtagScrollListener calls
 * loadPhotos near the end of the list. onResult merges each HashtagPhotosTask page into the kept
 * response and the adapter. The task field is an in-flight guard that loadPhotos checks and that
 * every onResult path clears. The Realm opened in createContentView saves the tag and is closed in
 * onDestroyView.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.TextView;

import io.realm.Realm;

import java.util.LinkedHashMap;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.config.LogParam;
import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.request.ApiRequestGetPhotosByHashtagDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseGetPhotosByHashtagDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsTimelinesPostsDto;
import jp.co.solnevan.mtl.cameran.android.sns.adapter.SnsTimelineAdapter;
import jp.co.solnevan.mtl.cameran.android.task.api.ApiBaseTask;
import jp.co.solnevan.mtl.cameran.android.util.EventTracker;
import jp.co.solnevan.mtl.cameran.android.util.HashtagUtils;
import jp.co.solnevan.mtl.cameran.android.util.RealmHelper;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import jp.co.solnevan.mtl.cameran.common.android.exception.WrappedException;

import calvizo.core.exception.CoreException;

public class HashtagPhotosFragment extends PullToRefreshListFragment implements Callback<ApiResponseGetPhotosByHashtagDto>
{
	private static final String LOG_TAG = HashtagPhotosFragment.class.getSimpleName();
	/**
	 * Non-null while a request runs; loadPhotos returns early then, and onResult sets it back to
	 * null.
	 */
	private ApiBaseTask<ApiRequestGetPhotosByHashtagDto, ApiResponseGetPhotosByHashtagDto> task;
	/**
	 * Paging cursor sent with each request; loadData resets it to "0", and onResult sets it to the
	 * last kept photo's identifier.
	 */
	private String lastPostIdentifier = "0";
	/**
	 * Accumulated response whose photos list grows page by page; null means nothing is loaded,
	 * which createContentView uses to add the footer and start loading.
	 */
	private ApiResponseGetPhotosByHashtagDto response;
	SnsTimelineAdapter adapter;

	/** 更新時のみtrueに */
	private boolean refreshing;
	/**
	 * Tag without its hash symbol, as returned by HashtagUtils.stripHashSymbol; when empty or
	 * null, loadPhotos makes no request.
	 */
	private String hashtag;

	/**
	 * リストをスクロールした時の動作用リスナー
	 */
	private AbsListView.OnScrollListener scrollListener;

	/** リストのViewツリーの変更用リスナー */
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

	/** ハッシュタグを保存済みか */
	private boolean hasTrackedView;
	/** DB用Realmオブジェクト */
	private Realm realm;

	public static HashtagPhotosFragment newInstance(String hashtag)
	{
		HashtagPhotosFragment f = new HashtagPhotosFragment();

		Bundle args = new Bundle();
		// onInitView reads this key back through getHashtagArgument.
		args.putString("BUNDLE_KEY_HASHTAG", hashtag);
		f.setArguments(args);
		return f;
	}

	private String getDisplayHashtag() {
		// An empty or null tag gives an empty header instead of calling toHashtag.
		if (TextUtils.isEmpty(hashtag)) {
			return "";
		}
		return HashtagUtils.toHashtag(hashtag);
	}

	private String getHashtagArgument(Bundle arguments)
	{
		// Needs non-null arguments; newInstance always sets them.
		return HashtagUtils.stripHashSymbol(arguments.getString("BUNDLE_KEY_HASHTAG"));
	}

	/**
	 * タイムラインデータを取得する
	 * @param isRefresh trueの場合は取得結果で一覧を置き換える
	 * @throws CoreException
	 */
	void loadPhotos(boolean isRefresh) throws CoreException
	{
		// 読み込み中、またはハッシュタグがない時には抜ける
		if(task != null || TextUtils.isEmpty(hashtag))
		{
			return;
		}

		adapter.showFooterMore();
		// Kept so onResult knows whether to clear the current list before adding this page.
		refreshing = isRefresh;

		ApiRequestGetPhotosByHashtagDto dto = new ApiRequestGetPhotosByHashtagDto();
		// Scroll loads keep the cursor, so the next page follows the last kept photo; loadData
		// resets it first.
		dto.lastPostIdentifier = lastPostIdentifier;
		dto.hashtag = hashtag;
		task = new HashtagPhotosTask(this, requireActivity(), this);
		task.setTokenRequired(false);
		task.start(dto);
		addAsyncTask(task);
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws CoreException
	{
		Logger.debug(LOG_TAG, "onCreateView");
		// Closed again in onDestroyView.
		realm = RealmHelper.openRealm(getAppContext());
		View view = inflater.inflate(R.layout.sns_hashtag_fragment_layout, container, false);

		findListView(view);

		// 戻るボタン
		view.findViewById(R.id.sns_hashtag_fragment_layout_back_button).setOnClickListener(this);

		// 選択タグをヘッダーに設定
		String headerTag = getDisplayHashtag();
		LinkedHashMap<LogParam, String> l = new LinkedHashMap<LogParam, String>();
		l.put(LogParam.hashtag, headerTag);
		// The event's hashtag parameter is the same text shown in the header.
		EventTracker.trackEventWithOptions(getAppContext(), 500000, l);

		TextView headerTagText = (TextView) view.findViewById(R.id.sns_hashtag_fragment_layout_title_textview);
		headerTagText.setText(headerTag);

		final int paddingSide =
				getResources().getDimensionPixelSize(R.dimen.sns_grid_row_side_layout_margin);
		listView.setPadding(paddingSide, paddingSide, paddingSide, paddingSide);
		listView.setScrollingCacheEnabled(false);

		// リストのスクロールイベントに対する動作を追加
		listView.setOnScrollListener(scrollListener);
		// Viewツリーの変更時に対する動作を追加
		listView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

		// ページング用のフッター追加
		if (response == null)
		{
			// The footer is added before setAdapter, which older Android releases require for list
			// footers.
			listView.addFooterView(adapter.getFooterView(), null, false);
		}

		// アダプターをリストに適用
		listView.setAdapter(adapter);

		// タイムラインレスポンスがない場合は最初から読み込み開始
		if (response == null)
		{
			// Only a view with no kept response loads; a view recreated with data does not
			// refetch.
			loadPhotos(false);
		}

		return view;
	}

	@Override
	protected void onInitView(Bundle savedInstanceState) throws WrappedException, CoreException
	{
		hasTrackedView = false;
		hashtag = getHashtagArgument(getArguments());

		adapter = new SnsTimelineAdapter(requireActivity(), this, this);
		adapter.setGridMode(true);
		adapter.setHasHeader(false);

		scrollListener = new HashtagScrollListener(this);
		layoutListener = new HashtagLayoutListener(this);
	}

	@Override
	protected void onViewReady(View view) throws CoreException
	{
		int id = view.getId();
		if (id == R.id.sns_hashtag_fragment_layout_back_button)
		{
			closeDialogFragment();
		}
		else
		{
			Object tag = view.getTag();
			// Grid image cells carry their post as the view tag; any of the three cells opens the
			// comment screen for that post.
			if (tag instanceof ApiResponseSnsTimelinesPostsDto) {
				ApiResponseSnsTimelinesPostsDto post = (ApiResponseSnsTimelinesPostsDto) tag;

				switch (id) {
				case R.id.sns_image_grid_item_imageview_01:
				case R.id.sns_image_grid_item_imageview_02:
				case R.id.sns_image_grid_item_imageview_03:

					Fragment commentFragment = new SnsCommentFragment();
					Bundle bundle1 = new Bundle();
					bundle1.putParcelable(SnsCommentFragment.ARG_POST_DTO, post);

					// 遷移元の画面を設定
					bundle1.putInt(SnsCommentFragment.ARG_FROM_SRC, 6);
					commentFragment.setArguments(bundle1);
					pushFragment(commentFragment);
					break;
				}
			} else if (tag instanceof String && "refresh".equals(tag)) {
				// レスポンスのステータスで処理を分ける
				if (response != null && SnsConstants.snsJsonCacheKey.equals(response.status)) {
					refresh();
				} else {
					// 読み込みを再試行
					loadPhotos(false);
				}
			}
		}
	}

	/**
	 * 写真タイムラインの取得APIレスポンス受信用のコールバック
	 * タイムライン投稿データを取得して画面に反映する
	 */
	@Override
	public void onResult(ApiResponseGetPhotosByHashtagDto response)
	{
		dismissProgress();

		// No response: the footer switches to refresh and the guard is released so a retry can
		// start.
		if (response == null)
		{
			adapter.showFooterRefresh();
			task = null;
			return;
		}

		// Only a status equal to SnsConstants.apiVersion is treated as success.
		if (SnsConstants.apiVersion.equals(response.status))
		{
			if (refreshing)
			{
				// 更新時はレスポンスをクリアする
				this.response = null;

				// With the kept response null, the new page takes the first-load branch below and
				// replaces the list.
				adapter.clearTimeline();
			}

			if (response.photos != null && response.photos.size() > 0)
			{
				int prevCount;
				int currentCount = 0;
				if (this.response == null || this.response.photos == null) {
					prevCount = 0;
				} else {
					prevCount = this.response.photos.size();
				}
				// 初回読み込み時
				if (this.response == null)
				{
					adapter.setTimelinePosts(response.photos);
					this.response = response;
					currentCount = this.response.photos.size();
				}
				else
				{
					// The tag is saved once per onInitView, and only when a second or later page
					// merges; a first or refreshed page does not save it.
					if (!hasTrackedView) {
						hasTrackedView = true;
						HashtagUtils.saveHashtags(realm, HashtagUtils.toHashtag(hashtag), 2);
					}

					// 2回目以降の読み込みでは、コレクションを更新する
					if (this.response != null && this.response.photos != null)
					{
						this.response.photos.addAll(response.photos);
						adapter.notifyDataSetChanged();
					}
					currentCount = this.response.photos.size();
				}

				// 次の取得のための準備
				lastPostIdentifier = this.response.photos.get(currentCount - 1).identifier;

				// 件数が増えなかった場合はRefreshの表示に切り替え
				if(prevCount == currentCount) {
					adapter.showFooterRefresh();
				}
			}
			else
			{
				// 再読み込みしないようにする
				listView.removeFooterView(adapter.getFooterView());
				// An empty or missing photo list ends paging: the footer is removed and
				// setPendingMore is called on the adapter.
				adapter.setPendingMore();
			}
		}
		else
		{
			// エラー時はRefreshの表示に切り替え
			adapter.showFooterRefresh();
			if (response != null && response.error != null)
			{
				// Server error details go to handleApiError; without them a retry toast is shown.
				handleApiError(response.error);
			}
			else
			{
				showRetryToast();
			}
		}

		// Released on every path that reaches here, so the next scroll or retry can load.
		task = null;
	}

	@Override
	public void loadData(boolean isRefresh) {
		try {
			// Restarts paging from the first page; isRefresh decides whether onResult clears the
			// existing list.
			lastPostIdentifier = "0";
			loadPhotos(isRefresh);
		} catch (CoreException e) {
			Logger.error(e);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Logger.info("onDestroyView");
		// DB用リソースの解放
		RealmHelper.closeRealm(realm);
	}
}
