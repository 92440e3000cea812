// Stand-in for DragSortListView's DragSortController (UI library, no served jar): starts a drag
// on the touched row (at once, or on a long press, per the drag init mode) and drops it where the
// finger is lifted.
package com.mobeta.android.dslv;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {
    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView listView;
    private final GestureDetector detector;
    private int dragInitMode = ON_DOWN;
    private boolean sortEnabled = true;
    private boolean removeEnabled;
    private int downX;
    private int downY;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
        detector = new GestureDetector(listView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (dragInitMode == ON_LONG_PRESS) {
                    startDrag(downX, downY);
                }
            }
        });
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    public int getDragInitMode() {
        return dragInitMode;
    }

    public void setSortEnabled(boolean enabled) {
        sortEnabled = enabled;
    }

    public boolean isSortEnabled() {
        return sortEnabled;
    }

    /**
     * The flag is only stored; this stub never removes rows, whereas the library removes them by
     * fling or click when this is on.
     */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    public boolean isRemoveEnabled() {
        return removeEnabled;
    }

    private boolean startDrag(int x, int y) {
        int position = listView.pointToPosition(x, y);
        return sortEnabled && position != AdapterView.INVALID_POSITION && listView.startDrag(position);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        detector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                if (dragInitMode == ON_DOWN) {
                    startDrag(downX, downY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragInitMode == ON_DRAG && !listView.isDragging()) {
                    startDrag(downX, downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag((int) event.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                listView.cancelDrag();
                break;
            default:
                break;
        }
        return listView.isDragging();
    }

    @Override
    public View onCreateFloatView(int position) {
        // The row itself is dimmed and stays in place; the library's float view is a bitmap copy
        // of the row that follows the finger.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row != null) {
            row.setPressed(false);
            row.setAlpha(0.5f);
        }
        return row;
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        floatView.setAlpha(1f);
    }
}
