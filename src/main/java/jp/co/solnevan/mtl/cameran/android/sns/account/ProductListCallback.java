/*
 * Processes one page of reward product items for TimelineFragment. Items with an unsupported type,
 * or outside their display window, are dropped. The rest are merged with the adapter's current
 * items and sorted. Paging then either stops, or pageNum advances and the next page is requested
 * at once when the timeline tab is shown. The callback reads and writes the owner's pageNum,
 * hasMoreUserFeed, productItemListTask and adapter.
 */
package jp.co.solnevan.mtl.cameran.android.sns.account;

import java.util.List;

import jp.co.solnevan.mtl.cameran.android.R;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemDto;
import jp.co.solnevan.mtl.cameran.android.dto.api.response.ApiResponseRIDDProductItemListDto;
import jp.co.solnevan.mtl.cameran.android.util.DateUtil;
import jp.co.solnevan.mtl.cameran.common.android.listener.callback.Callback;
import jp.co.solnevan.mtl.cameran.common.android.bitmap.Logger;

import calvizo.core.exception.CoreException;

class ProductListCallback implements Callback<ApiResponseRIDDProductItemListDto> {
    final TimelineFragment owner;

    ProductListCallback(TimelineFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResponseRIDDProductItemListDto response) {
        // Cleared before any branch runs, so the task reference is null on every outcome.
        owner.productItemListTask = null;

        // Reset on every reply. It ends up true only when checkResponse returns true, or when a
        // next page exists while the timeline tab is hidden.
        owner.hasMoreUserFeed = false;

        // When checkResponse returns true, the page is not processed at all and only the footer is
        // refreshed.
        if (owner.checkResponse(response)) {
            owner.hasMoreUserFeed = true;
            owner.updateFooter();
        } else {
            // ポイントとビュー更新
            owner.updatePointView(response.point, response.pointExpireLimit);
            owner.updateFooter();

            // This value is in seconds since the epoch, so the display start and end dates must
            // also be in seconds for the range check to hold.
            final long now = System.currentTimeMillis() / 1000L;
            // Walks backwards so that remove(i) never shifts an item not yet visited. With three
            // items, removing index 2 leaves indexes 0 and 1 in place.
            for (int i = response.productItems.size() - 1; i >= 0; i--) {
                final ApiResponseRIDDProductItemDto productItem = response.productItems.get(i);
                // Only product types 1, 4 and 6 are kept, and only while now falls inside their
                // display window. Every other type is removed with a warning.
                if ((productItem.productType == 1) || (productItem.productType == 4)
                        || (productItem.productType == 6)) {
                    if (!DateUtil.isInRange(now, productItem.displayStartDate, productItem.displayEndDate)) {
                        // 期時間外
                        response.productItems.remove(i);
                        Logger.logWarning(TimelineFragment.TAG, "productName=%s is out of date", productItem.name);
                    }
                } else {
                    response.productItems.remove(i);
                    Logger.logWarning(TimelineFragment.TAG, "productName=%s is productType=%d", productItem.name, productItem.productType);
                }
            }

            // When the first page has nothing to show, the list is replaced by one placeholder
            // with an empty message.
            if (response.productItems.isEmpty() && owner.pageNum == 1) {
                final ApiResponseRIDDProductItemDto productItem = new ApiResponseRIDDProductItemDto();
                productItem.description = owner.getString(R.string.msg_reward_limited_empty);
                owner.mAdapter.clearProductItems();
                response.productItems.add(productItem);
                owner.mAdapter.setProductItems(response.getSortedProductItems());
                owner.updateFooter();
            } else {
                if (owner.pageNum == 1) {
                    //１ページ目の取得だったらキャッシュは消す
                    owner.mAdapter.clearProductItems();
                }

                // For page 2 and later, the adapter still holds the earlier pages, so they are
                // appended to this page and the whole set is re-sorted. For example, if every item
                // on page 2 has expired, the list still keeps page 1's items.
                final List<ApiResponseRIDDProductItemDto> items = owner.mAdapter.getProductItems();
                if (items != null) {
                    response.productItems.addAll(items);
                }
                owner.mAdapter.setProductItems(response.getSortedProductItems());

                // 次ページの有無 trueなら次ページあり
                if (!response.hasNext) {
                    // With no further page, the footer switches to refresh and pendingProductTasks
                    // is emptied by removing its own contents.
                    owner.mAdapter.showFooterRefresh();
                    owner.updateFooter();
                    owner.pendingProductTasks.removeAll(owner.pendingProductTasks);
                } else {
                    //次ページあり
                    owner.pageNum++;

                    // pageNum has already advanced at this point. A page-1 reply with hasNext
                    // therefore leads either to page 2 being requested now, when the timeline tab
                    // is shown, or to hasMoreUserFeed being set when it is not.
                    try {
                        if (owner.showTimelineTab) {
                            owner.startProductItemTask();
                        } else {
                            owner.hasMoreUserFeed = true;
                            owner.updateFooter();
                        }
                    } catch (CoreException e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    }
}
