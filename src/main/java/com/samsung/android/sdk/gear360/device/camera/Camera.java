package com.samsung.android.sdk.gear360.device.camera;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.ResponseListener.ErrorCode;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.connection.event.DeviceEventListener;
import com.samsung.android.sdk.gear360.core.data.RecordingOperation;
import com.samsung.android.sdk.gear360.core.data.RecordingResult;
import com.samsung.android.sdk.gear360.core.data.RemainingStorageInformation;
import com.samsung.android.sdk.gear360.core.data.TakePhotoResult;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.core.state.LensModeSettingState;
import com.samsung.android.sdk.gear360.core.state.OperationState;
import com.samsung.android.sdk.gear360.core.state.PreviewState;
import com.samsung.android.sdk.gear360.core.state.RecordingState;
import com.samsung.android.sdk.gear360.core.state.ShootingState;
import com.samsung.android.sdk.gear360.core.state.StateController;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.core.state.TakePhotoState;
import com.samsung.android.sdk.gear360.core.stitching.common.FrameStitch;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.DeviceButtonType;
import com.samsung.android.sdk.gear360.device.data.ExposureValueRange;
import com.samsung.android.sdk.gear360.device.data.IsoSensitivity;
import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.LensMode;
import com.samsung.android.sdk.gear360.device.data.Location;
import com.samsung.android.sdk.gear360.device.data.MainLens;
import com.samsung.android.sdk.gear360.device.data.PhotoResolution;
import com.samsung.android.sdk.gear360.device.data.RecordingResolution;
import com.samsung.android.sdk.gear360.device.data.Sharpness;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.device.data.TimeLapseInterval;
import com.samsung.android.sdk.gear360.device.data.Timer;
import com.samsung.android.sdk.gear360.device.data.VideoLoopingRecordingTime;
import com.samsung.android.sdk.gear360.device.data.WhiteBalance;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * A class that controls camera device of Gear 360.
 */
public class Camera {
    final String TAG = Camera.class.getSimpleName();
    /**
     * Each countdown step subtracts this value and then waits 1000 ms, so the timer count is in
     * seconds.
     */
    private static final int INTERVAL_OF_TIMER_COUNT = 1; /* 1 second */
    /**
     * This is the device error payload that triggers onLensErrorOccurred. The comparison is exact
     * and case-sensitive.
     */
    private static final String LENS_ERROR = "LENS_OR_SENSOR_ERROR";

    final ConnectionManager mConnectionManager;
    final CommandFactory mCommandFactory;
    final StateManager mStateManager;
    private Setting mSetting;
    FrameStitch mFrameStitch;

    List<ShootingModeEventListener> mShootingModeEventListenerList;
    private List<LensModeEventListener> mLensModeEventListenerList;
    private List<TimerEventListener> mTimerEventListenerList;
    private List<ModeSettingEventListener> mModeSettingEventListenerList;
    private List<DeviceButtonPressEventListener> mDeviceButtonPressEventListenersList;
    private List<LensErrorEventListener> mLensErrorEventListenerList;

    private DeviceEventListener mLensModeEventHandler;
    private DeviceEventListener mTimerEventHandler;
    private DeviceEventListener mModeSettingEventHandler;
    private DeviceEventListener mDeviceButtonPressEventHandler;
    private DeviceEventListener mLensErrorEventHandler;

    /**
     * This is the cached device timer, and null means unknown. When it is null, the timed paths
     * fetch it with getTimer before going on. Timer events, getTimer and a successful setTimer
     * update it, and onSettingReset clears it.
     */
    Timer mCurrentTimer;

    /**
     * The cancel methods set this flag. It goes back to false only when a new countdown is posted
     * after the device acknowledges START_TIMER.
     */
    boolean mIsTimerTaskCanceled = false;
    /**
     * This Handler is bound to the main Looper, because the Camera is constructed on the
     * connection's callback thread, which has no Looper. All countdown steps, and the capture
     * requests they end in, run on the main thread.
     */
    private Handler mTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * This holds the next pending countdown step, or null when no step is queued. The cancel
     * methods use it to decide whether a countdown can still be stopped.
     */
    private Runnable mCurrentTimerTask;

    /**
     * This holds the controller from the latest PreviewState change. Every start and stop replaces
     * it.
     */
    StateController mPreviewStateController;
    /**
     * This holds the controller from the latest RecordingState change. The start, pause, resume
     * and stop callbacks complete or cancel whichever controller is current when they run.
     */
    StateController mRecordingStateController;

    /**
     * Constructor
     *
     * @param connectionManager connection manager
     * @param commandFactory command factory
     * @param supportedListProvider supported list provider
     * @param stateManager state manager
     */
    public Camera(ConnectionManager connectionManager, CommandFactory commandFactory,
            SupportedListProvider supportedListProvider, StateManager stateManager) {
        // The listener lists are created before initialize runs, because initialize adds the
        // internal timer listener to one of them.
        mConnectionManager = connectionManager;
        mCommandFactory = commandFactory;
        mStateManager = stateManager;
        mSetting = new Setting(connectionManager, commandFactory,
                supportedListProvider, stateManager);
        mFrameStitch = new FrameStitch();
        mShootingModeEventListenerList = new ArrayList<>();
        mLensModeEventListenerList = new ArrayList<>();
        mTimerEventListenerList = new ArrayList<>();
        mModeSettingEventListenerList = new ArrayList<>();
        mDeviceButtonPressEventListenersList = new ArrayList<>();
        mLensErrorEventListenerList = new ArrayList<>();

        initialize();
    }

    /**
     * The order matters here: states are reset before any listener is registered. The internal
     * timer listener added here keeps mCurrentTimer in step with device timer events. Because of
     * it, the timer listener list is not empty and the timer event handler stays registered until
     * removeAllEventListener clears the list.
     */
    private void initialize() {
        initializeState();
        registerShootingModeEventListener();
        addTimerEventListener(new TimerEventListener() {
            @Override
            public void onTimerChanged(Timer timer) {
                Debug.debug(TAG, "onTimerChanged. timer = " + timer.getValue());
                mCurrentTimer = timer;
            }
        });
    }

    /**
     * All local states go to their starting values synchronously. ShootingState stays CHANGING
     * until the device answers getShootingMode, and a failed or null answer falls back to VIDEO so
     * the state is not left CHANGING.
     */
    private void initializeState() {
        // mStateManager may be null here. The state calls are then skipped, but the shooting mode
        // query is still sent.
        if (mStateManager != null) {
            mStateManager.setState(ShootingState.CHANGING);
            mStateManager.setState(PreviewState.IDLE);
            mStateManager.setState(TakePhotoState.IDLE);
            mStateManager.setState(RecordingState.IDLE);
            mStateManager.setState(CameraSettingState.IDLE);
            mStateManager.setState(LensModeSettingState.IDLE);
        }

        getShootingMode(new ResponseListener<ShootingMode>() {
            @Override
            public void onSucceed(ShootingMode shootingMode) {
                if (mStateManager != null && shootingMode != null) {
                    // The device's shooting mode is mapped to the local ShootingState through its
                    // string value.
                    mStateManager.setState(ShootingState.convertFrom(shootingMode.getValue()));
                } else {
                    Debug.warning(TAG, "Fail to initialize ShootingState. ShootingMode = "
                            + shootingMode);
                    if (mStateManager != null) {
                        // Fall back to video shooting state
                        mStateManager.setState(ShootingState.VIDEO);
                    }
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.warning(TAG, "Fail to initialize ShootingState");
                if (mStateManager != null) {
                    // Fall back to video shooting state
                    mStateManager.setState(ShootingState.VIDEO);
                }
            }
        });
    }

    /**
     * This is an API that resets the states and the cached timer value.
     */
    public void onSettingReset() {
        // This also sends the shooting mode query again. Clearing the cached timer makes the next
        // timed photo or recording fetch the timer from the device before starting.
        initializeState();
        mCurrentTimer = null;
    }

    /**
     * This is an API that registers {@link ShootingModeEventListener}.
     *
     * @param listener listener
     */
    public void addShootingModeEventListener(ShootingModeEventListener listener) {
        // The contains check keeps a listener from being added twice, so each listener is notified
        // once per event.
        if (!mShootingModeEventListenerList.contains(listener)) {
            mShootingModeEventListenerList.add(listener);
        }
    }

    /**
     * This is an API that removes {@link ShootingModeEventListener}.
     *
     * @param listener listener
     */
    public void removeShootingModeEventListener(ShootingModeEventListener listener) {
        if (mShootingModeEventListenerList.contains(listener)) {
            mShootingModeEventListenerList.remove(listener);
        }
    }

    /**
     * This is an API that registers {@link LensModeEventListener}. The event listener is
     * invoked when the lens mode of the device is updated.
     *
     * @param listener listener
     */
    public void addLensModeEventListener(LensModeEventListener listener) {
        if (!mLensModeEventListenerList.contains(listener)) {
            mLensModeEventListenerList.add(listener);
        }
        // Registration is idempotent: register does nothing while the handler field is set, so
        // repeated adds register one device handler.
        registerLensModeEventListener();
    }

    /**
     * This is an API that removes {@link LensModeEventListener}.
     *
     * @param listener listener
     */
    public void removeLensModeEventListener(LensModeEventListener listener) {
        if (mLensModeEventListenerList.contains(listener)) {
            mLensModeEventListenerList.remove(listener);
        }

        // The device handler is removed only when the last listener is gone.
        if (mLensModeEventListenerList.isEmpty()) {
            unregisterLensModeEventListener();
        }
    }

    /**
     * This is an API that registers {@link TimerEventListener}, whose
     * {@link TimerEventListener#onTimerChanged(Timer) TimerEventListener.onTimerChanged(Timer)}
     * is called when the timer is changed.
     *
     * @param listener listener
     */
    public void addTimerEventListener(TimerEventListener listener) {
        if (!mTimerEventListenerList.contains(listener)) {
            mTimerEventListenerList.add(listener);
        }
        registerTimerEventListener();
    }

    /**
     * This is an API that removes {@link TimerEventListener}.
     *
     * @param listener listener
     */
    public void removeTimerEventListener(TimerEventListener listener) {
        if (mTimerEventListenerList.contains(listener)) {
            mTimerEventListenerList.remove(listener);
        }

        if (mTimerEventListenerList.isEmpty()) {
            unregisterTimerEventListener();
        }
    }

    /**
     * This is an API that registers {@link ModeSettingEventListener}. The event listener is invoked when some mode related values are updated.
     *
     * @param listener listener to notify when some values of the shooting modes are changed
     */
    public void addModeSettingEventListener(ModeSettingEventListener listener) {
        if (!mModeSettingEventListenerList.contains(listener)) {
            mModeSettingEventListenerList.add(listener);
        }
        registerModeSettingEventListener();
    }

    /**
     * This is an API that removes {@link ModeSettingEventListener}.
     *
     * @param listener listener
     */
    public void removeModeSettingEventListener(ModeSettingEventListener listener) {
        if (mModeSettingEventListenerList.contains(listener)) {
            mModeSettingEventListenerList.remove(listener);
        }

        if (mModeSettingEventListenerList.isEmpty()) {
            unregisterModeSettingEventListener();
        }
    }

    /**
     * This is an API that registers {@link DeviceButtonPressEventListener}. The
     * event listener is invoked when the Gear 360 device button is pressed.
     *
     * @param listener listener to notify when the Gear 360 device button is pressed
     */
    public void addDeviceButtonPressEventListener(DeviceButtonPressEventListener listener) {
        if (!mDeviceButtonPressEventListenersList.contains(listener)) {
            mDeviceButtonPressEventListenersList.add(listener);
        }
        registerDeviceButtonPressEventListener();
    }

    /**
     * This is an API that removes {@link DeviceButtonPressEventListener}.
     *
     * @param listener listener
     */
    public void removeDeviceButtonPressEventListener(DeviceButtonPressEventListener listener) {
        if (mDeviceButtonPressEventListenersList.contains(listener)) {
            mDeviceButtonPressEventListenersList.remove(listener);
        }

        if (mDeviceButtonPressEventListenersList.isEmpty()) {
            unregisterDeviceButtonPressEventListener();
        }
    }

    /**
     * This is an API that registers {@code LensErrorEventListener}.
     *
     * @param listener listener
     */
    public void addLensErrorEventListener(LensErrorEventListener listener) {
        if (!mLensErrorEventListenerList.contains(listener)) {
            mLensErrorEventListenerList.add(listener);
        }

        registerLensErrorEventListener();
    }

    /**
     * This is an API that removes {@code LensErrorEventListener}.
     *
     * @param listener listener
     */
    public void removeLensErrorEventListener(LensErrorEventListener listener) {
        if (mLensErrorEventListenerList.contains(listener)) {
            mLensErrorEventListenerList.remove(listener);
        }

        if (mLensErrorEventListenerList.isEmpty()) {
            unregisterLensErrorEventListener();
        }
    }

    /**
     * This is an API that removes all the registered {@link ShootingModeEventListener},
     * {@link LensModeEventListener}, {@link TimerEventListener}, {@link ModeSettingEventListener},
     * {@link DeviceButtonPressEventListener} and {@link LensErrorEventListener}.
     */
    public void removeAllEventListener() {
        // This also clears the internal timer listener added in initialize. After this call,
        // mCurrentTimer changes only through getTimer, setTimer and onSettingReset.
        if (!mShootingModeEventListenerList.isEmpty()) {
            mShootingModeEventListenerList.clear();
        }

        if (!mLensModeEventListenerList.isEmpty()) {
            mLensModeEventListenerList.clear();
        }

        if (!mTimerEventListenerList.isEmpty()) {
            mTimerEventListenerList.clear();
        }

        if (!mModeSettingEventListenerList.isEmpty()) {
            mModeSettingEventListenerList.clear();
        }

        if (!mDeviceButtonPressEventListenersList.isEmpty()) {
            mDeviceButtonPressEventListenersList.clear();
        }

        if (!mLensErrorEventListenerList.isEmpty()) {
            mLensErrorEventListenerList.clear();
        }

        // These handler fields are cleared, so a later add registers fresh device handlers.
        unregisterLensModeEventListener();
        unregisterTimerEventListener();
        unregisterModeSettingEventListener();
        unregisterDeviceButtonPressEventListener();
        unregisterLensErrorEventListener();
    }

    /**
     * This is called once from the constructor. The handler is not kept in a field, and it
     * delivers to whatever is in mShootingModeEventListenerList when an event arrives.
     */
    private void registerShootingModeEventListener() {
        if (null != mConnectionManager) {
            mConnectionManager.registerEventListener(new DeviceEventListener() {
                @Override
                public int[] getInterestEventIdList() {
                    return new int[] {
                        CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE.getValue()
                    };
                }

                @Override
                public void onEventReceived(int eventId, Object... eventData) {
                    if ((eventData == null) || (eventData.length == 0)) {
                        Debug.error(TAG, CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE + " event data is invalid");
                        return;
                    }

                    // The first payload element is expected to be a String, which is parsed by
                    // ShootingMode.convertFrom.
                    String data = (String) eventData[0];
                    Debug.debug(TAG, CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE + " event data : " + data);

                    ShootingMode currentShootingMode = null;
                    try {
                        // An unknown value throws IllegalArgumentException. The event is then
                        // logged and dropped, and no listener is notified.
                        currentShootingMode = ShootingMode.convertFrom(data);
                    } catch (IllegalArgumentException e) {
                        Debug.error(TAG, CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE + " onEventReceived : " + e.toString());

                        return;
                    }

                    for (ShootingModeEventListener l : mShootingModeEventListenerList) {
                        if (null != l) {
                            l.onShootingModeChanged(currentShootingMode);
                        }
                    }
                }
            });
        }
    }

    /**
     * Registers at most one device handler. The check on mLensModeEventHandler makes repeated adds
     * register it only once.
     */
    private void registerLensModeEventListener() {
        if (mConnectionManager != null && mLensModeEventHandler == null) {
            mLensModeEventHandler = new DeviceEventListener() {
                @Override
                public int[] getInterestEventIdList() {
                    return new int[] {
                            CommandId.LENS_MODE_UPDATE_CAMERA_PHONE.getValue()
                    };
                }

                @Override
                public void onEventReceived(int eventId, Object... eventData) {
                    if ((eventData == null) || (eventData.length == 0)) {
                        Debug.error(TAG, CommandId.LENS_MODE_UPDATE_CAMERA_PHONE + " event data is invalid");

                        return;
                    }

                    String data = (String) eventData[0];
                    Debug.debug(TAG, CommandId.LENS_MODE_UPDATE_CAMERA_PHONE + " event data : " + data);

                    LensMode currentLensMode = null;
                    try {
                        // An unknown lens mode throws IllegalArgumentException, and the event is
                        // dropped without notifying listeners.
                        currentLensMode = LensMode.convertFrom(data);
                    } catch (IllegalArgumentException e) {
                        Debug.error(TAG, CommandId.LENS_MODE_UPDATE_CAMERA_PHONE + " onEventReceived : " + e.toString());

                        return;
                    }

                    if (mLensModeEventListenerList != null) {
                        for (LensModeEventListener l : mLensModeEventListenerList) {
                            if (l != null) {
                                l.onLensModeSelected(currentLensMode);
                            }
                        }
                    }
                }
            };

            mConnectionManager.registerEventListener(mLensModeEventHandler);
        }
    }

    /**
     * The handler field is cleared even without a connection manager, so the next add can register
     * again.
     */
    private void unregisterLensModeEventListener() {
        if (null != mConnectionManager) {
            if (null != mLensModeEventHandler) {
                mConnectionManager.unregisterEventListener(mLensModeEventHandler);
            }
        }
        mLensModeEventHandler = null;
    }

    /**
     * Registers at most one device handler, guarded by mTimerEventHandler in the same way as the
     * lens mode handler.
     */
    private void registerTimerEventListener() {
        if (mConnectionManager != null && mTimerEventHandler == null) {
            mTimerEventHandler = new DeviceEventListener() {
                @Override
                public int[] getInterestEventIdList() {
                    return new int[] {
                            CommandId.TIMER_UPDATE_CAMERA_PHONE.getValue()
                    };
                }

                @Override
                public void onEventReceived(int eventId, Object... eventData) {
                    if ((eventData == null) || (eventData.length == 0)) {
                        Debug.error(TAG, CommandId.TIMER_UPDATE_CAMERA_PHONE + " event data is invalid");

                        return;
                    }

                    String data = (String) eventData[0];
                    Debug.debug(TAG, CommandId.TIMER_UPDATE_CAMERA_PHONE + " event data : " + data);

                    // Returns before parsing when nobody listens. In normal use the internal
                    // listener from initialize keeps this list non-empty.
                    if (mTimerEventListenerList == null || mTimerEventListenerList.isEmpty()) {
                        Debug.error(TAG, "mTimerEventListenerList is null or empty");

                        return;
                    }

                    Timer timer = null;
                    try {
                        // An unknown timer value throws IllegalArgumentException. The event is
                        // dropped, and mCurrentTimer keeps its previous value.
                        timer = Timer.convertFrom(data);
                    } catch (IllegalArgumentException e) {
                        Debug.error(TAG, CommandId.TIMER_UPDATE_CAMERA_PHONE + " onEventReceived : " + e.toString());

                        return;
                    }

                    for (TimerEventListener l : mTimerEventListenerList) {
                        if (l != null) {
                            l.onTimerChanged(timer);
                        }
                    }
                }
            };

            mConnectionManager.registerEventListener(mTimerEventHandler);
        }
    }

    private void unregisterTimerEventListener() {
        if (null != mConnectionManager) {
            if (null != mTimerEventHandler) {
                mConnectionManager.unregisterEventListener(mTimerEventHandler);
            }
        }
        mTimerEventHandler = null;
    }

    /**
     * One handler covers six device events. The interval and looping-time events carry their own
     * types. The four resolution events map to a shooting mode and lens count: VIDEO_RESOLUTION to
     * (VIDEO, SINGLE), DUAL_VIDEO_RESOLUTION to (VIDEO, DUAL), TIME_LAPSE_RESOLUTION to
     * (TIME_LAPSE, SINGLE) and DUAL_TIME_LAPSE_RESOLUTION to (TIME_LAPSE, DUAL).
     */
    private void registerModeSettingEventListener() {
        if (mConnectionManager != null && mModeSettingEventHandler == null) {
            mModeSettingEventHandler = new DeviceEventListener() {
                @Override
                public int[] getInterestEventIdList() {
                    return new int[]{
                            CommandId.VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE.getValue(),
                            CommandId.DUAL_VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE.getValue(),
                            CommandId.TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE.getValue(),
                            CommandId.DUAL_TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE.getValue(),
                            CommandId.TIME_LAPSE_INTERVAL_TIME_UPDATE_CAMERA_PHONE.getValue(),
                            CommandId.VIDEO_LOOPING_RECORD_TIME_UPDATE_CAMERA_PHONE.getValue()
                    };
                }

                @Override
                public void onEventReceived(int eventId, Object... eventData) {
                    if ((eventData == null) || (eventData.length == 0)) {
                        Debug.error(TAG, eventId + "event data is invalid");

                        return;
                    }

                    String data = (String) eventData[0];
                    Debug.debug(TAG, eventId + "  event data : " + data);

                    if (mModeSettingEventListenerList == null || mModeSettingEventListenerList.isEmpty()) {
                        Debug.error(TAG, "mModeSettingEventListenerList is null or empty");

                        return;
                    }

                    // These two events return after dispatch, so they never reach the resolution
                    // mapping below.
                    if (eventId == CommandId.TIME_LAPSE_INTERVAL_TIME_UPDATE_CAMERA_PHONE.getValue()) {
                        TimeLapseInterval timeLapseInterval = null;
                        try {
                            timeLapseInterval = TimeLapseInterval.convertFrom(data);
                        } catch (IllegalArgumentException e) {
                            Debug.error(TAG, eventId + " onEventReceived : " + e.toString());
                            return;
                        }

                        for (ModeSettingEventListener l : mModeSettingEventListenerList) {
                            if (l != null) {
                                l.onTimeLapseIntervalChanged(timeLapseInterval);
                            }
                        }
                        return;
                    } else if (eventId == CommandId.VIDEO_LOOPING_RECORD_TIME_UPDATE_CAMERA_PHONE
                            .getValue()) {
                        VideoLoopingRecordingTime videoLoopingRecordingTime = null;
                        try {
                            videoLoopingRecordingTime = VideoLoopingRecordingTime.convertFrom(data);
                        } catch (IllegalArgumentException e) {
                            Debug.error(TAG, eventId + " onEventReceived : " + e.toString());
                            return;
                        }

                        for (ModeSettingEventListener l : mModeSettingEventListenerList) {
                            if (l != null) {
                                l.onVideoLoopingRecordingTimeChanged(videoLoopingRecordingTime);
                            }
                        }
                        return;
                    }

                    ShootingMode shootingMode = null;
                    LensCount lensCount = null;

                    if (eventId == CommandId.VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE.getValue()) {
                        shootingMode = ShootingMode.VIDEO;
                        lensCount = LensCount.SINGLE;
                    } else if (eventId == CommandId.DUAL_VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE.getValue()) {
                        shootingMode = ShootingMode.VIDEO;
                        lensCount = LensCount.DUAL;
                    } else if (eventId == CommandId.TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE.getValue()) {
                        shootingMode = ShootingMode.TIME_LAPSE;
                        lensCount = LensCount.SINGLE;
                    } else if (eventId == CommandId.DUAL_TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE.getValue()) {
                        shootingMode = ShootingMode.TIME_LAPSE;
                        lensCount = LensCount.DUAL;
                    }

                    // Both values stay null only for an id outside the four resolution ids, and
                    // that id is logged and ignored. An id added to getInterestEventIdList also
                    // needs a branch above.
                    if (shootingMode != null && lensCount != null) {
                        RecordingResolution resolution = null;
                        try {
                            // All four resolution events share one parser. A value it does not
                            // accept drops the event.
                            resolution = RecordingResolution.convertFrom(data);
                        } catch (IllegalArgumentException e) {
                            Debug.error(TAG, eventId + " onEventReceived : " + e.toString());
                            return;
                        }

                        for (ModeSettingEventListener l : mModeSettingEventListenerList) {
                            if (l != null) {
                                l.onRecordingResolutionChanged(shootingMode, lensCount, resolution);
                            }
                        }
                    } else {
                        Debug.error(TAG, eventId + " is invalid");
                    }
                }
            };

            mConnectionManager.registerEventListener(mModeSettingEventHandler);
        }
    }

    private void unregisterModeSettingEventListener() {
        if (null != mConnectionManager) {
            if (null != mModeSettingEventHandler) {
                mConnectionManager.unregisterEventListener(mModeSettingEventHandler);
            }
        }
        mModeSettingEventHandler = null;
    }

    private void registerDeviceButtonPressEventListener() {
        if (mConnectionManager != null && mDeviceButtonPressEventHandler == null) {
            mDeviceButtonPressEventHandler = new DeviceEventListener() {
                @Override
                public int[] getInterestEventIdList() {
                    return new int[] {
                            CommandId.BUTTON_PRESS_CAMERA_PHONE.getValue()
                    };
                }

                @Override
                public void onEventReceived(int eventId, Object... eventData) {
                    // Only BUTTON_PRESS is requested, but the id is still checked before the
                    // payload is used.
                    if (eventId == CommandId.BUTTON_PRESS_CAMERA_PHONE.getValue()) {
                        if ((eventData == null) || (eventData.length == 0)) {
                            Debug.error(TAG, CommandId.BUTTON_PRESS_CAMERA_PHONE + " event data is invalid");
                            return;
                        }

                        String data = (String) eventData[0];
                        Debug.debug(TAG, CommandId.BUTTON_PRESS_CAMERA_PHONE + " event data : " + data);

                        if (mDeviceButtonPressEventListenersList != null) {
                            for (DeviceButtonPressEventListener l : mDeviceButtonPressEventListenersList) {
                                if (l != null) {
                                    // The conversion runs once per listener, inside the loop.
                                    l.onDeviceButtonPressed(
                                            DeviceButtonType.convertFrom(data));
                                }
                            }
                        }
                    }
                }
            };

            mConnectionManager.registerEventListener(mDeviceButtonPressEventHandler);
        }
    }

    private void unregisterDeviceButtonPressEventListener() {
        if (mConnectionManager != null) {
            if (mDeviceButtonPressEventHandler != null) {
                mConnectionManager.unregisterEventListener(mDeviceButtonPressEventHandler);
            }
        }
        mDeviceButtonPressEventHandler = null;
    }

    private void registerLensErrorEventListener() {
        if (mConnectionManager != null && mLensErrorEventHandler == null) {
            mLensErrorEventHandler = new DeviceEventListener() {
                @Override
                public int[] getInterestEventIdList() {
                    return new int[] { CommandId.DEVICE_ERROR_UPDATE_CAMERA_PHONE.getValue() };
                }

                @Override
                public void onEventReceived(int eventId, Object... eventData) {
                    if ((eventData == null) || (eventData.length == 0)) {
                        Debug.error(TAG,
                                CommandId.DEVICE_ERROR_UPDATE_CAMERA_PHONE + " event data is invalid");
                        return;
                    }

                    String data = (String) eventData[0];
                    Debug.debug(TAG, CommandId.DEVICE_ERROR_UPDATE_CAMERA_PHONE + " event data : "
                            + data);

                    // Only the exact LENS_ERROR payload notifies listeners. Any other device error
                    // string is logged and ignored.
                    if (data.equals(LENS_ERROR) && mLensErrorEventListenerList != null) {
                        for (LensErrorEventListener l : mLensErrorEventListenerList) {
                            if (l != null) {
                                l.onLensErrorOccurred();
                            }
                        }
                    }
                }
            };

            mConnectionManager.registerEventListener(mLensErrorEventHandler);
        }
    }

    private void unregisterLensErrorEventListener() {
        if (mConnectionManager != null) {
            if (mLensErrorEventHandler != null) {
                mConnectionManager.unregisterEventListener(mLensErrorEventHandler);
            }
        }
        mLensErrorEventHandler = null;
    }

    /**
     * This is an API that notifies Gear 360 device to start preview. The result
     * will be received by a ResponseListener.
     *
     * @param previewListener ResponseListener (can be null)
     * @param surface Surface for the frames
     * @param isDualStitch true : Apply Dual Stitching, false : Not apply Dual Stitching
     */
    public void startPreview(ResponseListener<Void> previewListener, Surface surface,
            boolean isDualStitch) {
        // The preview state is changed before anything is sent. A start that the state manager
        // does not allow fails here with STATE_IMPROPER, and no command goes out.
        try {
            mPreviewStateController = mStateManager.changeState(PreviewState.PREVIEWING);
        } catch (IllegalStateException exception) {
            if (previewListener != null) {
                previewListener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        // While the operation state is itself changing, the preview change just made is cancelled
        // and the call fails, rather than starting a second operation change.
        if (mStateManager.getOperationState() == OperationState.CHANGING) {
            if (mPreviewStateController != null) {
                mPreviewStateController.cancelChangingState();
            }
            if (previewListener != null) {
                previewListener.onFailed(ErrorCode.STATE_IMPROPER,
                        "Current state is improper to execute operation. Operation state = "
                                + mStateManager.getOperationState().getValue());
            }
            return;
        } else if (mStateManager.getOperationState() == OperationState.RVF) {
            handlePreview(previewListener, surface, isDualStitch);
            return;
        }

        // Otherwise the device is first asked to change to RVF, and the stream-size request
        // follows only on success. On failure, the preview change made above is cancelled.
        sendOperationStateRequest(new CommandListener<Void>() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (mPreviewStateController != null) {
                    mPreviewStateController.cancelChangingState();
                }
                if (previewListener != null) {
                    previewListener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }

            @Override
            public void onDataReceived(Void data) {
                handlePreview(previewListener, surface, isDualStitch);
            }
        }, com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_RVF);
    }

    /**
     * Asks the device for ALL_INFO; PreviewAllInfoListener starts FrameStitch on the stream address
     * it reports and settles the preview state.
     */
    private void handlePreview(ResponseListener<Void> previewListener, Surface surface,
            boolean isDualStitch) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.ALL_INFO_REQUEST_PHONE_CAMERA,
                new PreviewAllInfoListener(this, previewListener, isDualStitch, surface)));
    }

    /**
     * This is an API that notifies a Gear 360 device to start preview. The
     * frames will be received by a PreviewReceiver.
     *
     * @param previewReceiver PreviewReceiver (can be null)
     * @param outputBufferMode output buffer mode
     * @param outputWidth output width of the frame
     * @param outputHeight Output height of the frame
     * @param isDualStitch true : Apply Dual Stitching, false : Not apply Dual Stitching
     */
    public void startPreview(PreviewReceiver previewReceiver, final int outputBufferMode,
            final int outputWidth, final int outputHeight, final boolean isDualStitch) {
        // Uses the same state sequence as the Surface overload of startPreview. Errors go to
        // previewReceiver.onError instead of a ResponseListener.
        try {
            mPreviewStateController = mStateManager.changeState(PreviewState.PREVIEWING);
        } catch (IllegalStateException exception) {
            if (previewReceiver != null) {
                previewReceiver.onError(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        if (mStateManager.getOperationState() == OperationState.CHANGING) {
            if (mPreviewStateController != null) {
                mPreviewStateController.cancelChangingState();
            }

            if (previewReceiver != null) {
                previewReceiver.onError(ErrorCode.STATE_IMPROPER,
                        "Current state is improper to execute operation. Operation state = "
                                + mStateManager.getOperationState().getValue());
            }
            return;
        } else if (mStateManager.getOperationState() == OperationState.RVF) {
            handlePreview(previewReceiver, outputBufferMode, outputWidth, outputHeight,
                    isDualStitch);
            return;
        }

        sendOperationStateRequest(new CommandListener<Void>() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (mPreviewStateController != null) {
                    mPreviewStateController.cancelChangingState();
                }
                if (previewReceiver != null) {
                    previewReceiver.onError(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }

            @Override
            public void onDataReceived(Void data) {
                handlePreview(previewReceiver, outputBufferMode, outputWidth, outputHeight,
                        isDualStitch);
            }
        }, com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_RVF);
    }

    /**
     * Works like the Surface overload, but PreviewReceiverAllInfoListener passes the requested
     * output size and buffer mode to FrameStitch together with the calibration reported by the
     * device.
     */
    private void handlePreview(PreviewReceiver previewReceiver, final int outputBufferMode,
            final int outputWidth, final int outputHeight, final boolean isDualStitch) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.ALL_INFO_REQUEST_PHONE_CAMERA,
                new PreviewReceiverAllInfoListener(this, previewReceiver, isDualStitch, outputBufferMode, outputWidth, outputHeight)));
    }

    /**
     * This is an API that notifies Gear 360 device to stop preview.
     *
     * @param resultListener ResponseListener (can be null)
     */
    public void stopPreview(final ResponseListener<Void> resultListener) {
        // stopPreview and stopStreaming make the same PreviewState change and send the same
        // STOP_STREAMING command; StopPreviewListener then stops the stitcher and returns the
        // device HOME.
        try {
            mPreviewStateController = mStateManager.changeState(PreviewState.IDLE);
        } catch (IllegalStateException exception) {
            if (resultListener != null) {
                resultListener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        mConnectionManager.sendMessage(mCommandFactory.createCommand(
                CommandId.STOP_STREAMING_CAMERA_PHONE, new StopPreviewListener(this, resultListener)));
    }

    /**
     * This is an API that notifies Gear 360 device to start streaming. The
     * frames will be received by a StreamReceiver.
     *
     * @param streamReceiver StreamReceiver (can be null)
     * @param outputBufferMode output buffer mode
     * @param outputWidth output width of the frame
     * @param outputHeight Output height of the frame
     * @param isDualStitch true : Apply Dual Stitching, false : Not apply Dual Stitching
     */
    public void startStreaming(StreamReceiver streamReceiver, final int outputBufferMode,
            final int outputWidth, final int outputHeight, final boolean isDualStitch) {
        // Uses the same state sequence as startPreview, and shares PreviewState and
        // mPreviewStateController with it. Preview and streaming therefore cannot both start from
        // the same idle state.
        try {
            mPreviewStateController = mStateManager.changeState(PreviewState.PREVIEWING);
        } catch (IllegalStateException exception) {
            if (streamReceiver != null) {
                streamReceiver.onError(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        if (mStateManager.getOperationState() == OperationState.CHANGING) {
            if (mPreviewStateController != null) {
                mPreviewStateController.cancelChangingState();
            }
            if (streamReceiver != null) {
                streamReceiver.onError(ErrorCode.STATE_IMPROPER,
                        "Current state is improper to execute operation. Operation state = "
                                + mStateManager.getOperationState().getValue());
            }
            return;
        } else if (mStateManager.getOperationState() == OperationState.RVF) {
            handleStreaming(streamReceiver, outputBufferMode, outputWidth, outputHeight,
                    isDualStitch);
            return;
        }

        sendOperationStateRequest(new CommandListener<Void>() {
            @Override
            public void onFailed(int errorCode, String errorMessage) {
                if (mPreviewStateController != null) {
                    mPreviewStateController.cancelChangingState();
                }
                if (streamReceiver != null) {
                    streamReceiver.onError(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }

            @Override
            public void onDataReceived(Void data) {
                handleStreaming(streamReceiver, outputBufferMode, outputWidth, outputHeight,
                        isDualStitch);
            }
        }, com.samsung.android.sdk.gear360.core.data.OperationState.CHANGE_TO_RVF);
    }

    /**
     * Uses the same ALL_INFO round trip as handlePreview. StreamAllInfoListener passes the
     * requested output size to FrameStitch and forwards video, audio and motion frames.
     */
    private void handleStreaming(StreamReceiver streamReceiver, final int outputBufferMode,
            final int outputWidth, final int outputHeight, final boolean isDualStitch) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(CommandId.ALL_INFO_REQUEST_PHONE_CAMERA,
                new StreamAllInfoListener(this, streamReceiver, isDualStitch, outputBufferMode, outputWidth, outputHeight)));
    }

    /**
     * This is an API that notifies Gear 360 device to stop streaming.
     *
     * @param resultListener ResponseListener (can be null)
     */
    public void stopStreaming(final ResponseListener<Void> resultListener) {
        // This uses the same state change and STOP_STREAMING command as stopPreview.
        try {
            mPreviewStateController = mStateManager.changeState(PreviewState.IDLE);
        } catch (IllegalStateException exception) {
            if (resultListener != null) {
                resultListener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        mConnectionManager.sendMessage(mCommandFactory.createCommand(
                CommandId.STOP_STREAMING_CAMERA_PHONE, new StopStreamListener(this, resultListener)));
    }

    /**
     * This is an API that requests supported exposure value range of Gear 360 device.
     *
     * @param exposureValueRangeListener ResponseListener
     */
    public void getSupportedExposureValueRange(
            ResponseListener<ExposureValueRange> exposureValueRangeListener) {
        // Setting queries are forwarded to mSetting, which replies through the given listener.
        if (null != mSetting) {
            mSetting.getExposureValueRange(exposureValueRangeListener);
        }
    }

    /**
     * This is an API that requests current exposure value of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getExposureValue(ResponseListener<Float> resultListener) {
        if (null != mSetting) {
            mSetting.getExposureValue(resultListener);
        }
    }

    /**
     * This is an API that sets exposure value of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param exposureValue Exposure value
     */
    public void setExposureValue(ResponseListener<Void> resultListener, float exposureValue) {
        if (null != mSetting) {
            mSetting.setExposureValue(resultListener, exposureValue);
        }
    }

    /**
     * This is an API that requests supported white balance list of Gear 360 device.
     *
     * @param whiteBalanceListListener ResponseListener
     */
    public void getSupportedWhiteBalanceList(
            ResponseListener<List<WhiteBalance>> whiteBalanceListListener) {
        if (null != mSetting) {
            mSetting.getSupportedWhiteBalances(whiteBalanceListListener);
        }
    }

    /**
     * This is an API that requests current white balance value of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getWhiteBalance(ResponseListener<WhiteBalance> resultListener) {
        if (null != mSetting) {
            mSetting.getWhiteBalance(resultListener);
        }
    }

    /**
     * This is an API that sets the white balance value of the Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param whiteBalance White balance value
     */
    public void setWhiteBalance(ResponseListener<Void> resultListener, WhiteBalance whiteBalance) {
        if (null != mSetting) {
            mSetting.setWhiteBalance(resultListener, whiteBalance);
        }
    }

    /**
     * This is an API that requests whether photo HDR of Gear 360 is enabled.
     *
     * @param resultListener ResponseListener
     */
    public void isPhotoHdrEnabled(ResponseListener<Boolean> resultListener) {
        if (null != mSetting) {
            // Photo HDR uses getBooleanSetting and setBooleanSetting, while recording HDR uses the
            // ...Value variants. Keep each getter paired with its matching setter.
            mSetting.getBooleanSetting(resultListener);
        }
    }

    /**
     * This is an API that enables or disables photo HDR of Gear 360.
     *
     * @param resultListener ResponseListener
     * @param onOff true : on or false : off
     */
    public void setPhotoHdrEnabled(ResponseListener<Void> resultListener, boolean onOff) {
        if (null != mSetting) {
            mSetting.setBooleanSetting(resultListener, onOff);
        }
    }

    /**
     * This is an API that requests whether recording HDR of Gear 360 is enabled.
     *
     * @param resultListener ResponseListener
     */
    public void isRecordingHdrEnabled(ResponseListener<Boolean> resultListener) {
        if (null != mSetting) {
            // Recording HDR reads through getBooleanSettingValue, the counterpart of
            // setBooleanSettingValue below.
            mSetting.getBooleanSettingValue(resultListener);
        }
    }

    /**
     * This is an API that enables or disables recording HDR of Gear 360.
     *
     * @param resultListener ResponseListener
     * @param onOff true : on or false : off
     */
    public void setRecordingHdrEnabled(ResponseListener<Void> resultListener, boolean onOff) {
        if (null != mSetting) {
            mSetting.setBooleanSettingValue(resultListener, onOff);
        }
    }

    /**
     * This is an API that requests supported time lapse interval list of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getSupportedTimeLapseIntervalList(
            ResponseListener<List<TimeLapseInterval>> resultListener) {
        if (null != mSetting) {
            mSetting.getSupportedTimeLapseIntervals(resultListener);
        }
    }

    /**
     * This is an API that requests the time lapse interval of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getTimeLapseInterval(ResponseListener<TimeLapseInterval> resultListener) {
        if (null != mSetting) {
            mSetting.getTimeLapseInterval(resultListener);
        }
    }

    /**
     * This is an API that sets the time lapse interval of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param timeLapseInterval time lapse interval
     */
    public void setTimeLapseInterval(ResponseListener<Void> resultListener, TimeLapseInterval timeLapseInterval) {
        if (null != mSetting) {
            mSetting.setTimeLapseInterval(resultListener, timeLapseInterval);
        }
    }

    /**
     * This is an API that requests the supported video looping recording time list of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getSupportedVideoLoopingRecordingTimeList(
            ResponseListener<List<VideoLoopingRecordingTime>> resultListener) {
        if (null != mSetting) {
            mSetting.getSupportedVideoLoopingRecordingTimes(resultListener);
        }
    }

    /**
     * This is an API that requests the video looping recording time of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getVideoLoopingRecordingTime(ResponseListener<VideoLoopingRecordingTime> resultListener) {
        if (null != mSetting) {
            mSetting.getVideoLoopingRecordingTime(resultListener);
        }
    }

    /**
     * This is an API that sets the video looping recording time of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param videoLoopingRecordingTime video looping recording time
     */
    public void setVideoLoopingRecordingTime(ResponseListener<Void> resultListener, VideoLoopingRecordingTime videoLoopingRecordingTime) {
        if (null != mSetting) {
            mSetting.setVideoLoopingRecordingTime(resultListener, videoLoopingRecordingTime);
        }
    }

    /**
     * This is an API that requests the supported lens mode list of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getSupportedLensModeList(ResponseListener<List<LensMode>> resultListener) {
        if (null != mSetting) {
            mSetting.getSupportedLensModes(resultListener);
        }
    }

    /**
     * This is an API that requests the lens mode from Gear 360.
     *
     * @param resultListener ResponseListener
     */
    public void getLensMode(ResponseListener<LensMode> resultListener) {
        if (null != mSetting) {
            mSetting.getLensMode(resultListener);
        }
    }

    /**
     * This is an API that sets lens mode of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param lensMode lens mode
     */
    public void setLensMode(ResponseListener<Void> resultListener, LensMode lensMode) {
        if (null != mSetting) {
            mSetting.setLensMode(resultListener, lensMode);
        }
    }

    /**
     * This is an API that requests the supported ISO sensitivities of the Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getSupportedIsoSensitivityList(ResponseListener<List<IsoSensitivity>> resultListener) {
        if (null != mSetting) {
            mSetting.getSupportedIsoSensitivities(resultListener);
        }
    }

    /**
     * This is an API that requests the ISO sensitivity of Gear 360.
     *
     * @param resultListener ResponseListener
     */
    public void getIsoSensitivity(ResponseListener<IsoSensitivity> resultListener) {
        if (null != mSetting) {
            mSetting.getIsoSensitivity(resultListener);
        }
    }

    /**
     * This is an API that sets ISO sensitivity of the Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param isoSensitivity ISO sensitivity
     */
    public void setIsoSensitivity(ResponseListener<Void> resultListener, IsoSensitivity isoSensitivity) {
        if (null != mSetting) {
            mSetting.setIsoSensitivity(resultListener, isoSensitivity);
        }
    }

    /**
     * This is an API that requests the supported timers from Gear 360 device.
     *
     * @param timerListListener ResponseListener
     */
    public void getSupportedTimerList(ResponseListener<List<Timer>> timerListListener) {
        if (null != mSetting) {
            mSetting.getSupportedTimers(timerListListener);
        }
    }

    /**
     * This is an API that requests Timer of Gear 360 device.
     *
     * @param timerListener ResponseListener (can be null)
     */
    public void getTimer(final ResponseListener<Timer> timerListener) {
        // The device timer is cached before the caller is notified. timerListener may be null, in
        // which case only the cache is refreshed.
        if (null != mSetting) {
            mSetting.getTimer(new ResponseListener<Timer>() {
                @Override
                public void onSucceed(Timer data) {
                    mCurrentTimer = data;
                    if (timerListener != null) {
                        timerListener.onSucceed(data);
                    }
                }

                @Override
                public void onFailed(ErrorCode errorCode, String errorMessage) {
                    if (timerListener != null) {
                        timerListener.onFailed(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * This is an API that sets the timer of Gear 360 device.
     *
     * @param resultListener ResponseListener (can be null)
     * @param timer timer
     */
    public void setTimer(final ResponseListener<Void> resultListener, final Timer timer) {
        if (null != mSetting) {
            mSetting.setTimer(new ResponseListener<Void>() {
                @Override
                public void onSucceed(Void data) {
                    // The cache is updated only after the device accepts the value, so a failed
                    // set keeps the previous timer.
                    mCurrentTimer = timer;
                    if (resultListener != null) {
                        resultListener.onSucceed(null);
                    }
                }

                @Override
                public void onFailed(ErrorCode errorCode, String errorMessage) {
                    if (resultListener != null) {
                        resultListener.onFailed(errorCode, errorMessage);
                    }
                }
            }, timer);
        }
    }

    /**
     * This is an API that requests the supported sharpness list of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getSupportedSharpnessList(ResponseListener<List<Sharpness>> resultListener) {
        if (null != mSetting) {
            mSetting.getSupportedSharpnesses(resultListener);
        }
    }

    /**
     * This is an API that requests the sharpness of Gear 360.
     *
     * @param resultListener ResponseListener
     */
    public void getSharpness(ResponseListener<Sharpness> resultListener) {
        if (null != mSetting) {
            mSetting.getSharpness(resultListener);
        }
    }

    /**
     * This is an API that sets the sharpness of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param sharpness sharpness
     */
    public void setSharpness(ResponseListener<Void> resultListener, Sharpness sharpness) {
        if (null != mSetting) {
            mSetting.setSharpness(resultListener, sharpness);
        }
    }

    /**
     * This is an API that requests whether wind cut of Gear 360 is enabled.
     *
     * @param resultListener ResponseListener
     */
    public void isWindCutEnabled(ResponseListener<Boolean> resultListener) {
        if (null != mSetting) {
            // Wind cut is read through getToggleSetting and written through setToggleSetting.
            mSetting.getToggleSetting(resultListener);
        }
    }

    /**
     * This is an API that sets the wind cut of Gear 360.
     *
     * @param resultListener ResponseListener
     * @param onOff true : on or false : off
     */
    public void setWindCutEnabled(ResponseListener<Void> resultListener, boolean onOff) {
        if (null != mSetting) {
            mSetting.setToggleSetting(resultListener, onOff);
        }
    }

    /**
     * This is an API that requests the supported main lens list of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getSupportedMainLensList(ResponseListener<List<MainLens>> resultListener) {
        if (null != mSetting) {
            mSetting.getSupportedMainLenses(resultListener);
        }
    }

    /**
     * This is an API that requests the main lens of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getMainLens(ResponseListener<MainLens> resultListener) {
        if (null != mSetting) {
            mSetting.getMainLens(resultListener);
        }
    }

    /**
     * This is an API that sets the main lens of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param mainLens main lens
     */
    public void setMainLens(ResponseListener<Void> resultListener, MainLens mainLens) {
        if (null != mSetting) {
            mSetting.setMainLens(resultListener, mainLens);
        }
    }

    /**
     * This is an API that requests the supported photo resolution list of the Gear 360 device.
     *
     * @param photoResolutionListListener ResponseListener
     * @param shootingMode Shooting mode
     * @param lensCount Lenses count of Gear 360 device
     */
    public void getSupportedPhotoResolutionList(ResponseListener<List<PhotoResolution>> photoResolutionListListener, ShootingMode shootingMode, LensCount lensCount) {
        if (null != mSetting) {
            mSetting.getSupportedPhotoResolutions(photoResolutionListListener, shootingMode, lensCount);
        }
    }

    /**
     * This is an API that requests the current photo resolution of the Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param shootingMode Shooting mode
     * @param lensCount Lenses count of Gear 360 device
     */
    public void getPhotoResolution(ResponseListener<PhotoResolution> resultListener, ShootingMode shootingMode, LensCount lensCount) {
        if (null != mSetting) {
            mSetting.getPhotoResolution(resultListener, shootingMode, lensCount);
        }
    }

    /**
     * This is an API that sets the photo resolution of the Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param shootingMode Shooting mode
     * @param lensCount Lenses count of Gear 360 device
     * @param photoResolution photo resolution
     */
    public void setPhotoResolution(ResponseListener<Void> resultListener, ShootingMode shootingMode, LensCount lensCount, PhotoResolution photoResolution) {
        if (null != mSetting) {
            mSetting.setPhotoResolution(resultListener, shootingMode, lensCount, photoResolution);
        }
    }

    /**
     * This is an API that gets the list of supported recording resolution of Gear 360.
     *
     * @param recordingResolutionListListener ResponseListener
     * @param shootingMode Shooting mode
     * @param lensCount Lenses count of Gear 360 device
     */
    public void getSupportedRecordingResolutionList(ResponseListener<List<RecordingResolution>> recordingResolutionListListener, ShootingMode shootingMode, LensCount lensCount) {
        if (null != mSetting) {
            mSetting.getSupportedRecordingResolutions(recordingResolutionListListener, shootingMode, lensCount);
        }
    }

    /**
     * This is an API that gets the recording resolution of Gear 360 device.
     *
     * @param recordingResolutionListener ResponseListener
     * @param shootingMode Shooting mode
     * @param lensCount Lenses count of Gear 360 device
     */
    public void getRecordingResolution(ResponseListener<RecordingResolution> recordingResolutionListener, ShootingMode shootingMode, LensCount lensCount) {
        if (null != mSetting) {
            mSetting.getRecordingResolution(recordingResolutionListener, shootingMode, lensCount);
        }
    }

    /**
     * This is an API that sets the recording resolution of Gear 360 device.
     *
     * @param resultListener ResponseListener
     * @param shootingMode Shooting mode
     * @param lensCount Lenses Count of Gear 360 device
     * @param recordingResolution Recording resolution
     */
    public void setRecordingResolution(ResponseListener<Void> resultListener, ShootingMode shootingMode, LensCount lensCount, RecordingResolution recordingResolution) {
        if (null != mSetting) {
            mSetting.setRecordingResolution(resultListener, shootingMode, lensCount, recordingResolution);
        }
    }

    /**
     * This is an API that requests the supported shooting mode list of the Gear 360 device.
     *
     * @param shootingModeListListener ResponseListener
     */
    public void getSupportedShootingModeList(ResponseListener<List<ShootingMode>> shootingModeListListener) {
        if (null != mSetting) {
            mSetting.getSupportedShootingModes(shootingModeListListener);
        }
    }

    /**
     * This is an API that requests the current shooting mode of Gear 360 device.
     *
     * @param resultListener ResponseListener
     */
    public void getShootingMode(ResponseListener<ShootingMode> resultListener) {

        // initializeState relies on this call to set the starting ShootingState.
        if (null != mSetting) {
            mSetting.getShootingMode(resultListener);
        }
    }

    /**
     * This is an API that sets the shooting mode of the Gear 360 camera.
     *
     * @param resultListener ResponseListener
     * @param shootingMode (Video, Photo, or TimeLapse)
     */
    public void setShootingMode(ResponseListener<ShootingMode> resultListener, ShootingMode shootingMode) {
        if (null != mSetting) {
            mSetting.setShootingMode(resultListener, shootingMode);
        }
    }

    /**
     * This is an API that requests to take a photo. If parameter {@code listener} is set, it will be called
     * after photo is taken successfully.
     *
     * <p>TimerResponseListener gives the callback to receive the result of a capturing request.</p>
     *
     * @param listener TimerResponseListener (can be null)
     */
    public void takePhoto(TimerResponseListener<Integer> listener) {
        takePhoto(listener, null);
    }

    /**
     * This is an API that requests to take a photo along with a location. When {@code listener} is set,
     * it will be called after photo is taken successfully.
     *
     * <p>TimerResponseListener gives the callback to receive the result of a capturing request.</p>
     *
     * @param listener TimerResponseListener (can be null)
     * @param location Location class (is to set the location, can be null)
     */
    public void takePhoto(TimerResponseListener<Integer> listener, Location location) {
        // Photos and their timers run under TakePhotoState, so only one capture runs at a time.
        // This check reports the current state before a change is attempted.
        if (mStateManager.getTakePhotoState() != TakePhotoState.IDLE) {
            if (listener != null) {
                listener.onFailed(ErrorCode.STATE_IMPROPER,
                        "TakePhotoState = " + mStateManager.getTakePhotoState());
            }
            return;
        }

        try {
            mStateManager.changeState(TakePhotoState.TAKING);
        } catch (IllegalStateException exception) {
            if (listener != null) {
                listener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        // Storage is checked before any timer or capture command is sent. TimedPhotoStorageCheck
        // fails on a card error or no remaining shots, and otherwise picks the capture command for
        // the operation and preview state.
        sendGetRemainStorageInfoRequest(new TimedPhotoStorageCheck(this, listener, location));
    }

    /**
     * This is an API that requests to cancel the starting process from {@link
     * Camera#takePhoto(TimerResponseListener) Camera.takePhoto(TimerResponseListener)}.
     *
     * @param resultListener ResponseListener (can be null)
     */
    public void cancelTakingPhoto(ResponseListener<Void> resultListener) {
        // The flag is set first, so a countdown step that is already running stops even if
        // removeCallbacks is too late for it. STOP_TIMER is then sent, and TakePhotoState goes
        // back to IDLE only when the device acknowledges it.
        mIsTimerTaskCanceled = true;
        if (mCurrentTimerTask != null) {
            mTimerHandler.removeCallbacks(mCurrentTimerTask);
            mCurrentTimerTask = null;
            sendTimerOperationRequest(new CommandListener<Void>() {
                @Override
                public void onDataReceived(Void data) {
                    mStateManager.changeState(TakePhotoState.IDLE);

                    if (resultListener != null) {
                        resultListener.onSucceed(data);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (resultListener != null) {
                        resultListener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                    }
                }
            }, CommandId.STOP_TIMER_REQUEST_PHONE_CAMERA);
        } else {
            // With no pending step, an IDLE state means nothing is being taken. Any other state is
            // reported as a capture that has already started.
            if (mStateManager.getTakePhotoState() == TakePhotoState.IDLE) {
                if (resultListener != null) {
                    resultListener.onFailed(ErrorCode.STATE_IMPROPER,
                            "TakePhotoState = " + mStateManager.getTakePhotoState());
                }
            } else {
                if (resultListener != null) {
                    resultListener.onFailed(ErrorCode.STATE_IMPROPER,
                            "Fail to cancel taking a photo because it is already started");
                }
            }
        }
    }

    /**
     * Wraps GET_REMAIN_STORAGE_INFORMATION. A null payload becomes a failure with the first
     * RESPONSE_INVALID code, so listener.onDataReceived only receives non-null information.
     */
    private void sendGetRemainStorageInfoRequest(
            final CommandListener<RemainingStorageInformation> listener) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(
                CommandId.GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA,
                new CommandListener<RemainingStorageInformation>() {
            @Override
            public void onDataReceived(RemainingStorageInformation remainingStorageInformation) {
                Debug.debug(TAG, "Success - " + CommandId.GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA);

                if (remainingStorageInformation != null) {
                    if (listener != null) {
                        listener.onDataReceived(remainingStorageInformation);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailed(ErrorCode.RESPONSE_INVALID.getValues()[0],
                                "RemainingStorageInformation is null");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail - " + CommandId.GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA + "-"
                        + (null == errorMessage ? "" : errorMessage));
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }));
    }

    /**
     * Moves the local OperationState into the requested state, then asks the device with
     * GET_CHANGEABLE_STATUS whether the change is possible; OperationStateChangeListener then sends
     * OPERATION_STATE_REQUEST. The change is completed when the device accepts it. On a send
     * failure, the change is cancelled and listener gets an int error code.
     */
    final void sendOperationStateRequest(final CommandListener<Void> listener,
            final com.samsung.android.sdk.gear360.core.data.OperationState operationState) {
        try {
            // This throws IllegalStateException when the transition is not allowed from the
            // current state. The exception is caught below, reported as the first STATE_IMPROPER
            // code, and nothing is sent to the device.
            final StateController stateController = mStateManager
                    .changeState(OperationState.convertFrom(operationState.getValue()));

            mConnectionManager.sendMessage(mCommandFactory.createCommand(
                    CommandId.GET_CHANGEABLE_STATUS_PHONE_CAMERA,
                    new OperationStateChangeListener(this, stateController, listener, operationState), operationState));
        } catch (IllegalStateException exception) {
            if (listener != null) {
                // CommandListener carries int codes, so the first value of the ErrorCode's list
                // stands for it. Callers map it back with ErrorCode.convertFrom.
                listener.onFailed(ErrorCode.STATE_IMPROPER.getValues()[0], exception.getMessage());
            }
        }
    }

    /**
     * Sends a photo request after the device self-timer. With no cached timer, it fetches the
     * timer first and calls itself again. With Timer.OFF it sends the photo request at once.
     * Otherwise it sends START_TIMER and, once that is acknowledged, counts down one second per
     * step before sending commandId.
     */
    final void sendTimerTakePhotoRequest(final TimerResponseListener<Integer> timerListener,
            final CommandId commandId, final Location location) {
        if (mCurrentTimer == null) {
            // getTimer stores the result in mCurrentTimer before calling back, so the repeated
            // call takes the non-null branch.
            getTimer(new ResponseListener<Timer>() {
                @Override
                public void onSucceed(Timer data) {
                    sendTimerTakePhotoRequest(timerListener, commandId, location);
                }

                @Override
                public void onFailed(ErrorCode errorCode, String errorMessage) {
                    mStateManager.changeState(TakePhotoState.IDLE);
                    if (timerListener != null) {
                        timerListener.onFailed(errorCode, errorMessage);
                    }
                }
            });
        } else if (mCurrentTimer != null) {
            if (mCurrentTimer != Timer.OFF) {
                // The helper counts down from the timer value once START_TIMER is acknowledged
                // and then sends the request; each countdown step can be cancelled.
                sendTimerOperationRequest(new PhotoTimerListener(this, timerListener, commandId, location), CommandId.START_TIMER_REQUEST_PHONE_CAMERA);
            } else {
                sendTakePhotoRequest(timerListener, commandId, location);
            }
        }
    }

    /**
     * The Location is copied into the core Location type only when one is given, and null is
     * passed otherwise. TakePhotoState goes back to IDLE on both outcomes, before the listener is
     * called.
     */
    final void sendTakePhotoRequest(final ResponseListener<Integer> listener,
            final CommandId commandId, Location location) {
        com.samsung.android.sdk.gear360.core.data.Location gear360Location = null;
        if (location != null) {
            gear360Location = new com.samsung.android.sdk.gear360.core.data.Location();
            gear360Location.setLatitude(location.getLatitude());
            gear360Location.setLongitude(location.getLongitude());
        }

        mConnectionManager.sendMessage(mCommandFactory.createCommand(commandId,
                new CommandListener<TakePhotoResult>() {
            @Override
            public void onDataReceived(TakePhotoResult takePhotoResult) {
                Debug.debug(TAG, "Success - " + commandId);

                mStateManager.changeState(TakePhotoState.IDLE);

                // CHECKSTYLE:OFF Fit in an 100 column
                if (listener != null && takePhotoResult != null) {
                    // CHECKSTYLE:ON Fit in an 100 column
                    listener.onSucceed(takePhotoResult.getResultCode());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail - " + commandId + "-"
                        + (null == errorMessage ? "" : errorMessage));

                mStateManager.changeState(TakePhotoState.IDLE);

                if (listener != null) {
                    listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }, gear360Location));
    }

    /**
     * Sends START_TIMER or STOP_TIMER. Success and the raw int error are passed on unchanged to
     * listener.
     */
    private void sendTimerOperationRequest(final CommandListener<Void> listener,
            final CommandId commandId) {
        mConnectionManager.sendMessage(mCommandFactory.createCommand(commandId,
                new CommandListener<Void>() {
                    @Override
                    public void onDataReceived(Void data) {
                        Debug.debug(TAG, "Success - " + commandId);

                        if (listener != null) {
                            listener.onDataReceived(data);
                        }
                    }

                    @Override
                    public void onFailed(int errorCode, String errorMessage) {
                        Debug.error(TAG, "Fail - " + commandId + "-"
                                + (null == errorMessage ? "" : errorMessage));

                        if (listener != null) {
                            listener.onFailed(errorCode, errorMessage);
                        }
                    }
                }));
    }

    /**
     * This is an API that requests to record video. When {@code listener} is set,
     * it will be called after recording is started successfully.
     *
     * <p>{@link com.samsung.android.sdk.gear360.device.camera.TimerResponseListener
     * TimerResponseListener} gives the callback for receiving result of recording
     * video start request. </p>
     *
     * @param listener TimerResponseListener (can be null)
     */
    public void startRecording(TimerResponseListener<Integer> listener) {
        startRecording(listener, null);
    }

    /**
     * This is an API that requests to record video along with a location.
     * When {@code listener} is set, it will be called after recording is started successfully.
     *
     * <p>{@link com.samsung.android.sdk.gear360.device.camera.TimerResponseListener
     * TimerResponseListener} gives the callback for receiving result of recording
     * video start request. </p>
     *
     * @param listener TimerResponseListener (can be null)
     * @param location Location class (is to set the location, can be null)
     */
    public void startRecording(TimerResponseListener<Integer> listener, Location location) {
        // RecordingState goes to RECORDING before the storage check. The change stays pending in
        // mRecordingStateController until the start command is acknowledged, and the
        // storage-failure paths below cancel it.
        if (mStateManager.getRecordingState() != RecordingState.IDLE) {
            if (listener != null) {
                listener.onFailed(ErrorCode.STATE_IMPROPER, "RecordingState = " + mStateManager.getRecordingState());
            }
            return;
        }

        try {
            mRecordingStateController = mStateManager.changeState(RecordingState.RECORDING);
        } catch (IllegalStateException exception) {
            if (listener != null) {
                listener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
            return;
        }

        // TimedRecordingStorageCheck fails on a card error or no remaining recording time, leaves
        // ML first, and picks time lapse or video from the local ShootingState.
        sendGetRemainStorageInfoRequest(new TimedRecordingStorageCheck(this, listener, location));
    }

    /**
     * This is an API that requests to cancel the starting process from {@link
     * Camera#startRecording(TimerResponseListener) Camera.startRecording(TimerResponseListener)}.
     *
     * @param resultListener ResponseListener (can be null)
     */
    public void cancelStartingRecording(final ResponseListener<Void> resultListener) {
        // Works like cancelTakingPhoto. When the device acknowledges STOP_TIMER, the pending
        // RECORDING change is cancelled.
        mIsTimerTaskCanceled = true;

        if (mCurrentTimerTask != null) {
            mTimerHandler.removeCallbacks(mCurrentTimerTask);
            mCurrentTimerTask = null;
            sendTimerOperationRequest(new CommandListener<Void>() {
                @Override
                public void onDataReceived(Void data) {
                    if (mRecordingStateController != null) {
                        mRecordingStateController.cancelChangingState();
                    }

                    if (resultListener != null) {
                        resultListener.onSucceed(data);
                    }
                }

                @Override
                public void onFailed(int errorCode, String errorMessage) {
                    if (resultListener != null) {
                        resultListener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                    }
                }
            }, CommandId.STOP_TIMER_REQUEST_PHONE_CAMERA);
        } else {
            // With no pending step, an IDLE state means nothing is starting. Any other state is
            // reported as a recording that has already started.
            if (mStateManager.getRecordingState() == RecordingState.IDLE) {
                if (resultListener != null) {
                    resultListener.onFailed(ErrorCode.STATE_IMPROPER,
                            "RecordingState = " + mStateManager.getRecordingState());
                }
            } else {
                if (resultListener != null) {
                    resultListener.onFailed(ErrorCode.STATE_IMPROPER,
                            "Fail to cancel starting recording because it is already started");
                }
            }
        }
    }

    /**
     * This is the same timer flow as sendTimerTakePhotoRequest, but it ends in
     * sendStartRecordingVideoRequest. It is used when the local ShootingState is not TIME_LAPSE.
     */
    final void sendTimerStartRecordingVideoRequest(
            final TimerResponseListener<Integer> timerListener, final Location location) {
        if (mCurrentTimer == null) {
            getTimer(new ResponseListener<Timer>() {
                @Override
                public void onSucceed(Timer data) {
                    sendTimerStartRecordingVideoRequest(timerListener, location);
                }

                @Override
                public void onFailed(ErrorCode errorCode, String errorMessage) {
                    if (mRecordingStateController != null) {
                        mRecordingStateController.cancelChangingState();
                    }
                    if (timerListener != null) {
                        timerListener.onFailed(errorCode, errorMessage);
                    }
                }
            });
        } else if (mCurrentTimer != null) {
            if (mCurrentTimer != Timer.OFF) {
                // The helper counts down from the timer value once START_TIMER is acknowledged
                // and then sends the request; each countdown step can be cancelled.
                sendTimerOperationRequest(new VideoTimerListener(this, timerListener, location), CommandId.START_TIMER_REQUEST_PHONE_CAMERA);
            } else {
                sendStartRecordingVideoRequest(timerListener, location);
            }
        }
    }

    /**
     * The Location is copied only when one is given. The pending recording change is completed on
     * success and cancelled on failure, before the listener is notified.
     */
    final void sendStartRecordingVideoRequest(final ResponseListener<Integer> listener,
            Location location) {
        com.samsung.android.sdk.gear360.core.data.Location gear360Location = null;
        if (location != null) {
            gear360Location = new com.samsung.android.sdk.gear360.core.data.Location();
            gear360Location.setLatitude(location.getLatitude());
            gear360Location.setLongitude(location.getLongitude());
        }

        mConnectionManager.sendMessage(mCommandFactory.createCommand(
                CommandId.START_RECORDING_VIDEO_REQUEST_PHONE_CAMERA,
                new CommandListener<Integer>() {
            @Override
            public void onDataReceived(Integer data) {
                Debug.debug(TAG, "Success - " + CommandId.START_RECORDING_VIDEO_REQUEST_PHONE_CAMERA);

                if (mRecordingStateController != null) {
                    mRecordingStateController.completeChangingState();
                }

                if (listener != null) {
                    listener.onSucceed(data);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail - " + CommandId.START_RECORDING_VIDEO_REQUEST_PHONE_CAMERA + "-"
                        + (null == errorMessage ? "" : errorMessage));

                if (mRecordingStateController != null) {
                    mRecordingStateController.cancelChangingState();
                }

                if (listener != null) {
                    listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }, gear360Location));
    }

    /**
     * This is the same timer flow as sendTimerTakePhotoRequest, but it ends in
     * sendStartTimeLapseRequest. It is used when the local ShootingState is TIME_LAPSE.
     */
    final void sendTimerStartTimeLapseRequest(final TimerResponseListener<Integer> timerListener,
            final Location location) {
        if (mCurrentTimer == null) {
            getTimer(new ResponseListener<Timer>() {
                @Override
                public void onSucceed(Timer data) {
                    sendTimerStartTimeLapseRequest(timerListener, location);
                }

                @Override
                public void onFailed(ErrorCode errorCode, String errorMessage) {
                    if (mRecordingStateController != null) {
                        mRecordingStateController.cancelChangingState();
                    }
                    if (timerListener != null) {
                        timerListener.onFailed(errorCode, errorMessage);
                    }
                }
            });
        } else if (mCurrentTimer != null) {
            if (mCurrentTimer != Timer.OFF) {
                // The helper counts down from the timer value once START_TIMER is acknowledged
                // and then sends the request; each countdown step can be cancelled.
                sendTimerOperationRequest(new TimeLapseTimerListener(this, timerListener, location), CommandId.START_TIMER_REQUEST_PHONE_CAMERA);
            } else {
                sendStartTimeLapseRequest(timerListener, location);
            }
        }
    }

    /**
     * The Location is copied only when one is given. The pending recording change is completed on
     * success and cancelled on failure, and the listener receives RecordingResult.getResult().
     */
    final void sendStartTimeLapseRequest(final ResponseListener<Integer> listener,
            Location location) {
        com.samsung.android.sdk.gear360.core.data.Location gear360Location = null;
        if (location != null) {
            gear360Location = new com.samsung.android.sdk.gear360.core.data.Location();
            gear360Location.setLatitude(location.getLatitude());
            gear360Location.setLongitude(location.getLongitude());
        }

        mConnectionManager.sendMessage(mCommandFactory.createCommand(
                CommandId.START_TIME_LAPSE_REQUEST_PHONE_CAMERA,
                new CommandListener<RecordingResult>() {
            @Override
            public void onDataReceived(RecordingResult recordingResult) {
                Debug.debug(TAG, "Success - " + CommandId.START_TIME_LAPSE_REQUEST_PHONE_CAMERA);

                if (mRecordingStateController != null) {
                    mRecordingStateController.completeChangingState();
                }

                if (listener != null) {
                    listener.onSucceed(recordingResult.getResult());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail - " + CommandId.START_TIME_LAPSE_REQUEST_PHONE_CAMERA + "-"
                        + (null == errorMessage ? "" : errorMessage));

                if (mRecordingStateController != null) {
                    mRecordingStateController.cancelChangingState();
                }

                if (listener != null) {
                    listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        }, gear360Location));
    }

    /**
     * This is an API that requests to pause the current video recording.
     *
     * @param listener integer ResponseListener (can be null)
     */
    public void pauseRecording(final ResponseListener<Integer> listener) {
        // Pausing is allowed only from RECORDING. The PAUSED change is completed when the device
        // acknowledges it and cancelled on failure. onSucceed is called only when the reply
        // carries a value.
        if (mStateManager.getRecordingState() != RecordingState.RECORDING) {
            if (listener != null) {
                listener.onFailed(ErrorCode.STATE_IMPROPER,
                        "RecordingState = " + mStateManager.getRecordingState());
            }
            return;
        }

        try {
            // changeState may throw IllegalStateException, which is caught below, and then nothing
            // is sent.
            mRecordingStateController = mStateManager.changeState(RecordingState.PAUSED);

            mConnectionManager.sendMessage(mCommandFactory.createCommand(
                    CommandId.PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA,
                    new CommandListener<Integer>() {
                        @Override
                        public void onDataReceived(Integer data) {
                            Debug.debug(TAG, "Success - " + CommandId.PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA);

                            if (mRecordingStateController != null) {
                                mRecordingStateController.completeChangingState();
                            }

                            if (listener != null && data != null) {
                                listener.onSucceed(data.intValue());
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                            Debug.error(TAG, "Fail - "
                                    + CommandId.PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA + "-"
                                    + (null == errorMessage ? "" : errorMessage));

                            if (mRecordingStateController != null) {
                                mRecordingStateController.cancelChangingState();
                            }

                            if (listener != null) {
                                listener.onFailed(ErrorCode.convertFrom(errorCode), errorMessage);
                            }
                        }
                    }, RecordingOperation.PAUSE));
        } catch (IllegalStateException exception) {
            if (listener != null) {
                listener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
        }
    }

    /**
     * This is an API that requests to resume the current video recording if it is paused.
     *
     * @param resultListener ResponseListener (can be null)
     */
    public void resumeRecording(final ResponseListener<Void> resultListener) {
        // Resuming is allowed only from PAUSED. The RECORDING change is completed when the device
        // acknowledges it and cancelled on failure.
        if (mStateManager.getRecordingState() != RecordingState.PAUSED) {
            if (resultListener != null) {
                resultListener.onFailed(ErrorCode.STATE_IMPROPER,
                        "RecordingState = " + mStateManager.getRecordingState());
            }
            return;
        }

        try {
            mRecordingStateController = mStateManager.changeState(RecordingState.RECORDING);

            mConnectionManager.sendMessage(mCommandFactory.createCommand(
                    CommandId.RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA,
                    new CommandListener<Void>() {
                        @Override
                        public void onDataReceived(Void data) {
                            Debug.debug(TAG, "Success - "
                                    + CommandId.RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA);

                            if (mRecordingStateController != null) {
                                mRecordingStateController.completeChangingState();
                            }

                            if (resultListener != null) {
                                resultListener.onSucceed(null);
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                            Debug.error(TAG, "Fail - "
                                    + CommandId.RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA + "-"
                                    + (null == errorMessage ? "" : errorMessage));

                            if (mRecordingStateController != null) {
                                mRecordingStateController.cancelChangingState();
                            }

                            if (resultListener != null) {
                                resultListener.onFailed(ErrorCode.convertFrom(errorCode),
                                        errorMessage);
                            }
                        }
                    }, RecordingOperation.RESUME));
        } catch (IllegalStateException exception) {
            if (resultListener != null) {
                resultListener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
        }
    }

    /**
     * This is an API that requests to stop video recording or taking timelapse photos.
     *
     * @param integerListener integer ResponseListener (can be null)
     */
    public void stopRecording(final ResponseListener<Integer> integerListener) {
        // Any state other than IDLE can be stopped, whether recording or paused.
        if (mStateManager.getRecordingState() == RecordingState.IDLE) {
            if (integerListener != null) {
                integerListener.onFailed(ErrorCode.STATE_IMPROPER,
                        "RecordingState = " + mStateManager.getRecordingState());
            }
            return;
        }

        try {
            mRecordingStateController = mStateManager.changeState(RecordingState.IDLE);

            CommandId commandId = CommandId.STOP_RECORDING_VIDEO_REQUEST_PHONE_CAMERA;
            // The stop command follows the local ShootingState, so time-lapse shooting is stopped
            // with STOP_TIME_LAPSE.
            if (mStateManager.getShootingState() == ShootingState.TIME_LAPSE) {
                commandId = CommandId.STOP_TIME_LAPSE_REQUEST_PHONE_CAMERA;
            }

            mConnectionManager.sendMessage(mCommandFactory.createCommand(commandId,
                    new CommandListener<RecordingResult>() {
                        @Override
                        public void onDataReceived(RecordingResult recordingResult) {
                            if (mRecordingStateController != null) {
                                mRecordingStateController.completeChangingState();
                            }

                            // CHECKSTYLE:OFF Fit in an 100 column
                            if (integerListener != null && recordingResult != null) {
                                // CHECKSTYLE:ON Fit in an 100 column
                                integerListener.onSucceed(recordingResult.getResult());
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, String errorMessage) {
                            if (mRecordingStateController != null) {
                                mRecordingStateController.cancelChangingState();
                            }

                            if (integerListener != null) {
                                integerListener.onFailed(ErrorCode.convertFrom(errorCode),
                                        errorMessage);
                            }
                        }
                    }));
        } catch (IllegalStateException exception) {
            if (integerListener != null) {
                integerListener.onFailed(ErrorCode.STATE_IMPROPER, exception.getMessage());
            }
        }
    }

    /**
     * Runs one step of the one-second countdown used by timed photos and timed recording. A step
     * reports the remaining count, stores the next step in mCurrentTimerTask and posts it 1000 ms
     * later. When the count reaches 0, the pending task is cleared and rest runs. For a timer
     * value of 3, the first step reports 3 when the device acknowledges START_TIMER, the next
     * steps report 2 and then 1 a second apart, and rest runs about 3 seconds after the
     * acknowledgement.
     */
    final void processTimerTask(final TimerResponseListener<Integer> timerListener,
                                final int timerCount, final Runnable rest) {
        // This is checked again on every step because the cancel methods set the flag before
        // removing the pending callback. A step that has already been taken off the handler queue
        // still stops here.
        if (mIsTimerTaskCanceled) {
            return;
        }

        // Each step subtracts INTERVAL_OF_TIMER_COUNT, and rest runs only when the count lands
        // exactly on 0.
        if (timerCount == 0) {
            // This is cleared before rest runs, so from here on the cancel methods no longer see a
            // countdown they can stop.
            mCurrentTimerTask = null;

            rest.run();
        } else {
            if (timerListener != null) {
                timerListener.onTimerCountChanged(timerCount);
            }

            // This always holds the next pending step. cancelTakingPhoto and
            // cancelStartingRecording remove exactly this Runnable from mTimerHandler.
            mCurrentTimerTask = new Runnable() {
                @Override
                public void run() {
                    processTimerTask(timerListener, timerCount - INTERVAL_OF_TIMER_COUNT, rest);
                }
            };
            mTimerHandler.postDelayed(mCurrentTimerTask, 1000);
        }
    }
}
