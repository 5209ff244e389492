/*
 * Connects MainActivity's drawer, tabs, pager, navigation view, action button, blocker layout and
 * three text views to the views in a source view, which defaults to the window's decor view. Three
 * views also get debounced click listeners that forward to createTour, onClickTooltipBlocker and
 * onProfileClick. Every view is required except the profile layout, which is looked up optionally
 * so the layout may leave it out. unbind clears the fields and listeners and throws if it is
 * called a second time.
 */
package io.almetec.android.home3d.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * These hold the clicked views only so that unbind can remove their listeners;
     * profileLayoutView stays null when the layout has no such view.
     */
    private View floatingActionButtonView;
    private View tooltipBlockerView;
    private View profileLayoutView;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer, "field 'drawerLayout'", DrawerLayout.class);
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.navigationView, "field 'navigationView'", NavigationView.class);
        // One lookup serves both the addTourBtn field and the click handler: castView checks that
        // this same view is a FloatingActionButton, and the listener is then attached to it.
        view = Utils.findRequiredView(source, R.id.floatingActionButton, "field 'addTourBtn' and method 'createTour'");
        target.addTourBtn = Utils.castView(view, R.id.floatingActionButton, "field 'addTourBtn'", FloatingActionButton.class);
        floatingActionButtonView = view;
        // DebouncingOnClickListener ignores a second tap that arrives before the first has been
        // processed, so a quick double tap calls createTour once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.createTour();
            }
        });
        view = Utils.findRequiredView(source, R.id.tooltip_blocker, "field 'blockerLayout' and method 'onClickTooltipBlocker'");
        target.blockerLayout = Utils.castView(view, R.id.tooltip_blocker, "field 'blockerLayout'", LinearLayout.class);
        tooltipBlockerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTooltipBlocker();
            }
        });
        target.fakeToggle = Utils.findRequiredViewAsType(source, R.id.fake_toggle, "field 'fakeToggle'", TextView.class);
        target.fakeOfflineTab = Utils.findRequiredViewAsType(source, R.id.fake_offline_tab, "field 'fakeOfflineTab'", TextView.class);
        target.fakeUploadTab = Utils.findRequiredViewAsType(source, R.id.fake_upload_tab, "field 'fakeUploadTab'", TextView.class);
        // Uses findViewById rather than a required lookup: if the layout has no profileLayout, no
        // listener is attached and no error is raised.
        view = source.findViewById(R.id.profileLayout);
        if (view != null) {
            profileLayoutView = view;
            view.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View p0) {
                    target.onProfileClick();
                }
            });
        }
    }

    @Override
    @CallSuper
    public void unbind() {
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.drawerLayout = null;
        target.tabLayout = null;
        target.viewPager = null;
        target.navigationView = null;
        target.addTourBtn = null;
        target.blockerLayout = null;
        target.fakeToggle = null;
        target.fakeOfflineTab = null;
        target.fakeUploadTab = null;

        // The required views are never null here, since the constructor would have thrown without
        // them; only the optional profile view needs the null check below.
        floatingActionButtonView.setOnClickListener(null);
        floatingActionButtonView = null;
        tooltipBlockerView.setOnClickListener(null);
        tooltipBlockerView = null;
        if (profileLayoutView != null) {
            profileLayoutView.setOnClickListener(null);
            profileLayoutView = null;
        }
    }
}
