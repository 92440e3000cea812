// Stand-in for devsmart's HorizontalListView (UI library, no served jar): a small working
// AdapterView that lays its items out in a row, scrolls them sideways with the finger and reports
// taps to the OnItemClickListener. Only the items in sight are children.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out the adapter's items side by side and scrolls them by the horizontal drag distance the
 * GestureDetector reports. Each layout pass measures every item, clamps scrollX to the range from
 * 0 to the total width minus the view's width, and adds as children only the items that overlap
 * the view. A negative scrollX, which setSelection sets, makes the next layout scroll to the start
 * of the selected item. A tap is matched to a child by its x position and passed to
 * performItemClick with that child's adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private int scrollX;
    private int firstPosition;
    private int selection = -1;
    private final GestureDetector gestures;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            scrollX = 0;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        scrollX = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        int index = selection - firstPosition;
        return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /** Scrolls so that the item at position comes first. */
    @Override
    public void setSelection(int position) {
        selection = position;
        scrollX = -1;
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        return gestures.onTouchEvent(event) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        int height = bottom - top;
        int width = right - left;
        int count = adapter.getCount();
        int[] widths = new int[count];
        int total = 0;
        View scrap = null;
        for (int i = 0; i < count; i++) {
            scrap = adapter.getView(i, null, this);
            measure(scrap, height);
            widths[i] = scrap.getMeasuredWidth();
            total += widths[i];
        }
        if (scrollX < 0) {
            scrollX = 0;
            for (int i = 0; i < Math.min(Math.max(selection, 0), count); i++) {
                scrollX += widths[i];
            }
        }
        scrollX = Math.max(0, Math.min(scrollX, Math.max(0, total - width)));
        int x = 0;
        firstPosition = -1;
        for (int i = 0; i < count && x - scrollX < width; i++) {
            if (x + widths[i] > scrollX) {
                if (firstPosition < 0) {
                    firstPosition = i;
                }
                View child = adapter.getView(i, null, this);
                addViewInLayout(child, -1, params(child), true);
                measure(child, height);
                child.layout(x - scrollX, 0, x - scrollX + child.getMeasuredWidth(), child.getMeasuredHeight());
            }
            x += widths[i];
        }
        if (firstPosition < 0) {
            firstPosition = 0;
        }
    }

    private LayoutParams params(View child) {
        LayoutParams params = child.getLayoutParams();
        return params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    private void measure(View child, int height) {
        LayoutParams params = params(child);
        int widthSpec = params.width > 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, height > 0 ? MeasureSpec.AT_MOST : MeasureSpec.UNSPECIFIED));
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }
}
