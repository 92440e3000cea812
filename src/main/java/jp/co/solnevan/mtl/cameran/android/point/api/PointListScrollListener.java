/*
 * Requests the next page when the list is scrolled to its end. It needs more pages to exist, the
 * retry image to be hidden, a footer to be attached, and the last list task to exist and not be
 * running. Then it advances the fragment's pageNum and loads that page.
 */
package jp.co.solnevan.mtl.cameran.android.point.api;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;
import calvizo.core.exception.CoreException;

class PointListScrollListener implements AbsListView.OnScrollListener {
    final RewardGetPointFragment2 fragment;

    PointListScrollListener(RewardGetPointFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!fragment.hasNext || fragment.footerRefreshImage.getVisibility() == View.VISIBLE) {
            return;
        }

        if (((ListView) view).getFooterViewsCount() > 0) {
            // End-of-list test: with 25 items and 10 visible, this holds only when the first
            // visible index is 15.
            if (totalItemCount - visibleItemCount == firstVisibleItem) {

                if (fragment.listTask != null
                        && fragment.listTask.getStatus() != AsyncTask.Status.RUNNING) {
                    fragment.pageNum++;
                    try {
                        fragment.onLoginSuccess();
                    } catch (CoreException e) {
                        Logger.log(e);
                    }
                }
            }
        }
    }
}
