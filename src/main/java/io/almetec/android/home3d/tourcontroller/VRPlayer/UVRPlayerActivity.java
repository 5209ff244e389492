/*
 * Abstract base for full-screen panorama player screens. Subclasses build the MDVRLibrary in
 * createVRLibrary() and pick zoom and vertical-view limits through UVRConfig. The library is
 * created lazily on the first onResume, and later lifecycle events are forwarded to it. Remote
 * panoramas are fetched with Picasso through ImageLoadProvider, and drawable resources through
 * AndroidDrawableProvider. The Tour comes from the Tour singleton. If onLowMemory() has saved it
 * and dropped the singleton, it is reloaded from storage by the id recorded there. Static helpers
 * launch the editor, viewer and scene player, and any child result is passed back up before this
 * screen finishes.
 */
package io.almetec.android.home3d.tourcontroller.VRPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.SimpleArrayMap;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.model.Scene;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.tourcontroller.edit.UVRTourEditorActivity;
import io.almetec.android.home3d.tourcontroller.view.UVRTourViewerActivity;

import timber.log.Timber;

public abstract  class UVRPlayerActivity extends BaseActivity {
    private static final String TAG = "UVRPlayerActivity";

    //
    //  Viewer setting values
    //
    boolean VIEWER_ZOOM_ENABLED = true;
    /**
     * Default pinch limits applied by setViewerDefaultSetting(): zoom runs from 0.4 to 1.5, starts
     * at 0.5 and uses sensitivity 3.
     */
    protected float VIEWER_MIN_ZOOM = 0.4f;
    protected float VIEWER_MAX_ZOOM= 1.5f;
    protected float VIEWER_DEFAULT_ZOOM = 0.5f;
    protected float VIEWER_ZOOM_SENSITIVITY = 3f;

    /**
     * setViewerSettingForNoneLens() applies this group's minimum, maximum and default zoom and the
     * -70 to 70 vertical view bounds. The sensitivity it applies is VIEWER_ZOOM_SENSITIVITY.
     */
    float NO_LENS_MIN_ZOOM = 1.3f;
    float NO_LENS_MAX_ZOOM= 1.3f;
    float NO_LENS_DEFAULT_ZOOM = 0.8f;
    float NO_LENS_ZOOM_SENSITIVITY = 3f;
    float NO_LENS_MIN_VERTICAL_VIEW = -70.0f;
    float NO_LENS_MAX_VERTICAL_VIEW = 70.0f;


    float NO_LENS_MIN_ZOOM_LG_WIDE = 0.8f;
    float NO_LENS_MAX_ZOOM_LG_WIDE= 1.3f;
    float NO_LENS_DEFAULT_ZOOM_LG_WIDE = 0.7f;
    float NO_LENS_ZOOM_SENSITIVITY_LG_WIDE = 3f;
    float NO_LENS_MIN_VERTICAL_VIEW_LG_WIDE = -80.0f;
    float NO_LENS_MAX_VERTICAL_VIEW_LG_WIDE = 80.0f;

    public MDVRLibrary mVRLibrary;
    private Tour mTour;
    private boolean onLowMemory = false;

    /**
     * Static so the static viewScene() can hand a scene to the ScenePlayerActivity instance it
     * starts. The value is shared by every instance of every subclass.
     */
    private static Scene mScene ;

    protected UVRConfig uvrConfig;

    public ImageView vrCursor1;
    public ImageView vrCursor2;


    public int[] mImageRes = new int[]{
            R.mipmap.vr_cursor_frame0,
            R.mipmap.vr_cursor_frame1,
            R.mipmap.vr_cursor_frame2,
            R.mipmap.vr_cursor_frame3,
            R.mipmap.vr_cursor_frame4,
            R.mipmap.vr_cursor_frame5,
            R.mipmap.vr_cursor_frame6,
            R.mipmap.vr_cursor_frame7,
            R.mipmap.vr_cursor_frame8,
            R.mipmap.vr_cursor_frame9,
            R.mipmap.vr_cursor_frame10,
            R.mipmap.vr_cursor_frame11,
            R.mipmap.vr_cursor_frame12,
            R.mipmap.vr_cursor_frame13,
            R.mipmap.vr_cursor_frame14,
            R.mipmap.vr_cursor_frame15,
            R.mipmap.vr_cursor_frame16
    };

    public MDVRLibrary.IImageLoadProvider mImageLoadProvider = new ImageLoadProvider();

    /**
     * Picasso keeps Target objects only weakly, so each pending target is held in targetMap until
     * it either loads or fails. Without this, a target could be collected before the bitmap
     * arrives.
     */
    private class ImageLoadProvider implements MDVRLibrary.IImageLoadProvider {
        private SimpleArrayMap<Uri, Target> targetMap = new SimpleArrayMap<>();

        @Override
        public void onProvideBitmap(final Uri uri, final MD360BitmapTexture.Callback callback) {
            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    callback.texture(bitmap);
                    targetMap.remove(uri);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // On failure the callback is never invoked, so no texture is delivered for
                    // this uri.
                    Timber.e("Failed to load panorama %s", uri);
                    targetMap.remove(uri);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            targetMap.put(uri, target);
            // Both sides are capped at the GL maximum texture size. onlyScaleDown and centerInside
            // keep the aspect ratio and never enlarge the image. For example, an 8000x4000 image
            // with a 4096 limit becomes 4096x2048. Skipping the memory cache keeps large panoramas
            // out of Picasso's cache.
            Picasso.with(getApplicationContext()).load(uri)
                    .resize(callback.getMaxTextureSize(), callback.getMaxTextureSize())
                    .onlyScaleDown()
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(target);
        }
    }

    /**
     * Decodes the resource synchronously each time the library asks for a bitmap, with no caching
     * between calls.
     */
    public class AndroidDrawableProvider implements MDVRLibrary.IBitmapProvider {

        private int res;

        public AndroidDrawableProvider(int resource){
            res = resource;
        }

        @Override
        public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
            callback.texture(BitmapFactory.decodeResource(getResources(), res));
        }
    }


    /**
     * The "uvr" extra tells the editor which mode to use. The editor's result returns to the
     * caller's onActivityResult under requestCode.
     */
    public static void editTour(Activity activity, boolean isUVR, int requestCode) {
        Intent intent = new Intent(activity, UVRTourEditorActivity.class);
        intent.putExtra("uvr", isUVR);
        activity.startActivityForResult(intent, requestCode);
    }
    public static void editTour(Activity activity, boolean isUVR, Tour tour, int requestCode) {
        Intent intent = new Intent(activity, UVRTourEditorActivity.class);
        intent.putExtra("uvr", isUVR);
        intent.putExtra("EXTRA_SHARED_TOUR", tour);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void viewTour(Activity activity) {
        Intent intent = new Intent(activity, UVRTourViewerActivity.class);
        activity.startActivityForResult(intent, 0);
    }
    public static void viewScene(Activity activity) {
        // Captured before the launch so the new ScenePlayerActivity can read it through
        // getScene().
        mScene = Tour.getInstance().getCurrentScene();
        Intent intent = new Intent(activity, ScenePlayerActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Prefers the live singleton. If that is absent and no tour is cached, it reads the
     * "last_tour_id" stored by onLowMemory(), loads that tour, renews it and resets its current
     * area. It sets onLowMemory to mark the restore, and returns null when nothing was stored.
     */
    public Tour getTour() {
        if (Tour.hasInstance()) {
            mTour = Tour.getInstance();
        }
        if (mTour == null) {
            Timber.e("Tour is null");
            // Restore the tour saved by onLowMemory()
            Tour stored = getTour(myDB().getString("last_tour_id"));
            mTour = stored == null ? null : Tour.renewTour(stored);
            if (mTour == null) {
                Timber.e("mTour is NULL");
                return null;
            }
            mTour.resetCurrentArea();
            onLowMemory = true;
        }
        return mTour;
    }

    /**
     * Reloads the tour from jsonDB by id, dropping in-memory changes, and resets both the current
     * area and the current scene.
     */
    public Tour getSavedTour() {
        if (mTour == null) {
            getTour();
        }
        mTour = Tour.renewTour(jsonDB().get(Tour.class, String.valueOf(mTour.getId())));
        mTour.resetCurrentArea();
        mTour.resetCurrentScene();
        return mTour;
    }
    public Scene getScene() {
        return mScene;
    }


    /**
     * Called from onResume only while mVRLibrary is still null.
     */
    protected abstract MDVRLibrary createVRLibrary();
    protected abstract void setViewerConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public MDVRLibrary getVRLibrary() {
        return mVRLibrary;
    }
    /**
     * Created on first use, so the first caller gets the default viewer settings from the
     * UVRConfig constructor.
     */
    public UVRConfig getUVRConfig() {
        if (uvrConfig == null) {
            uvrConfig = new UVRConfig();
        }
        return uvrConfig;
    }


    /**
     * Groups the pinch-zoom configuration and the minAtv/maxAtv vertical view bounds. These
     * default to -90 and 90 and are replaced by each setViewerSetting method.
     */
    public class UVRConfig {
        Uri panoUri;
        MDPinchConfig pinchConfig = new MDPinchConfig();
        float minAtv = -90.0f;
        float maxAtv = 90.0f;
        public UVRConfig() {
            setViewerDefaultSetting();
        }
        public void setViewerSettingForNoneLens() {
            pinchConfig.setDefaultValue(NO_LENS_DEFAULT_ZOOM)
                    .setMin(NO_LENS_MIN_ZOOM)
                    .setMax(NO_LENS_MAX_ZOOM)
                    .setSensitivity(VIEWER_ZOOM_SENSITIVITY);

            setMinAtv(NO_LENS_MIN_VERTICAL_VIEW);
            setMaxAtv(NO_LENS_MAX_VERTICAL_VIEW);
        }
        /**
         * Uses a fixed 0.7 to 1.1 zoom range with the _LG_WIDE default of 0.7. The vertical bounds
         * come from the caller instead of the _LG_WIDE fields.
         */
        public void setViewerSettingForLGWide(float min, float max) {
            pinchConfig.setDefaultValue(NO_LENS_DEFAULT_ZOOM_LG_WIDE)
                    .setMin(0.7f)
                    .setMax(1.1f)
                    .setSensitivity(VIEWER_ZOOM_SENSITIVITY);
            setMinAtv(min);
            setMaxAtv(max);
        }

        public void setViewerDefaultSetting() {
            pinchConfig.setDefaultValue(VIEWER_DEFAULT_ZOOM)
                    .setMin(VIEWER_MIN_ZOOM)
            .setMax(VIEWER_MAX_ZOOM)
            .setSensitivity(VIEWER_ZOOM_SENSITIVITY);
            setMinAtv(-90.0f);
            setMaxAtv(90.0f);

        }



        public void setMaxAtv(float maxAtv) {
            this.maxAtv = maxAtv;
        }
        public void setMinAtv(float minAtv) {
            this.minAtv = minAtv;
        }

        public void setPanoUri(Uri uri) {
            panoUri = uri;
        }

        public MDPinchConfig getPinchConfig() {
            return pinchConfig;
        }

        /**
         * Replaces the object, so anyone still holding the previous MDPinchConfig no longer sees
         * later changes.
         */
        public void setPinchConfig(MDPinchConfig pinchConfig) {
            this.pinchConfig = pinchConfig;
        }

        public Uri getPanoUri() {
            return panoUri;
        }
        public float getMaxAtv() {
            return maxAtv;
        }
        public float getMinAtv() {
            return minAtv;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The library is built on the first resume and reused afterwards, so createVRLibrary runs
        // once per activity instance.
        if (mVRLibrary != null) {
            mVRLibrary.onResume(this);
        }else{
            this.mVRLibrary = createVRLibrary();
            mVRLibrary.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVRLibrary.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVRLibrary != null) {
            mVRLibrary.onDestroy();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mVRLibrary.onOrientationChanged(this);
    }

    /**
     * Persists the tour, drops the singleton and records its id. This lets getTour() rebuild the
     * tour from storage on the next call.
     */
    @Override
    public void onLowMemory() {
        jsonDB().save(mTour);
        Tour.removeThis();
        myDB().putString("last_tour_id", mTour.getId());
        super.onLowMemory();
    }

    public void cancelBusy() {
        findViewById(R.id.progress).setVisibility(View.GONE);
    }
    public void busy() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
    }

    /**
     * Whatever request produced it, the child's result code is forwarded and this screen closes,
     * so results pass up the activity stack.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(resultCode);
        finish();
    }

}
