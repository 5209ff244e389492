package io.almetec.android.home3d.main.activity;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import io.almetec.android.home3d.R;

/**
 * Bottom sheet of an uploaded tour: clear its cache, sync it again, share, copy its link, or
 * delete it. Cache and sync are offered only for a tour that is on the phone.
 */
public class TourBottomMenu extends BottomSheetDialogFragment {

    public interface OnBottomMenuClickListener {
        void onCache();
        void onSync();
        void onShare();
        void onCopy();
        void onDelete();
    }

    private OnBottomMenuClickListener onBottomMenuClickListener;
    private boolean tourExist;

    public void setOnBottomMenuClickListener(OnBottomMenuClickListener onBottomMenuClickListener) {
        this.onBottomMenuClickListener = onBottomMenuClickListener;
    }

    public void setTourExist(boolean tourExist) {
        this.tourExist = tourExist;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_bottomsheet_tour_detail, null);
        dialog.setContentView(view);
        View cache = view.findViewById(R.id.cache_layout);
        View sync = view.findViewById(R.id.sync_layout);
        cache.setVisibility(tourExist ? View.VISIBLE : View.GONE);
        sync.setVisibility(tourExist ? View.VISIBLE : View.GONE);
        cache.setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onCache();
        });
        sync.setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onSync();
        });
        view.findViewById(R.id.share_layout).setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onShare();
        });
        view.findViewById(R.id.copy_layout).setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onCopy();
        });
        view.findViewById(R.id.delete_tour_layout).setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onDelete();
        });
    }
}
