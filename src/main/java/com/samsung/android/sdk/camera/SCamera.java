package com.samsung.android.sdk.camera;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.samsung.android.sdk.SsdkInterface;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.SsdkVendorCheck;
import com.samsung.android.sdk.camera.filter.SCameraFilterManager;
import com.samsung.android.sdk.camera.impl.filter.CameraFilterManagerImpl;
import com.samsung.android.sdk.camera.impl.internal.NativeProcessor;
import com.samsung.android.sdk.camera.impl.internal.Precondition;
import com.samsung.android.sdk.camera.impl.processor.CameraProcessorManagerImpl;
import com.samsung.android.sdk.camera.internal.SDKUtil;
import com.samsung.android.sdk.camera.processor.SCameraProcessorManager;

import java.lang.reflect.Method;

/** S Camera SDK.
*
*/
public final class SCamera implements SsdkInterface {
    private static final String TAG = "SEC_SDK/" + SCamera.class.getSimpleName();

    /**
     * Shared by every SCamera instance and built once under sLock with the first caller's context.
     * Later instances get the same object even with another context.
     */
    private static SCameraManager mManager = null;
    private static SCameraFilterManager mFilterManager = null;
    private static SCameraProcessorManager mProcessorManager = null;
    private static final Object sLock = new Object();
    private static final String FILTER_FEATURE = "com.sec.android.secimaging";
    private static final String PROCESSOR_FEATURE = "com.samsung.android.sdk.camera.processor";
    private static final String IPX_FEATURE = "com.samsung.android.sdk.camera.ipx";

    private Context mContext = null;
    /**
     * Per-instance flags, so each manager type is usage-logged at most once per SCamera object, on
     * its first request.
     */
    private boolean mSCameraManagerLogged = false;
    private boolean mSCameraFilterManagerLogged = false;
    private boolean mSCameraProcessorManager = false;
    private boolean mIsInitialized = false;

    /**
     * SDK_VERSION_CODE also forms the feature string sent by insertLog, for example
     * "com.example.app#5".
     */
    private static String SDK_VERSION_NAME = "1.2.2";
    private static int SDK_VERSION_CODE = 5;

    /** SDK type for Camera Filter Manager */
    public static final int SCAMERA_FILTER = 1;

    /** SDK type for Camera Processor Manager */
    public static final int SCAMERA_PROCESSOR = 2;

    /** SDK type for Camera Image Manager */
    public static final int SCAMERA_IMAGE = 3;

    /**
    * Initializes this {@link com.samsung.android.sdk.SsdkInterface} instance.
    * @param context  the application context
    * @throws SsdkUnsupportedException if the Camera SDK is not supported on
     *                                 this device
    * @throws IllegalArgumentException if context is not valid
    */
    @Override
    public void initialize(Context context) throws SsdkUnsupportedException {
        // No state is set until every check passes. mContext and mIsInitialized are assigned last,
        // so a throw leaves the instance uninitialized and initialize can be called again.
        Precondition.checkNotNull(context, "context must not be null");
        try {
            // Probes the context. One that throws NullPointerException on these calls is reported
            // as IllegalArgumentException.
            context.getPackageManager();
            context.getPackageName();
        } catch (NullPointerException e) {
            throw new IllegalArgumentException("context must valid");
        }

        if (Build.VERSION.SDK_INT < 21) {
            final String errMsg = "Android 5.0 (Lollipop) or above supports the Camera SDK";
            throw new SsdkUnsupportedException(errMsg, 1);
        }

        // The native library is loaded only when the processor or ipx feature exists. Any failure,
        // including errors other than a link error, becomes SsdkUnsupportedException.
        if (context.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE) || context.getPackageManager().hasSystemFeature(IPX_FEATURE)) {
            try {
                System.loadLibrary("scamera_jni");
            } catch (final UnsatisfiedLinkError unsatisfiedLinkError) {
                final String errMsg = "Fail to load native engine";
                throw new SsdkUnsupportedException(errMsg, 1);
            } catch (Exception exception) {
                final String errMsg = "Fail to load native engine";
                throw new SsdkUnsupportedException(errMsg, 1);
            } catch (Throwable exception) {
                final String errMsg = "Fail to load native engine";
                throw new SsdkUnsupportedException(errMsg, 1);
            }
        }
        if (!SDKUtil.isInitialized()) {
            throw new SsdkUnsupportedException("Fail to initialize SDK utility.", 1);
        }
        // Registers the image usage logger and logs initialization without an extra. A
        // SecurityException here does not fail initialization.
        if (SsdkVendorCheck.isSamsungDevice()) {
            try {
                SDKUtil.setUsageLogger(mImageUsageLogger);
                insertLog(context,null);
            } catch (SecurityException ignore) {
                // usage logging not permitted; ignore
            }
        }
        mContext = context;
        mIsInitialized = true;
    }

    /**
    * Checks the feature is supported or not when the feature is specified
    * by {@link #SCAMERA_FILTER}, {@link #SCAMERA_PROCESSOR}, or {@link #SCAMERA_IMAGE}.
    *
    * @param type type of SDK to get feature enable
    * @return {@code true} if the specified feature is supported.
    *         {@code false} otherwise
     * @throws IllegalStateException if {@link #initialize(Context)} is not called yet.
     * @throws IllegalArgumentException if type specify not valid SDK type.
    */
    @Override
    public boolean isFeatureEnabled(int type) {
        checkInitialized();
        boolean result;
        switch (type) {
            case SCAMERA_FILTER:
                // Filter support needs both the filter and the processor feature, the same
                // condition getSCameraFilterManager uses.
                result = mContext.getPackageManager().hasSystemFeature(FILTER_FEATURE)
                        && mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE);
                break;
            case SCAMERA_PROCESSOR:
                result = mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE);
                break;
            case SCAMERA_IMAGE:
                // Needs the native core loaded as well as the ipx feature.
                result = NativeProcessor.checkCoreBaseLoaded()
                        && mContext.getPackageManager().hasSystemFeature(IPX_FEATURE);
                break;
            default:
                throw new IllegalArgumentException("Invalid feature type.");
        }
        return result;
    }

    /**
     * Returns the version code of Camera SDK.
     */
    @Override
    public int getVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Returns the version name of Camera SDK.
     */
    @Override
    public String getVersionName() {
        return SDK_VERSION_NAME;
    }

    /**
     * To get Camera manager instance after initialize object.
     * @return camera manager.
     * @throws IllegalStateException if {@link #initialize(Context)} is not called yet.
     */
    public SCameraManager getSCameraManager() {
        checkInitialized();

        if (!mSCameraManagerLogged) {
            mSCameraManagerLogged = true;

            if (SsdkVendorCheck.isSamsungDevice()) {
                try {
                    insertLog(mContext, "SCameraManager");
                } catch (SecurityException ignore) {
                    // usage logging not permitted; ignore
                }
            }
        }

        synchronized (sLock) {
            if (mManager == null) {
                mManager = SCameraManager.createImpl(mContext);
            }
            return mManager;
        }
    }

    /**
     * To get camera filter manager instance after initialize object.
     * The manager can be used to understand which type of image processing algorithm is available and to determine if it is supported.
     * The algorithm provides image processed data to the camera instance and the processed image can be obtained by taking preview.
     * @return camera filter manager or null if filter feature is not available on this device.
     * @throws IllegalStateException if {@link #initialize(Context)} is not called yet.
     */
    public SCameraFilterManager getSCameraFilterManager() {
        checkInitialized();

        if (!mSCameraFilterManagerLogged) {
            mSCameraFilterManagerLogged = true;

            if (SsdkVendorCheck.isSamsungDevice()) {
                try {
                    insertLog(mContext, "SCameraFilterManager");
                } catch (SecurityException ignore) {
                    // usage logging not permitted; ignore
                }
            }
        }

        synchronized (sLock) {
            // Stays null while a feature is missing, so the check repeats on each call. Once
            // created, the manager is returned without rechecking.
            if (mFilterManager == null && mContext.getPackageManager().hasSystemFeature(FILTER_FEATURE)
                    && mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE)) {
                mFilterManager = new CameraFilterManagerImpl(mContext);
            }
            return mFilterManager;
        }
    }

    /**
     * To get camera processor manager instance after initialize object.
     * The manager can be used to understand which type of algorithm is available and to determine if it is supported.
     * @return camera processor manager or null if processor feature is not available on this device.
     * @throws IllegalStateException if {@link #initialize(Context)} is not called yet.
     * @throws SecurityException if the {@link android.Manifest.permission#CAMERA} permission
     * is not granted.
     */
    public SCameraProcessorManager getSCameraProcessorManager() {
        checkInitialized();

        // The usage log is attempted before the permission check, so the flag is set even when
        // this call then throws.
        if (!mSCameraProcessorManager) {
            mSCameraProcessorManager = true;

            if (SsdkVendorCheck.isSamsungDevice()) {
                try {
                    insertLog(mContext, "SCameraProcessorManager");
                } catch (SecurityException ignore) {
                    // usage logging not permitted; ignore
                }
            }
        }

        // Checked on every call and before the lock, so a caller without CAMERA is refused even
        // after the manager exists.
        int checkPermissionResult = mContext.checkCallingOrSelfPermission(Manifest.permission.CAMERA);
        if (checkPermissionResult != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(Manifest.permission.CAMERA + " permission is required.");
        }

        synchronized (sLock) {
            if (mProcessorManager == null
                    && mContext.getPackageManager().hasSystemFeature(PROCESSOR_FEATURE)) {
                mProcessorManager = new CameraProcessorManagerImpl(mContext);
            }
            return mProcessorManager;
        }
    }

    private void checkInitialized() {
        if (!mIsInitialized) {
            throw new IllegalStateException("Call initialize() first.");
        }
    }

    /**
     * The parameter shadows the field. Logging goes ahead only when the provider package's
     * versionCode exceeds 1 (-1 when the package is absent), the write permission is held, and the
     * survey floating feature is on.
     */
    private void insertLog(Context mContext, String extra) {

        int printVC = -1;
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo("com.samsung.android.providers.context",
                    PackageManager.GET_META_DATA);
            printVC = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("SM_SDK", "Could not find ContextProvider");
        }

        Log.d("SM_SDK", "versionCode: " + printVC);
        if (printVC > 1) {
            if (mContext.checkCallingOrSelfPermission("com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY") != PackageManager.PERMISSION_GRANTED) {
                Log.d("SM_SDK", " com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY is not allowed ");
                return;
            }
            if (getFloatingFeature()) {
                ContentValues values = new ContentValues();
                // app_id is this SDK's package name, not the app's. The app's package and version
                // code go into feature instead.
                String mPackageName = this.getClass().getPackage().getName();
                String feature = mContext.getPackageName() + "#" + this.getVersionCode();
                values.put("app_id", mPackageName);
                values.put("feature", feature);
                if (extra != null) {
                    values.put("extra", extra);
                }
                Intent i = new Intent();
                i.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                i.putExtra("data", values);
                // Limits the broadcast to the provider package.
                i.setPackage("com.samsung.android.providers.context");
                mContext.sendBroadcast(i);
            }
        } else {
            Log.d("SM_SDK", "Add com.samsung.android.providers.context.permission.WRITE_USE_APP_FEATURE_SURVEY permission");
        }

    }

    /**
     * Tries FloatingFeature first, then SemFloatingFeature. Any exception moves on to the next
     * option and finally yields false. That includes a missing class or method, a non-Boolean
     * result, or a null result failing to unbox.
     */
    private boolean getFloatingFeature() {

        try {
            Class<?> cls = Class.forName("com.samsung.android.feature.FloatingFeature");
            Method getInstance = cls.getMethod("getInstance", new Class[0]);
            Object featureInstance = getInstance.invoke(null, new Object[0]);
            Method getEnableStatus = cls.getMethod("getEnableStatus", String.class);
            boolean secfloatingfeature = ((Boolean) getEnableStatus.invoke(featureInstance, "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")).booleanValue();
            Log.d("SecFloating", "floating feature : " + secfloatingfeature);
            return secfloatingfeature;
        } catch (Exception e) {
            Log.d("SecFloating", "Floating feature is not supported (non-samsung device)");
            try {
                Class<?> cls = Class.forName("com.samsung.android.feature.SemFloatingFeature");
                Method getInstance = cls.getMethod("getInstance", new Class[0]);
                Object featureInstance = getInstance.invoke(null, new Object[0]);
                Method getEnableStatus = cls.getMethod("getBoolean", String.class);
                boolean floatingfeature = ((Boolean) getEnableStatus.invoke(featureInstance, "SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE")).booleanValue();
                Log.d("SecFloating", "Sem floating feature : " + floatingfeature);
                return floatingfeature;
            } catch (Exception e2) {
                Log.d("SecFloating", "SemFloating feature is not supported this device (non-samsung device)");
                return false;
            }
        }
    }

    /**
     * An instance field, so each SCamera logs image usage at most once. It reads mContext when
     * logUsage runs, not when it is registered.
     */
    private SDKUtil.UsageLogger mImageUsageLogger = new SDKUtil.UsageLogger() {
        private boolean mImageLogged = false;

        @Override
        public void logUsage() {
            try {
                if (!mImageLogged) {
                    mImageLogged = true;

                    if (SsdkVendorCheck.isSamsungDevice()) {
                        insertLog(mContext, "SCameraImage");
                    }
                }
            } catch (SecurityException ignore) {
                // usage logging not permitted; ignore
            }
        }
    };


}
