// Stand-in for the 360 player library com.asha.vrlib, which no registry serves (this code calls
// members that only a fork has): a renderer, not rebuilt here, so nothing is drawn. It keeps the
// state the app sets (display and interactive modes, pinch, vertical limits, the view's ath/atv,
// plugins) and answers its calls: it asks the bitmap provider for the panorama when the view
// starts and after notifyPlayerChanged, turns taps into rays and hotspot clicks, turns drags and
// the rotation sensor into view changes, and reports what the view centre rests on to the
// eye-pick listeners.
package com.asha.vrlib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.asha.vrlib.model.MDDirectorBrief;
import com.asha.vrlib.model.MDHitEvent;
import com.asha.vrlib.model.MDHitPoint;
import com.asha.vrlib.model.MDPinchConfig;
import com.asha.vrlib.model.MDRay;
import com.asha.vrlib.model.MDVector3D;
import com.asha.vrlib.plugins.MDAbsPlugin;
import com.asha.vrlib.plugins.hotspot.IMDHotspot;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.texture.MD360BitmapTexture;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MDVRLibrary {
    public static final int DISPLAY_MODE_NORMAL = 101;
    public static final int DISPLAY_MODE_GLASS = 102;

    /** Interactive mode that takes touch only; every other mode follows the rotation sensor. */
    private static final int INTERACTIVE_MODE_TOUCH = 2;

    public interface IBitmapProvider {
        void onProvideBitmap(MD360BitmapTexture.Callback callback);
    }

    public interface IImageLoadProvider {
        void onProvideBitmap(Uri uri, MD360BitmapTexture.Callback callback);
    }

    public interface IEyePickListener {
        void onHotspotHit(IMDHotspot hotspot, long hitTimestamp);
    }

    public interface IEyePickListener2 {
        void onHotspotHit(MDHitEvent hitEvent);
    }

    public interface ITouchPickListener {
        void onHotspotHit(IMDHotspot hotspot, MDRay ray);
    }

    public interface IGestureListener {
        void onClick(MotionEvent e);
    }

    public interface IDirectorFilter {
        float onFilterPitch(float pitch);

        float onFilterRoll(float roll);

        float onFilterYaw(float yaw);
    }

    private final Context context;
    private final View view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final MD360BitmapTexture texture;
    private final List<MDAbsPlugin> plugins = new ArrayList<>();
    private final IEyePickListener eyePickListener;
    private final IGestureListener gestureListener;
    private final IMDProjectionFactory projectionFactory;
    private final boolean touchEnabled;
    private final boolean flingEnabled;
    private IEyePickListener2 eyePickListener2;
    private IDirectorFilter directorFilter;
    private int displayMode;
    private int interactiveMode;
    private boolean pinchEnabled;
    private MDPinchConfig pinchConfig;
    private float pinchScale, minPinch, maxPinch;
    private float minAtv, maxAtv;
    private float ath = 90f, atv, roll;
    private float textureWidth, textureHeight;
    private boolean paused, destroyed, textureDirty = true;
    private float lastHeading = Float.NaN;
    private IMDHotspot eyeHotspot;
    private final MDHitEvent hitEvent = new MDHitEvent();

    private final Runnable loadTexture = new Runnable() {
        @Override
        public void run() {
            if (paused || destroyed || !textureDirty || !view.isAttachedToWindow()) return;
            textureDirty = false;
            texture.load();
        }
    };

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            onRotation(event.values);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private MDVRLibrary(Builder b, View view) {
        this.context = b.context;
        this.view = view;
        this.texture = new MD360BitmapTexture(b.bitmapProvider);
        this.eyePickListener = b.eyePickListener;
        this.gestureListener = b.gestureListener;
        this.projectionFactory = b.projectionFactory;
        this.touchEnabled = b.touchEnabled;
        this.flingEnabled = b.flingEnabled;
        this.displayMode = b.displayMode;
        this.interactiveMode = b.interactiveMode;
        this.pinchEnabled = b.pinchEnabled;
        this.minAtv = b.minAtv;
        this.maxAtv = b.maxAtv;
        setPinchConfig(b.pinchConfig);
        if (view instanceof GLSurfaceView) clearOnly((GLSurfaceView) view);
        listenTouch();
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                scheduleTexture();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        scheduleTexture();
        updateSensor();
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /** A GLSurfaceView fails without a renderer once its surface exists; this one only clears it. */
    private static void clearOnly(GLSurfaceView glView) {
        glView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                gl.glViewport(0, 0, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            }
        });
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    // ---- lifecycle ----

    public void onResume(Context context) {
        paused = false;
        if (view instanceof GLSurfaceView) ((GLSurfaceView) view).onResume();
        updateSensor();
        scheduleTexture();
    }

    public void onPause(Context context) {
        paused = true;
        if (view instanceof GLSurfaceView) ((GLSurfaceView) view).onPause();
        updateSensor();
    }

    public void onDestroy() {
        destroyed = true;
        updateSensor();
        main.removeCallbacks(loadTexture);
        plugins.clear();
    }

    /** Nothing is drawn, so there is no viewport to fit to the new orientation. */
    public void onOrientationChanged(Context context) {
    }

    /** The picture changed: the bitmap provider is asked again while the view is shown. */
    public void notifyPlayerChanged() {
        textureDirty = true;
        scheduleTexture();
    }

    private void scheduleTexture() {
        main.removeCallbacks(loadTexture);
        main.post(loadTexture);
    }

    public void onTextureResize(float width, float height) {
        textureWidth = width;
        textureHeight = height;
    }

    // ---- modes ----

    public void switchInteractiveMode(Context context, int mode) {
        interactiveMode = mode;
        updateSensor();
    }

    public void switchDisplayMode(Context context, int mode) {
        displayMode = mode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    // ---- pinch ----

    public void setPinchEnabled(boolean enabled) {
        pinchEnabled = enabled;
    }

    /** Takes the config's limits and moves to its default value. */
    public void setPinchConfig(MDPinchConfig config) {
        pinchConfig = config != null ? config : new MDPinchConfig();
        minPinch = pinchConfig.getMin();
        maxPinch = pinchConfig.getMax();
        setPinchScale(pinchConfig.getDefaultValue());
    }

    public void setMinPinch(float min) {
        minPinch = min;
        setPinchScale(pinchScale);
    }

    public void setMaxPinch(float max) {
        maxPinch = max;
        setPinchScale(pinchScale);
    }

    public void setPinchScale(float scale) {
        pinchScale = Math.max(minPinch, Math.min(maxPinch, scale));
    }

    public void resetPinch() {
        setPinchScale(pinchConfig.getDefaultValue());
    }

    // ---- view ----

    /**
     * Limits how far the view may look up and down. Callers pass the pair in either order and
     * sign ((-90, 90), (80, -80), (45, 45)), so the view's atv is kept within -|min| .. |max|.
     */
    public void setVFOVLimit(float min, float max) {
        minAtv = -Math.abs(min);
        maxAtv = Math.abs(max);
        moveView(ath, atv);
    }

    /** Turns the view to ath/atv (degrees, as the app's CornerF); the rotation sensor goes on from there. */
    public void setView(float ath, float atv) {
        moveView(ath, atv);
    }

    public void setAth(float ath) {
        moveView(ath, atv);
    }

    public MDDirectorBrief getDirectorBrief() {
        return new MDDirectorBrief(90f - ath, -atv, roll);
    }

    public void setDirectorFilter(IDirectorFilter filter) {
        directorFilter = filter;
    }

    private void moveView(float newAth, float newAtv) {
        ath = newAth;
        atv = Math.max(minAtv, Math.min(maxAtv, newAtv));
        eyePick();
    }

    /** Half the vertical field of view, as its tangent: 1 (90 degrees) at pinch scale 1. */
    private float tanHalfFov() {
        return 1f / Math.max(0.01f, pinchScale);
    }

    /**
     * The ray through view pixel (x, y); each half of the view is one eye in glass mode. Before
     * the view is laid out, the ray through the centre.
     */
    public MDRay getRayPickAsTouch(float x, float y) {
        float w = view.getWidth(), h = view.getHeight();
        if (displayMode == DISPLAY_MODE_GLASS) {
            w /= 2;
            if (x > w) x -= w;
        }
        if (w <= 0 || h <= 0) return ray(0, 0);
        float t = tanHalfFov();
        return ray((2 * x / w - 1) * t * w / h, (1 - 2 * y / h) * t);
    }

    /** Camera direction (nx, ny, -1) tilted up by -atv, then turned right by ath - 90. */
    private MDRay ray(float nx, float ny) {
        double e = Math.toRadians(-atv), a = Math.toRadians(90 - ath);
        double y = ny * Math.cos(e) + Math.sin(e);
        double z = ny * Math.sin(e) - Math.cos(e);
        double x = nx * Math.cos(a) + z * Math.sin(a);
        z = -nx * Math.sin(a) + z * Math.cos(a);
        double len = Math.sqrt(x * x + y * y + z * z);
        return new MDRay(new MDVector3D((float) (-x / len), (float) (-y / len), (float) (-z / len)));
    }

    // ---- plugins and picking ----

    public void addPlugin(MDAbsPlugin plugin) {
        plugins.add(plugin);
        plugin.onAdded();
    }

    public void removePlugin(MDAbsPlugin plugin) {
        plugins.remove(plugin);
    }

    public void removePlugins() {
        plugins.clear();
    }

    /** The nearest hotspot the ray hits, or null. */
    private IMDHotspot pick(MDRay ray) {
        IMDHotspot found = null;
        MDHitPoint nearest = MDHitPoint.notHit();
        for (MDAbsPlugin plugin : new ArrayList<>(plugins)) {
            if (!(plugin instanceof IMDHotspot)) continue;
            MDHitPoint hp = ((IMDHotspot) plugin).hit(ray);
            if (!hp.isNotHit() && hp.nearThen(nearest)) {
                nearest = hp;
                found = (IMDHotspot) plugin;
            }
        }
        return found;
    }

    public void setEyePickChangedListener(IEyePickListener2 listener) {
        eyePickListener2 = listener;
    }

    /** Restarts the gaze timing, as if the eye had just arrived where it rests. */
    public void resetEyePick() {
        eyeHotspot = null;
        hitEvent.setTimestamp(System.currentTimeMillis());
    }

    private void eyePick() {
        if (eyePickListener == null && eyePickListener2 == null) return;
        MDRay ray = ray(0, 0);
        IMDHotspot hit = pick(ray);
        if (hit != eyeHotspot) {
            eyeHotspot = hit;
            hitEvent.setTimestamp(System.currentTimeMillis());
        }
        hitEvent.set(hit, ray);
        if (eyePickListener != null) eyePickListener.onHotspotHit(hit, hitEvent.getTimestamp());
        if (eyePickListener2 != null) eyePickListener2.onHotspotHit(hitEvent);
    }

    // ---- input ----

    /** Drags turn the view in touch mode and in the modes 3 and 5, which take the sensor too. */
    private boolean touchMoves() {
        return interactiveMode == INTERACTIVE_MODE_TOUCH || interactiveMode == 3 || interactiveMode == 5;
    }

    private void listenTouch() {
        final GestureDetector gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (touchMoves()) {
                    float degreesPerPixel = (float) Math.toDegrees(2 * Math.atan(tanHalfFov())) / Math.max(1, view.getHeight());
                    moveView(ath + dx * degreesPerPixel, atv + dy * degreesPerPixel);
                }
                return true;
            }
        }, main);
        final ScaleGestureDetector scale = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (pinchEnabled) setPinchScale(pinchScale * detector.getScaleFactor());
                return true;
            }
        }, main);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scale.onTouchEvent(event);
                gestures.onTouchEvent(event);
                return true;
            }
        });
    }

    /** The gesture listener hears every tap; with touch enabled, the hotspot it hits hears it too. */
    private void onTap(MotionEvent e) {
        if (gestureListener != null) gestureListener.onClick(e);
        if (!touchEnabled) return;
        MDRay ray = getRayPickAsTouch(e.getX(), e.getY());
        IMDHotspot hit = pick(ray);
        if (hit != null) hit.onTouchHit(ray);
    }

    private void updateSensor() {
        SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sm == null) return;
        sm.unregisterListener(sensorListener);
        lastHeading = Float.NaN;
        if (paused || destroyed || interactiveMode == INTERACTIVE_MODE_TOUCH) return;
        Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) sm.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_GAME, main);
    }

    /**
     * The device's back (its -Z axis) is the look direction: turning it turns ath by the same
     * angle, its elevation sets atv, and the tilt of its X axis is the roll. The director filter
     * sees the angles first.
     */
    private void onRotation(float[] values) {
        float[] r = new float[9];
        SensorManager.getRotationMatrixFromVector(r, values);
        float heading = (float) Math.toDegrees(Math.atan2(-r[2], -r[5]));
        float pitch = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, -r[8]))));
        float newRoll = (float) Math.toDegrees(Math.asin(Math.max(-1f, Math.min(1f, r[6]))));
        float newAth = ath;
        if (!Float.isNaN(lastHeading)) {
            float turn = heading - lastHeading;
            newAth += turn > 180 ? turn - 360 : turn < -180 ? turn + 360 : turn;
        }
        lastHeading = heading;
        float yaw = 90f - newAth;
        if (directorFilter != null) {
            pitch = directorFilter.onFilterPitch(pitch);
            newRoll = directorFilter.onFilterRoll(newRoll);
            yaw = directorFilter.onFilterYaw(yaw);
        }
        roll = newRoll;
        moveView(90f - yaw, -pitch);
    }

    public static class Builder {
        private final Context context;
        private int displayMode = DISPLAY_MODE_NORMAL;
        private int interactiveMode = INTERACTIVE_MODE_TOUCH;
        private IBitmapProvider bitmapProvider;
        private IEyePickListener eyePickListener;
        private IGestureListener gestureListener;
        private IMDProjectionFactory projectionFactory;
        private boolean pinchEnabled;
        private boolean flingEnabled = true;
        private boolean touchEnabled;
        private MDPinchConfig pinchConfig;
        private float minAtv = -90f;
        private float maxAtv = 90f;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder displayMode(int mode) {
            displayMode = mode;
            return this;
        }

        public Builder interactiveMode(int mode) {
            interactiveMode = mode;
            return this;
        }

        public Builder asBitmap(IBitmapProvider provider) {
            bitmapProvider = provider;
            return this;
        }

        public Builder listenEyePick(IEyePickListener listener) {
            eyePickListener = listener;
            return this;
        }

        public Builder listenGesture(IGestureListener listener) {
            gestureListener = listener;
            return this;
        }

        public Builder pinchEnabled(boolean enabled) {
            pinchEnabled = enabled;
            return this;
        }

        public Builder pinchConfig(MDPinchConfig config) {
            pinchConfig = config;
            return this;
        }

        public Builder flingEnabled(boolean enabled) {
            flingEnabled = enabled;
            return this;
        }

        public Builder projectionFactory(IMDProjectionFactory factory) {
            projectionFactory = factory;
            return this;
        }

        /** Limit of atv upwards; as in setVFOVLimit, only its size counts. */
        public Builder setMinVFov(float min) {
            minAtv = -Math.abs(min);
            return this;
        }

        public Builder setMaxVFov(float max) {
            maxAtv = Math.abs(max);
            return this;
        }

        /** Lets taps reach the hotspots' click listeners. */
        public Builder setTouchEnabled(boolean enabled) {
            touchEnabled = enabled;
            return this;
        }

        public MDVRLibrary build(View view) {
            return new MDVRLibrary(this, view);
        }
    }
}
