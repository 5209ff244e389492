/*
 * Builds a page fragment from an OnboarderPage that travels as a Serializable in the arguments
 * bundle. On view creation it fills in the title, description and image. A colour is applied only
 * where the page set one, and the layout's own colours stay otherwise.
 */
package io.almetec.android.home3d.main.features;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.almetec.android.home3d.R;

/**
 * Shows one onboarding page.
 */
public class OnboarderFragment extends Fragment {

    private static final String KEY_PAGE = "onboarder_page";

    /**
     * The page goes into the arguments rather than a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static OnboarderFragment newInstance(OnboarderPage page) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_PAGE, page);
        OnboarderFragment fragment = new OnboarderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on the fragment having been built through newInstance; without those arguments
        // there is no page to read.
        OnboarderPage page = (OnboarderPage) getArguments().getSerializable(KEY_PAGE);
        View view = inflater.inflate(R.layout.fragment_onboarder, container, false);
        TextView title = view.findViewById(R.id.onboarder_title);
        TextView description = view.findViewById(R.id.onboarder_description);
        ImageView image = view.findViewById(R.id.onboarder_image);

        title.setText(page.titleResourceId);
        description.setText(page.descriptionResourceId);
        image.setImageResource(page.imageResourceId);
        // 0 means no colour was set, so the layout's colour stays. A nonzero value is resolved as
        // a colour resource through ContextCompat, and the same rule holds for the two text
        // colours below.
        if (page.backgroundColor != 0) {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), page.backgroundColor));
        }
        if (page.titleColor != 0) {
            title.setTextColor(ContextCompat.getColor(getContext(), page.titleColor));
        }
        if (page.descriptionColor != 0) {
            description.setTextColor(ContextCompat.getColor(getContext(), page.descriptionColor));
        }
        return view;
    }
}
