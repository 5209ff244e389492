/*
 * Shows a tour of panoramic scenes grouped into areas. The user moves between scenes with
 * prev/next buttons, an area spinner, touch or gaze picks on hotspots, or a volume-key pick in VR
 * mode. Navigation goes through changeArea and changeScene, which update mArea, mScene and the
 * indexes and then call notifyPlayerChanged. That makes the library ask the asBitmap provider from
 * createVRLibrary for a texture; the provider stores the texture callback and starts loadImage.
 * The loaded bitmap reaches setBitmap, which hands it to that callback, rebuilds the scene's
 * hotspots and applies zoom and vertical limits read from the image's XMP lens data.
 */
package io.almetec.android.home3d.tourcontroller.view;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDHotspotBuilder;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.plugins.MDWidgetPlugin;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.model.Area;
import io.almetec.android.home3d.main.model.Hotspot;
import io.almetec.android.home3d.main.model.Scene;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.tourcontroller.VRPlayer.CustomProjectionFactory;
import io.almetec.android.home3d.tourcontroller.VRPlayer.SpinnerHelper;
import io.almetec.android.home3d.tourcontroller.VRPlayer.UVRPlayerActivity;
import io.almetec.android.sdk.main.service.model.Pano;
import io.almetec.android.sdk.main.ugl.model.CornerF;
import io.almetec.android.sdk.main.ugl.model.Position3d;
import io.almetec.android.sdk.main.util.XmpInterface;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;
import java.util.Objects;

import timber.log.Timber;

public class UVRTourViewerActivity extends UVRPlayerActivity {
    private static final String TAG = "UVRTourViewerActivity";

    /**
     * Area names keyed by spinner position, filled in loadTour; being static, it is shared by
     * every instance of this activity.
     */
    private static SparseArray<String> areaList = new SparseArray<>();

    @BindView(R.id.control_prev)
    ImageButton prevBtn;
    @BindView(R.id.control_next)
    ImageButton nextBtn;
    @BindView(R.id.gyroBtn)
    ImageButton gyroBtn;
    @BindView(R.id.vrBtn)
    ImageButton vrBtn;

    @BindView(R.id.spinner_tour)
    AppCompatSpinner tourSpinner;

    /**
     * Index of the area currently shown; changeArea uses it to put the spinner back when the user
     * picks an area with no scenes.
     */
    private int areaIndex;
    /**
     * Position of mScene within mArea, already wrapped into range by changeScene.
     */
    private int sceneIndex;
    private Tour mTour;
    private Area mArea;
    private Scene mScene;
    Pano mPano;

    /**
     * True between enterVR and exitVR; onKeyDown treats volume up as a hotspot pick only while it
     * is set.
     */
    boolean vrMode = false;
    /**
     * Interactive mode used outside VR, toggled between 2 and 5 by switchGyro; enterVR forces 5
     * without changing this field, so exitVR restores the user's choice.
     */
    private int defaultInteractiveMode = 2;
    /**
     * Set by changeSceneById before a hotspot jump to another area moves the spinner, so the
     * spinner handler skips its own changeArea (which would reset to scene 0, heading 0) and then
     * clears the flag.
     */
    private boolean changedByHotspot = false;
    /**
     * Picasso keeps only weak references to targets, so this field keeps the Target alive until
     * the bitmap arrives.
     */
    private Target mTarget;
    /**
     * Texture callback handed over by the library's asBitmap provider; setBitmap passes the bitmap
     * to it and skips texturing while it is null.
     */
    private MD360BitmapTexture.Callback sceneLoadingCallback;

    @BindView(R.id.hotspot_point1)
    ImageView vrCursor1;
    @BindView(R.id.hotspot_point2)
    ImageView vrCursor2;

    @OnClick(R.id.control_prev)
    public void onPrevClick(View view) {
        // changeScene wraps the index, so Prev on the first scene goes to the last; the tracking
        // call then reads the updated sceneIndex and mScene.
        changeScene(sceneIndex - 1);
        getApp().mixPanelScene("LocalPreview@Prev", sceneIndex, mScene.getName());
    }

    @OnClick(R.id.control_next)
    public void onNextClick(View view) {
        changeScene(sceneIndex + 1);
        getApp().mixPanelScene("LocalPreview@Next", sceneIndex, mScene.getName());
    }

    @OnClick(R.id.vrBtn)
    public void onVRClick(View view) {
        getApp().mixPanelTrack("LocalPreview@VR");
        enterVR();
    }

    /**
     * Gaze pick: receives the hotspot under the view center and the time the gaze landed on it,
     * animates both cursor images and jumps once the gaze has stayed 1.6 s.
     */
    MDVRLibrary.IEyePickListener iEyePickListener = new MDVRLibrary.IEyePickListener() {
        @Override
        public void onHotspotHit(IMDHotspot hotspot, long downTime) {
            if (hotspot != null) {
                // Elapsed tenths of a second choose the frame, e.g. 750 ms gives frame 7, clamped
                // to the last image.
                int time = Math.round((System.currentTimeMillis() - downTime) / 100);
                if (time >= mImageRes.length) {
                    time = mImageRes.length - 1;
                }

                vrCursor1.setBackgroundResource(mImageRes[time]);
                vrCursor2.setBackgroundResource(mImageRes[time]);

                //Pick大于1.6秒才响应点击事件
                if ((System.currentTimeMillis() - downTime) > 1600) {
                    // scene click
                    loadSceneFromHotspot(hotspot.getTag());
                    // reset
                    vrCursor1.setBackgroundResource(mImageRes[0]);
                    vrCursor2.setBackgroundResource(mImageRes[0]);
                    // Restart the library's gaze timing so the next dwell is measured from zero.
                    getVRLibrary().resetEyePick();
                }
            } else {
                // Nothing under the gaze: show the first frame again.
                vrCursor1.setBackgroundResource(mImageRes[0]);
                vrCursor2.setBackgroundResource(mImageRes[0]);
            }
        }
    };

    long startTime = 0;
    long finishTime = 0;

    /**
     * Touch pick on a hotspot plugin; its tag is the hotspot id set in addHotspot, so it maps back
     * to a hotspot of the current scene.
     */
    MDVRLibrary.ITouchPickListener onHotspotListener = (hotspot, hitPoint) -> {
        if (hotspot != null) {
            startTime = System.currentTimeMillis();
            loadSceneFromHotspot(hotspot.getTag());
        }
    };

    @OnClick(R.id.gyroBtn)
    public void onGyroClick(View view) {
        getApp().mixPanelTrack("LocalPreview@Gyro");
        switchGyro();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uvr_tour_viewer);
        // Binding must follow setContentView so the views exist before loadTour configures the
        // spinner.
        ButterKnife.bind(this);
        mTour = getTour();
        if( mTour == null ) {
            Toast.makeText(getApplicationContext(), "Empty mTour", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        loadTour();
        mVRLibrary = createVRLibrary();
        // Starts a timed analytics event; onPause tracks the same event name.
        getApp().mixPanelDurationTrack("LocalPreview#Time");
        getApp().mixPanelTrack("LocalPreview@");
    }

    @Override
    protected void onPause() {
        super.onPause();
        getApp().mixPanelTrack("LocalPreview#Time");
    }

    /**
     * Finishes the activity when the tour has no areas; otherwise fills the area spinner, whose
     * handler calls changeArea.
     */
    public void loadTour() {
        if( mTour.getAreas() == null ) {
            Toast.makeText(getApplicationContext(), "Empty mTour", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if( mTour.getAreas().size() == 0 ) {
            Toast.makeText(getApplicationContext(), "Empty mTour", Toast.LENGTH_SHORT).show();
            finish();
            return;
        } else {
            // Rebuilt so names left in the static map by an earlier tour are dropped.
            areaList = new SparseArray<>();
            for (int i = 0; i < mTour.getAreas().size(); i++) {
                areaList.put(i, mTour.getAreas().get(i).getName());
            }

            SpinnerHelper.with(this)
                    .setData(areaList)
                    .setClickHandler((parent, position, value) -> {
                        Timber.e("onSpinnerClicked");
                        // A selection made by a hotspot jump has already changed the area, so only
                        // user picks switch here.
                        if (!changedByHotspot) changeArea(position);
                        changedByHotspot = false;
                    })
                    .init(tourSpinner.getId());
        }
    }

    /**
     * Switches to the first scene of an area, facing heading 0.
     */
    void changeArea(int areaIndex) {
        changeArea(areaIndex, 0, 0);
    }

    /**
     * Points mArea at the chosen area and, when it has scenes, shows the given scene with heading
     * ath, then records the area and syncs the spinner.
     */
    void changeArea(int areaIndex, int sceneIndex, float ath) {

        Timber.e(areaIndex + "-area");

        mArea = mTour.getAreas().get(areaIndex);
        // Empty area: once a scene has been shown the pick is refused; before that, empty areas
        // are skipped forward, e.g. areas [empty, empty, A] from 0 go to 1 then 2, and if the last
        // one is empty too the activity finishes.
        if( mArea.getScenes() == null || mArea.getScenes().size() <= 0 ) {
            if (mScene != null) {
                Toast.makeText(getApplicationContext(), R.string.empty_area, Toast.LENGTH_SHORT).show();
                // mArea was overwritten above; this.areaIndex still holds the area being shown.
                mArea = mTour.getAreas().get(this.areaIndex);
                tourSpinner.setSelection(this.areaIndex);
                return;
            } else if (mTour.getAreas().size() - 1 == areaIndex) {
                Toast.makeText(getApplicationContext(), R.string.empty_tour, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Timber.e("changeArea(++i)" + areaIndex);
                // The forward skip drops the requested scene index and heading.
                changeArea(areaIndex + 1);
            }
        } else {
            changeScene(sceneIndex, ath);
            // Area index and spinner change only after changeScene; moving the spinner can run its
            // handler, which changedByHotspot guards.
            this.areaIndex = areaIndex;
            tourSpinner.setSelection(this.areaIndex);
        }
    }

    /**
     * Resolves a scene id to its area and in-area position; a jump inside the same area does not
     * touch the spinner.
     */
    void changeSceneById(String sceneId, float ath) {
        int i = mTour.getAreaIndexBySceneId(sceneId);
        int s = mTour.getAreas().get(i).getAreaSceneIndexById(sceneId);

        if (i != areaIndex) {
            changedByHotspot = true;
            changeArea(i, s, ath);
        } else {
            changeScene(s, ath);
        }
    }

    void changeScene(int sceneIndex) {
        changeScene(sceneIndex, 0);
    }

    /**
     * busy() pairs with cancelBusy in setBitmap and the Glide failure handler. Out-of-range
     * indexes wrap: with 3 scenes, -1 becomes 2 and 3 becomes 0.
     */
    void changeScene(int sceneIndex, float ath) {
        busy();
        if (sceneIndex < 0) {
            sceneIndex = mArea.getScenes().size() - 1;
        }
        if (sceneIndex >= mArea.getScenes().size()) {
            sceneIndex = 0;
        }
        this.sceneIndex = sceneIndex;
        // For an empty list the wrap leaves sceneIndex at -1, so this check must run before get.
        if (mArea.getScenes().isEmpty()) {
            // Create a Toast reporting the error.
            Toast.makeText(getApplicationContext(), getString(R.string.empty_scene), Toast.LENGTH_SHORT).show();
            getVRLibrary().notifyPlayerChanged();
            return;

        }
        mScene = mArea.getScenes().get(sceneIndex);
        // Stores the requested heading on the scene; setBitmap applies it through
        // setView(mScene.getAth(), 0).
        mScene.setView(ath, 0);
        Timber.e("VIEW ath: " + ath);
        sceneNameView.setText(mScene.getName());
        // Makes the library request a new texture through the asBitmap provider, which loads
        // mScene's image.
        getVRLibrary().notifyPlayerChanged();
    }

    @BindView(R.id.sceneName)
    TextView sceneNameView;

    void setSceneHotspots() {
        // Clears the previous scene's hotspot plugins before adding this scene's.
        getVRLibrary().removePlugins();
        if (mScene.getHotspots() != null && mScene.getHotspots().size() > 0) {
            for (int i = 0; i < mScene.getHotspots().size(); i++) {
                addHotspot(mScene.getHotspots().get(i));
            }
        }
    }

    /**
     * Loads the scene file with Picasso, scaled to fit within 3072x2048 with its aspect kept and
     * bypassing the memory cache both ways, so every visit decodes from disk; on failure it falls
     * back to Glide.
     */
    private void loadImage() {
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                setBitmap(bitmap);
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                Timber.e("Error on loading image");
                loadSceneImageWithGlide();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
                Timber.e("onPrepareLoad");
            }
        };


        Picasso.with(getApplicationContext()).setLoggingEnabled(true);
        // The Target is built first so it exists even when there is no scene to load.
        if (mScene == null) return;

        Picasso.with(getApplicationContext())
                .load(currentUri())
                .resize(3072, 2048)
                .centerInside()
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(mTarget);

    }

    /**
     * Receives the decoded panorama from either loader, feeds it to the library texture callback
     * and sets hotspots, zoom range, vertical limits and heading for the scene.
     */
    void setBitmap(Bitmap bitmap) {
        getVRLibrary().onTextureResize(bitmap.getWidth(), bitmap.getHeight());
        // Default maximum zoom; the R_LG_WIDE branch below overrides it.
        getVRLibrary().setMaxPinch(VIEWER_MAX_ZOOM);

        // Lens type and vertical look-at range come from the XMP data in the image file itself.
        XmpInterface xmpInterface = new XmpInterface(mScene.getIUrl());
        Integer lensType = xmpInterface.getLensType();
        Double min = xmpInterface.getVLookAtMin();
        Double max = xmpInterface.getVLookAtMax();

        // Without lens metadata the full -90..90 vertical range and default zoom apply.
        if( lensType == null ) {
            if (sceneLoadingCallback != null) {
                sceneLoadingCallback.texture(bitmap);

                setSceneHotspots();
                getVRLibrary().setVFOVLimit(-90, 90);
                getVRLibrary().setMinPinch(VIEWER_MIN_ZOOM);
                getVRLibrary().setPinchScale(VIEWER_DEFAULT_ZOOM);
                getVRLibrary().setView(mScene.getAth(), 0);
                cancelBusy();
            }
        } else {
            if (sceneLoadingCallback != null) {
                sceneLoadingCallback.texture(bitmap);

                setSceneHotspots();

                // Lens-specific limits are applied only when both bounds are present.
                if( max != null && min != null ) {
                    if (Objects.equals(lensType, LenSet.HH_NOLENS) || Objects.equals(lensType, LenSet.R_NOLENS)) {
                        getVRLibrary().setMinPinch(1.3f);
                        getVRLibrary().setPinchScale(1.3f);
                        getVRLibrary().setVFOVLimit(min.floatValue(), max.floatValue());
                    } else if (Objects.equals(lensType, LenSet.R_LG_WIDE)) {
                        getVRLibrary().setMinPinch(0.7f);
                        getVRLibrary().setMaxPinch(1.1f);
                        getVRLibrary().setPinchScale(0.8f);
                        getVRLibrary().setVFOVLimit(max.floatValue(), min.floatValue());
                    } else {
                        getVRLibrary().setVFOVLimit(-90, 90);
                        getVRLibrary().setMinPinch(VIEWER_MIN_ZOOM);
                        getVRLibrary().setPinchScale(VIEWER_DEFAULT_ZOOM);
                    }
                } else {
                    getVRLibrary().setVFOVLimit(-90, 90);
                    getVRLibrary().setMinPinch(VIEWER_MIN_ZOOM);
                    getVRLibrary().setPinchScale(VIEWER_DEFAULT_ZOOM);
                }

                getVRLibrary().setView(mScene.getAth(), 0);
                cancelBusy();
            }
        }

        // Time the scene finished loading.
        finishTime = System.currentTimeMillis();
    }

    /**
     * Fallback loader with the same file URI and size bound; a failure here ends the busy state
     * and reports the error.
     */
    void loadSceneImageWithGlide() {
        Glide.with(getApplicationContext())
                .load(currentUri())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(3072, 2048) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        setBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        cancelBusy();
                        Toast.makeText(getApplicationContext(), "Error on loading scene", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private Uri currentUri() {
        // Scene images are local files, so the path becomes a file URI.
        Uri uri = Uri.fromFile(new File(mScene.getIUrl()));
        return Uri.parse(uri.toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In VR, volume up picks the hotspot nearest the cursor horizontally.
        if (vrMode && keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            int[] location = new int[2];
            vrCursor1.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // Ray from cursor1's screen position, treated as a touch there.
            MDRay ray = getVRLibrary().getRayPickAsTouch(x, y);

            if (ray == null) {
                Timber.e("ray is NULL");
                return super.onKeyDown(keyCode, event);
            }

            CornerF cornerF = new CornerF(ray);
            Timber.e("ath: " + cornerF.getAth());
            // Heading normalized into 0..360, e.g. -30 becomes 330 and 400 becomes 40.
            if (cornerF.getAth() < 0) cornerF.setAth((cornerF.getAth() % 360) + 360);
            else cornerF.setAth((cornerF.getAth() % 360));
            Timber.e("ath: " + cornerF.getAth());
            Timber.e("atv: " + cornerF.getAtv());

            // Hotspots farther than 22.5 degrees horizontally are ignored.
            float minDistance = 22.5f;
            int hotspotIndex = -1;

            for (int i = 0; mScene.getHotspots() != null && i < mScene.getHotspots().size(); i++) {
                CornerF cHotspot = mScene.getHotspots().get(i).getPosition();
                Timber.e(i + "-hotspot:" + GSON.instance().toJson(mScene.getHotspots().get(i)));
                float value = Math.abs(cHotspot.getAth() - cornerF.getAth());
                // Wrap-aware difference: hotspot 350 and cursor 10 give 340, then min(340, 20) =
                // 20.
                value = Math.min(value % 360, 360 - value % 360);
                if (minDistance > value) {
                    // After a match the threshold becomes that hotspot's vertical distance, so a
                    // later hotspot wins only if its horizontal distance is below that.
                    minDistance = Math.abs(cHotspot.getAtv() - cornerF.getAtv());
                    hotspotIndex = i;
                }
            }

            if (hotspotIndex > -1)
                loadSceneFromHotspot(mScene.getHotspots().get(hotspotIndex).getId());

            // The volume key is consumed even when no hotspot matched.
            return true;
        }
        // Normal operation for all other keys.
        return ((keyCode == KeyEvent.KEYCODE_ENTER) || super.onKeyDown(keyCode, event));
    }

    /**
     * Ids not found among the current scene's hotspots are ignored; otherwise it jumps to the
     * linked scene facing its linked heading.
     */
    void loadSceneFromHotspot(String id) {
        Hotspot hotspot = mScene.getHotspotById(id);
        if (hotspot == null) return;

        changeSceneById(hotspot.getLinkedSceneId(), hotspot.getLinkedSceneAth());
    }

    /**
     * Builds the viewer config from the current scene's file: default pinch settings without lens
     * metadata, or the pano URI (plus no-lens settings for those lens types) when the file exists.
     */
    @Override
    protected void setViewerConfig() {
        uvrConfig = new UVRConfig();

        File f = new File(mScene.getIUrl());
        XmpInterface xmpInterface = new XmpInterface(mScene.getIUrl());
        Integer lensType = xmpInterface.getLensType();
        if( lensType == null ) {
            MDPinchConfig pinchConfig = new MDPinchConfig();
            pinchConfig.setMin(VIEWER_MIN_ZOOM);
            pinchConfig.setMax(VIEWER_MAX_ZOOM);
            pinchConfig.setDefaultValue(VIEWER_DEFAULT_ZOOM);
            pinchConfig.setSensitivity(VIEWER_ZOOM_SENSITIVITY);
            uvrConfig.setPinchConfig(pinchConfig);
        } else if (f.exists()) {
            Uri panoUri = Uri.parse(Uri.fromFile(f).toString());
            uvrConfig.setPanoUri(panoUri);
            if (Objects.equals(lensType, LenSet.R_NOLENS) || Objects.equals(lensType, LenSet.HH_NOLENS)) {
                uvrConfig.setViewerSettingForNoneLens();
            }
        }
    }

    /**
     * Builds the library on the GL view; each texture request resets zoom, keeps the callback for
     * setBitmap and starts loadImage.
     */
    @Override
    protected MDVRLibrary createVRLibrary() {

        MDPinchConfig pinchConfig = new MDPinchConfig();
        pinchConfig.setMin(VIEWER_MIN_ZOOM);
        pinchConfig.setMax(VIEWER_MAX_ZOOM);
        pinchConfig.setDefaultValue(VIEWER_DEFAULT_ZOOM);
        pinchConfig.setSensitivity(VIEWER_ZOOM_SENSITIVITY);

        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(defaultInteractiveMode)
                .asBitmap(callback -> {
                    getVRLibrary().resetPinch();
                    sceneLoadingCallback = callback;
                    loadImage();
                })
                .listenEyePick(iEyePickListener)
                .pinchEnabled(true)
                .pinchConfig(pinchConfig)
                .setTouchEnabled(true)
                .projectionFactory(new CustomProjectionFactory())
                .build((GLSurfaceView) findViewById(R.id.gl_view));
    }


    /**
     * Adds a 2.5x2.5 hotspot plugin at the hotspot's position; the tag is the id as a string,
     * which both pick listeners pass to loadSceneFromHotspot.
     */
    private void addHotspot(Hotspot hotspot) {
        Position3d position3d = hotspot.getPosition().toPosition3d();

        MDHotspotBuilder builder = MDHotspotBuilder.create(mImageLoadProvider)
                .size(2.5f, 2.5f)
                .provider(0, this, R.mipmap.hotspot)
                .listenClick(onHotspotListener)
                .title("hotspot")
                .position(position3d)
                .status(0)
                .tag(String.valueOf(hotspot.getId()));

        MDWidgetPlugin plugin = new MDWidgetPlugin(builder);
        getVRLibrary().addPlugin(plugin);
    }

    /**
     * Toggles the non-VR interactive mode between 5 and 2 and swaps the gyro icon to match.
     */
    private void switchGyro() {
        if (defaultInteractiveMode == 5) {
            defaultInteractiveMode = 2;
            gyroBtn.setImageResource(R.mipmap.ic_gyro);
        } else {
            defaultInteractiveMode = 5;
            gyroBtn.setImageResource(R.mipmap.ic_gyro_filled);
        }
        getVRLibrary().switchInteractiveMode(this, defaultInteractiveMode);
    }

    /**
     * Hides the controls, switches to glass display with mode 5, resets and disables pinch, shows
     * the cursor overlay and locks landscape.
     */
    void enterVR() {
        nextBtn.setVisibility(View.GONE);
        prevBtn.setVisibility(View.GONE);
        vrBtn.setVisibility(View.GONE);
        gyroBtn.setVisibility(View.GONE);
        tourSpinner.setVisibility(View.GONE);
        sceneNameView.setVisibility(View.GONE);

        getVRLibrary().switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_GLASS);
        getVRLibrary().switchInteractiveMode(this, 5);
        getVRLibrary().resetPinch();
        getVRLibrary().setPinchEnabled(false);

        findViewById(R.id.vr_cursor_layout2).setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Enables the volume-key pick in onKeyDown.
        vrMode = true;
    }

    /**
     * Reverses enterVR, returning to the user's interactive mode and unlocking orientation while
     * keeping fullscreen.
     */
    void exitVR() {
        nextBtn.setVisibility(View.VISIBLE);
        prevBtn.setVisibility(View.VISIBLE);
        vrBtn.setVisibility(View.VISIBLE);
        gyroBtn.setVisibility(View.VISIBLE);
        tourSpinner.setVisibility(View.VISIBLE);
        sceneNameView.setVisibility(View.VISIBLE);

        getVRLibrary().switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_NORMAL);
        getVRLibrary().switchInteractiveMode(this, defaultInteractiveMode);
        getVRLibrary().resetPinch();
        getVRLibrary().setPinchEnabled(true);

        findViewById(R.id.vr_cursor_layout2).setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        vrMode = false;
    }

    @Override
    public void onBackPressed() {
        // In glass mode Back only leaves VR instead of closing the tour.
        if (getVRLibrary().getDisplayMode() == MDVRLibrary.DISPLAY_MODE_GLASS) exitVR();
        else super.onBackPressed();
    }
}
