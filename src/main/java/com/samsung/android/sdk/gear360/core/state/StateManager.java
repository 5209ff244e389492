package com.samsung.android.sdk.gear360.core.state;

/**
 * Holds the local state of one connected camera and guards its transitions, so that requests that
 * would clash (a second preview start, two setters at once, a capture while one is running) are
 * refused with IllegalStateException before anything is sent to the camera.
 * <ul>
 * <li>setState puts a state straight to the given value (start-up and reset paths).</li>
 * <li>Operation, shooting, preview and recording changes go through CHANGING: the returned
 * StateController then completes the change to the requested value or cancels it back to the
 * previous one. A change is refused while another one is pending.</li>
 * <li>File control states are held for the length of one job; settling the controller returns
 * to IDLE.</li>
 * <li>The two-valued states (taking a photo, setting, formatting, resetting) refuse entering the
 * busy value while already in it; going back to IDLE is always allowed.</li>
 * </ul>
 */
public class StateManager {

    private OperationState operationState = OperationState.HOME;
    private ShootingState shootingState = ShootingState.VIDEO;
    private PreviewState previewState = PreviewState.IDLE;
    private RecordingState recordingState = RecordingState.IDLE;
    private TakePhotoState takePhotoState = TakePhotoState.IDLE;
    private CameraSettingState cameraSettingState = CameraSettingState.IDLE;
    private LensModeSettingState lensModeSettingState = LensModeSettingState.IDLE;
    private SettingsState settingsState = SettingsState.IDLE;
    private FormatState formatState = FormatState.IDLE;
    private ResetState resetState = ResetState.IDLE;
    private FileControlState fileControlState = FileControlState.IDLE;

    public synchronized OperationState getOperationState() {
        return operationState;
    }

    public synchronized ShootingState getShootingState() {
        return shootingState;
    }

    public synchronized PreviewState getPreviewState() {
        return previewState;
    }

    /**
     * Same as getPreviewState.
     */
    public PreviewState getCurrentState() {
        return getPreviewState();
    }

    public synchronized RecordingState getRecordingState() {
        return recordingState;
    }

    public synchronized TakePhotoState getTakePhotoState() {
        return takePhotoState;
    }

    // ---- unconditional setters

    public synchronized void setState(OperationState state) {
        operationState = state;
    }

    public synchronized void setState(ShootingState state) {
        shootingState = state;
    }

    public synchronized void setState(PreviewState state) {
        previewState = state;
    }

    public synchronized void setState(RecordingState state) {
        recordingState = state;
    }

    public synchronized void setState(TakePhotoState state) {
        takePhotoState = state;
    }

    public synchronized void setState(CameraSettingState state) {
        cameraSettingState = state;
    }

    public synchronized void setState(LensModeSettingState state) {
        lensModeSettingState = state;
    }

    public synchronized void setState(FormatState state) {
        formatState = state;
    }

    public synchronized void setState(ResetState state) {
        resetState = state;
    }

    /**
     * The device settings are changed by one setter at a time: SETTING is refused while already
     * SETTING.
     */
    public synchronized void setState(SettingsState state) {
        checkNotBusy("SettingsState", settingsState, state, SettingsState.IDLE);
        settingsState = state;
    }

    // ---- two-valued states

    public synchronized void changeState(TakePhotoState state) {
        checkNotBusy("TakePhotoState", takePhotoState, state, TakePhotoState.IDLE);
        takePhotoState = state;
    }

    public void changeTakePhotoState(TakePhotoState state) {
        changeState(state);
    }

    public synchronized void changeState(FormatState state) {
        checkNotBusy("FormatState", formatState, state, FormatState.IDLE);
        formatState = state;
    }

    public synchronized void changeState(ResetState state) {
        checkNotBusy("ResetState", resetState, state, ResetState.IDLE);
        resetState = state;
    }

    public synchronized void setCameraSettingState(CameraSettingState state) {
        checkNotBusy("CameraSettingState", cameraSettingState, state, CameraSettingState.IDLE);
        cameraSettingState = state;
    }

    public synchronized void changeLensModeSettingState(LensModeSettingState state) {
        checkNotBusy("LensModeSettingState", lensModeSettingState, state, LensModeSettingState.IDLE);
        lensModeSettingState = state;
    }

    // ---- changes through CHANGING

    public synchronized StateController changeState(final OperationState state) {
        checkChange("OperationState", operationState, state, OperationState.CHANGING, false);
        final OperationState previous = operationState;
        operationState = OperationState.CHANGING;
        return new StateController(this, new Runnable() {
            @Override
            public void run() {
                operationState = state;
            }
        }, new Runnable() {
            @Override
            public void run() {
                operationState = previous;
            }
        });
    }

    public StateController startChangingState(OperationState state) {
        return changeState(state);
    }

    public StateController requestOperationState(OperationState state) {
        return changeState(state);
    }

    public synchronized StateController startChangingState(final ShootingState state) {
        checkChange("ShootingState", shootingState, state, ShootingState.CHANGING, false);
        final ShootingState previous = shootingState;
        shootingState = ShootingState.CHANGING;
        return new StateController(this, new Runnable() {
            @Override
            public void run() {
                shootingState = state;
            }
        }, new Runnable() {
            @Override
            public void run() {
                shootingState = previous;
            }
        });
    }

    /**
     * Starting or stopping the preview twice is refused.
     */
    public synchronized StateController changeState(final PreviewState state) {
        checkChange("PreviewState", previewState, state, PreviewState.CHANGING, true);
        final PreviewState previous = previewState;
        previewState = PreviewState.CHANGING;
        return new StateController(this, new Runnable() {
            @Override
            public void run() {
                previewState = state;
            }
        }, new Runnable() {
            @Override
            public void run() {
                previewState = previous;
            }
        });
    }

    public StateController changePreviewState(PreviewState state) {
        return changeState(state);
    }

    /**
     * Moving to the recording state already held is refused.
     */
    public synchronized StateController changeState(final RecordingState state) {
        checkChange("RecordingState", recordingState, state, RecordingState.CHANGING, true);
        final RecordingState previous = recordingState;
        recordingState = RecordingState.CHANGING;
        return new StateController(this, new Runnable() {
            @Override
            public void run() {
                recordingState = state;
            }
        }, new Runnable() {
            @Override
            public void run() {
                recordingState = previous;
            }
        });
    }

    /**
     * Holds the given file job (playing, copying, database sync) until the controller is settled,
     * either way back to IDLE. Refused while another file job runs.
     */
    public synchronized StateController requestFileControlState(FileControlState state) {
        if (fileControlState != FileControlState.IDLE) {
            throw new IllegalStateException("FileControlState is " + fileControlState);
        }
        fileControlState = state;
        Runnable release = new Runnable() {
            @Override
            public void run() {
                fileControlState = FileControlState.IDLE;
            }
        };
        return new StateController(this, release, release);
    }

    private static <S> void checkNotBusy(String name, S current, S requested, S idle) {
        if (requested != idle && current == requested) {
            throw new IllegalStateException(name + " is already " + current);
        }
    }

    private static <S> void checkChange(String name, S current, S requested, S changing,
            boolean refuseSame) {
        if (requested == null || requested == changing) {
            throw new IllegalStateException(name + " cannot be changed to " + requested);
        }
        if (current == changing) {
            throw new IllegalStateException(name + " is " + current);
        }
        if (refuseSame && current == requested) {
            throw new IllegalStateException(name + " is already " + current);
        }
    }
}
