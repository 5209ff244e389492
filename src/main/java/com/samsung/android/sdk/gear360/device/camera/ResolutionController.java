/*
 * Reads and changes the camera's photo and recording resolutions for a given shooting mode and
 * lens count. Each operation first runs checkShootingMode, which rejects null inputs, modes of the
 * wrong kind and modes missing from the device's supported shooting-mode list. After that it
 * fetches the supported resolution list, reads the current settings through the check listeners,
 * or sends a set command once the value is confirmed as supported. Setting a resolution moves the
 * SettingStateController to SETTING first and back to IDLE on each outcome, here or in
 * SetResolutionListener.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.PhotoResolution;
import com.samsung.android.sdk.gear360.device.data.RecordingResolution;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * This class controls camera resolution to send request to the gear360.
 */
class ResolutionController {
    /**
     * Log tag shared with the resolution listener classes in this package.
     */
    static final String TAG = "h";

    private final SupportedListProvider supportedListProvider;
    /**
     * These fields are package-visible so the check and set listeners can send commands and reset
     * the setting state through this controller.
     */
    final ConnectionManager connectionManager;
    final SettingStateController stateController;
    final CommandFactory commandFactory;

    ResolutionController(ConnectionManager manager,
                                final CommandFactory commandFactory,
                                final SupportedListProvider supportedListProvider,
                                SettingStateController stateController) {
        this.connectionManager = manager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateController = stateController;
    }

    /**
     * Checks if the shooting mode is valid.
     *
     * @param shootingMode  An instance of {@link ShootingMode}.
     * @param lensCount     An instance of {@link LensCount}.
     * @param listener      An instance of {@link ResponseListener} to set listeners.
     * @param photo         If photo, true. If not, false.
     */
    private void checkShootingMode(final ResponseListener<Void> listener,
                                          final ShootingMode shootingMode,
                                          final LensCount lensCount,
                                          boolean photo) {
        // Both values must be present. Otherwise the request fails with REQUEST_INVALID without
        // asking the device.
        if (shootingMode != null && lensCount != null) {
            if (photo) {
                // Photo requests accept only PHOTO and LANDSCAPE_HDR, and recording requests
                // (photo false) accept only VIDEO, TIME_LAPSE and VIDEO_LOOPING. For example,
                // VIDEO with photo true fails here with REQUEST_INVALID and no device call.
                if (shootingMode != ShootingMode.PHOTO && shootingMode != ShootingMode.LANDSCAPE_HDR) {
                    listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID,
                            shootingMode + " shootingMode is not for photo type");
                    return;
                }
            } else {
                if (shootingMode != ShootingMode.VIDEO && shootingMode != ShootingMode.TIME_LAPSE &&
                        shootingMode != ShootingMode.VIDEO_LOOPING) {
                    listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID,
                            shootingMode + " shootingMode is not for recording type");
                    return;
                }
            }

            // A mode of the right kind must also appear, by its string value, in the device's
            // supported shooting-mode list. A null list counts as unsupported, and provider
            // failures pass through with their own code.
            this.supportedListProvider.getSupportedValues(new ResponseListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onSucceed(Object val) {
                    List<String> supportedList = (List<String>) val;
                    if (supportedList != null && supportedList.contains(shootingMode.getValue())) {
                        // Success carries no value and serves only as the signal to go on.
                        listener.onSucceed(null);
                    } else {
                        if (listener != null) {
                            listener.onFailed(ErrorCode.REQUEST_INVALID,
                                    shootingMode + " shootingMode is not supported");
                        }
                    }
                }

                @Override
                public void onFailed(ErrorCode errorCode, String errorMessage) {
                    if (listener != null) {
                        listener.onFailed(errorCode, errorMessage);
                    }
                }
            }, SupportedSetting.SHOOTING_MODE);
        } else {
            listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "shootingMode or lensCount is null");
        }
    }

    /**
     * Gets the list of supported resolution values for the shooting mode and lens count.
     *
     * @param listener     An instance of {@link ResponseListener}
     * @param shootingMode An instance of {@link ShootingMode}
     * @param lensCount    An instance of {@link LensCount}
     * @param photo        If photo, true. If not, false.
     */
    private void fetchSupportedResolutionList(final ResponseListener<List<String>> listener,
                                                     final ShootingMode shootingMode,
                                                     final LensCount lensCount,
                                                     boolean photo) {
        // The shooting-mode check runs first, so the resolution list is only requested for a mode
        // of the right kind that the device supports.
        checkShootingMode(new ResponseListener() {
            @Override
            public void onSucceed(Object data) {
                SupportedSetting setting = null;
                // Maps mode and lens count to the supported-setting key, with SINGLE choosing the
                // single-lens key and any other count the dual one. For example, TIME_LAPSE with
                // SINGLE asks for SINGLE_TIME_LAPSE_RESOLUTION.
                switch (shootingMode) {
                    case PHOTO:
                        setting = lensCount == LensCount.SINGLE ? SupportedSetting.SINGLE_PHOTO_RESOLUTION : SupportedSetting.DUAL_PHOTO_RESOLUTION;
                        break;
                    case LANDSCAPE_HDR:
                        setting = lensCount == LensCount.SINGLE ? SupportedSetting.SINGLE_LANDSCAPE_RESOLUTION : SupportedSetting.DUAL_LANDSCAPE_RESOLUTION;
                        break;
                    case VIDEO:
                        setting = lensCount == LensCount.SINGLE ? SupportedSetting.SINGLE_VIDEO_RESOLUTION : SupportedSetting.DUAL_VIDEO_RESOLUTION;
                        break;
                    case TIME_LAPSE:
                        setting = lensCount == LensCount.SINGLE ? SupportedSetting.SINGLE_TIME_LAPSE_RESOLUTION : SupportedSetting.DUAL_TIME_LAPSE_RESOLUTION;
                        break;
                    case VIDEO_LOOPING:
                        setting = lensCount == LensCount.SINGLE ? SupportedSetting.SINGLE_VIDEO_LOOPING_RESOLUTION : SupportedSetting.DUAL_VIDEO_LOOPING_RESOLUTION;
                        break;
                }
                // The given listener receives the raw string list straight from the provider,
                // along with any provider failure.
                supportedListProvider.getSupportedValues(listener, setting);
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, shootingMode, lensCount, photo);
    }


    /**
     * Reports the device's supported photo resolutions for the mode and lens count as
     * PhotoResolution values, converting each string of the raw list in order.
     */
    final void getSupportedPhotoResolutionList(final ResponseListener<List<PhotoResolution>> listener,
                                                final ShootingMode shootingMode,
                                                final LensCount lensCount) {
        fetchSupportedResolutionList(new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(Object resolutionList) {
                Debug.debug(TAG, "Success getSupportedPhotoResolutionList : " + resolutionList);
                List<String> supportedList = (List<String>) resolutionList;
                List<PhotoResolution> result = new ArrayList<PhotoResolution>();
                // A null list yields an empty result rather than a failure.
                if (supportedList != null) {
                    try {
                        for (String resolution : supportedList) {
                            result.add(PhotoResolution.convertFrom(resolution));
                        }
                    } catch (IllegalArgumentException e) {
                        if (listener != null) {
                            listener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedPhotoResolutionList : " + e.toString());
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onSucceed(result);
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getSupportedPhotoResolutionList : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, shootingMode, lensCount, true);
    }

    /**
     * Reads the current photo resolution. Once the mode check passes, the check listener requests
     * the device settings, and PhotoResolutionInfoListener picks and converts the matching field.
     * A read does not change the setting state.
     */
    final void getPhotoResolution(final ResponseListener<PhotoResolution> listener, final ShootingMode shootingMode,
                                          final LensCount lensCount) {
        ResponseListener preConditionListener = new PhotoResolutionCheckListener(this, shootingMode, lensCount, listener);
        checkShootingMode(preConditionListener, shootingMode, lensCount, true);
    }

    /**
     * Changes the photo resolution only after the mode check passes and the value is in the
     * device's supported list for that mode and lens count. It then sends the matching request
     * command.
     */
    final void setPhotoResolution(final ResponseListener<Void> listener,
                                   final ShootingMode shootingMode,
                                   final LensCount lensCount,
                                   final PhotoResolution resolution) {
        // A null resolution fails before the setting state is touched, so nothing has to be reset.
        if (resolution == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "resolution is null");
            }
            return;
        }

        if (this.stateController != null) {
            // Claims the SETTING state before any device traffic. If the state manager refuses,
            // changeState has already told the listener with STATE_IMPROPER, so this just returns.
            if (!this.stateController.changeState(listener, CameraSettingState.SETTING)) {
                return;
            }
        }

        fetchSupportedResolutionList(new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(Object data) {
                List<String> supportedList = (List<String>) data;
                // The supported list is compared against the resolution's string value, and a null
                // list counts as unsupported.
                if (supportedList != null && supportedList.contains(resolution.getValue())) {
                    CommandId cmdId = null;
                    // Picks the request command for the mode and lens count, with SINGLE choosing
                    // the single-lens command and any other count the dual one. For example,
                    // LANDSCAPE_HDR with SINGLE sends LANDSCAPE_RESOLUTION_REQUEST_PHONE_CAMERA.
                    switch (shootingMode) {
                        case PHOTO:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.PHOTO_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.PHOTO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case LANDSCAPE_HDR:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.LANDSCAPE_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.LANDSCAPE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case VIDEO:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.VIDEO_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.VIDEO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case TIME_LAPSE:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.TIME_LAPSE_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.TIME_LAPSE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case VIDEO_LOOPING:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.VIDEO_LOOPING_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.VIDEO_LOOPING_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                    }

                    // The resolution's string value goes out as the command argument.
                    // SetResolutionListener then returns the state to IDLE and reports the
                    // device's answer.
                    connectionManager.sendMessage(commandFactory.createCommand(cmdId,
                            new SetResolutionListener(ResolutionController.this, listener), resolution.getValue()));
                } else {
                    Debug.error(TAG, "Supported photo resolution list : " + supportedList + " setting value : " + resolution.getValue());

                    // The state was set to SETTING at the start, so this branch puts it back to
                    // IDLE before telling the caller.
                    if (stateController != null) {
                        stateController.changeState(null, CameraSettingState.IDLE);
                    }

                    if (listener != null) {
                        listener.onFailed(ErrorCode.REQUEST_INVALID, resolution + " resolution is not supported");
                    }
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail - " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

                // Also reached when the mode check or the supported-list request fails, so those
                // paths release the SETTING state too.
                if (stateController != null) {
                    stateController.changeState(null, CameraSettingState.IDLE);
                }

                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, shootingMode, lensCount, true);
    }

    /**
     * Recording counterpart of getSupportedPhotoResolutionList, with the same null-list and
     * all-or-nothing conversion rules. It passes photo false, so the mode check accepts only
     * VIDEO, TIME_LAPSE and VIDEO_LOOPING.
     */
    final void getSupportedRecordingResolutionList(final ResponseListener<List<RecordingResolution>> listener,
                                                    final ShootingMode shootingMode,
                                                    final LensCount lensCount) {
        fetchSupportedResolutionList(new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(Object resolutionList) {
                Debug.debug(TAG, "Success getSupportedRecordingResolutionList : " + resolutionList);
                List<String> supportedList = (List<String>) resolutionList;
                List<RecordingResolution> result = new ArrayList<RecordingResolution>();
                if (supportedList != null) {
                    try {
                        for (String resolution : supportedList) {
                            result.add(RecordingResolution.convertFrom(resolution));
                        }
                    } catch (IllegalArgumentException e) {
                        if (listener != null) {
                            listener.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedRecordingResolutionList : " + e.toString());
                        }
                        return;
                    }
                }

                if (listener != null) {
                    listener.onSucceed(result);
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getSupportedRecordingResolutionList : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, shootingMode, lensCount, false);
    }

    /**
     * Reads the current recording resolution through RecordingResolutionCheckListener and
     * RecordingResolutionInfoListener, without changing the setting state.
     */
    final void getRecordingResolution(final ResponseListener<RecordingResolution> listener,
                                              final ShootingMode shootingMode,
                                              final LensCount lensCount) {
        ResponseListener preConditionListener = new RecordingResolutionCheckListener(this, shootingMode, lensCount, listener);
        checkShootingMode(preConditionListener, shootingMode, lensCount, false);
    }

    /**
     * Follows the same steps and state handling as setPhotoResolution: null check, SETTING claim,
     * recording-type mode check, supported-list check, then the request command for that mode and
     * lens count.
     */
    final void setRecordingResolution(final ResponseListener<Void> listener,
                                   final ShootingMode shootingMode,
                                   final LensCount lensCount,
                                   final RecordingResolution resolution) {
        if (resolution == null) {
            if (listener != null) {
                listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "resolution is null");
            }
            return;
        }

        if (this.stateController != null) {
            if (!this.stateController.changeState(listener, CameraSettingState.SETTING)) {
                return;
            }
        }

        fetchSupportedResolutionList(new ResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSucceed(Object data) {
                List<String> supportedList = (List<String>) data;
                if (supportedList != null && supportedList.contains(resolution.getValue())) {
                    CommandId cmdId = null;
                    switch (shootingMode) {
                        case PHOTO:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.PHOTO_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.PHOTO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case LANDSCAPE_HDR:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.LANDSCAPE_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.LANDSCAPE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case VIDEO:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.VIDEO_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.VIDEO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case TIME_LAPSE:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.TIME_LAPSE_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.TIME_LAPSE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                        case VIDEO_LOOPING:
                            cmdId = lensCount == LensCount.SINGLE ? CommandId.VIDEO_LOOPING_RESOLUTION_REQUEST_PHONE_CAMERA : CommandId.VIDEO_LOOPING_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA;
                            break;
                    }

                    connectionManager.sendMessage(commandFactory.createCommand(cmdId,
                            new SetResolutionListener(ResolutionController.this, listener), resolution.getValue()));
                } else {
                    Debug.error(TAG, "Supported recording resolution list : " + supportedList + " setting value : " + resolution.getValue());

                    // Resets the SETTING state claimed at the start before reporting the
                    // unsupported value.
                    if (stateController != null) {
                        stateController.changeState(null, CameraSettingState.IDLE);
                    }

                    if (listener != null) {
                        listener.onFailed(ErrorCode.REQUEST_INVALID, resolution + " resolution is not supported");
                    }
                }
            }

            @Override
            public void onFailed(ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail - " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));

                // Releases SETTING when the mode check or the supported-list request fails.
                if (stateController != null) {
                    stateController.changeState(null, CameraSettingState.IDLE);
                }

                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, shootingMode, lensCount, false);
    }
}
