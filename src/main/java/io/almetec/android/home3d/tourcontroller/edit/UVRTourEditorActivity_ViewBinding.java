/*
 * Binds the tour editor activity's layout views to its fields and routes their clicks to its
 * handler methods, then undoes all of it on unbind. The constructor looks up each view id under a
 * root view, casts it to the field's type and, for clickable ids, installs a debouncing listener
 * that calls one no-argument method on the activity. It keeps its own reference to every view that
 * got a listener, so unbind can detach them even where the activity has no field for that view.
 * Construction must happen once the layout is inflated, and unbind may run only once per instance.
 */
package io.almetec.android.home3d.tourcontroller.edit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import io.almetec.android.home3d.R;

/**
 * Holds the activity while bound; unbind clears it and is the only way to release the views and
 * listeners this instance set up.
 */
public class UVRTourEditorActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; unbind uses a null here to detect that it was
     * already called.
     */
    private UVRTourEditorActivity target;

    /**
     * Each of these fields records a view that received a click listener, so unbind can clear that
     * listener later. Two of them, for the save-scene and cancel-scene buttons, have no matching
     * activity field, so this is the only handle kept on those views.
     */
    private View sceneTitleClickView;
    private View takeAgainClickView;
    private View completeClickView;
    private View setHotspotClickView;
    private View completeTourClickView;
    private View retakeClickView;
    private View saveClickView;
    private View hotspotGuideClickView;
    private View delHotspotClickView;
    private View addHotspotClickView;
    private View publishClickView;
    private View tooltipBlockerClickView;
    private View ascRetakeClickView;
    private View tagCancelClickView;
    private View tagClickView;
    private View saveChangesClickView;
    private View cancelChangesClickView;
    private View saveSceneBtnClickView;
    private View cancelSceneBtnClickView;

    @UiThread
    public UVRTourEditorActivity_ViewBinding(UVRTourEditorActivity target) {
        // Uses the window's decor view as the search root, which contains the content view. Every
        // id below must already be in that hierarchy, so this must run after the activity's layout
        // is set; otherwise the first lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * Looks up every id under source, stores typed views into the target's fields and wires click
     * handlers in a fixed order. Any missing id or wrong view type throws during construction, so
     * a partially built binding is never returned.
     */
    @UiThread
    public UVRTourEditorActivity_ViewBinding(final UVRTourEditorActivity target, View source) {
        this.target = target;

        // Reused scratch variable for ids that are both a field and a click source, so the view is
        // looked up only once for both uses.
        View view;
        // findRequiredView throws, with the quoted description in its message, when the id is
        // absent; castView throws when the view is not the requested class, so fields never
        // receive null or a mistyped view.
        view = Utils.findRequiredView(source, R.id.txt_scene_title, "field 'txtSceneTitleView'");
        target.txtSceneTitleView = Utils.castView(view, R.id.txt_scene_title, "field 'txtSceneTitleView'", TextView.class);
        // The same tour_scene_name_layout id is also stored into sceneNameLayoutView further down.
        // Both lookups return the same view, so that field and this listener refer to one object.
        view = Utils.findRequiredView(source, R.id.tour_scene_name_layout, "method 'onClickSceneTitle'");
        sceneTitleClickView = view;
        // The anonymous listener captures target directly, not this.target, so it keeps the
        // activity reachable until unbind removes it from the view. DebouncingOnClickListener
        // drops a click that arrives while an earlier one from any such listener is still pending
        // re-enable on the main thread, so a fast double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickSceneTitle();
            }
        });
        // findRequiredViewAsType combines the lookup and cast of the two-step form for views that
        // only need a field and no listener.
        target.previousSceneTitleView = Utils.findRequiredViewAsType(source, R.id.helper_scene_title, "field 'previousSceneTitleView'", TextView.class);
        // These layout and divider fields are typed as plain View, so no cast is done and any view
        // class with the id is accepted.
        target.hotspotSettingControlLayout = Utils.findRequiredView(source, R.id.layout_hotspot_setting, "field 'hotspotSettingControlLayout'");
        target.newSceneControlLayout = Utils.findRequiredView(source, R.id.layout_new_scene, "field 'newSceneControlLayout'");
        target.quickShootingLayout = Utils.findRequiredView(source, R.id.layout_quick_shooting, "field 'quickShootingLayout'");
        target.sceneEditControlLayout = Utils.findRequiredView(source, R.id.layout_scene_edit, "field 'sceneEditControlLayout'");
        target.helperVRViewLayout = Utils.findRequiredViewAsType(source, R.id.vr_view_pr, "field 'helperVRViewLayout'", FrameLayout.class);
        target.helperLine = Utils.findRequiredView(source, R.id.helper_line, "field 'helperLine'");

        // Example for the pattern repeated below: take_again_btn must exist and be a Button. It is
        // stored in btnTakeAgain, recorded in takeAgainClickView, and a tap then calls
        // onTakeAgainClick(). The clicked view p0 is not passed on.
        view = Utils.findRequiredView(source, R.id.take_again_btn, "field 'btnTakeAgain' and method 'onTakeAgainClick'");
        target.btnTakeAgain = Utils.castView(view, R.id.take_again_btn, "field 'btnTakeAgain'", Button.class);
        takeAgainClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTakeAgainClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.complete_btn, "field 'btnComplete' and method 'onCompleteClick'");
        target.btnComplete = Utils.castView(view, R.id.complete_btn, "field 'btnComplete'", Button.class);
        completeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompleteClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.set_hotspot_btn, "field 'setHotspotBtn' and method 'onSetHotspot'");
        target.setHotspotBtn = Utils.castView(view, R.id.set_hotspot_btn, "field 'setHotspotBtn'", Button.class);
        setHotspotClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSetHotspot();
            }
        });

        view = Utils.findRequiredView(source, R.id.complete_tour, "field 'completeTourCreating' and method 'onCompleteTour'");
        target.completeTourCreating = Utils.castView(view, R.id.complete_tour, "field 'completeTourCreating'", Button.class);
        completeTourClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCompleteTour();
            }
        });

        view = Utils.findRequiredView(source, R.id.retake_btn, "field 'retakeBtn' and method 'onRetakeClick'");
        target.retakeBtn = Utils.castView(view, R.id.retake_btn, "field 'retakeBtn'", Button.class);
        retakeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRetakeClick();
            }
        });
        // dividerLine gets no listener, so it has no entry among the click-view fields and unbind
        // only nulls the activity field.
        target.dividerLine = Utils.findRequiredView(source, R.id.divider_line, "field 'dividerLine'");
        view = Utils.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'onSaveSceneClick'");
        target.saveBtn = Utils.castView(view, R.id.save_btn, "field 'saveBtn'", Button.class);
        saveClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveSceneClick();
            }
        });
        // hotspot_guide is bound as a TextView but is still clickable here, since
        // setOnClickListener works on any View.
        view = Utils.findRequiredView(source, R.id.hotspot_guide, "field 'hotspotGuideView' and method 'onHotspotGuide'");
        target.hotspotGuideView = Utils.castView(view, R.id.hotspot_guide, "field 'hotspotGuideView'", TextView.class);
        hotspotGuideClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHotspotGuide();
            }
        });
        // Second lookup of tour_scene_name_layout, this time as a field; its click handler was
        // already attached near the top.
        target.sceneNameLayoutView = Utils.findRequiredView(source, R.id.tour_scene_name_layout, "field 'sceneNameLayoutView'");
        target.hotspotLinkedSceneName = Utils.findRequiredViewAsType(source, R.id.hotspot_linked_scene_name, "field 'hotspotLinkedSceneName'", TextView.class);
        target.vrCursor1 = Utils.findRequiredViewAsType(source, R.id.hotspot_point1, "field 'vrCursor1'", TextView.class);

        view = Utils.findRequiredView(source, R.id.delete_hotspot_btn, "field 'delHotspotBtn' and method 'onDelHotspotBtnClick'");
        target.delHotspotBtn = Utils.castView(view, R.id.delete_hotspot_btn, "field 'delHotspotBtn'", Button.class);
        delHotspotClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDelHotspotBtnClick();
            }
        });

        target.delHotspotBtnSeperator = Utils.findRequiredView(source, R.id.delete_hotspot_seperator, "field 'delHotspotBtnSeperator'");
        // delSceneBtn is bound as a field only. Any click behaviour for it must be set by the
        // activity, because nothing here or in unbind touches its listener.
        target.delSceneBtn = Utils.findRequiredViewAsType(source, R.id.delete_scene_btn, "field 'delSceneBtn'", Button.class);
        target.previewB = Utils.findRequiredView(source, R.id.preview_b, "field 'previewB'");

        view = Utils.findRequiredView(source, R.id.add_hotspot, "field 'addHotspotBtn' and method 'onAddHotspot'");
        target.addHotspotBtn = Utils.castView(view, R.id.add_hotspot, "field 'addHotspotBtn'", Button.class);
        addHotspotClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAddHotspot();
            }
        });

        view = Utils.findRequiredView(source, R.id.publish, "field 'publishBtn' and method 'onPublish'");
        target.publishBtn = Utils.castView(view, R.id.publish, "field 'publishBtn'", Button.class);
        publishClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPublish();
            }
        });

        target.hotspotArrow = Utils.findRequiredViewAsType(source, R.id.hotspot_arrow, "field 'hotspotArrow'", ImageView.class);

        // tooltip_blocker is a FrameLayout with its own click handler. Taps that land on it reach
        // onClickTooltipBlocker instead of passing to views beneath, unless the activity changes
        // its clickability.
        view = Utils.findRequiredView(source, R.id.tooltip_blocker, "field 'blockerLayout' and method 'onClickTooltipBlocker'");
        target.blockerLayout = Utils.castView(view, R.id.tooltip_blocker, "field 'blockerLayout'", FrameLayout.class);
        tooltipBlockerClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClickTooltipBlocker();
            }
        });

        target.fakeMenu = Utils.findRequiredViewAsType(source, R.id.fake_menu, "field 'fakeMenu'", TextView.class);
        target.fakeBack = Utils.findRequiredViewAsType(source, R.id.fake_back, "field 'fakeBack'", TextView.class);

        view = Utils.findRequiredView(source, R.id.asc_retake_btn, "field 'btnAscRetake' and method 'onAscRetakeClick'");
        target.btnAscRetake = Utils.castView(view, R.id.asc_retake_btn, "field 'btnAscRetake'", Button.class);
        ascRetakeClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAscRetakeClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.tag_cancel_btn, "field 'btnTagCancel' and method 'onTagCancelClick'");
        target.btnTagCancel = Utils.castView(view, R.id.tag_cancel_btn, "field 'btnTagCancel'", Button.class);
        tagCancelClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTagCancelClick();
            }
        });

        // tag_btn is cast to ImageView, not Button, so the layout must declare an ImageView or a
        // subclass of it, or castView throws here.
        view = Utils.findRequiredView(source, R.id.tag_btn, "field 'btnTag' and method 'onTagButtonClick'");
        target.btnTag = Utils.castView(view, R.id.tag_btn, "field 'btnTag'", ImageView.class);
        tagClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTagButtonClick();
            }
        });

        target.updateLayout = Utils.findRequiredViewAsType(source, R.id.layout_update, "field 'updateLayout'", LinearLayout.class);

        view = Utils.findRequiredView(source, R.id.save_changes, "field 'saveChanges' and method 'onSaveChanges'");
        target.saveChanges = Utils.castView(view, R.id.save_changes, "field 'saveChanges'", Button.class);
        saveChangesClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveChanges();
            }
        });

        view = Utils.findRequiredView(source, R.id.cancel_changes, "field 'cancelChanges' and method 'onCancelChanges'");
        target.cancelChanges = Utils.castView(view, R.id.cancel_changes, "field 'cancelChanges'", Button.class);
        cancelChangesClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelChanges();
            }
        });

        // Listener-only binding: the id's view is kept just in saveSceneBtnClickView, and the
        // activity receives only the onSaveSceneBtnClick call.
        view = Utils.findRequiredView(source, R.id.save_scene_btn, "method 'onSaveSceneBtnClick'");
        saveSceneBtnClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSaveSceneBtnClick();
            }
        });

        // The last binding. If every earlier lookup succeeded, all nineteen click-view fields are
        // now non-null, which unbind relies on.
        view = Utils.findRequiredView(source, R.id.cancel_scene_btn, "method 'onCancelSceneBtnClick'");
        cancelSceneBtnClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelSceneBtnClick();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        // Reads the field into a local before clearing it, so the rest of the method can still
        // null the activity's fields after this.target is reset.
        UVRTourEditorActivity target = this.target;
        // A second unbind call finds null and throws IllegalStateException, so the release work
        // below runs at most once per instance.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the reference first means that if a later step throws, a retry still fails fast
        // instead of repeating partial work.
        this.target = null;

        // Nulls every activity field assigned in the constructor, including sceneNameLayoutView,
        // so the activity no longer holds the view tree. Any access to these fields after unbind
        // sees null.
        target.txtSceneTitleView = null;
        target.previousSceneTitleView = null;
        target.hotspotSettingControlLayout = null;
        target.newSceneControlLayout = null;
        target.quickShootingLayout = null;
        target.sceneEditControlLayout = null;
        target.helperVRViewLayout = null;
        target.helperLine = null;
        target.btnTakeAgain = null;
        target.btnComplete = null;
        target.setHotspotBtn = null;
        target.completeTourCreating = null;
        target.retakeBtn = null;
        target.dividerLine = null;
        target.saveBtn = null;
        target.hotspotGuideView = null;
        target.sceneNameLayoutView = null;
        target.hotspotLinkedSceneName = null;
        target.vrCursor1 = null;
        target.delHotspotBtn = null;
        target.delHotspotBtnSeperator = null;
        target.delSceneBtn = null;
        target.previewB = null;
        target.addHotspotBtn = null;
        target.publishBtn = null;
        target.hotspotArrow = null;
        target.blockerLayout = null;
        target.fakeMenu = null;
        target.fakeBack = null;
        target.btnAscRetake = null;
        target.btnTagCancel = null;
        target.btnTag = null;
        target.updateLayout = null;
        target.saveChanges = null;
        target.cancelChanges = null;

        // Removing each listener drops the anonymous listener's captured activity reference from
        // the view. Nulling the field afterwards releases the view from this object. These calls
        // dereference without null checks, which holds because construction either set all
        // nineteen fields or threw.
        sceneTitleClickView.setOnClickListener(null);
        sceneTitleClickView = null;
        takeAgainClickView.setOnClickListener(null);
        takeAgainClickView = null;
        completeClickView.setOnClickListener(null);
        completeClickView = null;
        setHotspotClickView.setOnClickListener(null);
        setHotspotClickView = null;
        completeTourClickView.setOnClickListener(null);
        completeTourClickView = null;
        retakeClickView.setOnClickListener(null);
        retakeClickView = null;
        saveClickView.setOnClickListener(null);
        saveClickView = null;
        hotspotGuideClickView.setOnClickListener(null);
        hotspotGuideClickView = null;
        delHotspotClickView.setOnClickListener(null);
        delHotspotClickView = null;
        addHotspotClickView.setOnClickListener(null);
        addHotspotClickView = null;
        publishClickView.setOnClickListener(null);
        publishClickView = null;
        tooltipBlockerClickView.setOnClickListener(null);
        tooltipBlockerClickView = null;
        ascRetakeClickView.setOnClickListener(null);
        ascRetakeClickView = null;
        tagCancelClickView.setOnClickListener(null);
        tagCancelClickView = null;
        tagClickView.setOnClickListener(null);
        tagClickView = null;
        saveChangesClickView.setOnClickListener(null);
        saveChangesClickView = null;
        cancelChangesClickView.setOnClickListener(null);
        cancelChangesClickView = null;
        // The save-scene and cancel-scene views are released only here, since the activity never
        // had fields for them.
        saveSceneBtnClickView.setOnClickListener(null);
        saveSceneBtnClickView = null;
        cancelSceneBtnClickView.setOnClickListener(null);
        cancelSceneBtnClickView = null;
    }
}
