/*
 * Applies the result of an official-posts request to OfficialPostsFragment. A null response or a
 * non-success status shows a retry toast or API error and the refresh row. A success or
 * cache-marked response replaces the three post lists and redraws the adapter. The finally block
 * always removes the footer, dismisses progress and clears postsTask, which lets loadPosts start
 * again.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import jp.co.solnevan.mtl.cameran.android.config.SnsConstants;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseSnsOfficialPostsDto;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class OfficialPostsCallback implements Callback<ApiResponseSnsOfficialPostsDto> {

	final OfficialPostsFragment fragment;
	
	OfficialPostsCallback(OfficialPostsFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public void onResult(ApiResponseSnsOfficialPostsDto result) {
		try {
			// [再読み込み]の表示＆Toastを表示
			if (result == null) {
				fragment.showRetryToast();
				fragment.adapter.showRefresh();
			} else if (!SnsConstants.apiVersion.equals(result.status)) {
				if (result.error == null) {
					fragment.showRetryToast();
				} else {
					// [再読み込み]の表示＆Toastを表示
					fragment.handleApiError(result.error);
				}
				fragment.adapter.showRefresh();
			}

			// WEB APIチェックを通過時のみ以下の処理を行う
			if (result != null && SnsConstants.apiVersion.equals(result.status)) {
				// 今まで読み込んだデータを初期化する
				fragment.clearPosts();
				// 新規で読み込んだデータを追加する
				fragment.addPosts(result);
				// プログレスを非表示にする
				fragment.adapter.hideFooter();
				// 反映する
				fragment.adapter.notifyDataSetChanged();
			// WEB APIキャッシュデータからのデータを表示
			} else if (result != null && SnsConstants.snsJsonCacheKey.equals(result.status)) {
				// 今まで読み込んだデータを初期化する
				fragment.clearPosts();
				// 新規で読み込んだデータを追加する
				fragment.addPosts(result);
				// プログレスを非表示にする
				fragment.adapter.hideFooter();
				// 反映する
				fragment.adapter.notifyDataSetChanged();
			} else {
				// Any status that is neither success nor the cache key is treated as an error. The
				// exception is thrown only to reach the logging catch, and the finally block still
				// runs.
				throw new CoreException("unknown error...");
			}
		} catch (CoreException e) {
			Logger.error(e);
		} finally {
			// フッタの削除
			fragment.listView.removeFooterView(fragment.adapter.getHeaderView());
			// プルダウンを非表示にする
			fragment.dismissProgress();
			// タスクを削除する
			fragment.postsTask = null;
		}

	}

}
