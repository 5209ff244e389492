package io.almetec.android.home3d.tourcontroller.edit;

import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import io.almetec.android.home3d.R;

/**
 * Bottom sheet that asks where the next scene comes from: a scene already in the tour, a new
 * capture, or the gallery. The choice goes to the OnBottomMenuClickListener and the sheet closes.
 */
public class TourEditorBottomMenu extends BottomSheetDialogFragment {

    public interface OnBottomMenuClickListener {
        void onExitingSceneClick();
        void onNewSceneClick();
        void onFromGalleryClick();
    }

    private OnBottomMenuClickListener onBottomMenuClickListener;

    public void setOnBottomMenuClickListener(OnBottomMenuClickListener onBottomMenuClickListener) {
        this.onBottomMenuClickListener = onBottomMenuClickListener;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View view = View.inflate(getContext(), R.layout.fragment_bottomsheet_tour_editor, null);
        dialog.setContentView(view);
        view.findViewById(R.id.existing_scene_layout).setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onExitingSceneClick();
        });
        view.findViewById(R.id.new_scene_layout).setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onNewSceneClick();
        });
        view.findViewById(R.id.from_gallery_layout).setOnClickListener(v -> {
            dismiss();
            if (onBottomMenuClickListener != null) onBottomMenuClickListener.onFromGalleryClick();
        });
    }
}
