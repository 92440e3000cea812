// Stand-in for Android-PullToRefresh (UI library, no served jar): a small working replacement.
// A header above the refreshable view follows the finger when the view is pulled down from its
// top; let go past the header's height, it calls the OnRefreshListener and stays shown until
// onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("Pull to refresh");
        // The header is a plain TextView with fixed English texts that grows in height, where the
        // library shows an animated loading layout.
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its first item at its top, so a pull may start. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return refreshing;
    }

    public final void setRefreshing() {
        if (!refreshing) {
            refreshing = true;
            setHeaderHeight(headerHeight);
            header.setText("Loading...");
            if (onRefreshListener != null) {
                onRefreshListener.onRefresh(this);
            }
        }
    }

    public final void onRefreshComplete() {
        refreshing = false;
        header.setText("Pull to refresh");
        setHeaderHeight(0);
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) header.getLayoutParams();
        params.height = Math.max(0, height);
        header.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a downward pull from the top starts a drag; the library can also pull from
                // the end, per its mode.
                if (!dragging && event.getY() - downY > touchSlop && isReadyForPull()) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int pulled = (int) ((event.getY() - downY) / 2);
                setHeaderHeight(pulled);
                header.setText(pulled >= headerHeight ? "Release to refresh" : "Pull to refresh");
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if ((event.getY() - downY) / 2 >= headerHeight && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    setRefreshing();
                } else {
                    // The header drops to zero height at once, with no smooth scroll back as in
                    // the library.
                    setHeaderHeight(0);
                }
                return true;
            default:
                return true;
        }
    }
}
