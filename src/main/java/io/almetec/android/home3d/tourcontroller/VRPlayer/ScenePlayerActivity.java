/*
 * Shows one scene's panorama in a VR library view, with buttons for gyro control and a
 * side-by-side glasses mode. onCreate binds the views, reads the scene, builds the viewer config
 * from the image's lens metadata and then creates the library. The library's bitmap provider loads
 * the image file through Picasso into a target that hands the bitmap to the library's callback.
 * busy and cancelBusy wrap the load, and a successful load sets the pinch and vertical
 * field-of-view limits from the scene's lens type. Pressing back in glasses mode returns to normal
 * display instead of leaving.
 */
package io.almetec.android.home3d.tourcontroller.VRPlayer;

import android.content.ContentResolver;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.AppCompatSpinner;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.model.Scene;
import io.almetec.android.sdk.main.util.XmpInterface;
import io.almetec.android.sdk.str.LenSet;

import java.io.File;
import java.util.Objects;

public class ScenePlayerActivity extends UVRPlayerActivity {

    private static final String TAG = "ScenePlayerActivity";
    private static final SparseArray<String> tourList = new SparseArray<>();
    /**
     * When true, loadImage scales the image to fit inside 3072 by 2048 before handing it over.
     */
    private boolean resizePano = false;
    /**
     * Kept in a field because Picasso holds targets weakly, so a local target could be collected
     * before the load finishes.
     */
    private Target mTarget;
    private Scene mScene;
    /**
     * Interactive mode restored when leaving VR; switchGyro toggles it between 2 and 5, and 5
     * shows the filled gyro icon.
     */
    private int defaultInteractiveMode = 2;

    AppCompatSpinner tourSpinner;
    TextView sceneNameView;
    ImageButton nextBtn;
    ImageButton prevBtn;
    ImageButton vrBtn;
    ImageButton gyroBtn;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uvr_tour_viewer);
        setupViews();
        ButterKnife.bind(this);
        // setViewerConfig reads mScene, and createVRLibrary reads the config that setViewerConfig
        // builds, so these three steps must stay in this order.
        mScene = getScene();
        setViewerConfig();
        mVRLibrary = createVRLibrary();

        loadScene();
    }

    @Override
    protected void setViewerConfig() {
        uvrConfig = new UVRConfig();
        XmpInterface xmp = new XmpInterface(mScene.getIUrl());
        Integer lensType = xmp.getLensType();

        // Without lens metadata only the pinch limits are set; with it, the image file must exist
        // before the pano URI and the no-lens viewer settings are applied.
        if (lensType == null) {
            MDPinchConfig pinchConfig = new MDPinchConfig()
                    .setMin(VIEWER_MIN_ZOOM)
                    .setMax(VIEWER_MAX_ZOOM)
                    .setDefaultValue(VIEWER_DEFAULT_ZOOM)
                    .setSensitivity(VIEWER_ZOOM_SENSITIVITY);
            uvrConfig.setPinchConfig(pinchConfig);
        } else {
            File file = new File(mScene.getIUrl());
            if (file.exists()) {
                uvrConfig.setPanoUri(Uri.parse(Uri.fromFile(file).toString()));
                // Objects.equals compares the boxed lens type by value rather than by reference.
                if (Objects.equals(lensType, LenSet.R_NOLENS) || (Objects.equals(lensType, LenSet.HH_NOLENS))) {
                    uvrConfig.setViewerSettingForNoneLens();
                }
            }
        }
    }

    /**
     * Looks up the views by id, wires the VR and gyro buttons, and hides the navigation buttons
     * and the tour spinner.
     */
    private void setupViews() {
        sceneNameView = findViewById(R.id.sceneName);
        nextBtn =  findViewById(R.id.control_prev);
        prevBtn =  findViewById(R.id.control_next);
        vrBtn = findViewById(R.id.vrBtn);
        vrBtn.setOnClickListener(v -> enterVR());
        gyroBtn = findViewById(R.id.gyroBtn);
        gyroBtn.setOnClickListener(v -> switchGyro());
        tourSpinner = findViewById(R.id.spinner_tour);
        nextBtn.setVisibility(View.GONE);
        prevBtn.setVisibility(View.GONE);
        tourSpinner.setVisibility(View.GONE);
    }

    void loadScene() {
        // cancelBusy runs from loadImage once the bitmap load succeeds or fails.
        busy();
        sceneNameView.setText(mScene.getName());
        // Asks the library to refresh its player; with the bitmap provider set in createVRLibrary,
        // this leads back to loadImage.
        getVRLibrary().notifyPlayerChanged();
    }

    /**
     * Loads uri into a Picasso target without reading or writing Picasso's memory cache, passes
     * the bitmap to the library callback and then clears the busy state.
     */
    private void loadImage(Uri uri, final MD360BitmapTexture.Callback callback) {
        mTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                getVRLibrary().onTextureResize(bitmap.getWidth(), bitmap.getHeight());
                if (bitmap != null && callback != null) {
                    callback.texture(bitmap);

                    // Lens type 1 fixes zoom at 1 and limits vertical field of view to -20..20;
                    // any other type allows -90..90 and uses the viewer's zoom defaults.
                    if (mScene.getLensType() == 1) {
                        getVRLibrary().setMinPinch(1f);
                        getVRLibrary().setPinchScale(1f);
                        getVRLibrary().setVFOVLimit(-20, 20);
                    } else {
                        getVRLibrary().setVFOVLimit(-90, 90);
                        getVRLibrary().setMinPinch(VIEWER_MIN_ZOOM);
                        getVRLibrary().setPinchScale(VIEWER_DEFAULT_ZOOM);
                    }
                    // cancelBusy here runs only when both bitmap and callback are present, so a
                    // null callback leaves the busy state on.
                    cancelBusy();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                cancelBusy();
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };


        // centerInside keeps the aspect ratio, so the result fits within 3072 by 2048 without
        // cropping.
        if (resizePano) {
            Picasso.with(getApplicationContext()).load(uri)
                    .resize(3072, 2048)
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mTarget);

        } else {
            Picasso.with(getApplicationContext())
                    .load(uri)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mTarget);
        }
    }

    /**
     * Same file path that setViewerConfig reads, given as a file URI.
     */
    private Uri currentUri() {
        return Uri.fromFile(new File(mScene.getIUrl()));
    }

    @Override
    protected MDVRLibrary createVRLibrary() {
        // Builds the library on the gl_view surface in normal display mode with the current
        // interactive mode. Its bitmap provider calls loadImage with the scene's file URI, and the
        // zoom and vertical limits come from the config built in setViewerConfig.
        return MDVRLibrary.with(this)
                .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)
                .interactiveMode(defaultInteractiveMode)
                .asBitmap(callback -> loadImage(currentUri(), callback))
                .pinchConfig(getUVRConfig().getPinchConfig())
                .setMinVFov(getUVRConfig().getMinAtv())
                .setMaxVFov(getUVRConfig().getMaxAtv())
                .pinchEnabled(VIEWER_ZOOM_ENABLED)
                .projectionFactory(new CustomProjectionFactory())
                .build((GLSurfaceView) findViewById(R.id.gl_view));
    }

    private Uri getDrawableUri(@DrawableRes int resId) {
        Resources resources = getResources();

        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                "://" + resources.getResourcePackageName(resId)
                + '/' + resources.getResourceTypeName(resId)
                + '/' + resources.getResourceEntryName(resId)
        );
    }

    /**
     * Flips between modes 5 and 2 and updates the icon before switching the library, so the field
     * and the library stay in step for exitVR.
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
     * Hides the overlay controls, switches to glasses display with mode 5, resets and disables
     * pinch, shows the VR cursor and locks landscape; exitVR undoes each step and restores the
     * mode chosen with the gyro button.
     */
    void enterVR() {
        vrBtn.setVisibility(View.GONE);
        gyroBtn.setVisibility(View.GONE);
        sceneNameView.setVisibility(View.GONE);
        getVRLibrary().switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_GLASS);
        getVRLibrary().switchInteractiveMode(this, 5);
        getVRLibrary().resetPinch();
        getVRLibrary().setPinchEnabled(false);
        findViewById(R.id.vr_cursor_layout2).setVisibility(View.VISIBLE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    void exitVR() {
        vrBtn.setVisibility(View.VISIBLE);
        gyroBtn.setVisibility(View.VISIBLE);
        sceneNameView.setVisibility(View.VISIBLE);
        getVRLibrary().switchDisplayMode(this, MDVRLibrary.DISPLAY_MODE_NORMAL);
        getVRLibrary().switchInteractiveMode(this, defaultInteractiveMode);
        getVRLibrary().resetPinch();
        getVRLibrary().setPinchEnabled(VIEWER_ZOOM_ENABLED);
        findViewById(R.id.vr_cursor_layout2).setVisibility(View.GONE);
        // Unspecified lets the system choose the orientation again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onBackPressed() {
        // Back leaves glasses mode first; it closes the activity only in normal display.
        if (getVRLibrary().getDisplayMode() == MDVRLibrary.DISPLAY_MODE_GLASS) {
            exitVR();
        } else {
            super.onBackPressed();
        }
    }
}
