package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (library not served): wraps its
 * children; a drag down beyond the touch slop that starts on a child scrolled to its top begins a
 * refresh and calls the listener once, until setRefreshComplete() ends it. Touches still reach the
 * child.
 */
public class PullToRefreshLayout extends FrameLayout {
    private final int slop;
    private OnRefreshListener listener;
    private boolean refreshing;
    private View pulled;
    private float startY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Set up by ActionBarPullToRefresh with the refresh listener. */
    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        listener = refreshListener;
    }

    public void setRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pulled = null;
            for (int i = getChildCount() - 1; i >= 0 && listener != null && !refreshing; i--) {
                View child = getChildAt(i);
                ViewDelegate delegate = ActionBarPullToRefresh.getBuiltInViewDelegate(child);
                if (child.getVisibility() == VISIBLE && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()
                        && delegate != null && delegate.isReadyForPull(child)) {
                    pulled = child;
                    startY = ev.getY();
                    break;
                }
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (pulled != null && ev.getY() - startY > slop) {
                View view = pulled;
                pulled = null;
                refreshing = true;
                listener.onRefreshStarted(view);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            pulled = null;
            break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
