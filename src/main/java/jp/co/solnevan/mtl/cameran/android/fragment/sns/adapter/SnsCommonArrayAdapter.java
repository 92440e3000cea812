/*
 * Holds behaviour shared by the SNS list adapters: an optional footer with a progress bar and a
 * refresh button, one Futura typeface for subclasses, and end-of-list detection for paging. The
 * footer exists only when the constructor is asked to build it, and the footer methods rely on it.
 * onScroll and clearAll share mOldItemCound, so that reaching the bottom asks for one more page
 * per growth of the list.
 */
package jp.co.solnevan.mtl.cameran.android.fragment.sns.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.adapter.CommonArrayAdapter;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * SNS機能用共通アダプター。
 * 
 */
public abstract class SnsCommonArrayAdapter extends CommonArrayAdapter<ApiResponseDto> {

	/** フッタプログレスバー */
	private ProgressBar mFooterMore;
	/** フッタ更新ボタン */
	private ImageView mFooterRefresh;
	/** フッタビュー */
	private View mFooterView;
	/** レイアウトインフレータ */
	private LayoutInflater mInflate = null;
	/** 追加ロード以前のリストサイズ */
	private int mOldItemCound = 0;
	/**プルトゥリフレッシュフラグ*/
	private boolean mPulltoReflesh;
	/** フューラ */
	private Typeface mFuturaFont;

	/**
	 * @param context
	 * @param textViewResourceId
	 * @param footerClickListener
	 * @param isShowFooter
	 *            フッタビュー表示フラグ
	 * @param pulltoReflesh
	 */
	public SnsCommonArrayAdapter(Context context, int textViewResourceId, View.OnClickListener footerClickListener,
			boolean isShowFooter,boolean pulltoReflesh) {
		super(context, textViewResourceId);

		if (isShowFooter) {
			mInflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mFooterView = mInflate.inflate(R.layout.sns_common_footer, null);
			mFooterMore = (ProgressBar)mFooterView.findViewById(R.id.footer_more_roading);
			mFooterRefresh = (ImageView)mFooterView.findViewById(R.id.footer_refresh);
			mFooterRefresh.setOnClickListener(footerClickListener);
			mFooterRefresh.setTag("refresh");
			// The footer starts in the loading state, with the spinner shown and the refresh
			// button hidden.
			visibleFooterMore();
		}
		mPulltoReflesh = pulltoReflesh;

		//フォント設定
		mFuturaFont = Typeface.createFromAsset(context.getAssets(), "fonts/Futura-CondensedMedium.otf");
	}

	/**
	 * 全消去
	 */
	public void clearAll() {
		clear();
		// Resetting the remembered count lets the first bottom reach after a reload ask for a page
		// again.
		mOldItemCound = 0;
	}

	/**
	 * フッタ取得
	 * @return
	 */
	public View getFooterView() {
		return mFooterView;
	}

	/**
	 * リフレッシュボタン表示中判定
	 */
	private boolean isFooterRefresh() {
		return mFooterRefresh.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * フッタ非表示
	 */
	public void invisibleFooterView() {
		mFooterMore.setVisibility(View.GONE);
		mFooterRefresh.setVisibility(View.GONE);
	}

	/**
	 * スクロールチェック
	 * 
	 * @param view
	 * @param firstVisibleItem
	 * @param visibleItemCount
	 * @param totalItemCount
	 * @return
	 */
	public boolean onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		boolean isOffsetEnd;
		// While the refresh button is visible, paging stays off until visibleFooterMore hides it.
		if (isFooterRefresh()) {
			isOffsetEnd = false;
		} else if (((ListView)view).getFooterViewsCount() > (mPulltoReflesh?1:0)
				&& totalItemCount - visibleItemCount == firstVisibleItem) {
			// The bottom counts only when footers exceed the one added for pull-to-refresh and the
			// last row is visible. Example: with 20 rows, the first bottom reach returns true and
			// stores 20; later scroll events return false until the count passes 20.
			if (getCount() > mOldItemCound) {
				mOldItemCound = getCount();
				isOffsetEnd = true;
			} else {
				isOffsetEnd = false;
			}
		} else {
			isOffsetEnd = false;
		}

		return isOffsetEnd;
	}

    /**
     * Futuraフォント設定
     */
    protected void setFuturaFont(TextView txt) {
    	txt.setTypeface(mFuturaFont);
    }

	/**
	 * フッタプログレスバー表示
	 */
	public void visibleFooterMore() {
		mFooterMore.setVisibility(View.VISIBLE);
		mFooterRefresh.setVisibility(View.GONE);
	}

	/**
	 * リフレッシュボタン表示
	 */
	public void visibleFooterRefresh() {
		mFooterMore.setVisibility(View.GONE);
		mFooterRefresh.setVisibility(View.VISIBLE);
	}

}
