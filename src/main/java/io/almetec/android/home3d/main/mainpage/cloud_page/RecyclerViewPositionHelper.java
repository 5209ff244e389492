/*
 * Works from the generic LayoutManager's child geometry, so it does not depend on a linear or grid
 * subclass. The LayoutManager is captured when the helper is built. A manager set on the
 * RecyclerView afterwards is not seen, and one absent at that time makes every answer an empty
 * result.
 */
package io.almetec.android.home3d.main.mainpage.cloud_page;

import android.support.v7.widget.RecyclerView;

/**
 * Answers paging questions about a RecyclerView whatever its LayoutManager is.
 */
public class RecyclerViewPositionHelper {

    private final RecyclerView recyclerView;
    private final RecyclerView.LayoutManager layoutManager;

    RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.layoutManager = recyclerView.getLayoutManager();
    }

    /**
     * Rejects a null list with an explicit message instead of failing later in the constructor.
     */
    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        if (recyclerView == null) {
            throw new NullPointerException("Recycler View is null");
        }
        return new RecyclerViewPositionHelper(recyclerView);
    }

    public int getItemCount() {
        // Reports 0 when no layout manager was attached at construction.
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * The adapter position of the first child that is at least partly on screen, or
     * RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        if (layoutManager == null) {
            return RecyclerView.NO_POSITION;
        }
        // The visible band is the view's height minus its top and bottom padding. For example,
        // height 1000 with padding 20 gives the band 20 to 980.
        int top = layoutManager.getPaddingTop();
        int bottom = layoutManager.getHeight() - layoutManager.getPaddingBottom();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            android.view.View child = layoutManager.getChildAt(i);
            // A child counts when it overlaps the band at all. A child from 970 to 1100 qualifies,
            // while one from 0 to 20 does not, since its bottom must exceed 20. The first
            // qualifying child in layout order wins.
            if (layoutManager.getDecoratedTop(child) < bottom && layoutManager.getDecoratedBottom(child) > top) {
                return recyclerView.getChildAdapterPosition(child);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
