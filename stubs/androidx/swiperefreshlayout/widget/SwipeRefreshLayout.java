// Stand-in for androidx's SwipeRefreshLayout: a FrameLayout where a downward drag of at least DRAG_THRESHOLD_DP, while enabled and with no child scrolled down, starts a refresh and tells the listener.
package androidx.swiperefreshlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public static final int DRAG_THRESHOLD_DP = 64;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows or hides the refresh state; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            dragging = isEnabled() && !refreshing && !childScrolledDown();
        } else if (dragging && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            // Fires as soon as a move crosses the threshold and draws no spinner;
            // SwipeRefreshLayout fires only when the finger lifts past it.
            if (event.getY() - downY >= DRAG_THRESHOLD_DP * getResources().getDisplayMetrics().density) {
                dragging = false;
                refreshing = true;
                if (listener != null) listener.onRefresh();
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        if (action == MotionEvent.ACTION_UP) dragging = false;
        return super.dispatchTouchEvent(event) || dragging;
    }

    private boolean childScrolledDown() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).canScrollVertically(-1)) return true;
        }
        return false;
    }
}
