package io.almetec.android.home3d.tourcontroller.edit;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * SwipeRefreshLayout whose list sits below its direct child (the DragListView wraps its
 * RecyclerView). The pull gesture starts only when the view given to setScrollingView is
 * scrolled to its top.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private View mScrollingView;

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollingView(View scrollingView) {
        mScrollingView = scrollingView;
    }

    @Override
    public boolean canChildScrollUp() {
        if (mScrollingView == null) {
            return super.canChildScrollUp();
        }
        return mScrollingView.canScrollVertically(-1);
    }
}
