/*
 * Base adapter for lists of API responses that may end in a footer showing either a progress
 * spinner or a refresh button. When hasFooter is true, the constructor inflates that footer, wires
 * its refresh button to the caller's listener and starts it in the loading state. getFooterView
 * hands the footer out, and showLoading, showRefresh and hideFooter switch its state.
 * shouldLoadMore checks scroll positions and uses lastLoadedCount so it fires at most once per
 * item count until reset.
 */
package jp.co.solnevan.mtl.cameran.android.sns.adapter;

import android.annotation.SuppressLint;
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
import jp.co.solnevan.mtl.cameran.android.adapter.InflatingAdapter;
import jp.co.solnevan.mtl.cameran.common.android.dto.api.response.ApiResponseDto;

/**
 * フッター（読み込み中・リフレッシュ）付きリストのアダプタ用ベース
 *
 */
@SuppressLint("InflateParams")
public abstract class FooterLoadAdapter extends InflatingAdapter<ApiResponseDto> {

	private View footerView;
	private LayoutInflater footerInflater = null;
	/**
	 * Item count recorded the last time shouldLoadMore returned true; zero after construction or
	 * reset.
	 */
	private int lastLoadedCount = 0;
	private ProgressBar progressBar;
	private ImageView refreshButton;
	private boolean hasExtraFooter;
    private Typeface typeface;

	public FooterLoadAdapter(Context context, int rowViewResourceId, View.OnClickListener clickListener, boolean hasFooter, boolean hasExtraFooter) {
		super(context, rowViewResourceId);

        if (hasFooter) {
            footerInflater = (LayoutInflater) context
    				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            footerView = footerInflater.inflate(R.layout.sns_footer_more_refresh_row,
            		null);
            progressBar = (ProgressBar) footerView.findViewById(R.id.sns_footer_more_refresh_row_more_progressbar);
            refreshButton = (ImageView) footerView.findViewById(R.id.sns_footer_more_refresh_row_refresh_imageview);
            refreshButton.setOnClickListener(clickListener);
            // Tagged "refresh" so the shared click listener can tell this view apart from the
            // others it serves.
            refreshButton.setTag("refresh");

            showLoading();
        }

        this.hasExtraFooter = hasExtraFooter;

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Futura-CondensedMedium.otf");
    }

	/**
	 * リフレッシュボタンが表示されているか
	 */
	private boolean isRefreshVisible() {
		return refreshButton.getVisibility() == View.VISIBLE;
	}

	protected void applyTypeface(TextView view) {
        view.setTypeface(typeface);
	}

	/**
	 * もっと見るが必要かどうかを返します
	 */
	public boolean shouldLoadMore(AbsListView view,
			int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Four tests must all hold: the refresh button is hidden, the ListView has more footers
		// than the optional extra one, the last row is in view, and the count has grown past
		// lastLoadedCount.
		boolean shouldLoadMore = false;

		// もっと見る
		if (!isRefreshVisible() && ((ListView) view).getFooterViewsCount() > ((hasExtraFooter) ? 1 : 0)
                && (totalItemCount - visibleItemCount == firstVisibleItem)
                && getCount() > lastLoadedCount) {
		    // Example: first 12, visible 8 and total 20 give 20 - 8 == 12; with getCount 20 and
		    // lastLoadedCount 10, this records 20, so later events at 20 items return false.
		    lastLoadedCount = getCount();
		    shouldLoadMore = true;
		}

		return shouldLoadMore;
	}

	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
		refreshButton.setVisibility(View.GONE);
	}

	public void showRefresh() {
		progressBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.VISIBLE);
	}

	public void hideFooter() {
		progressBar.setVisibility(View.GONE);
		refreshButton.setVisibility(View.GONE);
	}

	public View getFooterView() {
		return footerView;
	}

    /**
     * clear() dispatches to any subclass override, and zeroing the counter lets shouldLoadMore
     * fire again.
     */
    public void reset() {
        clear();
        lastLoadedCount = 0;
    }
}
