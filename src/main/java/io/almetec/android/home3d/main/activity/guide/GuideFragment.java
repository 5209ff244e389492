/*
 * Displays one GuidePage. onCreateView inflates the layout id handed over by the adapter, binds
 * its views, and fills in the title, description and image. For guideIndex 1993 it instead hides
 * the image and description and loads a page into the web view with JavaScript enabled. The page
 * and layout id survive recreation through onSaveInstanceState and onCreate, and onDestroyView
 * releases the bindings made in onCreateView.
 */
package io.almetec.android.home3d.main.activity.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.almetec.android.home3d.R;

public class GuideFragment extends Fragment {
    @BindView(R.id.tv_title)
    TextView title;
    @BindView(R.id.tv_description)
    TextView description;
    @BindView(R.id.iv_image)
    ImageView imageView;
    /**
     * A layout may lack iv_iframe, leaving this null. The 1993 branch uses it without a check, so
     * any layout showing such a page must contain that id.
     */
    @Nullable
    @BindView(R.id.iv_iframe)
    WebView webView;

    Unbinder unbinder;

    GuidePage page;
    int fragmentId;

    public GuidePage getPage() {
        return page;
    }

    public void setPage(GuidePage page) {
        this.page = page;
    }

    public void setFragmentId(int fragmentId) {
        this.fragmentId = fragmentId;
    }

    /** A pager recreates its pages through the empty constructor: page and layout come back from the saved state. */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // This restores the exact values that onSaveInstanceState stored under the same two
            // keys.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any id below 1 selects fragment_branding: an unset fragmentId of 0 gives the branding
        // layout, while R.layout.fragment_guide2 is inflated as given.
        View v = inflater.inflate(fragmentId < 1 ? R.layout.fragment_branding : fragmentId, container, false);
        unbinder = ButterKnife.bind(this, v);
        GuidePage page = this.page;

        // A null page leaves the inflated layout exactly as declared.
        if (page != null) {
            if (page.guideIndex == 1993) {
                imageView.setVisibility(View.GONE);
                description.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.loadUrl("https://player.vimeo.com/video/235123196");

            } else {
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                description.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.VISIBLE);
                description.setText(this.page.description);
            }

            title.setText(this.page.title);

            // A non-null imageResource wins; otherwise the resource id is used. Any exception is
            // printed and the view keeps its prior image. In the 1993 branch the image is still
            // set on the hidden view.
            try {
                if (this.page.imageResource != null) {
                    imageView.setImageDrawable(this.page.imageResource);
                } else {
                    imageView.setImageResource(this.page.imageResourceId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onCreateView having stored unbinder for this same view.
        unbinder.unbind();
    }
}
