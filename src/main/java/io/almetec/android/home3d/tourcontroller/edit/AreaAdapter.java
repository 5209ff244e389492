/*
 * Supplies Area names to a list or spinner, filling a single text view per row from its own list
 * of areas. Both the normal and drop-down rows inflate a layout once, cache its text view in a
 * holder stored as the view tag, and reuse it on later calls. The listener interface and setter
 * only store a callback for outside callers. The context must be an Activity because layouts are
 * inflated through its inflater.
 */
package io.almetec.android.home3d.tourcontroller.edit;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.model.Area;

import java.util.List;

public class AreaAdapter extends ArrayAdapter<Area> {

    Context context;
    int layoutResourceId;
    /**
     * The list that getView, getDropDownView, getItem and getItems read; defaultItems can replace
     * it without changing the list given to the superclass.
     */
    List<Area> items;
    OnAreaItemListener onAreaItemListener;

    public interface OnAreaItemListener {
        void onItemShareButtonClick(int position);
        void onItemImageClick(int position);
        void onItemClick(int position);
    }

    public void setOnAreaItemListener(OnAreaItemListener onAreaItemListener) {
        this.onAreaItemListener = onAreaItemListener;
    }

    public AreaAdapter(Context context, int layoutResourceId,
                         List<Area> data) {

        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = data;
    }

    @Override
    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        AreaViewHolder holder;

        if (convertView == null) {
            // The cast throws ClassCastException if the adapter was built with a non-Activity
            // context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new AreaViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }

        Area item = items.get(position);
        holder.nameView.setText(item.getName());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        AreaViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.spinner_drop_down_item, parent, false);

            holder = new AreaViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (AreaViewHolder) convertView.getTag();
        }

        Area item = items.get(position);
        holder.nameView.setText(item.getName());
        return convertView;
    }

    /**
     * Swaps in a new list by reference; no change notification is sent here.
     */
    void defaultItems(List<Area> areas) {
        this.items = areas;
    }

    public class AreaViewHolder {
        TextView nameView;
    }

    public List<Area> getItems() {
        return items;
    }

    /**
     * Reads from items instead of the superclass list, so it returns the replaced list's entry
     * after defaultItems.
     */
    public Area getItem(int position) {
        return items.get(position);
    }
}
