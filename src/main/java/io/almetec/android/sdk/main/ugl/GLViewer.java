/*
 * Wraps an MDVRLibrary panorama viewer that is built into views looked up in the hosting activity.
 * The panorama comes from a URI loaded through Picasso or from a supplied bitmap, and captured
 * frames are placed as planes on a sphere around the viewer. Gyroscope pitch and roll pass through
 * a director filter that recomputes the vertical flag, swaps cursor images and reports to the
 * EventListener. Eye-pick hits near the target hotspot fire onHitTarget while the device is
 * vertical. The context must be an Activity whose layout already holds the referenced views,
 * because the constructor looks them up and builds the library at once.
 */
package io.almetec.android.sdk.main.ugl;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.v4.util.SimpleArrayMap;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.asha.vrlib.MDVRLibrary;
import com.asha.vrlib.model.MDHitEvent;
import com.asha.vrlib.model.MDHotspotBuilder;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.model.MDPosition;
import com.asha.vrlib.plugins.MDWidgetPlugin;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.texture.MD360BitmapTexture;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.main.ugl.model.CornerF;
import io.almetec.android.sdk.main.ugl.model.Hotspot;
import io.almetec.android.sdk.main.ugl.model.Position3d;

import timber.log.Timber;

public class GLViewer {
    private static final String TAG = "GLViewer";

    /**
     * Read only by createVRLibrary, which runs inside the constructor, so setInteractiveMode
     * afterwards changes the field but not the running library; switchInteractiveMode applies a
     * new mode.
     */
    private int interactiveMode = 4;
    private float defaultTargetSize = 2.2f;
    private float targetHotspotZ = 5f;
    /**
     * Base depth for captured planes: addPlane uses planeSize = 2*Z*sin(vFov/2) and radius r =
     * Z*cos(vFov/2), so with vFov 60° a plane is 18 units tall at radius about 15.6.
     */
    private float targetPlaneZ = 18f;
    /**
     * Pinch zoom bounds and start value handed to MDPinchConfig in createVRLibrary, where the
     * default is raised by 0.2 to 0.5.
     */
    private float minPitchValue = .2f;
    private float maxPitchValue = 1f;
    private float defaultPitchValue = 0.3f;
    private float defaultPitchSensitivity = 1f;
    private Context mContext;
    private View glView;
    private View progressBar;
    /**
     * Yaw in degrees between consecutive capture positions; it also advances the target hotspot on
     * each moveTargetHotspot.
     */
    private float stepAngle;
    /**
     * Held in radians, converted by setvFov.
     */
    private float vFov;
    private MDVRLibrary.IImageLoadProvider mImageLoadProvider = new ImageLoadProvider();
    private Hotspot targetHotspot;
    private MDWidgetPlugin targetHotspotPlugin;
    private MDVRLibrary mVRLibrary;
    private MDWidgetPlugin targetPlane;
    private MDPinchConfig pinchConfig;
    /**
     * lastRoll and lastPitch only change when a new reading differs by more than 1 (roll) or 2
     * (pitch) degrees, which limits how often the vertical check runs.
     */
    private float lastRoll = 0;
    private float lastPitch = 0;
    private float lastYaw = 0;
    private float pitchOfHotspot = 0;
    private ImageView cursor;
    private Size previewSize;
    private FrameLayout cameraLayout;
    private Uri panoUri;
    private Bitmap mBitmap;
    /**
     * False until the first texture reaches handleLoadedBitmap; while false, hotspot hits are
     * ignored.
     */
    private boolean enabled = false;
    private boolean vertical;
    private boolean horizontal;
    EventListener listener;
    /**
     * Degree tolerances for the vertical test; their sum divided by 10 (0.5) is also the hit
     * threshold in onHotspotHit.
     */
    private float pitchTolerance = 3;
    private float rollTolerance = 2;
    private ImageView imgViewHotspot;
    private ImageView imgViewTarget;
    private float rotationAngle = 0;
    /**
     * Set by addPlane; once true, the pitch filter stops updating the target image and hotspot
     * offset.
     */
    private boolean isCaptureClicked = false;

    /*initialize*/
    public GLViewer(Context mContext, EventListener listener) {

        Timber.e("GLViewer");
        this.mContext = mContext;
        this.listener = listener;
        // mContext must be assigned before this, since initialize casts it to an Activity to find
        // the views.
        initialize();
    }

    public GLViewer(Context mContext, EventListener listener, Bitmap bitmap) {
        this(mContext, listener);
        // mBitmap is assigned after the library is built, which works because the bitmap provider
        // reads it only when the library asks for a texture.
        this.mBitmap = bitmap;
    }

    /**
     * These lifecycle calls forward to the library and should be made from the activity's matching
     * callbacks.
     */
    public void onPause(Context context) {
        mVRLibrary.onPause(context);
    }

    public void onResume(Context context) {
        mVRLibrary.onResume(context);
    }

    public void onDestroy() {
        mVRLibrary.onDestroy();
    }

    public void onOrientationChanged(Context context) {
        mVRLibrary.onOrientationChanged(context);
    }

    public void setStepAngle(float stepAngle1) {
        this.stepAngle = stepAngle1;
    }
    public void setvFov(float vFov1) {
       // setPreviewSize passes its horizontalFov argument here, so vFov holds whatever angle the
       // caller supplies, converted to radians.
       this.vFov = (float) Math.toRadians(vFov1);

    }
    public float getStepAngle() {
        return this.stepAngle;
    }

    /**
     * Set size for overlay
     * @param size size of camera preview
     */
    public void setPreviewSize(Size size, float horizontalFov) {
        setvFov(horizontalFov);
        this.previewSize = size;
        ViewGroup.LayoutParams params = cameraLayout.getLayoutParams();

        // Scale factor of the overlay: vFov 60° gives 0.5*sin(30°) = 0.25, while above 110° the
        // factor rises to 0.7, so 120° gives 0.7*sin(60°) ≈ 0.61; the 90°–110° branch uses the
        // same formula as the default.
        float k = (float) (.5 * Math.sin(vFov * .5f));

        if (vFov > Math.toRadians(110)) {
            k = (float) (0.7f * Math.sin(vFov * .5f));

        } else if (vFov > Math.toRadians(90)) {

            k = (float) (.5 * Math.sin(vFov * .5f));
        }

        // k is the one factor of overlay, closer to 1 means closer to screen's height
        Timber.e("k = " + k);
        // Both branches scale from the preview width: portrait 1080x1920 with k 0.25 gives a
        // 270x360 overlay, landscape 1920x1080 gives height 480 and width 360, keeping a 3:4
        // shape.
        if (size.getHeight() > size.getWidth()) {
            params.width = (int) (k * size.getWidth());
            params.height = (int) (params.width * (4f / 3f));
        } else {
            params.height = (int) (k * size.getWidth());
            params.width = (int) (params.height * 3f / 4f);
        }
        cameraLayout.setLayoutParams(params);

        Timber.e( "params.height  = " + cameraLayout.getLayoutParams().height);
        Timber.e( "Glviewer height  = " + glView.getMeasuredHeight());
    }

    public Uri getPanoUri() {
        return panoUri;
    }

    public void setPanoUri(Uri panoUri) {
        this.panoUri = panoUri;
        // Makes the library request a new texture; with a non-null URI the bitmap provider goes
        // through loadImage.
        mVRLibrary.notifyPlayerChanged();
    }

    public void setPanoAsDrawable(@DrawableRes int res) {
        // The resource id becomes an android.resource URI so it loads through the same Picasso
        // path as any other URI.
        setPanoUri( getDrawableUri(res) );
        mVRLibrary.notifyPlayerChanged();
    }

    public void setPanoAsBitmap(Bitmap bitmap) {
        // Clearing the URI is what makes the bitmap provider pick mBitmap instead of Picasso.
        this.panoUri = null;
        this.mBitmap = bitmap;
        mVRLibrary.notifyPlayerChanged();
    }

    public void addPlane(int position, float pitch, float roll, final Bitmap bitmap) {

        Timber.e("yaw = " + position * stepAngle);
        Timber.e("pitch = " + pitch);
        Timber.e("roll = " + roll);

        isCaptureClicked = true;

        // Positions are counted from 1 and shifted by -90: with stepAngle 30, position 3 gives yaw
        // 2*30-90 = -30.
        float yaw = (position - 1) * stepAngle - 90;
        float planeSize = (float) (2 * targetPlaneZ * Math.sin(vFov * .5f));
        float r = (float) (targetPlaneZ * Math.cos(vFov * .5f));

        CornerF cornerf = new CornerF(yaw,pitch);
        Timber.e("Radius = " + r);
        // The CornerF result only supplies the Position3d object; its X, Y and Z are overwritten
        // below.
        Position3d position3d = cornerf.toPosition3d(r);
        // place the plane on a sphere of radius r, facing the viewer
        position3d.setY((float) (-r * Math.sin(Math.toRadians(pitch))));
        // Spherical placement: Y = -r*sin(pitch), then the horizontal radius splits into X and Z
        // by -yaw, so pitch 0 and yaw 0 put the plane at (0, 0, -r).
        float horizontalR = (float) (-r * Math.cos(Math.toRadians(pitch)));
        position3d.setX((float) (horizontalR * Math.sin(Math.toRadians(-yaw))));
        position3d.setZ((float) (horizontalR * Math.cos(Math.toRadians(-yaw))));

        // The rotation setters cross over: the widget's yaw takes -pitch and its pitch takes -yaw,
        // with roll passed through.
        position3d.setYaw(-pitch);
        position3d.setPitch(-yaw);
        position3d.setRoll(roll);


        // Ratio is folded to at least 1, so the plane is always planeSize tall and planeSize/ratio
        // wide; a 1920x1080 frame gives ratio 1.78 and width planeSize/1.78.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();
        if (ratio < 1) {
            ratio = 1 / ratio;
        }
        Timber.e( "ratio  = " + ratio);
        MDHotspotBuilder builder = MDHotspotBuilder.create(
                new MDVRLibrary.IImageLoadProvider() {
                    @Override
                    public void onProvideBitmap(Uri uri, MD360BitmapTexture.Callback callback) {
                        callback.texture(bitmap);
                    }
                })
                .provider(getActivity(), R.mipmap.cursor)
                .size(planeSize / ratio, planeSize)
                .title("plane")
                .status(0)
                .position(position3d);
        MDWidgetPlugin plane= new MDWidgetPlugin(builder);
        mVRLibrary.addPlugin(plane);
        // Each added plane advances the target hotspot by one step so the next capture position is
        // marked.
        moveTargetHotspot();
    }

    void addTargetPlane(float yaw, float z, float height, float width){
        // Only one target plane exists at a time; any earlier one is removed before the new one is
        // added.
        if (targetPlane != null)
            mVRLibrary.removePlugin(targetPlane);
        Position3d position3d = new CornerF(yaw,0).toPosition3d(z);
        MDHotspotBuilder builder = MDHotspotBuilder.create(
                mImageLoadProvider)
                .provider(getActivity(), R.mipmap.target_hotspot)

                .size(width, height)
                .title("test")
                .status(0)
                .position(position3d);
        targetPlane = new MDWidgetPlugin(builder);
        mVRLibrary.addPlugin(targetPlane);
    }

    public void setInteractiveMode(int value) {
        this.interactiveMode = value;
    }

    public void setPinchConfigEnabled(boolean enabled) {
        mVRLibrary.setPinchEnabled(enabled);
    }

    public void switchInteractiveMode(int newMode) {
        this.interactiveMode = newMode;
    // Unlike setInteractiveMode, this also switches the running library.
    mVRLibrary.switchInteractiveMode(getActivity(), newMode);
    }

    public void switchDisplayMode(int displayMode) {
    mVRLibrary.switchDisplayMode(getActivity(), displayMode);
    }

    /**
     * 初始化
     *
     * initialize
     */
    void initialize() {
        // These ids must exist in the activity layout; glView must be found before
        // createVRLibrary, which builds into it.
        glView = getActivity().findViewById(R.id.gl_view);
        cursor =  (ImageView) getActivity().findViewById(R.id.cursor);
        progressBar = getActivity().findViewById(R.id.progress);
        cameraLayout = (FrameLayout) getActivity().findViewById(R.id.camera);
        imgViewHotspot = (ImageView) getActivity().findViewById(R.id.img_view_hotspot);
        imgViewTarget = (ImageView) getActivity().findViewById(R.id.img_view_target);
        mVRLibrary = createVRLibrary();

        mVRLibrary.setEyePickChangedListener(eyePickListener2);

        /**
         * 监听陀螺仪偏移
         *
         * Observe the gyroscope offset
         */
        mVRLibrary.setDirectorFilter(new MDVRLibrary.IDirectorFilter() {
            @Override
            public float onFilterPitch(float pitch) {

                if (Math.abs(lastPitch - pitch) > 2) {
                    lastPitch = pitch;
                    onVerticalPositionChange();
                }
                if(!isCaptureClicked){
                    // View changes are posted to the UI thread from the filter callback.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // pitch*2 > 50 means pitch above 25°: pitch 30 rotates the target
                            // image 90°, -30 rotates it -90°, 1 reruns the vertical check, and 10
                            // resets rotation to 0; the near-zero branch leaves any earlier
                            // rotation in place.
                            if (pitch * 2 > 50) {
                                imgViewTarget.setImageResource(R.mipmap.wcursor);
                                imgViewTarget.setRotation(90);
                                rotationAngle = 90;
                            } else if ((pitch * 2) < -50) {
                                imgViewTarget.setRotation(-90);
                                imgViewTarget.setImageResource(R.mipmap.wcursor);
                                rotationAngle = -90;
                            } else if (pitch < 2 && pitch > -2) {
                                onVerticalPositionChange();
                                // Uses the roll flag from the last onVerticalPositionChange call,
                                // which just ran.
                                if (isRollCorrect)
                                    imgViewTarget.setImageResource(R.mipmap.icursor_selected);
                                else
                                    imgViewTarget.setImageResource(R.mipmap.icursor);
                            } else {
                                imgViewTarget.setRotation(0);
                                rotationAngle = 0;
                                imgViewTarget.setImageResource(R.mipmap.icursor);
                            }
                            // Shifts the hotspot image 10 pixels per degree of pitch.
                            imgViewHotspot.setTranslationY(pitch * 10);
                        }
                    });
                }
                return pitch;
            }

                @Override
                public float onFilterRoll ( float roll){
                    if (Math.abs(lastRoll - roll) > 1) {
                        lastRoll = roll;
                        onVerticalPositionChange();
                    }
                    return roll;
                }

                @Override
                public float onFilterYaw ( float yaw){
                    return yaw;
                }
            });
        }

        /**
         * Written by onVerticalPositionChange; isRollCorrect is also read by the pitch filter's UI
         * branch.
         */
        boolean isRollCorrect = false, isPitchCorrect = false;

        /**
         * Vertical requires |roll| < 2 and |pitch| < 3 at once: roll 1.5 with pitch 2.9 passes,
         * roll 2 fails; the listener is called on the calling thread, not posted to the UI thread.
         */
        private void onVerticalPositionChange () {
            isRollCorrect = Math.abs(lastRoll) < rollTolerance;
            isPitchCorrect = Math.abs(lastPitch) < pitchTolerance;

            setAsVertical(isRollCorrect && isPitchCorrect);
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cursor.setImageResource(vertical ? R.mipmap.icursor : R.mipmap.wcursor);
                    if (vertical) {
                        imgViewTarget.setImageResource(R.mipmap.icursor_selected);
                    }
                }
            });
            listener.isVertical(vertical);
        }
        private void onHorizontalPositionChange () {

            // Same tolerance test as the vertical check, so for the same readings both flags
            // agree.
            if (Math.abs(lastRoll) < rollTolerance && Math.abs(lastPitch) < pitchTolerance) {
                setAsHorizontal(true);
            } else {
                setAsHorizontal(false);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
            listener.isHorizontal(horizontal);
        }

        private void onPositionChange () {}

        MDVRLibrary.IEyePickListener2 eyePickListener2 = new MDVRLibrary.IEyePickListener2() {
            @Override
            public void onHotspotHit(MDHitEvent hitEvent) {

                // Hits are ignored until the first texture has been handled.
                if (!enabled)
                    return;

                IMDHotspot hit = hitEvent.getHotspot();

                // distance of the eye ray from the target hotspot, offset by the plane depth
                float z = targetPlaneZ;
                if (targetHotspot != null) {
                    Position3d c1 = targetHotspot.getPosition().toPosition3d(targetPlaneZ);
                    Position3d c2 = new CornerF(hitEvent.getRay()).toPosition3d(targetPlaneZ);
                    z += c1.distanceToSquared(c2);
                }

                // On target means squared distance below (3+2)/10 = 0.5, about 0.71 units at
                // radius 18; with no target hotspot any non-null hit qualifies.
                if (hit != null && Math.abs(z - targetPlaneZ) < (pitchTolerance + rollTolerance) / 10D) {

                    if (vertical) {
                        cursor.setImageResource(R.mipmap.icursor_selected);
                        // Compares against the timestamp stored on the event at the end of a
                        // previous call, so onHitTarget needs more than 10 ms since it was
                        // stamped.
                        if (System.currentTimeMillis() - hitEvent.getTimestamp() > 10) {
                            listener.onHitTarget();
                            getVRLibrary().resetEyePick();
                        }
                        return;
                    } else {
                        // Hit while not vertical: the pick is reset and the warning cursor shown
                        // instead of reporting a hit.
                        getVRLibrary().resetEyePick();
                        cursor.setImageResource(R.mipmap.wcursor);
                        return;
                    }
                }

                if (targetHotspot != null && targetHotspotPlugin != null) {
                    float factor = 12;
                    // Pushes the hotspot outward as the ray strays: offset 0 gives z1 = 5 + 13/12
                    // ≈ 6.08, a squared distance of 24 (z 42) gives 5 + 37/12 ≈ 8.08.
                    float z1 = targetHotspotZ + (z - targetHotspotZ) / factor;
                    Position3d position3d = targetHotspot.getPosition().toPosition3d(z1);
                    targetHotspotPlugin.setModelPosition(position3d);
                }

                mContext.getResources()
                        .getIdentifier("cursor","mipmap",  mContext.getPackageName());
                hitEvent.setTimestamp(System.currentTimeMillis());
            }
        };

        /**
         * Picasso holds Targets by weak reference, so targetMap keeps each one strongly referenced
         * until its load succeeds or fails; a repeat request for the same URI replaces the entry.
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
                    public void onBitmapFailed(Drawable drawable) {
                        targetMap.remove(uri);
                    }

                    @Override
                    public void onPrepareLoad(Drawable drawable) {
                    }
                };
                targetMap.put(uri,target);


                // Bounded to the GPU's maximum texture size in both directions; onlyScaleDown with
                // centerInside shrinks large images while keeping their aspect ratio, and nothing
                // is cached.
                Picasso.with(mContext).load(uri)
                        .resize(callback.getMaxTextureSize(), callback.getMaxTextureSize())
                        .onlyScaleDown()
                        .centerInside()
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(target);
            }
        }

        protected MDVRLibrary createVRLibrary() {
            // Pinch starts at 0.3 + 0.2 = 0.5 within 0.2–1.0, but pinch gestures are disabled in
            // the builder below; zoomIn and zoomOut move this value.
            pinchConfig = new MDPinchConfig();
            pinchConfig.setMin(minPitchValue);
            pinchConfig.setMax(maxPitchValue);
            pinchConfig.setDefaultValue(defaultPitchValue + .2f);
            pinchConfig.setSensitivity(defaultPitchSensitivity);
                return MDVRLibrary.with(mContext)
                    .displayMode(MDVRLibrary.DISPLAY_MODE_NORMAL)

                    .interactiveMode(interactiveMode)
                    .flingEnabled(false)
                    .asBitmap(new MDVRLibrary.IBitmapProvider() {
                        @Override
                        public void onProvideBitmap(final MD360BitmapTexture.Callback callback) {
                            // The stored bitmap wins only when no URI is set; otherwise loadImage
                            // runs, which does nothing if the URI is also null.
                            if (getPanoUri() == null && mBitmap != null) {
                                handleLoadedBitmap(callback, mBitmap);
                            } else
                                loadImage(callback);
                        }
                    })
                    .flingEnabled(false)
                    .pinchEnabled(false)
                    .pinchConfig(pinchConfig)
                .projectionFactory(new CustomProjectionFactory())
                .build(glView);
        }

        /**
         * 加载图片
         * <p>
         * Loading Picture
         */

        Target mTarget;

        private void loadImage(final MD360BitmapTexture.Callback callback) {

            // Kept in a field so Picasso's weak reference to the target survives until the load
            // finishes; a failed load leaves the progress bar visible.
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Timber.e("loaded image, previewSize:" + bitmap.getWidth() + "," + bitmap.getHeight());
                    handleLoadedBitmap(callback, bitmap);
                }

                @Override
                public void onBitmapFailed(Drawable drawable) {
                    Timber.e("onBitmapFailed: " + drawable);
                }

                @Override
                public void onPrepareLoad(Drawable drawable) {
                    Timber.e("onPrepareLoad: " + drawable);
                }
            };

            if (getPanoUri() == null) {
                return;
            }
            // Limits the panorama to 2048x1024 and skips Picasso's caches.
            Picasso.with(mContext).load(getPanoUri())
                    .resize(2048, 1024)
                    .onlyScaleDown()
                    .centerInside()
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(mTarget);
        }

        /**
         * The first texture fires onReady and later ones onImageLoaded, because enabled turns true
         * here; after setEnabled(false) the next texture fires onReady again.
         */
        private void handleLoadedBitmap(final MD360BitmapTexture.Callback callback, final Bitmap bitmap) {
            // The library is told the new texture size before it receives the bitmap.
            mVRLibrary.onTextureResize(bitmap.getWidth(), bitmap.getHeight());
            if (enabled)
                listener.onImageLoaded();
            else
                listener.onReady();
            enabled = true;
            callback.texture(bitmap);
            cancelBusy();
        }

        private void drawTargetHotspot() {
            // The Hotspot is built with 0 and advanced once by stepAngle, so the first target sits
            // one step from the start.
            mVRLibrary.setAth(lastYaw);
            targetHotspot = new Hotspot(0);
            targetHotspot.addAth(stepAngle);
            drawHotspot(targetHotspot.getPosition().toPosition3d(targetHotspotZ));
        }

        /**
         * Any earlier target widget is removed first, so at most one target hotspot plugin is
         * present.
         */
        private void drawHotspot(MDPosition position) {
            MDHotspotBuilder builder = MDHotspotBuilder
                .create(mImageLoadProvider)
                .size(defaultTargetSize, defaultTargetSize)
                .provider(0, mContext, R.mipmap.ihotspot)
                .title("hotspot")
                .status(0)
                .position(position);
            MDWidgetPlugin plugin = new MDWidgetPlugin(builder);
            if (targetHotspotPlugin != null)
               mVRLibrary.removePlugin(targetHotspotPlugin);
           mVRLibrary.addPlugin(plugin);
            targetHotspotPlugin = plugin;
        }

        /**
         * The first call creates the target; later calls advance it by stepAngle and redraw, and
         * if the plugin reference is missing the target is rebuilt from scratch.
         */
        public void moveTargetHotspot() {
            if (targetHotspot == null) {
                drawTargetHotspot();
            } else {
                targetHotspot.addAth(stepAngle);
                if (targetHotspotPlugin != null)
                    drawHotspot(targetHotspot.getPosition().toPosition3d(targetHotspotZ));
                else
                    drawTargetHotspot();
            }
        }

        public CornerF getView(){
            return new CornerF(mVRLibrary.getDirectorBrief());
        }
        public float getRoll() {
            return  mVRLibrary.getDirectorBrief().getRoll();
        }
        public float getYaw() {
            return mVRLibrary.getDirectorBrief().getYaw();
        }
        public float getPitch() {
            // Sign is flipped relative to the library's director pitch.
            return -mVRLibrary.getDirectorBrief().getPitch();
        }

        /**
         * startLoading and stopLoading post to the UI thread, so they can be called from any
         * thread.
         */
        public void stopLoading() {
            getActivity().runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    cancelBusy();
                }
            });
        }

        public void startLoading() {
            getActivity().runOnUiThread(new java.lang.Runnable() {
                @Override
                public void run() {
                    busy();
                }
            });
        }

        private void cancelBusy() {
            progressBar.setVisibility(View.GONE);
        }

        private void busy() {
            progressBar.setVisibility(View.VISIBLE);
        }

        private Uri getDrawableUri(@DrawableRes int res) {
            Resources r = mContext.getResources();
            Uri uri = Uri.parse("android.resource" +
                    "://" + r.getResourcePackageName(res)
                    + '/' + r.getResourceTypeName(res)
                    + '/' + r.getResourceEntryName(res));
            return uri;
        }

        public Activity getActivity() {
            // Throws ClassCastException when the context is not an Activity.
            return (Activity) mContext;
        }

        public MDVRLibrary getVRLibrary() {
            return mVRLibrary;
        }

        /**
         * onReady and onImageLoaded split first and later textures; isVertical runs on each
         * vertical recheck; onHitTarget runs when a vertical user holds the cursor on the target.
         */
        public interface EventListener {
            void onImageLoaded();

            void onReady();

            void isVertical(boolean isvertical);

            void isHorizontal(boolean ishorizontal);

            void onHitTarget();
        }

        public void setCameraAlpha(float alpha) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Expects a child with id texture inside cameraLayout; the cursor is shown
                    // again as well.
                    cameraLayout.findViewById(R.id.texture).setAlpha(alpha);
                    cursor.setVisibility(View.VISIBLE);
                }
            });
        }

        public void hideCameraLayout() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cameraLayout.setAlpha(0);
                    cursor.setVisibility(View.GONE);
                }
            });
            // Disabling also removes every plugin, so placed planes and the target hotspot
            // disappear and hits stop.
            setEnabled(false);
        }

        public void setEnabled(boolean enabled) {
            // Re-enabling does not restore the removed plugins.
            if (!enabled) {
               mVRLibrary.removePlugins();
            }
            this.enabled = enabled;
        }

        public void zoomIn() {
            // Each step moves the pinch default by 0.3: from 0.5, zoomIn gives 0.2 and zoomOut
            // 0.8; no clamping happens in this class.
            zoom(-.3f);
        }

        public void zoomOut() {
            zoom(.3f);
        }

        void zoom(float change) {
            pinchConfig.setDefaultValue(pinchConfig.getDefaultValue() + change);
           mVRLibrary.setPinchConfig(pinchConfig);
        }

        public boolean isVertical() {
            return vertical;
        }

        public void setAsVertical(boolean vertical) {
            this.vertical = vertical;
        }

        public boolean isHorizontal() {
            return horizontal;
        }

        public void setAsHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
        }

        public void setAth(float yaw) {
           mVRLibrary.setAth(yaw);
        }

        /**
         * Decodes the resource synchronously at full size on the thread the library calls it from.
         */
        public class AndroidDrawableProvider implements MDVRLibrary.IBitmapProvider {

            private int res;

            public AndroidDrawableProvider(int res) {
                this.res = res;
            }

            @Override
            public void onProvideBitmap(MD360BitmapTexture.Callback callback) {
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), res);
                callback.texture(bitmap);
            }
        }
}
