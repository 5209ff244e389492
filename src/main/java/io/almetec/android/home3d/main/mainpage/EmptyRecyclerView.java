/*
 * Keeps a list and its empty view in step by showing exactly one of them. An adapter observer
 * re-checks the item count after changes, inserts and removals. setAdapter moves that observer
 * from the old adapter to the new one. Both setAdapter and setEmptyView check at once, so the
 * views are right even before any change is notified.
 */
package io.almetec.android.home3d.main.mainpage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that shows another view in its place while its adapter is empty.
 */
public class EmptyRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Only these three notifications trigger a check. Range changes and moves keep the count, so
     * they cannot flip the result.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter old = getAdapter();
        // Detaching from the old adapter stops its later changes from toggling this view.
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    void checkIfEmpty() {
        // Nothing happens until both an empty view and an adapter are set, so the two setters can
        // be called in either order. For example, with 0 items the empty view shows and the list
        // is hidden.
        if (emptyView != null && getAdapter() != null) {
            boolean empty = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
