package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import uk.co.senab.actionbarpulltorefresh.a.a.b;
import uk.co.senab.actionbarpulltorefresh.a.a_2;
import uk.co.senab.actionbarpulltorefresh.a.c.e;

/**
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout (library not served): wraps its
 * children; a drag down beyond the touch slop that starts on a child scrolled to its top begins a
 * refresh and calls the listener once, until a() ends the refresh. Touches still reach the child.
 */
public class PullToRefreshLayout extends FrameLayout {
    private final int slop;
    private b listener;
    private boolean refreshing;
    private View pulled;
    private float startY;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Set up by a_2 with the refresh listener. */
    public void a(b refreshListener) {
        listener = refreshListener;
    }

    /** setRefreshComplete */
    public void a() {
        refreshing = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            pulled = null;
            for (int i = getChildCount() - 1; i >= 0 && listener != null && !refreshing; i--) {
                View child = getChildAt(i);
                e delegate = a_2.b(child);
                if (child.getVisibility() == VISIBLE && ev.getY() >= child.getTop() && ev.getY() < child.getBottom()
                        && delegate != null && delegate.a(child)) {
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
                listener.a(view);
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
