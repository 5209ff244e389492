/*
 * Backs a DragListView with a list of (id, text) pairs. The row layout and grab handle come from
 * the constructor, the ids drive stable-id tracking while rows are dragged, and taps on a row or
 * its delete button become adapter positions for a single listener. The list is handed to
 * DragItemAdapter, which keeps the order as rows move.
 */
package io.almetec.android.home3d.tourcontroller.edit;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.woxthebox.draglistview.DragItemAdapter;

import io.almetec.android.home3d.R;

import java.util.ArrayList;

/**
 * Rows of the area list: each Pair holds the row id and the text shown in R.id.area_name. A tap
 * on a row or on its R.id.area_delete_btn is passed to the OnItemClickListener with the row's
 * position. Dragging starts from the view with grabHandleId.
 */
public class ItemAdapter extends DragItemAdapter<Pair<Long, String>, ItemAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClicked(int position);
        void onItemDeleteButtonClicked(int position);
    }

    /**
     * Resource ids; the inflated row must also contain R.id.area_name and R.id.area_delete_btn.
     */
    private final int mLayoutId;
    private final int mGrabHandleId;
    private final boolean mDragOnLongPress;
    private OnItemClickListener onItemClickListener;

    public ItemAdapter(ArrayList<Pair<Long, String>> list, int layoutId, int grabHandleId, boolean dragOnLongPress) {
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // DragItemRecyclerView refuses adapters without stable ids.
        setHasStableIds(true);
        // Called after setHasStableIds, so getUniqueItemId is in effect from the first layout.
        setItemList(list);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The super call prepares the row's drag state; only the text is bound here.
        super.onBindViewHolder(holder, position);
        holder.nameView.setText(mItemList.get(position).second);
    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's first value is the stable id, so it must differ between rows. For [(7,
        // "Hall"), (9, "Kitchen")], position 1 yields 9.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView nameView;

        ViewHolder(View itemView) {
            // Hands the grab handle id and the long-press flag to DragItemAdapter, which decides
            // how a drag starts.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            nameView = itemView.findViewById(R.id.area_name);
            itemView.findViewById(R.id.area_delete_btn).setOnClickListener(v -> {
                // The position is read when the tap happens, not when the row was bound, so it
                // follows drags and removals. NO_POSITION during a pending change drops the tap.
                if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemDeleteButtonClicked(getAdapterPosition());
                }
            });
        }

        @Override
        public void onItemClicked(View view) {
            if (onItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClicked(getAdapterPosition());
            }
        }
    }
}
