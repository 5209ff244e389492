/*
 * Keeps one list of scan results, which RecyclerView reads through getItemCount and
 * onBindViewHolder. addScanResult is the only path that inserts into it, and it keeps at most one
 * row per MAC address, ordered by falling RSSI. Row clicks all go through one shared listener that
 * forwards the clicked row view, not a position or a result.
 */
package io.almetec.android.sdk.main.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.polidea.rxandroidble.scan.ScanResult;

import io.almetec.android.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The BLE devices found by a scan, one row per device (name, MAC address and signal strength),
 * strongest signal first. A device seen again updates its row.
 */
public class ScanResultsAdapter extends RecyclerView.Adapter<ScanResultsAdapter.ViewHolder> {

    public interface OnAdapterItemClickListener {
        void onAdapterViewClick(View view);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView line1;
        final TextView line2;

        ViewHolder(View itemView) {
            super(itemView);
            line1 = itemView.findViewById(android.R.id.text1);
            line2 = itemView.findViewById(android.R.id.text2);
        }
    }

    private final List<ScanResult> data = new ArrayList<>();
    private OnAdapterItemClickListener onAdapterItemClickListener;
    /**
     * Created once and shared by all rows. It reads the listener at click time, so setting or
     * clearing it later affects rows that already exist, and a null listener makes clicks do
     * nothing.
     */
    private final View.OnClickListener onClickListener = v -> {
        if (onAdapterItemClickListener != null) {
            onAdapterItemClickListener.onAdapterViewClick(v);
        }
    };

    /**
     * The loop removes the old row with the same MAC first and stops there, since at most one can
     * exist. The second loop then walks past every entry with an equal or stronger signal, so a
     * new result goes after ties. Example: with RSSIs -40, -60 and -60, a new -60 goes in at index
     * 3 and a new -50 at index 1.
     */
    public void addScanResult(ScanResult bleScanResult) {
        String mac = bleScanResult.getBleDevice().getMacAddress();
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getBleDevice().getMacAddress(), mac)) {
                data.remove(i);
                break;
            }
        }
        int index = 0;
        while (index < data.size() && data.get(index).getRssi() >= bleScanResult.getRssi()) {
            index++;
        }
        data.add(index, bleScanResult);
        // A call can both remove and insert, which shifts rows, so the whole list is redrawn
        // rather than a single item.
        notifyDataSetChanged();
    }

    public void clearScanResults() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * The result shown at the position, or null for a position outside the list (such as
     * RecyclerView.NO_POSITION).
     */
    public ScanResult getItemAtPosition(int childAdapterPosition) {
        return childAdapterPosition >= 0 && childAdapterPosition < data.size() ? data.get(childAdapterPosition) : null;
    }

    public void setOnAdapterItemClickListener(OnAdapterItemClickListener onAdapterItemClickListener) {
        this.onAdapterItemClickListener = onAdapterItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the platform's two-line item layout, whose text1 and text2 ids the ViewHolder looks
        // up.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.two_line_list_item, parent, false);
        itemView.setOnClickListener(onClickListener);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ScanResult result = data.get(position);
        String name = result.getBleDevice().getName();
        // A device that reports no name, null or empty, shows the unnamed string.
        holder.line1.setText(TextUtils.isEmpty(name) ? holder.itemView.getContext().getString(R.string.unnamed) : name);
        // Gives the MAC, two spaces, then the signal, for example "-67 dBm".
        holder.line2.setText(String.format("%s  %d dBm", result.getBleDevice().getMacAddress(), result.getRssi()));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
