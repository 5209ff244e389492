/*
 * Displays one guide page, with title, description and image, in a layout whose id comes from the
 * adapter. Page and layout id are set through setters before the fragment is shown. Both are
 * written to the saved state and read back in onCreate when the system recreates the fragment.
 * onCreateView inflates the layout, binds the views with ButterKnife and fills them, and
 * onDestroyView releases that binding.
 */
package io.almetec.android.sdk.main.ui.guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.almetec.android.sdk.R;

public class GuideFragment extends Fragment {

    Unbinder unbinder;
    GuidePage page;
    int fragmentId;

    @BindView(R.id.tv_title)
    TextView title;
    @BindView(R.id.tv_description)
    TextView description;
    @BindView(R.id.iv_image)
    ImageView imageView;

    public GuideFragment() {
        // Empty Constructor Needed
    }

    public void setPage(GuidePage page) {
        this.page = page;
    }

    public void setFragmentId(int id) {
        this.fragmentId = id;
    }

    /** A pager recreates its pages through the empty constructor: page and layout come back from the saved state. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            page = (GuidePage) savedInstanceState.getSerializable("page");
            fragmentId = savedInstanceState.getInt("fragmentId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("page", page);
        outState.putInt("fragmentId", fragmentId);
    }

    /**
     * Inflated without attaching, because the fragment manager adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fall back to the default page layout when no layout id was set
        View view = inflater.inflate(
                fragmentId < 1 ? 2131623996 : fragmentId,
                container,
                false
        );

        unbinder = ButterKnife.bind(this, view);
        // With no page, the bound views keep whatever their layout defines.
        if (page != null) {
            title.setText(page.title);
            description.setText(page.description);
            // A Drawable from GuidePage's first constructor takes precedence over a resource id
            // from its second; the activity's pages carry only the id.
            if (page.imageResource != null) {
                imageView.setImageDrawable(page.imageResource);
            } else {
                imageView.setImageResource(page.imageResourceId);
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView, so each view creation gets a fresh binding;
        // unbinding the same binding twice throws.
        unbinder.unbind();
    }
}
