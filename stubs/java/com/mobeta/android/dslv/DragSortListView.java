// Stand-in for DragSortListView (UI library, no served jar): a small working replacement on
// ListView. While dragging is enabled, the controller picks up a row; the row under the finger
// when it is let go is where it drops, and the DropListener is told (from, to).
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class DragSortListView extends ListView {
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface FloatViewManager {
        View onCreateFloatView(int position);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;
    private boolean dragEnabled = true;
    private int dragFrom = INVALID_POSITION;
    private View floatView;

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public boolean isDragging() {
        return dragFrom != INVALID_POSITION;
    }

    /** Picks up the row at position (counting headers); false if dragging is off or it is no row. */
    public boolean startDrag(int position) {
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        if (!dragEnabled || position < first || position > last || isDragging()) {
            return false;
        }
        dragFrom = position;
        if (floatViewManager != null) {
            floatView = floatViewManager.onCreateFloatView(position);
        }
        return true;
    }

    /** Drops the picked-up row at the row under y (clamped to the list's rows). */
    public boolean stopDrag(int y) {
        if (!isDragging()) {
            return false;
        }
        // Rows stay put during the drag; the library moves a floating copy and shifts rows under
        // it.
        int to = pointToPosition(getWidth() / 2, y);
        int first = getHeaderViewsCount();
        int last = getCount() - getFooterViewsCount() - 1;
        if (to == INVALID_POSITION) {
            to = y < 0 || (getChildCount() > 0 && y < getChildAt(0).getTop()) ? first : last;
        }
        to = Math.max(first, Math.min(last, to));
        int from = dragFrom;
        dragFrom = INVALID_POSITION;
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
            floatView = null;
        }
        if (dropListener != null && from != to) {
            dropListener.drop(from - first, to - first);
        }
        return true;
    }

    public void cancelDrag() {
        dragFrom = INVALID_POSITION;
        if (floatViewManager != null && floatView != null) {
            floatViewManager.onDestroyFloatView(floatView);
            floatView = null;
        }
    }
}
