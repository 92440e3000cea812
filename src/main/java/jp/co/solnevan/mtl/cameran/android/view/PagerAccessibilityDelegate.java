/*
 * Describes a TransformableViewPager to accessibility services and lets them page through it. Both
 * events and node info report the pager's class name, and they are marked scrollable only when the
 * adapter holds more than one page. Scroll events also carry the item count, with the current
 * index as both the from and the to index. Forward and backward scroll actions move setCurrentItem
 * one step, each guarded by canScrollHorizontally in the matching direction. The delegate reads
 * adapter and currentItem directly from the pager it wraps.
 */
package jp.co.solnevan.mtl.cameran.android.view;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat {
    
    final TransformableViewPager pager;
    
    PagerAccessibilityDelegate(TransformableViewPager pager) {
        this.pager = pager;
    }

    /**
     * 複数のページが存在するかどうかを返す
     */
    private boolean hasMultiplePages() {
        // A null adapter, or a count of 0 or 1, gives false, so a single page is reported as not
        // scrollable.
        return pager.adapter != null && pager.adapter.getCount() > 1;
    }

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(host, event);
        event.setClassName(TransformableViewPager.class.getName());
        final AccessibilityRecordCompat recordCompat = AccessibilityEventCompat.asRecord(event);
        // This record wraps the event itself, so the values set here are reported with it.
        recordCompat.setScrollable(hasMultiplePages());
        
        // Only scroll events get counts. Both from and to equal currentItem, so a pager on page 2
        // of 5 reports count 5, from 2, to 2.
        if (event.getEventType() == AccessibilityEventCompat.TYPE_VIEW_SCROLLED
                && pager.adapter != null) {
            recordCompat.setItemCount(pager.adapter.getCount());
            recordCompat.setFromIndex(pager.currentItem);
            recordCompat.setToIndex(pager.currentItem);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(TransformableViewPager.class.getName());
        info.setScrollable(hasMultiplePages());
        // Direction 1 checks the forward side and -1 the backward side. Each action is advertised
        // only when the pager can move that way.
        if (pager.canScrollHorizontally(1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScrollHorizontally(-1)) {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        // Actions the base delegate handles take priority; only unhandled ones reach the paging
        // switch.
        if (super.performAccessibilityAction(host, action, args)) {
            return true;
        }

        switch (action) {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: {
                if (pager.canScrollHorizontally(1)) {
                    // Moves exactly one page, for example from currentItem 3 to 4. When the pager
                    // cannot scroll that way, the action reports false.
                    pager.setCurrentItem(pager.currentItem + 1);
                    return true;
                }
            } return false;
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: {
                if (pager.canScrollHorizontally(-1)) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    return true;
                }
            } return false;
        }
        // Any other action id is left unhandled.
        return false;
    }
}
