/*
 * Drives an Android screen for building and editing a panoramic tour. It shows the current scene's
 * image in an MDVRLibrary viewer, lets the user place hotspots that link scenes and tags that
 * annotate them, and launches capture, gallery or scene-picking activities to add or replace
 * images. One uiMode value, set by refreshUI, decides which controls, menu items and guide
 * tooltips are visible, and how taps on the panorama or on plugins are handled. Scene images load
 * through the library's bitmap provider into Picasso, with Glide as a fallback, and each loaded
 * bitmap sets zoom and vertical limits from the image's lens metadata before the scene's hotspot
 * and tag plugins are redrawn. The in-memory Tour, Area and Scene models are edited directly and
 * written to jsonDB by saveTour, while cancel paths restore image, hotspots and tags from the
 * stored copy.
 */
package io.almetec.android.home3d.tourcontroller.edit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDHitPoint;
import com.asha.vrlib.model.MDHotspotBuilder;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.MDWidgetPlugin;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.TourEditiorActivity;
import io.almetec.android.home3d.main.activity.VideoPlayerActivity;
import io.almetec.android.home3d.main.activity.auth.profile.RenameSceneActivity;
import io.almetec.android.home3d.main.model.Area;
import io.almetec.android.home3d.main.model.GuideStep;
import io.almetec.android.home3d.main.model.Hotspot;
import io.almetec.android.home3d.main.model.Scene;
import io.almetec.android.home3d.main.model.ShootingPreference;
import io.almetec.android.home3d.main.model.Tag;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.ContentUtils;
import io.almetec.android.home3d.main.utilities.FileManager;
import io.almetec.android.home3d.main.view.PanoImageView;
import io.almetec.android.sdk.main.view.ViewTooltip;
import io.almetec.android.home3d.tourcontroller.VRPlayer.CustomProjectionFactory;
import io.almetec.android.home3d.tourcontroller.VRPlayer.UVRPlayerActivity;
import io.almetec.android.home3d.tourcontroller.create.TagActivity;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ugl.model.CornerF;
import io.almetec.android.sdk.main.ugl.model.Position3d;
import io.almetec.android.sdk.main.ui.CreatePanoActivity;
import io.almetec.android.sdk.main.util.ExifUtil;
import io.almetec.android.sdk.main.util.MyDB;
import io.almetec.android.sdk.main.util.Utils;
import io.almetec.android.sdk.main.util.XmpInterface;
import io.almetec.android.sdk.str.LenSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import timber.log.Timber;

/**
 * Every handler reads and writes the same mTour, mArea and mScene models, and every visible change
 * of step goes through refreshUI. A new mode therefore needs a case in refreshUI as well as
 * handling in the touch listeners and showToolTip.
 */
public class UVRTourEditorActivity extends UVRPlayerActivity {

    private static final String TAG = "UVRTourEditorActivity";
    /**
     * View ath captured by editHotspots before the scene reloads; setBitmap turns back to it only
     * in UI_MODE_SCENE_EDIT, so the user keeps facing the same way while arranging hotspots.
     */
    float currentAth = 0f;
    private Tour mTour;
    private Area mArea;
    private Scene mScene;
    private Area prevArea;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target; a local target
     * could be collected before onBitmapLoaded runs.
     */
    private Target mTarget;
    /**
     * Callback handed over by the library's bitmap provider in createVRLibrary; setBitmap passes
     * each loaded bitmap to it, and redraws the hotspot and tag plugins only once it is set.
     */
    private MD360BitmapTexture.Callback sceneLoadingCallback;
    /**
     * Null until onCreateOptionsMenu runs, so showToolbar changes nothing for calls made before
     * the menu exists.
     */
    private Menu mMenu;
    /**
     * Tag being created or edited: set by a tap in tag mode or by a plugin hit, passed to
     * TagActivity by addTag, and replaced by the tag returned in onActivityResult.
     */
    private Tag tmpTag;
    /**
     * Shared by every debounced handler, so a tap on one button blocks a tap on any other
     * debounced button for a second. Example: save at 10.0 s, then complete at 10.4 s is ignored
     * because 400 < 1000, while complete at 11.0 s goes through.
     */
    private long lastClickTime = 0L;

    @BindView(R.id.txt_scene_title)
    TextView txtSceneTitleView;

    @BindView(R.id.layout_scene_edit)
    View sceneEditControlLayout;

    @BindView(R.id.tour_scene_name_layout)
    View sceneNameLayoutView;

    @BindView(R.id.hotspot_linked_scene_name)
    TextView hotspotLinkedSceneName;

    @BindView(R.id.layout_hotspot_setting)
    View hotspotSettingControlLayout;

    @BindView(R.id.layout_new_scene)
    View newSceneControlLayout;

    @BindView(R.id.hotspot_guide)
    TextView hotspotGuideView;

    @BindView(R.id.preview_b)
    View previewB;

    @BindView(R.id.hotspot_point1)
    TextView vrCursor1;

    @BindView(R.id.retake_btn)
    Button retakeBtn;

    @BindView(R.id.divider_line)
    View dividerLine;

    @BindView(R.id.helper_line)
    View helperLine;

    @BindView(R.id.hotspot_arrow)
    ImageView hotspotArrow;


    @BindView(R.id.vr_view_pr)
    FrameLayout helperVRViewLayout;


    @BindView(R.id.set_hotspot_btn)
    Button setHotspotBtn;

    @BindView(R.id.complete_btn)
    Button btnComplete;

    @BindView(R.id.tooltip_blocker)
    FrameLayout blockerLayout;

    @BindView(R.id.delete_scene_btn)
    Button delSceneBtn;

    @BindView(R.id.delete_hotspot_btn)
    Button delHotspotBtn;

    @BindView(R.id.delete_hotspot_seperator)
    View delHotspotBtnSeperator;

    @BindView(R.id.save_btn)
    Button saveBtn;

    @BindView(R.id.add_hotspot)
    Button addHotspotBtn;

    @BindView(R.id.save_changes)
    Button saveChanges;

    @BindView(R.id.cancel_changes)
    Button cancelChanges;

    @BindView(R.id.tag_btn)
    ImageView btnTag;

    @BindView(R.id.tag_cancel_btn)
    Button btnTagCancel;

    @BindView(R.id.asc_retake_btn)
    Button btnAscRetake;

    @BindView(R.id.layout_update)
    LinearLayout updateLayout;

    @BindView(R.id.publish)
    Button publishBtn;

    @BindView(R.id.take_again_btn)
    Button btnTakeAgain;

    @BindView(R.id.layout_quick_shooting)
    View quickShootingLayout;

    @BindView(R.id.complete_tour)
    Button completeTourCreating;

    @BindView(R.id.helper_scene_title)
    TextView previousSceneTitleView;

    @BindView(R.id.fake_menu)
    TextView fakeMenu;


    @BindView(R.id.fake_back)
    TextView fakeBack;


    /**
     * Distinct codes for uiMode; they are only compared for equality, so the values matter only in
     * being different from each other.
     */
    final int UI_MODE_NEW_TAKEN_SCENE = 550;
    final int UI_MODE_NEW_SCENE = 551;
    final int UI_MODE_SCENE_VIEW = 552;
    final int UI_MODE_HOTSPOT_SETTING = 553;
    final int UI_MODE_SCENE_EDIT = 554;
    final int UI_MODE_HOTSPOT_EDIT = 555;
    final int UI_MODE_QUICK_SHOOTING = 556;
    final int UI_MODE_REPLACE_SCENE = 557;
    final int UI_MODE_ASC_PREVIEW = 558;
    final int UI_MODE_PREVIEW_MODE = 559;
    final int UI_MODE_NEW_TAKEN_SCENE_WITH = 560;
    final int UI_MODE_TAG = 561;
    final int UI_MODE_TAG_REPOSITION = 562;

    /**
     * Set synchronously at the start of refreshUI, before the view changes are posted, so code
     * running right after a refreshUI call already sees the new mode.
     */
    private int uiMode;


    /**
     * Request codes for startActivityForResult that onActivityResult branches on; the literals
     * 777, used by openStitcher for a new non-ASC scene, and 900, used by openExistingScene, act
     * as two more codes.
     */
    final int REQUEST_CODE_NEW_SCENE_FROM_OSC = 480;
    final int REQUEST_CODE_EDIT_SCENE_FROM_OSC = 481;
    final int REQUEST_CODE_NEW_SCENE_FROM_GALLERY = 482;
    final int REQUEST_CODE_EDIT_SCENE_FROM_ALMETEC = 483;
    final int REQUEST_CODE_EDIT_SCENE_FROM_GALLERY = 484;
    final int REQUEST_CODE_IMAGE_EDITOR = 485;
    final int REQUEST_CODE_QUICK_SHOOT = 486;
    final int REQUEST_CODE_QUICK_SHOOT_FROM_GALLERY = 487;
    final int REQUEST_CODE_AUTO_SHOOT_FROM_GALLERY = 488;
    final int REQUEST_CODE_AUTO_SHOOT = 489;
    final int REQUEST_CODE_EDIT_AUTO_SHOOT = 500;
    final int REQUEST_CODE_EDIT_AUTO_SHOOT_FROM_GALLERY = 501;
    final int REQUEST_CODE_RENAME_SCENE = 502;
    final int REQUEST_CODE_TAG_CREATE = 503;
    final int REQUEST_CODE_TAG_EDIT = 504;
    /**
     * Holds the latest temporary plugin, either a hotspot drawn by setHotspot or a tag drawn by
     * setTag; drawing a new one first removes this one from the viewer. It is also in plugins, so
     * hitTest and getPlugin see it.
     */
    private MDWidgetPlugin tmpHotspotPlugin = null;
    /**
     * Preview of the previous scene inside the helper viewer; setBitmapToViewer removes the old
     * instance before adding a new one, so the layout holds at most one.
     */
    PanoImageView previousPanoImageView = null;

    /**
     * Source of the current scene image, recorded in onActivityResult so that retakeScene can
     * reopen the same source.
     */
    enum AddedBy {
        ALMETEC, THETA, GEAR_360, GALLERY, EXISTING_SCENE
    }

    /**
     * Null until an image result or scene pick arrives; retakeScene then derives it from the
     * tour's device type.
     */
    AddedBy addedBy;


    /**
     * Local copy of the tour's temporary hotspot; several methods refresh it from
     * mTour.getTmpHotspot() before use, and getPreviousScene reads this field, not the tour.
     */
    private Hotspot tmpHotspot;
    /**
     * Taken from the "uvr" boolean extra, false when that extra is absent.
     */
    boolean isAlmeTecCamera = false;

    /**
     * Saves the current step and moves to the next one; what comes next depends on uiMode, on ASC
     * mode and on whether a temporary hotspot is pending.
     */
    @OnClick(R.id.save_btn)
    void onSaveSceneClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();

        // After a capture (UI_MODE_NEW_TAKEN_SCENE_WITH) the temporary hotspot is reread from the
        // tour. In ASC mode the scene is marked saved and the next capture starts at once;
        // otherwise the user moves on to linking or to hotspot setting.
        if (uiMode == UI_MODE_NEW_TAKEN_SCENE_WITH) {
            tmpHotspot = mTour.getTmpHotspot();
            if (mTour.isASCMode()) {
                if (mScene != null) {
                    mScene.setSaved(true);
                }
                saveTour();
                addNewScene(true);
            } else {
                refreshUI(UI_MODE_NEW_SCENE);
                // refreshUI has just set uiMode to UI_MODE_NEW_SCENE, so both mode tests are false
                // and the branch depends only on tmpHotspot: without one the user goes straight to
                // hotspot setting; with one, loadPreviousSceneImage shows the previous scene,
                // which it allows only in UI_MODE_NEW_SCENE.
                if (tmpHotspot == null || uiMode != UI_MODE_NEW_TAKEN_SCENE && uiMode != UI_MODE_NEW_SCENE) {
                    refreshUI(UI_MODE_HOTSPOT_SETTING);
                    // Both branches face the scene's stored ath and clamp the vertical range to 45
                    // and 45, the same clamp setBitmap applies in hotspot setting mode.
                    getVRLibrary().setView(mScene.getAth(), 0.0f);
                    getVRLibrary().setVFOVLimit(45f, 45f);
                } else {
                    loadPreviousSceneImage();
                    getVRLibrary().setView(mScene.getAth(), 0.0f);
                    getVRLibrary().setVFOVLimit(45f, 45f);
                }
            }
        } else {
            addHotspot(); //if hotspot setting is completed add the hotspot to scene
            // addHotspot has already written both link hotspots into the models, so marking the
            // scene saved and calling saveTour persists the links together with the scene.
            if (mScene != null) {
                mScene.setSaved(true);
            }
            saveTour();//Save Model data
            if (mTour.isASCMode()) {
                addNewScene(true);
            } else {
                // Outside ASC mode the viewer reloads, so setSceneHotspots redraws the scene
                // including its new link, and the user returns to hotspot setting.
                reloadScene();
                refreshUI(UI_MODE_HOTSPOT_SETTING); // move to next ui step
            }
        }
    }

    @OnClick(R.id.save_changes)
    void onSaveChanges() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        saveTour();//Save Model data
        // Changes are saved in every mode, but only tag repositioning leaves its mode here,
        // clearing the tag selection and returning to tag mode.
        if (uiMode == UI_MODE_TAG_REPOSITION) {
            unselectTag(null);
            refreshUI(UI_MODE_TAG);
        }
    }

    @OnClick(R.id.cancel_changes)
    void onCancelChanges() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // Cancel acts only in tag repositioning: the stored copy of the scene replaces the
        // in-memory edits, so the reload draws the tags back at their saved places.
        if (uiMode == UI_MODE_TAG_REPOSITION) {
            setPreviousPanoUrl();
            unselectTag(null);
            reloadScene();
            refreshUI(UI_MODE_TAG);
        }
    }

    @OnClick(R.id.tooltip_blocker)
    void onClickTooltipBlocker() {
        // Re-runs showToolTip with the current guideStep; the steps advance as tooltips are
        // hidden, and reaching END hides this blocker again.
        blockerLayout.setVisibility(View.VISIBLE);
        showToolTip(guideStep);
    }

    @OnClick(R.id.tag_cancel_btn)
    void onTagCancelClick() {
        // Leaves tag mode for preview; no tag data changes here.
        refreshUI(UI_MODE_PREVIEW_MODE);
    }

    @OnClick(R.id.tag_btn)
    void onTagButtonClick() {
        refreshUI(UI_MODE_TAG);
    }

    @OnClick(R.id.asc_retake_btn)
    void onAscRetakeClick() {
        // Goes through image replacement rather than adding a scene, so the capture returns under
        // one of the edit request codes.
        replaceScenePano();
    }

    @OnClick({R.id.retake_btn})
    void onRetakeClick() {
        // A false result from Utils.isMemoryFull() is the case that shows the not-enough-space
        // dialog and stops; the tour is saved only when it returns true.
        if (!Utils.isMemoryFull()) {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.not_enough_space), getString(R.string.ok)
                    , (dialog, which) -> dialog.dismiss());
            return;
        }

        // Saved before the dialog, so the current models are stored whatever the user answers.
        saveTour();//Save Model data
        AlertDialogUtility.showAlertDialog(this, "", getString(R.string.retake_confirmation_msg),
                getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    // Only an unsaved scene is removed; with no scene or a saved scene, OK just
                    // closes the dialog.
                    if (mScene == null) {
                        return;
                    }
                    if (mScene.getSaved()) {
                        return;
                    }
                    mArea.removeScene(mScene.getId());
                    // With the area now empty the capture reopens directly; otherwise mScene
                    // becomes the scene holding the temporary hotspot, or null when there is none,
                    // and is reloaded before the capture reopens.
                    if (mArea.getScenes().size() == 0) {
                        retakeScene();
                    } else {
                        mScene = getPreviousScene();
                        if (mScene != null) {
                            reloadScene();
                            retakeScene();
                        } else {
                            retakeScene();
                        }
                    }
                }, getString(R.string.no), (dialog, which) -> dialog.dismiss());

    }

    @OnClick(R.id.take_again_btn)
    void onTakeAgainClick() {
        if (!Utils.isMemoryFull()) {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.not_enough_space), getString(R.string.ok)
                    , (dialog, which) -> dialog.dismiss());
            return;
        }

        // Marking the scene saved first makes onActivityResult add the next image as a new scene
        // instead of overwriting this one.
        if (mScene != null) {
            mScene.setSaved(true);
        }
        saveTour();
        shootQuickly();
    }

    /**
     * Starts the next capture by device type: ALMETEC opens the stitcher, THETA or GEAR_360 open
     * OSC capture, GALLERY opens the gallery. Any other type launches nothing.
     */
    void shootQuickly() {
        if (userCanAddMore()) {
            Timber.e("Device Type: " + String.valueOf(mTour.getDeviceType()));
            if (mTour.getDeviceType() == Tour.DEVICE_TYPE_ALMETEC) {
                openStitcher(true);
            } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA
                    || mTour.getDeviceType() == Tour.DEVICE_TYPE_GEAR_360) {
                openOSC(true);
            } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_GALLERY) {
                addFromGallery(true);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(io.almetec.android.home3d.R.string.scene_cannot_add),
                    Toast.LENGTH_LONG).show();
        }
    }

    @OnClick({R.id.hotspot_guide})
    void onHotspotGuide() {
        // The guide text opens the video tutorial only in new-scene mode, the one mode where
        // refreshUI gives it the info icon.
        if (uiMode == UI_MODE_NEW_SCENE) {
            openVideoTutorial();
        }
    }

    @OnClick({R.id.complete_btn})
    void onCompleteClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Marks the scene saved and saves before returning RESULT_OK with no result data.
        if (mScene != null) {
            mScene.setSaved(true);
        }
        getApp().mixPanelTrack("ImageConfirm@Complete");
        saveTour();
        setResult(Activity.RESULT_OK);
        finish();
    }


    @OnClick(R.id.set_hotspot_btn)
    void onSetHotspot() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // The limit is checked before showAddSceneSelector runs setHotspot, so at the scene limit
        // no temporary hotspot is placed.
        if (userCanAddMore()) {
            showAddSceneSelector();
        } else {
            Toast.makeText(getApplicationContext(), getString(io.almetec.android.home3d.R.string.scene_cannot_add),
                    Toast.LENGTH_LONG).show();
        }
    }

    @OnClick(R.id.complete_tour)
    void onCompleteTour() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();


        saveTour();
        // The launching Intent is reused as the result, so its original extras go back to the
        // caller together with the completion marker.
        Intent intent = getIntent();
        intent.putExtra("EXTRA_TOUR_COMPLETE", "EXTRA_TOUR_COMPLETE");
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Bound by a numeric resource id. It saves in any mode; outside ASC mode unselectHotspot
     * switches to scene edit and the following refreshUI replaces that with hotspot setting, so
     * the last call decides the mode.
     */
    @OnClick(2131362373)
    void onSaveSceneBtnClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (uiMode == UI_MODE_HOTSPOT_EDIT) {
            getApp().mixPanelTrack("Scene@Menu@RearrangeHotspot@Save");
        }

        saveTour();
        if (mTour.isASCMode()) {
            refreshUI(UI_MODE_ASC_PREVIEW);
        } else {
            unselectHotspot(null);
            refreshUI(UI_MODE_HOTSPOT_SETTING);
        }


    }

    @OnClick(2131361927)
    void onCancelSceneBtnClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Image, hotspots and tags are restored from the stored tour before the reload, so moved
        // or deleted hotspots are drawn back at their saved places; then the matching view mode is
        // shown.
        setPreviousPanoUrl();
        unselectHotspot(null);
        reloadScene();
        if (mTour != null && mTour.isASCMode()) {
            refreshUI(UI_MODE_ASC_PREVIEW);
        } else {
            refreshUI(UI_MODE_HOTSPOT_SETTING);
        }
    }

    @OnClick(R.id.delete_hotspot_btn)
    void onDelHotspotBtnClick() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        getApp().mixPanelTrack("Scene@Menu@RearrangeHotspot@Delete");

        // The removal stays in memory until a later save; cancelling through onCancelSceneBtnClick
        // restores the hotspot from the stored tour.
        removeCurrentHotspot();
        refreshUI(UI_MODE_SCENE_EDIT);
    }

    @OnClick(R.id.tour_scene_name_layout)
    void onClickSceneTitle() {
        // An empty string stands in for a null or empty name, so the rename screen always gets a
        // value; the new name comes back under REQUEST_CODE_RENAME_SCENE.
        if (mScene != null) {
            Intent intent = new Intent(this, RenameSceneActivity.class);
            intent.putExtra("EXTRA_SCENE_NAME", !TextUtils.isEmpty(mScene.getName()) ? mScene.getName() : "");
            startActivityForResult(intent, REQUEST_CODE_RENAME_SCENE);
        }
    }

    @OnClick(R.id.add_hotspot)
    void onAddHotspot() {
        // Placement starts from the scene's stored ath with a 45/45 vertical clamp, matching the
        // view setBitmap sets in hotspot setting mode.
        refreshUI(UI_MODE_HOTSPOT_SETTING);
        getVRLibrary().setView(mScene.getAth(), 0.0f);//Reset angle
        getVRLibrary().setVFOVLimit(45f, 45f);
    }


    @OnClick(R.id.publish)
    void onPublish() {
        // Shares onCompleteTour's debounce, so a publish tap within a second of another debounced
        // tap is ignored.
        onCompleteTour();
    }


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_uvr_tour_editor);
        isAlmeTecCamera = getIntent().getBooleanExtra("uvr", false);
        if (!getIntent().hasExtra("EXTRA_SHARED_TOUR")) {
            Timber.e("SHARED_TOUR extra is missing");
            finish();
        }
        // A null tour finishes the screen at once, since every later step reads it.
        mTour = getTour();
        if (mTour == null) {
            Timber.e("mTour is NULL");
            finish();
            return;
        }
        // Area and scene come from the tour's current pointers; when either is null the method
        // returns before the viewer is configured or created.
        prevArea = mTour.getCurrentArea();
        mArea = mTour.getCurrentArea();
        mScene = mTour.getCurrentScene();

        if (mArea == null) {
            Timber.e("mArea is null.");
            return;
        }

        if (mScene == null) {
            Timber.e("mScene is null.");
            return;
        }

        // The start mode follows the scene's saved flag: a saved scene opens in preview, or ASC
        // preview in ASC mode, and an unsaved one opens for checking the new image.
        if (mScene.getSaved()) {
            if (mTour.isASCMode()) {
                refreshUI(UI_MODE_ASC_PREVIEW);
            } else {
                refreshUI(UI_MODE_PREVIEW_MODE);
                guideStep = GuideStep.TAG_CREATOR;
            }
        } else {
            refreshUI(UI_MODE_NEW_TAKEN_SCENE);
        }
        // setViewerConfig builds uvrConfig from the scene's image metadata before createVRLibrary
        // reads its pinch and vertical limits through getUVRConfig().
        setViewerConfig();
        mVRLibrary = createVRLibrary();

        // Loads an app resource, referenced by numeric id in an android.resource URI, into the
        // hotspot arrow view through Ion, fitted to the center with a crossfade.
        Ion.with(hotspotArrow)
                .fitCenter()
                .crossfade(true)
                .load("android.resource://" + getPackageName() + "/2131230956");


        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }


    @Override
    public void onBackPressed() {
        // Back is routed to onHomePressed, so leaving by back saves the tour and returns
        // RESULT_OK, the same as the up button.
        onHomePressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Each menu action except tag repositioning logs an analytics event before running; ids
        // not handled here go to the superclass.
        switch (id) {
            case android.R.id.home: {
                getApp().mixPanelTrack("Scene@Back");
                onHomePressed();
                return true;
            }
            case R.id.nav_remove_scene: {
                getApp().mixPanelTrack("Scene@Menu@Delete");

                removeScene();
                return true;
            }
            case R.id.nav_replace_image: {
                getApp().mixPanelTrack("Scene@Menu@ReplaceImage");

                replaceScenePano();
                return true;
            }
            case R.id.nav_arrange_hotspots: {
                getApp().mixPanelTrack("Scene@Menu@RearrangeHotspot");

                editHotspots();
                return true;
            }
            case R.id.nav_reposition_tag: {
                repositionTags();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tour_edit_menu, menu);

        // These hides apply to the freshly inflated menu only; showToolbar later sets the group's
        // visibility and always decides the reposition-tag item itself.
        if (uiMode == UI_MODE_ASC_PREVIEW) {
            menu.findItem(R.id.nav_replace_image).setVisible(false);
            menu.findItem(R.id.nav_arrange_hotspots).setVisible(false);
        } else if (uiMode == UI_MODE_HOTSPOT_SETTING) {
            menu.findItem(R.id.nav_replace_image).setVisible(false);
        } else if (uiMode == UI_MODE_PREVIEW_MODE) {
            menu.findItem(R.id.nav_reposition_tag).setVisible(true);
        }


        // Stored before refreshUI so the showToolbar calls inside it can reach the menu;
        // refreshUI(uiMode) reapplies the current mode now that a menu exists.
        mMenu = menu;

        refreshUI(uiMode);

        return true;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    /**
     * Saves first so that cancelling can restore this state; the mode switch precedes the reload
     * so that setSceneHotspots, run after the bitmap loads, draws only tags.
     */
    private void repositionTags() {
        saveTour();//Save Model data
        refreshUI(UI_MODE_TAG_REPOSITION);
        reloadScene();

    }

    /**
     * The cursor's ath is captured after the mode switch and before the reload, and setBitmap
     * turns back to it instead of the scene's stored ath.
     */
    private void editHotspots() {
        saveTour();//Save Model data
        refreshUI(UI_MODE_SCENE_EDIT);
        currentAth = getViewPosition().getAth();
        reloadScene();
    }

    /**
     * Turns the temporary hotspot into a pair of linked hotspots, one in the scene where it was
     * placed and one in the current scene. Example: placed at ath 30 in scene A, with the cursor
     * ray in new scene B at ath 100, A gets a hotspot linked to B built from ath 30 and 100 - 180
     * = -80, and B gets one linked to A from ath 100 and 30 + 180 = 210.
     */
    private void addHotspot() {
        tmpHotspot = mTour.getTmpHotspot();//Get Model data
        // Without a temporary hotspot there is nothing to link, so the call does nothing.
        if (tmpHotspot == null) {
            return;
        }

        //Get camera position
        int[] location = new int[2];
        // The ray goes through the center of the on-screen cursor view, not a touch point, so the
        // link direction is whatever the cursor covers in the new scene.
        vrCursor1.getLocationOnScreen(location);
        int mXScreenCoordinate = location[0] + vrCursor1.getWidth() / 2;
        int mYScreenCoordinate = location[1] + vrCursor1.getHeight() / 2;

        MDRay ray = getVRLibrary().getRayPickAsTouch(mXScreenCoordinate, mYScreenCoordinate);//Get ray
        // A null ray leaves the linked position as setHotspot created it, equal to the placement
        // position.
        if (ray != null) {
            tmpHotspot.setLinkedScenePosition(new CornerF(ray));
        }
        // The temporary hotspot's scene id names the scene it was placed in; if that scene is gone
        // only a toast is shown and the other half of the pair is still added.
        Scene hotspotScene = mTour.getSceneById(tmpHotspot.getSceneId());//Get Model data
        if (hotspotScene != null) {
            hotspotScene.addHotspot(mScene.getId(), new CornerF(tmpHotspot.getPosition().getAth(), 0),
                    new CornerF(tmpHotspot.getLinkedScenePosition().getAth() - 180, 0), mScene.getUserId(),
                    mScene.getAreaId(), mScene.getTourId());//Set Model data
        } else {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                    getString(R.string.error_on_adding_hotspot), Toast.LENGTH_SHORT).show());
        }
        if (mScene != null) {
            if (mTour.getSceneById(mScene.getId()) != null) {
                mTour.getSceneById(mScene.getId()).addHotspot(tmpHotspot.getSceneId(),
                        tmpHotspot.getLinkedSceneAth().floatValue(), tmpHotspot.getAth().floatValue() + 180,
                        mScene.getUserId(), mScene.getAreaId(), mScene.getTourId());//Set Model data
            }
        } else {
            runOnUiThread(() -> Toast.makeText(getApplicationContext(),
                    getString(R.string.error_on_adding_hotspot), Toast.LENGTH_SHORT).show());
        }
        // Both the tour's and this activity's temporary hotspot are cleared, so getPreviousScene
        // returns null afterwards.
        mTour.setTmpHotspot(null);
        tmpHotspot = null;
    }


    private void openVideoTutorial() {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        startActivity(intent);
    }


    //display ToolTip messages for user guide in tour creator
    private void showToolTip(GuideStep guideStep) {
        // At END the shown flag for the current mode is stored, so refreshUI skips this guide next
        // time, and the blocker and any tooltip are hidden.
        if (guideStep.getValue() == GuideStep.END.getValue()) {
            if (uiMode == UI_MODE_PREVIEW_MODE) {
                putTagCreatingTooltipShown(true);
            } else if (uiMode == UI_MODE_HOTSPOT_SETTING) {
                putHotspotSettingTooltipShown(true);
            } else if (uiMode == UI_MODE_NEW_SCENE) {
                if (mTour.isASCMode()) {
                    putASCTooltipShown(true);
                } else {
                    putNewSceneToolshipShown(true);
                }
            }
            blockerLayout.setVisibility(View.GONE);

            if (viewTooltip != null) {
                viewTooltip.hide();
            }
            return;
        }

        String message = "";
        View view = null;
        ViewTooltip.Position tooltipPosition = ViewTooltip.Position.BOTTOM;

        // Anchor view and message follow the mode and step. In hotspot setting the default label
        // falls into RENAME_SCENE, so any step without its own case shows the rename tip, and that
        // case moves guideStep to ARRANGE_HOTSPOT right away.
        if(uiMode == UI_MODE_HOTSPOT_SETTING) {
            switch (guideStep) {
                default:
                case RENAME_SCENE: {
                    view = txtSceneTitleView;
                    this.guideStep = GuideStep.ARRANGE_HOTSPOT;
                    message = getString(R.string.tooltip_rename_scene);
                    tooltipPosition = ViewTooltip.Position.BOTTOM;
                }
                break;
                case ARRANGE_HOTSPOT: {
                    view = fakeMenu;
                    message = getString(R.string.tooltip_arrange_hotspot);
                    tooltipPosition = ViewTooltip.Position.BOTTOM;
                }
                break;
                case SET_SHOOTING_LOCATION:
                    view = setHotspotBtn;
                    message = getString(R.string.tooltip_set_next_location);
                    tooltipPosition = ViewTooltip.Position.TOP;
                    break;
            }
        } else if(uiMode == UI_MODE_NEW_SCENE) {
            // New-scene mode has a single tip, anchored to the menu in ASC mode and to the guide
            // text otherwise.
            if(mTour.isASCMode()) {
                message = getString(R.string.tooltip_back_scene_list);
                tooltipPosition = ViewTooltip.Position.BOTTOM;
                view = fakeMenu;
            } else {
                message = getString(R.string.tooltip_tour_editor_help);
                tooltipPosition = ViewTooltip.Position.TOP;
                view = hotspotGuideView;
            }
        } else if(uiMode == UI_MODE_PREVIEW_MODE) {
            switch (guideStep) {
                case  TAG_CREATOR:
                    message = getString(R.string.tooltip_create_tag);
                    tooltipPosition = ViewTooltip.Position.TOP;
                    view = btnTag;
                    this.guideStep = GuideStep.TAG_CREATOR_MENU;
                    break;
                case TAG_CREATOR_MENU:
                    view = fakeMenu;
                    message = getString(R.string.tooltip_tour_editor_menu);
                    tooltipPosition = ViewTooltip.Position.BOTTOM;
                    break;
            }
        }

        // The old tooltip is hidden only after the new message and anchor are chosen, and its
        // onHide then advances guideStep for the next tap. Traced in hotspot setting: the first
        // call shows the rename tip and sets ARRANGE_HOTSPOT; the next tap picks the arrange tip
        // while hiding the rename tip moves the step to SET_SHOOTING_LOCATION; the next picks the
        // location tip and moves to END; the last tap reaches END.
        if (viewTooltip != null) {
            viewTooltip.hide();
        }
        // With no anchor view the previous ViewTooltip object is kept and shown again with the new
        // text.
        if (view != null) {
            viewTooltip = new ViewTooltip(new ViewTooltip.MyContext(this), view);
        }
        // The text view is rebuilt on every call and set as the tooltip's custom view, with
        // centered 16 sp black text, 20 px padding and the tooltip background.
        TextView tooltipTextView = new TextView(this);
        tooltipTextView.setTextSize(16);
        tooltipTextView.setTextColor(getResources().getColor(R.color.black));

        tooltipTextView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tooltipTextView.setPadding(20, 20, 20, 20);
        tooltipTextView.setBackground(getResources().getDrawable(R.drawable.ins_tooltip));
        tooltipTextView.setText(message);
        if (viewTooltip != null) {
            viewTooltip.corner(30).arrowHeight(60).arrowWidth(4).padding(2, 2, 2, 2).autoHide(false, 1).position(tooltipPosition)
                    .color(getResources().getColor(R.color.toolstip_arrow_color))
                    .customView(tooltipTextView)
                    .show();
            // Advances the guide one step per hide: hotspot setting runs RENAME_SCENE,
            // ARRANGE_HOTSPOT, SET_SHOOTING_LOCATION, END; new-scene mode goes straight to END;
            // preview runs TAG_CREATOR, TAG_CREATOR_MENU, END.
            viewTooltip.onHide(view1 -> {
                if (uiMode == UI_MODE_HOTSPOT_SETTING) {
                    switch (this.guideStep) {
                        case RENAME_SCENE:
                            this.guideStep = GuideStep.ARRANGE_HOTSPOT;
                            break;
                        case ARRANGE_HOTSPOT:
                            this.guideStep = GuideStep.SET_SHOOTING_LOCATION;
                            break;
                        case SET_SHOOTING_LOCATION:
                            this.guideStep = GuideStep.END;
                            break;
                    }
                } else if(uiMode == UI_MODE_NEW_SCENE) {
                    this.guideStep = GuideStep.END;
                } else if(uiMode == UI_MODE_PREVIEW_MODE) {
                    if(this.guideStep == GuideStep.TAG_CREATOR) {
                        this.guideStep = GuideStep.TAG_CREATOR_MENU;
                    } else if(this.guideStep == GuideStep.TAG_CREATOR_MENU) {
                        this.guideStep = GuideStep.END;
                    }
                }
            });
        }


    }

    @Override
    protected void setViewerConfig() {
        uvrConfig = new UVRConfig();
        // Lens type and vertical look-at bounds come from the XMP metadata of the scene's image
        // file.
        XmpInterface xi = new XmpInterface(mScene.getIUrl());

        Integer iLens = xi.getLensType();
        // Without lens metadata only a pinch config is built from the viewer zoom constants, and
        // the method returns before any lens-specific setting.
        if (iLens == null) {
            MDPinchConfig config = new MDPinchConfig();
            config.setMin(VIEWER_MIN_ZOOM);
            config.setMax(VIEWER_MAX_ZOOM);
            config.setDefaultValue(VIEWER_DEFAULT_ZOOM);
            config.setSensitivity(VIEWER_ZOOM_SENSITIVITY);
            uvrConfig.setPinchConfig(config);
            return;
        }
        if (Objects.equals(iLens, LenSet.HH_NOLENS) || Objects.equals(iLens, LenSet.R_NOLENS)) {//No lens mode;
            uvrConfig.setViewerSettingForNoneLens();
        } else if (Objects.equals(iLens, LenSet.R_LG_WIDE)) {
            Double VLookAtMin = xi.getVLookAtMin();
            Double VLookAtMax = xi.getVLookAtMax();
            if (VLookAtMin == null || VLookAtMax == null) {
                uvrConfig.setViewerDefaultSetting();
            } else {
                uvrConfig.setViewerSettingForLGWide(VLookAtMax.floatValue(), VLookAtMin.floatValue());
            }
        } else {//All other lens mode
            uvrConfig.setViewerDefaultSetting();
        }
    }


    /**
     * Shows or hides the whole main menu group, then sets the reposition-tag item on its own:
     * visible only in preview and tag modes, whatever show says.
     */
    private void showToolbar(boolean show) {
        if (mMenu != null) {
            mMenu.setGroupVisible(R.id.main_menu_group, show);
            if (uiMode == UI_MODE_PREVIEW_MODE || uiMode == UI_MODE_TAG) {
                mMenu.findItem(R.id.nav_reposition_tag).setVisible(true);
            } else {
                mMenu.findItem(R.id.nav_reposition_tag).setVisible(false);
            }
        }
    }

    /**
     * Returns the app's enabled flag, or false with a printed stack trace when the package manager
     * does not know the package.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(uri, 0);
            installed = applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return installed;
    }

    //remove the temporary hotspot that is not saved to the scene yet
    private void removeTempHotspot() {
        // Acts only when a temporary plugin exists, and then also clears the tour's temporary
        // hotspot, so an unfinished link is dropped when the user navigates away through a
        // hotspot.
        if (tmpHotspotPlugin == null) {
            return;
        }
        getVRLibrary().removePlugin(tmpHotspotPlugin);
        mTour.setTmpHotspot(null);
        tmpHotspot = null;
        tmpHotspotPlugin = null;
    }


    /**
     * Removes from the viewer every plugin whose id matches the selected hotspot, then removes the
     * model entry by the selected plugin's id; the plugins list keeps its entries until
     * setSceneHotspots rebuilds it. A selected hotspot is required, since curHotspot is read
     * without a null check.
     */
    void removeCurrentHotspot() {
        for (MDWidgetPlugin plg : plugins) {
            if (Objects.equals(getId(plg), curHotspot.getId())) {
                getVRLibrary().removePlugin(plg);
            }
        }
        if (mScene != null) {
            if (getId(curMDHotspot) != null) {
                mScene.removeHotspot(getId(curMDHotspot));
            }
        }

        curHotspot = null;
        curMDHotspot = null;

    }

    /**
     * Showing the helper viewer also labels it with the previous scene's name; in
     * UI_MODE_NEW_TAKEN_SCENE, while isNewSceneTooltipShown() is false, it also starts the
     * EDITOR_HELP guide.
     */
    void toggleHelperViewerVisibility(boolean show) {
        if (show) {
            helperVRViewLayout.setVisibility(View.VISIBLE);
            if (getPreviousScene() != null && mArea != null) {
                previousSceneTitleView.setText(getPreviousScene().getName());
                if (uiMode == UI_MODE_NEW_TAKEN_SCENE) {
                    if (!isNewSceneTooltipShown()) {
                        blockerLayout.setVisibility(View.VISIBLE);
                        guideStep = GuideStep.EDITOR_HELP;
                        showToolTip(guideStep);
                    }
                }
            }
        } else {
            helperVRViewLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Current step of the guide tooltips; starts at RENAME_SCENE, is set to TAG_CREATOR when a
     * saved scene opens in preview, and advances in showToolTip and its onHide listener.
     */
    GuideStep guideStep = GuideStep.RENAME_SCENE;

    /**
     * Every step change goes through here. The mode is stored on the calling thread, while the
     * view updates are posted with runOnUiThread, which runs them at once when already on the UI
     * thread. Each pass first hides the helper viewer and toolbar and clears the guide icon, so a
     * case only has to show what it needs.
     */
    private void refreshUI(final int mode) {
        uiMode = mode;

        Timber.e("Mode = " + uiMode);
        // INVISIBLE rather than GONE keeps the cursor laid out, so getLocationOnScreen still gives
        // its center for the ray casts in addHotspot, setHotspot and getViewPosition.
        vrCursor1.setVisibility(View.INVISIBLE);

        runOnUiThread(() -> {

            if (mScene != null && mArea != null) {
                txtSceneTitleView.setText(mScene.getName());
            }

            toggleHelperViewerVisibility(false);
            showToolbar(false);
            hotspotGuideView
                    .setCompoundDrawablesWithIntrinsicBounds(0,
                            0, 0, 0);
            // Each case sets the visibility of the same controls; a control that a case does not
            // mention keeps whatever the previous mode left, so a new control has to be handled in
            // every case.
            switch (mode) {
                case UI_MODE_NEW_TAKEN_SCENE:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.VISIBLE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.pan_to_check));
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.GONE);
                    vrCursor1.setVisibility(View.INVISIBLE);
                    retakeBtn.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(false);
                    break;
                case UI_MODE_NEW_SCENE:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.VISIBLE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.rotate_scene_2));
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.GONE);
                    retakeBtn.setVisibility(View.GONE);
                    dividerLine.setVisibility(View.GONE);
                    hotspotArrow.setVisibility(View.GONE);
                    // The info icon marks the guide text as tappable; onHotspotGuide opens the
                    // tutorial only in this mode.
                    hotspotGuideView
                            .setCompoundDrawablesWithIntrinsicBounds(0,
                                    0, R.mipmap.ic_info, 0);

                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    break;
                case UI_MODE_SCENE_VIEW:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.editor_guide_view_scene));
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    toggleHelperViewerVisibility(false);
                    previewB.setVisibility(View.GONE);
                    showToolbar(true);
                    retakeBtn.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    hotspotArrow.setVisibility(View.GONE);

                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    break;
                case UI_MODE_HOTSPOT_SETTING:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.VISIBLE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.rotate_scene));
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.GONE);
                    retakeBtn.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    hotspotArrow.setVisibility(View.VISIBLE);

                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(true);
                    // The guide starts on its own only until it has been completed once in this
                    // mode; the blocker catches taps so that each tap advances the tooltip.
                    if (!isHotspotSettingTooltipshown()) {
                        blockerLayout.setVisibility(View.VISIBLE);
                        showToolTip(guideStep);
                    }
                    break;
                case UI_MODE_SCENE_EDIT:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.VISIBLE);
                    delSceneBtn.setVisibility(View.GONE);
                    delHotspotBtn.setVisibility(View.GONE);
                    delHotspotBtnSeperator.setVisibility(View.GONE);
                    hotspotGuideView
                            .setText(getString(R.string.editor_guide_edit_scene));

                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.GONE);
                    retakeBtn.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    break;
                case UI_MODE_HOTSPOT_EDIT:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotGuideView
                            .setText(getString(R.string.editor_guide_edit_hotspot));
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.VISIBLE);
                    delSceneBtn.setVisibility(View.GONE);
                    delHotspotBtn.setVisibility(View.VISIBLE);
                    delHotspotBtnSeperator.setVisibility(View.VISIBLE);
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.GONE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    break;
                case UI_MODE_QUICK_SHOOTING:
                    quickShootingLayout.setVisibility(View.VISIBLE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.editor_guide_click_save));
                    hotspotGuideView.setVisibility(View.GONE);
                    previewB.setVisibility(View.GONE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(false);
                    break;
                case UI_MODE_REPLACE_SCENE:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.VISIBLE);
                    delSceneBtn.setVisibility(View.GONE);
                    delHotspotBtn.setVisibility(View.GONE);
                    delHotspotBtnSeperator.setVisibility(View.GONE);
                    hotspotGuideView
                            .setText(getString(R.string.editor_guide_edit_scene));

                    hotspotGuideView.setVisibility(View.GONE);
                    previewB.setVisibility(View.GONE);
                    retakeBtn.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    break;
                case UI_MODE_ASC_PREVIEW:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setVisibility(View.INVISIBLE);
                    toggleHelperViewerVisibility(false);
                    previewB.setVisibility(View.GONE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.VISIBLE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(true);
                    break;
                case UI_MODE_PREVIEW_MODE:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.pan_to_check));
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.VISIBLE);
                    vrCursor1.setVisibility(View.INVISIBLE);
                    retakeBtn.setVisibility(View.VISIBLE);
                    dividerLine.setVisibility(View.VISIBLE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.VISIBLE);
                    btnTag.setImageResource(R.mipmap.ic_tag);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(true);
                    // Same rule for the tag-creation guide in preview, which uses the guideStep
                    // set when a saved scene opened.
                    if (!isTagCreatingTooltipShown()) {
                        blockerLayout.setVisibility(View.VISIBLE);
                        showToolTip(guideStep);
                    }
                    break;
                case UI_MODE_NEW_TAKEN_SCENE_WITH:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.VISIBLE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.pan_to_check));
                    previewB.setVisibility(View.GONE);
                    retakeBtn.setVisibility(View.VISIBLE);

                    dividerLine.setVisibility(View.VISIBLE);

                    btnAscRetake.setVisibility(View.GONE);
                    hotspotArrow.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(false);
                    break;
                case UI_MODE_TAG:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.create_tag_guide_message));
                    hotspotGuideView.setVisibility(View.VISIBLE);
                    previewB.setVisibility(View.GONE);
                    vrCursor1.setVisibility(View.INVISIBLE);
                    retakeBtn.setVisibility(View.VISIBLE);

                    dividerLine.setVisibility(View.VISIBLE);

                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.VISIBLE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.VISIBLE);

                    updateLayout.setVisibility(View.GONE);
                    showToolbar(true);
                    break;
                case UI_MODE_TAG_REPOSITION:
                    quickShootingLayout.setVisibility(View.GONE);
                    newSceneControlLayout.setVisibility(View.GONE);
                    hotspotSettingControlLayout.setVisibility(View.GONE);
                    sceneEditControlLayout.setVisibility(View.GONE);
                    hotspotGuideView.setText(getString(R.string.create_tag_guide_message));
                    hotspotGuideView.setVisibility(View.GONE);
                    previewB.setVisibility(View.GONE);
                    vrCursor1.setVisibility(View.INVISIBLE);
                    retakeBtn.setVisibility(View.GONE);

                    dividerLine.setVisibility(View.VISIBLE);

                    hotspotArrow.setVisibility(View.GONE);
                    btnAscRetake.setVisibility(View.GONE);
                    btnTag.setVisibility(View.GONE);
                    btnTagCancel.setVisibility(View.GONE);
                    showToolbar(true);
                    newSceneControlLayout.setVisibility(View.GONE);
                    // Tag repositioning is the only mode that shows the update layout; every other
                    // case hides it.
                    updateLayout.setVisibility(View.VISIBLE);

                    break;

            }
        });
    }

    /**
     * Starts loading the current scene image. It is scaled to fit inside 3072 x 2048 with its
     * aspect ratio kept: a 6000 x 3000 file uses factor 0.512 (3072 / 6000, smaller than 2048 /
     * 3000) and becomes 3072 x 1536. Both memory-cache flags make Picasso skip its memory cache on
     * read and not store the result.
     */
    private void loadImage() {
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                setBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Timber.e("onBitmapFailed");
                // A Picasso failure falls back to Glide before anything is reported to the user.
                loadSceneImageWithGlide();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Timber.e("onPrepareLoad");
            }
        };
        Picasso.with(getApplicationContext()).setLoggingEnabled(true);
        Picasso.with(getApplicationContext())
                .load(currentUri()).resize(3072, 2048)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mTarget);
    }

    /**
     * Completes a scene load: sizes the texture, applies lens limits, hands the bitmap to the
     * viewer, redraws plugins, then sets the view for the current mode and clears the busy state.
     */
    void setBitmap(Bitmap bitmap) {
        getVRLibrary().onTextureResize(bitmap.getWidth(), bitmap.getHeight());
        Timber.e("bitMap: " + bitmap);
        Timber.e("bitmap Width: " + bitmap.getWidth());
        Timber.e("bitmap Height: " + bitmap.getHeight());
        try {
            XmpInterface xi = new XmpInterface(mScene.getIUrl());
            // A missing lens type becomes -1, which selects the full -90 to 90 vertical range with
            // the standard zoom; a known lens type with either look-at bound missing gets the
            // same.
            int lensType = xi.getLensType() == null ? -1 : xi.getLensType();
            Double vLookAtMin = xi.getVLookAtMin();
            Double vLookAtMax = xi.getVLookAtMax();
            if (lensType == -1) {//No lens information
                getVRLibrary().setVFOVLimit(-90f, 90f);
                getVRLibrary().setMinPinch(VIEWER_MIN_ZOOM);
                getVRLibrary().setPinchScale(VIEWER_DEFAULT_ZOOM);
            } else if (vLookAtMin != null && vLookAtMax != null) {
                // No-lens images get a fixed 1.3 zoom and their own vertical bounds; wide-lens
                // images get a 0.7 to 1.1 pinch range and the bounds in max, min order. Other lens
                // types with both bounds change nothing here.
                if (Objects.equals(lensType, LenSet.HH_NOLENS) || Objects.equals(lensType, LenSet.R_NOLENS)) {//No lens mode
                    getVRLibrary().setMinPinch(1.3f);
                    getVRLibrary().setPinchScale(1.3f);
                    getVRLibrary().setVFOVLimit(vLookAtMin.floatValue(), vLookAtMax.floatValue());
                } else if (Objects.equals(lensType, LenSet.R_LG_WIDE)) {
                    MDPinchConfig pinchConfig = getUVRConfig().getPinchConfig();
                    pinchConfig.setMin(0.7f);
                    pinchConfig.setMax(1.1f);
                    pinchConfig.setSensitivity(VIEWER_ZOOM_SENSITIVITY);
                    pinchConfig.setDefaultValue(VIEWER_DEFAULT_ZOOM);
                    getVRLibrary().setPinchConfig(pinchConfig);
                    getVRLibrary().setVFOVLimit(vLookAtMax.floatValue(), vLookAtMin.floatValue());
                }
            } else {
                getVRLibrary().setVFOVLimit(-90f, 90f);
                getVRLibrary().setMinPinch(VIEWER_MIN_ZOOM);
                getVRLibrary().setPinchScale(VIEWER_DEFAULT_ZOOM);
            }
        } catch (Exception e) {
            // Metadata errors are logged and the load continues with whatever limits were already
            // set.
            e.printStackTrace();
        }
        // Plugins are redrawn only after the texture is handed over, and only once the library's
        // provider has supplied the callback.
        if (sceneLoadingCallback != null) {
            sceneLoadingCallback.texture(bitmap);
            setSceneHotspots();
        }
        // The view first faces the scene's stored ath; hotspot setting and scene edit then clamp
        // the vertical range to 45/45, and scene edit turns to the currentAth saved by
        // editHotspots.
        getVRLibrary().setView(mScene.getAth(), 0f);
        cancelBusy();
        if (uiMode == UI_MODE_HOTSPOT_SETTING || uiMode == UI_MODE_SCENE_EDIT) {
            if (uiMode == UI_MODE_SCENE_EDIT) {
                getVRLibrary().setView(currentAth, 0f);
            }
            getVRLibrary().setVFOVLimit(45f, 45f);
        }
        // In tag mode the view turns to the tag just created or edited.
        if (uiMode == UI_MODE_TAG && tmpTag != null) {
            getVRLibrary().setView(tmpTag.getAth(), 0f);
        }
        // When a temporary hotspot is pending in new-scene mode, the previous scene's image is
        // loaded into the helper viewer after the main image.
        tmpHotspot = mTour.getTmpHotspot();
        if (tmpHotspot != null && uiMode == UI_MODE_NEW_SCENE) {
            loadPreviousSceneImage();
        }
    }

    /**
     * Fallback loader with the same 3072x2048 bound. A second failure clears the busy state set
     * by reloadScene and shows a toast.
     */
    void loadSceneImageWithGlide() {
        // Glide's callbacks feed the same setBitmap as Picasso, so the view and plugin steps are
        // identical whichever loader succeeds.
        Glide.with(getApplicationContext()).load(currentUri()).asBitmap().into(new SimpleTarget<Bitmap>(3072, 2048) {
            @Override
            public void onResourceReady(final Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                setBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                cancelBusy();
                Toast.makeText(getApplicationContext(),
                        getString(R.string.error_on_loading_scene), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the scene holding the temporary hotspot in the helper viewer. It needs a temporary
     * hotspot with a position, new-scene mode and that scene present; otherwise the helper is
     * hidden.
     */
    void loadPreviousSceneImage() {
        tmpHotspot = mTour.getTmpHotspot();//Check data
        Timber.e("tmpHotspot" + tmpHotspot);
        if (tmpHotspot != null)
            Timber.e("tmpHotspot" + tmpHotspot.toJsonString());
        if (tmpHotspot != null && tmpHotspot.getPosition() != null
                && uiMode == UI_MODE_NEW_SCENE && getPreviousScene() != null) {
            // This busy state is cleared by setBitmapToViewer or by newTarget's failure callback.
            busy();
            toggleHelperViewerVisibility(true);

            File imgFile = new File(getPreviousScene().getIUrl());
            if (imgFile.exists()) {
                Timber.e("[loadPreviousSceneImage] File exist" + mTour.getSceneById(tmpHotspot.getSceneId()).getIUrl());
            }
            hotspotArrow.setVisibility(View.VISIBLE);
            // The previous image is fitted inside 2048 x 1024 with its aspect ratio kept and is
            // not cached in memory.
            Picasso.with(getApplicationContext())
                    .load(Uri.fromFile(imgFile)).resize(2048, 1024)
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(newTarget);
        } else {
            toggleHelperViewerVisibility(false);
        }
    }

    /**
     * Kept as a field for the same reason as mTarget: Picasso references Targets weakly.
     */
    Target newTarget = new Target() {
        @Override
        public void onBitmapLoaded(final Bitmap resource, Picasso.LoadedFrom from) {
            setBitmapToViewer(resource);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            Timber.e("onBitmapFailed");
            cancelBusy();
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            Timber.e("onPrepareLoad");
        }
    };


    /**
     * Replaces the helper viewer's panorama with one built from the temporary hotspot's ath and
     * atv and the helper layout's measured height.
     */
    void setBitmapToViewer(final Bitmap resource) {
        // If the temporary hotspot was cleared in the meantime nothing is drawn, but the busy
        // state is still cleared.
        if (tmpHotspot != null) {
            LinearLayout linearLayoutPr = (LinearLayout) findViewById(R.id.prev_img);
            if (previousPanoImageView != null) {
                linearLayoutPr.removeView(previousPanoImageView);
            }
            previousPanoImageView = new PanoImageView(this);
            previousPanoImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            previousPanoImageView.setBitmap(resource, tmpHotspot.getAth(), tmpHotspot.getAtv(), helperVRViewLayout.getMeasuredHeight());

            // The marker sits at (atv + 90) / 180 of the helper height: with a height of 400, atv
            // 0 gives y 200 and atv -45 gives y 100.
            findViewById(R.id.prev_tmp_hotspot).setY((tmpHotspot.getAtv() + 90) * helperVRViewLayout.getMeasuredHeight() / 180);
            linearLayoutPr.addView(previousPanoImageView);
        }
        cancelBusy();
    }

    /**
     * Builds a file URI from the scene's image path whether or not the file exists, returning null
     * only when there is no scene; a missing file fails inside the image loader.
     */
    private Uri currentUri() {
        if (mScene == null) {
            Timber.e("mScene is null");
            return null;
        }
        File imgFile = new File(mScene.getIUrl());
        if (imgFile.exists()) {
            Timber.e("File exist" + mScene.getIUrl());
        }

        return Uri.fromFile(imgFile);
    }


    /**
     * Opens TagActivity for tmpTag, and the request code tells onActivityResult whether the tag is
     * new; nothing happens when tmpTag is null.
     */
    private void addTag(boolean newTag) {
        if (tmpTag != null) {
            Intent intent = new Intent(this, TagActivity.class);
            intent.putExtra("EXTRA_SHARED_TAG", tmpTag);
            intent.putExtra("EXTRA_SHARED_NEW", newTag);
            startActivityForResult(intent, newTag ? REQUEST_CODE_TAG_CREATE : REQUEST_CODE_TAG_EDIT);
        }
    }


    /**
     * Plugin selected in an edit mode; texture 1 marks the selection and texture 0 the normal
     * look.
     */
    IMDHotspot curMDHotspot = null;
    MDWidgetPlugin curPlugin = null;

    /**
     * Click listener attached to every hotspot and tag plugin; what a tap on a plugin does depends
     * on uiMode.
     */
    MDVRLibrary.ITouchPickListener onHotspotListener = new MDVRLibrary.ITouchPickListener() {
        @Override
        public void onHotspotHit(IMDHotspot hotspot, MDRay mdRay) {
            if (hotspot == null) {
                return;
            }
            if (uiMode == UI_MODE_TAG) {
                curMDHotspot = hotspot;
                if (mScene == null) {
                    return;
                }
                // In tag mode only tags react; a tap on a hotspot finds no tag and does nothing.
                tmpTag = mScene.getTagById(getId(hotspot));//Get data from Model
                if (tmpTag != null) {
                    addTag(false);
                }

            } else if (uiMode == UI_MODE_PREVIEW_MODE) {
                curMDHotspot = hotspot;
                if (mScene == null) {
                    return;
                }
                // In preview a hotspot wins over a tag with the same id, and a plugin matching
                // neither only reloads the scene.
                Hotspot linkedHotspot = mScene.getHotspotById(getId(hotspot));//Get data from Model
                tmpTag = mScene.getTagById(getId(hotspot));//Get data from Model
                if (linkedHotspot == null && tmpTag == null) {
                    reloadScene();
                    return;
                }
                if (tmpTag != null && linkedHotspot == null) {
                    addTag(false);
                    return;
                }
                // Navigation: the linked scene becomes current and opens facing the linked ath,
                // and any unfinished temporary hotspot is dropped before the reload; the mode is
                // reapplied even when the linked scene is missing.
                mScene = mTour.getSceneById(linkedHotspot.getLinkedSceneId());
                if (mScene != null) {
                    mScene.setView(linkedHotspot.getLinkedSceneAth(), 0);
                    removeTempHotspot();
                    reloadScene();//Refresh UI
                }
                refreshUI(UI_MODE_PREVIEW_MODE);
            } else if (uiMode == UI_MODE_HOTSPOT_SETTING) {
                curMDHotspot = hotspot;
                if (mScene == null) {
                    return;
                }
                Hotspot linkedHotspot = mScene.getHotspotById(getId(hotspot));
                if (linkedHotspot == null) {
                    reloadScene();
                    return;
                }
                // Same navigation as in preview, staying in hotspot setting mode.
                mScene = mTour.getSceneById(linkedHotspot.getLinkedSceneId());//get Model data
                if (mScene != null) {
                    mScene.setView(linkedHotspot.getLinkedSceneAth(), 0);//Set Model data
                    removeTempHotspot();
                    reloadScene();//Refresh UI
                }
                refreshUI(UI_MODE_HOTSPOT_SETTING);
            } else if (uiMode == UI_MODE_SCENE_EDIT) {
                selectHotspot(hotspot);
            } else if (uiMode == UI_MODE_TAG_REPOSITION) {
                selectTag(hotspot);
            } else if (uiMode == UI_MODE_HOTSPOT_EDIT) {
                // Tapping the selected hotspot again unselects it and returns to scene edit;
                // tapping another one moves the selection.
                if (curHotspot != null && Objects.equals(curHotspot.getId(), getId(hotspot))) {
                    unselectHotspot(hotspot);
                } else {
                    selectHotspot(hotspot);
                }
            }
        }
    };
    MDVRLibrary.ITouchPickListener iTouchPickListener = new MDVRLibrary.ITouchPickListener() {
        @Override
        public void onHotspotHit(IMDHotspot iHotspot, MDRay mdRay) {
            onHotspotHit(iHotspot, mdRay);
        }
    };
    /**
     * Gaze-pick listener: while the view center rests on a plugin the linked-scene label is shown,
     * and in hotspot edit mode the selected plugin keeps texture 1.
     */
    MDVRLibrary.IEyePickListener iEyePickListener = new MDVRLibrary.IEyePickListener() {
        @Override
        public void onHotspotHit(IMDHotspot hotspot, long timestamp) {
            if (hotspot != null) {
                hotspotLinkedSceneName.setVisibility(View.VISIBLE);

                if (curHotspot != null) {
                    if (curHotspot.getId().equals(hotspot.getTag())) {
                        Timber.e("this hotspot");
                        if (uiMode == UI_MODE_HOTSPOT_EDIT) {
                            useTexture(curMDHotspot, 1);
                        }
                    }
                }
            } else {
                hotspotLinkedSceneName.setVisibility(View.GONE);
                if (uiMode == UI_MODE_HOTSPOT_EDIT) {
                    if (curMDHotspot == null) {
                        return;
                    }
                    useTexture(curMDHotspot, 1);
                }
            }
        }
    };


    /**
     * The old selection goes back to texture 0 before the new plugin switches to 1, so one plugin
     * at a time looks selected; the tag model is looked up by the plugin's tag string.
     */
    void selectTag(IMDHotspot tmpHotspot) {
        if (curMDHotspot != null) {
            useTexture(curMDHotspot, 0);
        }
        useTexture(tmpHotspot, 1);
        curMDHotspot = tmpHotspot;
        curTag = mScene.getTagById(getId(curMDHotspot));//Get Model data
        refreshUI(UI_MODE_TAG_REPOSITION);
    }

    /**
     * Clears the tag selection and returns to tag mode.
     */
    void unselectTag(IMDHotspot iHotspot) {
        if (curMDHotspot != null) {
            useTexture(curMDHotspot, 0);
        }
        curMDHotspot = null;
        curTag = null;
        refreshUI(UI_MODE_TAG);
    }

    /**
     * Same selection pattern for hotspots; entering UI_MODE_HOTSPOT_EDIT shows the delete-hotspot
     * button.
     */
    void selectHotspot(IMDHotspot tmpHotspot) {
        if (curMDHotspot != null) {
            useTexture(curMDHotspot, 0);
        }
        useTexture(tmpHotspot, 1);
        curMDHotspot = tmpHotspot;
        curHotspot = mScene.getHotspotById(getId(curMDHotspot));//Get Model data
        refreshUI(UI_MODE_HOTSPOT_EDIT);
    }

    /**
     * Clears the selection and returns to scene edit; callers that want another mode call
     * refreshUI again afterwards.
     */
    void unselectHotspot(IMDHotspot iHotspot) {
        if (curMDHotspot != null) {
            useTexture(curMDHotspot, 0);
        }
        curMDHotspot = null;
        curHotspot = null;
        refreshUI(UI_MODE_SCENE_EDIT);
    }


    /**
     * Plugin tags are plain model ids: getTag, getHotspot and getId pass the string through
     * unchanged, so a plugin's tag compares directly with a Hotspot or Tag id.
     */
    String getTag(Tag tag) {
        return getTag(tag.getId());
    }

    String getHotspot(Hotspot hotspot) {
        return getHotspot(hotspot.getId());
    }

    String getId(IMDHotspot hotspot) {
        return getId(hotspot.getTag());
    }


    /**
     * Plugins not in the plugins list are skipped without error.
     */
    void useTexture(IMDHotspot hotspot, int texture) {
        if (getPlugin(hotspot) != null) {
            getPlugin(hotspot).useTexture(texture);
        }
    }

    Hotspot curHotspot = null;
    Tag curTag = null;

    /**
     * Hotspot and tag plugins added since the last setSceneHotspots; hitTest, getPlugin and the
     * move methods search it.
     */
    ArrayList<MDWidgetPlugin> plugins = new ArrayList<>();

    /**
     * Linear search by tag string, returning the first match or null.
     */
    MDWidgetPlugin getPlugin(String tag) {
        for (MDWidgetPlugin plugin : plugins) {
            if (plugin.getTag().equals(tag)) {
                return plugin;
            }
        }
        return null;
    }

    /**
     * A numeric id is matched as its decimal string.
     */
    MDWidgetPlugin getPlugin(int tag) {
        return getPlugin(String.valueOf(tag));
    }


    MDWidgetPlugin getPlugin(IMDHotspot hotspot) {
        return getPlugin(hotspot.getTag());
    }


    /**
     * The bitmap provider is where each scene load starts: it resets the pinch, keeps the callback
     * for setBitmap and calls loadImage. Gestures become a ray through the touch point passed to
     * onHotspotHit(MDRay). Display and interactive modes are set by numeric value.
     */
    @Override
    protected MDVRLibrary createVRLibrary() {
        return MDVRLibrary.with(this)
                .displayMode(101)
                .interactiveMode(2)
                .asBitmap(callback -> {
                    getVRLibrary().resetPinch();
                    sceneLoadingCallback = callback;
                    loadImage();
                })
                .listenGesture(e -> {
                    Timber.e("onClick" + String.valueOf(e));
                    onHotspotHit(getVRLibrary().getRayPickAsTouch(e.getX(), e.getY()));
                })
                .pinchConfig(getUVRConfig().getPinchConfig())
                .setMinVFov(getUVRConfig().getMinAtv())
                .setMaxVFov(getUVRConfig().getMaxAtv())
                .setTouchEnabled(true)
                .listenEyePick(iEyePickListener)
                .pinchEnabled(true)
                .projectionFactory(new CustomProjectionFactory())
                .build((GLSurfaceView) findViewById(R.id.gl_view));
    }


    /**
     * Tells whether the ray hits a hotspot plugin in the list: each plugin's hit point is compared
     * with a not-hit point, and the first hit that nearThen accepts returns true.
     */
    boolean hitTest(MDRay ray) {
        MDHitPoint hp = MDHitPoint.notHit();
        for (MDAbsPlugin plugin : plugins) {
            if (plugin instanceof IMDHotspot) {
                IMDHotspot target = (IMDHotspot) plugin;
                MDHitPoint temp = target.hit(ray);
                if (temp.isNotHit()) {
                    continue;
                }
                if (temp.nearThen(hp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Creates a tag at the tapped point for the current tour, area and scene, draws it as the
     * temporary plugin in place of any earlier one, and opens TagActivity to fill it in. A cancel
     * that returns no data removes the temporary plugin in onActivityResult.
     */
    private void setTag(MDRay ray) {
        CornerF cornerF = new CornerF(ray);

        tmpTag = new Tag(mTour.getUserId(), mTour.getId(), mArea.getId(), mScene.getId(), cornerF.getAth(), cornerF.getAtv());
        if (tmpHotspotPlugin != null) {
            getVRLibrary().removePlugin(tmpHotspotPlugin);//Remove the previous Ui plugin
            tmpHotspotPlugin = null;
        }
        drawTag(tmpTag, true);
        addTag(true);
    }

    void onHotspotHit(MDRay ray) {
        if (hitTest(ray)) {//Touches on an existing hotspot are handled by its own listener
            return;
        }

        // Taps on empty panorama: tag mode creates a tag there, tag repositioning moves the
        // selected tag, hotspot setting only reapplies its mode, and hotspot edit moves the
        // selected hotspot; other modes ignore the tap.
        if (uiMode == UI_MODE_TAG) {
            setTag(ray);
        } else if (uiMode == UI_MODE_TAG_REPOSITION) {
            if (curTag == null) {
                return;
            }
            CornerF position = new CornerF(ray);
            // The model position changes at once but is stored only by a later save; cancel
            // restores it from the stored tour.
            curTag.setPosition(position);
            moveTag(curTag);
        } else if (uiMode == UI_MODE_HOTSPOT_SETTING) {
            if (mScene == null) {
                return;
            }
            refreshUI(UI_MODE_HOTSPOT_SETTING);
        } else if (uiMode == UI_MODE_HOTSPOT_EDIT) {
            if (curHotspot == null) {
                return;
            }
            CornerF position = new CornerF(ray);
            position.setAtv(0);//Keep the hotspot level
            curHotspot.setPosition(position);
            moveHotspot(curHotspot);//Refresh Ui
        }
    }


    /**
     * Builds a clickable plugin at the tag's 3D position, tagged with the tag id so lookups by id
     * find it. Temporary tags are drawn at size 2 and saved ones at 2.5, with the same image for
     * both textures; tags without a position are skipped.
     */
    private void drawTag(Tag tag, boolean tmpTag) {
        if (tag == null) {
            return;
        }
        if (tag.getPosition() == null) {
            return;
        }
        Position3d position3d = tag.getPosition().toPosition3d();
        float size = tmpTag ? 2f : 2.5f;
        MDHotspotBuilder builder = MDHotspotBuilder.create(mImageLoadProvider)
                .size(size, size)
                .provider(0, this, R.mipmap.tmp_hotspot)
                .provider(1, this, R.mipmap.tmp_hotspot)
                .listenClick(onHotspotListener)
                .title("hotspot")
                .position(position3d)
                .status(0)
                .tag(getTag(tag));

        MDWidgetPlugin mHotslotPlugin = new MDWidgetPlugin(builder);
        getVRLibrary().addPlugin(mHotslotPlugin);
        plugins.add(mHotslotPlugin);
        if (tmpTag) {
            tmpHotspotPlugin = mHotslotPlugin;
        }
    }

    /**
     * Same as drawTag for hotspots, except that a saved hotspot's texture 1 is the selected image,
     * while a temporary one uses the plain image for both, so it never looks selected.
     */
    private void drawHotspot(Hotspot hotspot, boolean tmpHotspot) {
        float size= tmpHotspot ? 2f : 2.5f;
        Position3d position3d = hotspot.getPosition().toPosition3d();
        MDHotspotBuilder builder = MDHotspotBuilder.create(mImageLoadProvider).size(size, size).provider(0, this, R.mipmap.hotspot)
                .provider(1, this, tmpHotspot ? R.mipmap.hotspot : R.mipmap.hotspot_selected).
                        listenClick(onHotspotListener).title("hotspot").position(position3d).status(0).tag(getHotspot(hotspot));
        MDWidgetPlugin mHotslotPlugin = new MDWidgetPlugin(builder);
        getVRLibrary().addPlugin(mHotslotPlugin);
        plugins.add(mHotslotPlugin);
        if (tmpHotspot) {
            tmpHotspotPlugin = mHotslotPlugin;
        }
    }

    /**
     * Moves the plugin whose id matches the selected plugin to the model's new position and
     * reapplies hotspot edit mode; the caller has already set the model's position.
     */
    private void moveHotspot(Hotspot model) {
        Position3d position3d = model.getPosition().toPosition3d();
        curHotspot = model;
        for (int i = 0; i < plugins.size(); i++) {
            if (Objects.equals(getId(plugins.get(i)), getId(curMDHotspot))) {
                plugins.get(i).setModelPosition(position3d);
                curPlugin = plugins.get(i);
            }
        }
        refreshUI(UI_MODE_HOTSPOT_EDIT);
    }

    private void moveTag(Tag model) {
        Position3d position3d = model.getPosition().toPosition3d();
        curTag = model;
        for (int i = 0; i < plugins.size(); i++) {
            if (Objects.equals(getId(plugins.get(i)), getId(curMDHotspot))) {
                plugins.get(i).setModelPosition(position3d);
                curPlugin = plugins.get(i);
            }
        }
        refreshUI(UI_MODE_TAG_REPOSITION);
    }

    /**
     * Places a temporary hotspot in the current scene where the screen cursor points, kept at atv
     * 0, with linked scene id "-1" and its linked position equal to its position; addHotspot later
     * builds the real links from it. Without a ray nothing is placed.
     */
    private void setHotspot() {
        if (mScene == null) {
            return;
        }
        //Center of the cursor on screen
        int[] location = new int[2];
        vrCursor1.getLocationOnScreen(location);
        int mXScreenCoordinate = location[0] + vrCursor1.getWidth() / 2;
        int mYScreenCoordinate = location[1] + vrCursor1.getHeight() / 2;

        MDRay ray = getVRLibrary().getRayPickAsTouch(mXScreenCoordinate, mYScreenCoordinate);
        if (ray != null) {
            CornerF position = new CornerF(ray);
            position.setAtv(0f);
            Hotspot hotspot = new Hotspot(mScene.getId(), "-1", position, position, mScene.getUserId(), mScene.getAreaId(), mScene.getTourId());
            if (tmpHotspotPlugin != null) {
                getVRLibrary().removePlugin(tmpHotspotPlugin);//Remove the previous Ui plugin
                tmpHotspotPlugin = null;
            }
            mTour.setTmpHotspot(hotspot);//Save model data
            drawHotspot(mTour.getTmpHotspot(), true);//Update UI
            refreshUI(UI_MODE_HOTSPOT_SETTING);
        }
    }


    /**
     * The temporary hotspot is placed before the sheet opens, so whichever source the user picks,
     * the new scene can be linked back to it.
     */
    void showAddSceneSelector() {
        setHotspot();
        TourEditorBottomMenu addSceneBottomSheet = new TourEditorBottomMenu();
        addSceneBottomSheet.setOnBottomMenuClickListener(new TourEditorBottomMenu.OnBottomMenuClickListener() {

            @Override
            public void onExitingSceneClick() {
                openExistingScene();
            }

            @Override
            public void onNewSceneClick() {
                addNewScene(true);
            }

            @Override
            public void onFromGalleryClick() {
                addFromGallery();
            }
        });
        addSceneBottomSheet.show(getSupportFragmentManager(), addSceneBottomSheet.getTag());
    }

    /**
     * Opens the system chooser for local images; this form always uses the new-scene gallery
     * request code, whatever the shooting mode.
     */
    private void addFromGallery() {
        if (userCanAddMore()) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_NEW_SCENE_FROM_GALLERY);
        } else {
            Toast.makeText(getApplicationContext(), getString(io.almetec.android.home3d.R.string.scene_cannot_add),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Passes the whole tour and the current scene to the tour manager; the pick returns under
     * request code 900 as SELECTED_SCENE.
     */
    void openExistingScene() {
        Intent intent = new Intent(getApplicationContext(), TourEditiorActivity.class);
        intent.putExtra("EXTRA_SHARED_TOUR", mTour);
        intent.putExtra("EXTRA_SHARED_SCENE", mScene);
        intent.putExtra("EXTRA_REQUEST_CODE", 900);
        startActivityForResult(intent, 900);
    }


    /**
     * Device type ALMETEC opens the stitcher, THETA or GEAR_360 open OSC capture, and GALLERY opens
     * the gallery. Other values launch nothing.
     */
    void addNewScene(boolean isNew) {
        if (userCanAddMore()) {
            if (mTour.getDeviceType() == Tour.DEVICE_TYPE_ALMETEC) {
                openStitcher(isNew);
            } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA
                    || mTour.getDeviceType() == Tour.DEVICE_TYPE_GEAR_360) {
                openOSC(isNew);
            } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_GALLERY) {
                addFromGallery(isNew);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(io.almetec.android.home3d.R.string.scene_cannot_add),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The limit check applies only when adding, so replacing an image works at the scene limit.
     * Quick shooting always uses REQUEST_CODE_QUICK_SHOOT, ASC mode the auto-shoot codes and other
     * tours the OSC codes, with new or edit chosen by addNew.
     */
    void openOSC(boolean addNew) {
        if (addNew) {
            if (!userCanAddMore()) {
                Toast.makeText(getApplicationContext(), getString(io.almetec.android.home3d.R.string.scene_cannot_add),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(this, CreatePanoActivity.class);
        // Any device type other than DEVICE_TYPE_THETA gets the GEAR360 capture request.
        if (mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA) {
            intent.putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_CODE_CAMERA_WITH_THETA);
        } else {
            intent.putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_CODE_CAMERA_WITH_GEAR360);
        }
        if (mTour.getShootingMode() == ShootingPreference.QUICK.getValue()) {
            startActivityForResult(intent, REQUEST_CODE_QUICK_SHOOT);
        } else {
            if (mTour.isASCMode()) {
                startActivityForResult(intent, addNew ? REQUEST_CODE_AUTO_SHOOT : REQUEST_CODE_EDIT_AUTO_SHOOT);
            } else {
                startActivityForResult(intent, addNew ? REQUEST_CODE_NEW_SCENE_FROM_OSC : REQUEST_CODE_EDIT_SCENE_FROM_OSC);
            }
        }
    }

    /**
     * Saves the tour before leaving and, like openOSC, checks the limit only when adding. The app
     * token is written into MyDB before the capture starts, and a new non-ASC scene uses request
     * code 777, handled with the other new-image results.
     */
    void openStitcher(boolean addNew) {
        saveTour();
        if (addNew) {
            if (!userCanAddMore()) {
                Toast.makeText(getApplicationContext(), getString(R.string.scene_cannot_add),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }
        Intent intent = new Intent(this, CreatePanoActivity.class);
        intent.putExtra(CreatePanoActivity.EXTRA_REQUEST_CODE, CreatePanoActivity.REQUEST_CODE_CAMERA_WITH_ROTATOR_ONLY);

        MyDB myDB = new MyDB(this);
        myDB.putToken(getApp().token());

        if (mTour.getShootingMode() == ShootingPreference.QUICK.getValue()) {
            startActivityForResult(intent, REQUEST_CODE_QUICK_SHOOT);
        } else {
            if (mTour.isASCMode()) {
                startActivityForResult(intent, addNew ? REQUEST_CODE_AUTO_SHOOT : REQUEST_CODE_EDIT_AUTO_SHOOT);
            } else {
                startActivityForResult(intent, addNew ? 777 : REQUEST_CODE_EDIT_SCENE_FROM_ALMETEC);
            }
        }
    }

    /**
     * Same request-code selection as openOSC, for gallery picks.
     */
    private void addFromGallery(boolean addNew) {
        if (addNew) {
            if (!userCanAddMore()) {
                Toast.makeText(getApplicationContext(), getString(io.almetec.android.home3d.R.string.scene_cannot_add),
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (mTour.getShootingMode() == ShootingPreference.QUICK.getValue()) {
            startActivityForResult(Intent.createChooser(intent, ""), REQUEST_CODE_QUICK_SHOOT_FROM_GALLERY);
        } else {
            if (mTour.isASCMode()) {
                startActivityForResult(Intent.createChooser(intent, ""), addNew ? REQUEST_CODE_AUTO_SHOOT_FROM_GALLERY : REQUEST_CODE_EDIT_AUTO_SHOOT_FROM_GALLERY);
            } else {
                startActivityForResult(Intent.createChooser(intent, ""), addNew ? REQUEST_CODE_NEW_SCENE_FROM_GALLERY : REQUEST_CODE_EDIT_SCENE_FROM_GALLERY);
            }
        }
    }

    /**
     * Without a membership or a tour there is no limit. Otherwise the limit must exceed the scene
     * count: with a limit of 10, 9 scenes allow one more and 10 do not.
     */
    boolean userCanAddMore() {
        if (getApp().user().getMembership() == null || mTour == null) {
            return true;
        }

        return getApp().user().getMembership().getSceneLimit() > mTour.countScenes();
    }

    /**
     * Reopens the source the current image came from. When that is unknown, it is derived from the
     * device type: THETA, GEAR_360 and ALMETEC to the source of that name, anything else GALLERY.
     */
    void retakeScene() {
        if (addedBy == null) {
            addedBy = mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA ? AddedBy.THETA :
                    mTour.getDeviceType() == Tour.DEVICE_TYPE_GEAR_360 ? AddedBy.GEAR_360 :
                            mTour.getDeviceType() == Tour.DEVICE_TYPE_ALMETEC ? AddedBy.ALMETEC :
                                    AddedBy.GALLERY;
        }
        switch (addedBy) {
            case ALMETEC:
                openStitcher(true);
                break;
            case THETA:
            case GEAR_360:
                openOSC(true);
                break;
            case GALLERY:
                addFromGallery(true);
                break;
            case EXISTING_SCENE:
                openExistingScene();
                break;
        }
    }

    /**
     * Discards in-memory edits to the current scene by copying image path, hotspots and tags from
     * the copy stored in jsonDB; a scene not yet stored keeps its edits.
     */
    private void setPreviousPanoUrl() {
        Tour tour = jsonDB().get(Tour.class, String.valueOf(mTour.getId()));
        Scene scene = tour.getSceneById(mScene.getId());
        if (scene != null) {
            mScene.setIUrl(scene.getIUrl());
            mScene.setHotspots(scene.getHotspots());
            mScene.setTags(scene.getTags());
        }
    }

    /**
     * Restores the stored state, then opens the tour's capture source with addNew false, so
     * results come back under the edit request codes; other device types open nothing.
     */
    void replaceScenePano() {
        if (!Utils.isMemoryFull()) {
            AlertDialogUtility.showAlertDialog(this, "", getString(R.string.not_enough_space), getString(R.string.ok)
                    , (dialog, which) -> dialog.dismiss());
            return;
        }
        setPreviousPanoUrl();

        if (mTour.getDeviceType() == Tour.DEVICE_TYPE_ALMETEC) {
            openStitcher(false);
        } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA
                || mTour.getDeviceType() == Tour.DEVICE_TYPE_GEAR_360) {
            openOSC(false);
        } else if (mTour.getDeviceType() == Tour.DEVICE_TYPE_GALLERY) {
            addFromGallery(false);
        }
    }


    /**
     * Writes the tour straight to jsonDB with a new update time, without the cover and next-scene
     * steps of saveTour, then updates the title; nothing happens without an area and a scene.
     */
    private void renameScene(String name) {
        if (mArea != null) {
            if (mScene != null) {
                mScene.setName(name);
                mTour.setUpdated(new Date());//Set model data

                jsonDB().save(mTour);//Save model data

                txtSceneTitleView.setText(mScene.getName());//Refresh UI
            }
        }
    }

    /**
     * Reads a tour from jsonDB by its id.
     */
    @Override
    public Tour getTour(String uid) {
        return jsonDB().get(Tour.class, uid);
    }

    String getHotspot(String id) {
        return id;
    }

    String getId(String tag) {
        return tag;
    }

    String getTag(String id) {
        return id;
    }

    /**
     * Returns the panorama position under the center of the screen cursor, or (0, 0) when the
     * library gives no ray.
     */
    private CornerF getViewPosition() {
        //Get ray position
        int[] location = new int[2];
        vrCursor1.getLocationOnScreen(location);
        int mXScreenCoordinate = location[0] + vrCursor1.getWidth() / 2;
        int mYScreenCoordinate = location[1] + vrCursor1.getHeight() / 2;

        MDRay ray = getVRLibrary().getRayPickAsTouch(mXScreenCoordinate, mYScreenCoordinate);
        if (ray != null)
            return new CornerF(ray);
        else
            return new CornerF(0, 0);
    }

    /**
     * The busy state lasts until setBitmap, setBitmapToViewer or a failed load clears it.
     */
    private void reloadScene() {
        // Only the busy state is set here; the new image itself arrives through the library's
        // bitmap provider and setBitmap.
        busy();
        getVRLibrary().notifyPlayerChanged();
    }


    //Redraw the hotspot and tag plugins of the current scene
    private void setSceneHotspots() {
        // All plugins are removed and the list replaced, so any temporary plugin leaves the viewer
        // too.
        getVRLibrary().removePlugins();

        plugins = new ArrayList<>();
        // Hotspots are drawn in every mode except tag repositioning, and tags only in tag, preview
        // and tag repositioning modes.
        if (uiMode != UI_MODE_TAG_REPOSITION) {
            if (mScene != null) {
                if (mScene.getHotspots() != null && mScene.getHotspots().size() > 0) {
                    for (int i = 0; i < mScene.getHotspots().size(); i++) {
                        drawHotspot(mScene.getHotspots().get(i), false);
                    }
                }
            }
        }
        if (uiMode == UI_MODE_TAG || uiMode == UI_MODE_PREVIEW_MODE || uiMode == UI_MODE_TAG_REPOSITION) {
            if (mScene != null) {
                if (mScene.getTags() != null && mScene.getTags().size() > 0) {
                    for (int i = 0; i < mScene.getTags().size(); i++) {
                        drawTag(mScene.getTags().get(i), false);
                    }
                }
            }
        }
    }


    /**
     * On confirm the scene leaves its area, the main scene moves on if it was this one, and the
     * tour is saved before the screen closes with RESULT_OK.
     */
    private void removeScene() {
        AlertDialogUtility.showAlertDialog(this,
                getResources().getString(R.string.remove_scene_delete_scene),
                getString(R.string.remove_scene_are_you_sure_delete_scene_node_),
                getString(R.string.action_delete),
                (dialog, which) -> {
                    mArea.removeScene(mScene.getId());
                    mTour.setUpdated(new Date());
                    getApp().mixPanelScene("Scene@Menu@Delete@Ok", mScene.getName());
                    if (Objects.equals(mTour.getMainSceneId(), mScene.getId())) {
                        mTour.setNextScene();
                    }
                    saveTour();
                    setResult(Activity.RESULT_OK);
                    finish();
                    dialog.dismiss();
                },
                getString(R.string.action_cancel),
                (dialog, whichButton) -> {
                    getApp().mixPanelScene("Scene@Menu@Delete@Cancel", mScene.getName());
                    dialog.dismiss();
                });
    }

    /**
     * Every launch from this screen, chooser intents included, carries its request code in the
     * "requestCode" extra.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }


    /**
     * Returns false, after a toast, only when the file is at least the membership's maximum size
     * in whole megabytes; an empty path, a missing user or membership, or a missing file all
     * return true, so callers treat true as allowed.
     */
    private boolean fileSizeExceeded(String currentImagePath) {
        if (TextUtils.isEmpty(currentImagePath))
            return true;
        File imageFile = new File(currentImagePath);
        User user = getApp().user();
        if (user == null || user.getMembership() == null) {
            return true;
        }

        if (!imageFile.exists()) {
            return true;
        }

        long fileSize = imageFile.length();
        // Integer division drops the fraction: 5,500,000 bytes counts as 5 MB, so a maximum of 5
        // refuses the file and a maximum of 6 accepts it.
        if ((fileSize / 1048576) >= user.getMembership().getMaxFileSize()) {//1MB-1048576Byte
            Toast.makeText(this, getString(R.string.scene_file_size, String.valueOf(user.getMembership().getMaxFileSize())), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.e("onActivityResult " + requestCode + "  " + resultCode);
        // RESULT_OK handling needs non-null result data. A null Intent with RESULT_CANCELED runs
        // the cancel branch, and a null Intent with any other code, RESULT_OK included, runs the
        // last branch.
        if (data != null) {
            if (resultCode == Activity.RESULT_OK) {

                // Tag results carry the tag back; EXTRA_DELETE decides whether it is removed from
                // or added to the scene, and the reload redraws the tags. Nothing is saved here.
                if (requestCode == REQUEST_CODE_TAG_CREATE || requestCode == REQUEST_CODE_TAG_EDIT) {
                    if (data.hasExtra("EXTRA_SHARED_TAG")) {

                        boolean delete = data.getBooleanExtra("EXTRA_DELETE", false);

                        tmpTag = (Tag) data.getSerializableExtra("EXTRA_SHARED_TAG");
                        if (delete) {
                            mScene.removeTagById(tmpTag.getId());
                        } else {
                            mScene.addTag(tmpTag);
                        }

                        reloadScene();
                    }

                } else if (requestCode == REQUEST_CODE_RENAME_SCENE) {
                    if (data.hasExtra("EXTRA_SCENE_NAME")) {
                        String newName = data.getStringExtra("EXTRA_SCENE_NAME");
                        if (!TextUtils.isEmpty(newName)) {
                            renameScene(newName);
                        }
                    }
                } else if (requestCode == REQUEST_CODE_TAG_CREATE) {
                    mTour = jsonDB().get(Tour.class, mTour.getId());
                } else if (requestCode == 777 || requestCode == REQUEST_CODE_NEW_SCENE_FROM_OSC
                        || requestCode == REQUEST_CODE_QUICK_SHOOT || requestCode == REQUEST_CODE_AUTO_SHOOT) {

                    // New image from a capture: the pano must exist, pass the Exif check in ASC
                    // mode, then pass the size check; any failure returns without changing the
                    // tour.
                    Pano pano = (Pano) data.getSerializableExtra("pano");

                    if (pano == null) {
                        Timber.e("Error");
                        return;
                    }
                    if (mTour.isASCMode() && !ExifUtil.extractExif(pano.getPath())) {
                        Toast.makeText(this, getString(R.string.images_allowed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!fileSizeExceeded(pano.getPath())) {
                        return;
                    }

                    // A missing or saved current scene gets a new Scene for the image, while an
                    // unsaved one is reused with the new path; either way the scene becomes
                    // current with direction 0.
                    if (mScene == null) {
                        Scene scene = new Scene(pano.getPath());
                        scene.setDirection(0f);
                        mArea.addScene(scene);
                        mTour.setCurrentScene(scene);
                    } else {
                        if (mScene.getSaved()) {//Current scene is saved, add a new one
                            Scene scene = new Scene(pano.getPath());
                            scene.setDirection(0f);
                            mArea.addScene(scene);
                            mTour.setCurrentScene(scene);
                        } else {
                            mScene.setIUrl(pano.getPath());
                            mScene.setDirection(0f);
                            mArea.addScene(mScene);
                            mTour.setCurrentScene(mScene);
                        }
                    }
                    mScene = mTour.getCurrentScene();
                    // addedBy records the source so retakeScene reopens it. OSC results map
                    // device type THETA to THETA and anything else to GEAR_360.
                    addedBy = AddedBy.ALMETEC;
                    if (requestCode == REQUEST_CODE_NEW_SCENE_FROM_OSC || mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA
                            || mTour.getDeviceType() == Tour.DEVICE_TYPE_GEAR_360) {
                        addedBy = mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA ? AddedBy.THETA : AddedBy.GEAR_360;
                    }
                    reloadScene();
                    // Quick shooting shows the quick controls; every other new capture, auto-shoot
                    // included, goes to UI_MODE_NEW_TAKEN_SCENE_WITH.
                    if (requestCode == REQUEST_CODE_AUTO_SHOOT) {
                        refreshUI(UI_MODE_NEW_TAKEN_SCENE_WITH);
                    } else {
                        if (requestCode == REQUEST_CODE_QUICK_SHOOT) {
                            refreshUI(UI_MODE_QUICK_SHOOTING);
                        } else {
                            refreshUI(UI_MODE_NEW_TAKEN_SCENE_WITH);
                        }
                    }
                } else if (requestCode == 900) {//Scene picked from the tour manager
                    // The picked scene's area becomes current, the scene is looked up in this tour
                    // by id, and new-scene mode follows, where saving links a pending temporary
                    // hotspot to it.
                    Scene scene = (Scene) data.getSerializableExtra("SELECTED_SCENE");
                    if (scene == null) {
                        return;
                    } else {
                        mTour.setCurrentArea(scene.getAreaId());
                        mArea = mTour.getCurrentArea();
                        mTour.setCurrentScene(mTour.getSceneById(scene.getId()));
                        mScene = mTour.getCurrentScene();
                        addedBy = AddedBy.EXISTING_SCENE;
                        reloadScene();
                        refreshUI(UI_MODE_NEW_SCENE);
                    }
                } else if (requestCode == REQUEST_CODE_NEW_SCENE_FROM_GALLERY
                        || requestCode == REQUEST_CODE_QUICK_SHOOT_FROM_GALLERY
                        || requestCode == REQUEST_CODE_AUTO_SHOOT_FROM_GALLERY) {
                    //The photo picker intent
                    Uri uri = data.getData();
                    // Gallery picks take one of three paths: no current scene, a saved current
                    // scene (a new scene is added), or an unsaved one (a new scene is added too).
                    // Where a path is known, the "arg_exc" result from ContentUtils.getPath is
                    // treated as an error.
                    if (uri != null) {
                        if (mScene == null) {
                            String path = ContentUtils.getPath(getApplicationContext(), uri);
                            if (TextUtils.isEmpty(path)) {
                                return;
                            }

                            if (!fileSizeExceeded(path)) {
                                return;
                            }

                            if (path.equalsIgnoreCase("arg_exc")) {
                                Toast.makeText(getApplicationContext(), "Error on adding images", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (mTour.isASCMode() && !ExifUtil.extractExif(path)) {
                                Toast.makeText(this, getString(R.string.images_allowed), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            Scene scene = new Scene(ContentUtils.getPath(getApplicationContext(), uri));
                            mArea.addScene(scene);
                            mTour.setCurrentScene(scene);
                        } else if (mScene.getSaved()) {//Current scene is saved, add a new one
                            String path = ContentUtils.getPath(this, uri);
                            if (path == null) {//No file path, copy the content to a temporary file
                                InputStream inputStream = null;
                                OutputStream outStream = null;
                                File targetFile = null;
                                ContentResolver resolver = getContentResolver();
                                try {
                                    inputStream = resolver.openInputStream(uri);
                                    // The copy goes to a temp file in the app's external Pictures
                                    // directory in 1 KB chunks, and both streams are closed
                                    // quietly in finally whether or not the copy worked.
                                    targetFile = File.createTempFile("loaded", ".tmp", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                    outStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = inputStream.read(buf)) != -1) {
                                        outStream.write(buf, 0, len);
                                    }
                                    outStream.close();
                                    Scene scene = new Scene(targetFile.getAbsolutePath());
                                    mArea.addScene(scene);
                                    mTour.setCurrentScene(scene);
                                } catch (Exception e) {
                                    // When the copy fails, the log is written, a toast is shown
                                    // and nothing is added.
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(), "Error on adding images", Toast.LENGTH_SHORT).show();
                                    return;
                                } finally {
                                    FileManager.closeQuietly(inputStream);
                                    FileManager.closeQuietly(outStream);
                                }
                            } else {
                                if(path.equalsIgnoreCase("arg_exc")) {
                                    Toast.makeText(getApplicationContext(), "Error on adding images",
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (mTour.isASCMode() && !ExifUtil.extractExif(path)) {
                                    Toast.makeText(this, getString(R.string.images_allowed),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (!fileSizeExceeded(path)) {
                                    return;
                                }

                                Scene scene = new Scene(path);
                                mArea.addScene(scene);
                                mTour.setCurrentScene(scene);
                            }
                        } else {
                            String path = ContentUtils.getPath(getApplicationContext(), uri);
                            if (path != null && path.equalsIgnoreCase("arg_exc")) {
                                Toast.makeText(getApplicationContext(), "Error on adding images", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (!fileSizeExceeded(path)) {
                                return;
                            }

                            Scene scene = new Scene(ContentUtils.getPath(getApplicationContext(), uri));
                            if (mArea == null) {
                                mArea = mTour.getCurrentArea();
                            }
                            mArea.addScene(scene);
                            mTour.setCurrentScene(scene);
                        }

                        mScene = mTour.getCurrentScene();
                        addedBy = AddedBy.GALLERY;
                        // Quick gallery shooting shows the quick controls; both other request
                        // codes end in UI_MODE_NEW_TAKEN_SCENE_WITH.
                        if (requestCode == REQUEST_CODE_QUICK_SHOOT_FROM_GALLERY) {
                            refreshUI(UI_MODE_QUICK_SHOOTING);
                            getApp().mixPanelTrack("ImageConfirm@Continue#result", true, "Successfully captured.");
                        } else {
                            if (requestCode == REQUEST_CODE_AUTO_SHOOT_FROM_GALLERY) {
                                refreshUI(UI_MODE_NEW_TAKEN_SCENE_WITH);
                            } else {
                                refreshUI(UI_MODE_NEW_TAKEN_SCENE_WITH);
                            }
                        }
                        reloadScene();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.error_on_loading_scene), Toast.LENGTH_SHORT).show();
                    }
                } else if (requestCode == REQUEST_CODE_EDIT_SCENE_FROM_OSC
                        || requestCode == REQUEST_CODE_EDIT_SCENE_FROM_ALMETEC
                        || requestCode == REQUEST_CODE_EDIT_AUTO_SHOOT) {

                    // Replacement capture: after the pano and size checks, the new path goes only
                    // to a saved scene, whose direction is reset to 0; the viewer then reloads in
                    // replace mode.
                    Pano pano = (Pano) data.getSerializableExtra("pano");
                    if (pano == null) {
                        Timber.e("Error");
                        return;
                    }
                    String path = pano.getPath();
                    if (!fileSizeExceeded(pano.getPath())) {
                        return;
                    }
                    if (mScene.getSaved()) {
                        mScene.setIUrl(path);
                        mScene.setDirection(0f);
                    }
                    addedBy = AddedBy.ALMETEC;
                    if (requestCode == REQUEST_CODE_EDIT_SCENE_FROM_OSC) {
                        addedBy = mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA ? AddedBy.THETA : AddedBy.GEAR_360;
                    }

                    reloadScene();
                    refreshUI(UI_MODE_REPLACE_SCENE);
                } else if (requestCode == REQUEST_CODE_EDIT_SCENE_FROM_GALLERY
                        || requestCode == REQUEST_CODE_EDIT_AUTO_SHOOT_FROM_GALLERY) {
                    // Replacement from the gallery: after the error, size and ASC Exif checks, the
                    // path again goes only to a saved scene before the reload in replace mode.
                    Uri uri = data.getData();

                    if (uri == null) {
                        Timber.e("Error");
                        return;
                    }
                    String filePath = ContentUtils.getPath(this, uri);
                    if (!TextUtils.isEmpty(filePath) && filePath.equalsIgnoreCase("arg_exc")) {
                        Toast.makeText(getApplicationContext(), "Error on adding images", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!fileSizeExceeded(filePath)) {
                        return;
                    }

                    if (mTour.isASCMode() && !ExifUtil.extractExif(filePath)) {
                        Toast.makeText(this, getString(R.string.images_allowed), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    String sceneImagePath = ContentUtils.getPath(this, uri);
                    if (mScene.getSaved()) {
                        mScene.setIUrl(sceneImagePath);
                        mScene.setDirection(0f);
                    }
                    addedBy = AddedBy.ALMETEC;
                    if (requestCode == REQUEST_CODE_EDIT_SCENE_FROM_OSC) {
                        addedBy = mTour.getDeviceType() == Tour.DEVICE_TYPE_THETA ? AddedBy.THETA : AddedBy.GEAR_360;
                    }
                    reloadScene();
                    refreshUI(UI_MODE_REPLACE_SCENE);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // A cancelled tag editor removes the temporary tag plugin, and a cancelled auto-shoot
            // capture or pick leaves the editor, saving on the way.
            if (requestCode == REQUEST_CODE_TAG_CREATE) {
                if (tmpHotspotPlugin != null) {
                    getVRLibrary().removePlugin(tmpHotspotPlugin);
                    tmpHotspotPlugin = null;
                }
            }
            if (requestCode == REQUEST_CODE_AUTO_SHOOT || requestCode == REQUEST_CODE_AUTO_SHOOT_FROM_GALLERY) {
                onHomePressed();
            }
        } else {
            // For new-scene requests the models are reloaded from the saved tour, dropping
            // in-memory changes, and the viewer reloads.
            if (requestCode == 777 || requestCode == REQUEST_CODE_NEW_SCENE_FROM_OSC || requestCode == REQUEST_CODE_NEW_SCENE_FROM_GALLERY) {
                mTour = getSavedTour();
                mArea = mTour.getCurrentArea();
                mScene = mTour.getCurrentScene();
                reloadScene();
            }
        }
    }

    /**
     * Copies the content at the URI into a temp file on a background thread while progress shows,
     * then adds it as the new current scene on the UI thread; a failed copy is only logged inside
     * doInBackground.
     */
    void loadPhotoFromCloud(final Uri singleImageUri, int requestCode) {
        new AsyncTask() {
            File targetFile;

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                InputStream inputStream = null;
                ContentResolver resolver = getContentResolver();
                try {
                    inputStream = resolver.openInputStream(singleImageUri);
                    targetFile = File
                            .createTempFile("loaded", ".tmp", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    OutputStream outStream = new BufferedOutputStream(new FileOutputStream(targetFile));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = inputStream.read(buf)) != -1) {
                        outStream.write(buf, 0, len);
                    }
                    outStream.close();
                } catch (Exception e) {
                    Timber.e(e, "--->SceneCreatorActivity.loadPhotoFromCloud():ContentResolver ");
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                Scene scene = new Scene(targetFile.getAbsolutePath());
                mArea.addScene(scene);
                mTour.setCurrentScene(scene);
                hideProgress();
            }
        }.execute();
    }

    /**
     * Main persistence point: makes the current scene the main scene when it belongs to the tour
     * and no cover URL exists, stamps the update time, calls setNextScene and writes the tour to
     * jsonDB. Any exception, including one from a null mScene or mArea, is logged and skips the
     * write.
     */
    private void saveTour() {
        try {
            if (mTour == null) {
                return;
            }

            if (mTour.getSceneById(mScene.getId()) != null && mTour.getCoverSceneUrl() == null) {//Checking that sceneId is valid, and the set cover image is empty
                mTour.setMainScene(mScene);//Use the current scene as the cover when none is set
            }
            mTour.setUpdated(new Date());
            mTour.setNextScene();
            Timber.e("mTour is saved: ");

            Timber.e("mTour[mAreaIndex] scene size: " + mTour.getAreaById(mArea.getId()).getScenes().size());
            Timber.e("mArea scene size: " + mArea.getScenes().size());
            jsonDB().save(mTour);//Save model data
        } catch (Exception e) {
            Timber.e(e, "saveTour()");
        }
    }


    /**
     * The previous scene is the one holding the temporary hotspot, taken from this activity's
     * tmpHotspot field; without it the result is null.
     */
    public Scene getPreviousScene() {
        if (tmpHotspot != null) {
            return mTour.getSceneById(tmpHotspot.getSceneId());
        }
        return null;
    }


    /**
     * Every exit by back or up saves first and returns RESULT_OK without data.
     */
    public void onHomePressed() {
        saveTour();
        setResult(Activity.RESULT_OK);
        finish();
    }
}
