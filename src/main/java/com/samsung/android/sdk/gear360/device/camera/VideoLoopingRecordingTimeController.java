/*
 * Reads, lists and changes the camera's looping recording time over the connection. Listing asks
 * the supported-list provider for raw strings and converts each into a VideoLoopingRecordingTime.
 * Reading sends a setting-information command and converts the one value it returns. Setting runs
 * a chain of steps: reject null, move the shared setting state to SETTING, check the supported
 * list, read setting information to see which values are refused, then send the recording-time
 * request. Every outcome the listeners report after the state gate puts the state back to IDLE
 * before the callback hears of it, and callbacks may be null throughout.
 */
package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.core.state.CameraSettingState;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.VideoLoopingRecordingTime;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no per-call state; each operation keeps its inputs in the anonymous listeners it creates,
 * so calls can overlap as far as the connection allows.
 */
class VideoLoopingRecordingTimeController {
    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    /**
     * May be null; every use checks first, so a null controller just skips the SETTING/IDLE
     * bookkeeping.
     */
    final SettingStateController stateManager;
    private final SupportedListProvider supportedListProvider;
    /**
     * Tag passed to every Debug call in this controller.
     */
    static final String LOG_TAG = "g";

    VideoLoopingRecordingTimeController(ConnectionManager connectionManager,
                                        CommandFactory commandFactory,
                                        SupportedListProvider supportedListProvider,
                                        SettingStateController stateManager) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateManager = stateManager;
    }

    /**
     * Results arrive asynchronously on the provider's listener; nothing is returned here.
     */
    final void getSupportedVideoLoopingRecordingTimeList(final ResponseListener<List<VideoLoopingRecordingTime>> callback) {
        this.supportedListProvider.getSupportedValues(new ResponseListener() {
            public final void onSucceed(Object result) {
                List list = (List) result;
                Debug.debug(VideoLoopingRecordingTimeController.LOG_TAG, "Success getSupportedVideoLoopingRecordingTimeList : " + list);
                // A null result from the provider is not an error: the callback then gets this
                // empty list.
                List arrayList = new ArrayList();
                if (list != null) {
                    // The try wraps the whole loop, so one unconvertible entry fails the entire
                    // call; for two entries where the second is unknown, no partial list of one is
                    // delivered.
                    try {
                        for (String a : (List<String>) list) {
                            arrayList.add(VideoLoopingRecordingTime.convertFrom(a));
                        }
                    } catch (IllegalArgumentException e) {
                        if (callback != null) {
                            callback.onFailed(ErrorCode.RESPONSE_INVALID, "getSupportedVideoLoopingRecordingTimeList : " + e.toString());
                            return;
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onSucceed(arrayList);
                }
            }

            public final void onFailed(ErrorCode errorCode, String errorMessage) {
                // A null message is logged as an empty string but passed to the callback
                // unchanged.
                Debug.error(VideoLoopingRecordingTimeController.LOG_TAG, new StringBuilder("Fail getSupportedVideoLoopingRecordingTimeList : ").append(errorCode).append("-").append(errorMessage != null ? errorMessage : "").toString());
                if (callback != null) {
                    callback.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.VIDEO_LOOPING_RECORDING_TIME);
    }

    /**
     * Reuses the general setting-information command and picks out only the looping recording time
     * from its reply.
     */
    final void getVideoLoopingRecordingTime(final ResponseListener<VideoLoopingRecordingTime> callback) {
        this.connectionManager.sendMessage(this.commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
            public final void onDataReceived(Object commandData) {
                VideoLoopingRecordingTime convertFrom;
                SettingInformation settingInformation = (SettingInformation) commandData;
                Debug.debug(VideoLoopingRecordingTimeController.LOG_TAG, "Success getVideoLoopingRecordingTime  : " + settingInformation.getVideoLoopingRecordingTime());
                try {
                    // An unknown value from the device is reported as RESPONSE_INVALID rather than
                    // thrown to the connection layer.
                    convertFrom = VideoLoopingRecordingTime.convertFrom(settingInformation.getVideoLoopingRecordingTime());
                } catch (IllegalArgumentException e) {
                    if (callback != null) {
                        callback.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "getVideoLoopingRecordingTime : " + e.toString());
                        return;
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSucceed(convertFrom);
                }
            }

            public final void onFailed(int errorCode, String message) {
                Debug.error(VideoLoopingRecordingTimeController.LOG_TAG, new StringBuilder("Fail getVideoLoopingRecordingTime : ").append(errorCode).append("-").append(message != null ? message : "").toString());
                if (callback != null) {
                    // The command layer reports integer codes, which are mapped to ErrorCode here,
                    // unlike the list call whose provider already reports ErrorCode values.
                    callback.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), message);
                }
            }
        }));
    }

    /**
     * Success is signalled with onSucceed(null), since the callback is typed Void.
     */
    final void setVideoLoopingRecordingTime(final ResponseListener<Void> callback, final VideoLoopingRecordingTime recordingTime) {
        // Fails before touching the setting state, so a null argument never needs an IDLE reset.
        if (recordingTime == null) {
            if (callback != null) {
                callback.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "recordingTime is null");
            }
        } else if (this.stateManager == null || this.stateManager.changeState(callback, CameraSettingState.SETTING)) {
            this.supportedListProvider.getSupportedValues(new ResponseListener() {
                public final void onSucceed(Object commandData) {
                    List<String> list = (List) commandData;
                    // Membership is checked on the string from getValue(), the same form the
                    // provider returns, so no conversion is needed; a null list counts as
                    // supporting nothing.
                    if (list == null || !list.contains(recordingTime.getValue())) {
                        Debug.error(VideoLoopingRecordingTimeController.LOG_TAG, "Supported recording time list : " + list + " setting value : " + recordingTime.getValue());
                        if (VideoLoopingRecordingTimeController.this.stateManager != null) {
                            // The listener is null because the outcome is reported through
                            // callback just below.
                            VideoLoopingRecordingTimeController.this.stateManager.changeState(null, CameraSettingState.IDLE);
                        }
                        if (callback != null) {
                            callback.onFailed(ErrorCode.REQUEST_INVALID, "recordingTime is not supported");
                            return;
                        }
                        return;
                    }
                    // A second round trip is needed because the supported list alone does not say
                    // which values are refused right now.
                    VideoLoopingRecordingTimeController.this.connectionManager.sendMessage(VideoLoopingRecordingTimeController.this.commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, new CommandListener() {
                        public final void onDataReceived(Object commandData) {
                            // Recording times the camera currently refuses, e.g. for lack of storage space
                            List<String> disabledModes = ((SettingInformation) commandData).getSupportedModes();
                            // A null list is read as nothing refused, so the request goes ahead.
                            if (disabledModes == null || !disabledModes.contains(recordingTime.getValue())) {
                                // The chosen value travels as the command's argument, again as its
                                // getValue() string.
                                VideoLoopingRecordingTimeController.this.connectionManager.sendMessage(VideoLoopingRecordingTimeController.this.commandFactory.createCommand(CommandId.RECORDING_TIME_REQUEST_PHONE_CAMERA, new CommandListener() {
                                    public final void onDataReceived(Object commandData) {
                                        Debug.debug(VideoLoopingRecordingTimeController.LOG_TAG, "Success " + CommandId.RECORDING_TIME_REQUEST_PHONE_CAMERA);
                                        if (VideoLoopingRecordingTimeController.this.stateManager != null) {
                                            // The state is reset before the callback runs, so code
                                            // reacting to success already sees IDLE.
                                            VideoLoopingRecordingTimeController.this.stateManager.changeState(null, CameraSettingState.IDLE);
                                        }
                                        if (callback != null) {
                                            callback.onSucceed(null);
                                        }
                                    }

                                    public final void onFailed(int error, String errorMessage) {
                                        Debug.error(VideoLoopingRecordingTimeController.LOG_TAG, new StringBuilder("Fail ").append(CommandId.RECORDING_TIME_REQUEST_PHONE_CAMERA).append(" : ").append(error).append("-").append(errorMessage != null ? errorMessage : "").toString());
                                        if (VideoLoopingRecordingTimeController.this.stateManager != null) {
                                            VideoLoopingRecordingTimeController.this.stateManager.changeState(null, CameraSettingState.IDLE);
                                        }
                                        if (callback != null) {
                                            callback.onFailed(ErrorCode.convertFrom(error), errorMessage);
                                        }
                                    }
                                }, recordingTime.getValue()));
                                // Returning here keeps the refusal handling below from running
                                // after the request has been sent.
                                return;
                            }
                            Debug.error(VideoLoopingRecordingTimeController.LOG_TAG, "Disabled recording time list : " + disabledModes);
                            if (VideoLoopingRecordingTimeController.this.stateManager != null) {
                                VideoLoopingRecordingTimeController.this.stateManager.changeState(null, CameraSettingState.IDLE);
                            }
                            if (callback != null) {
                                // The message is built from recordingTime itself, so its
                                // toString() form appears, not getValue().
                                callback.onFailed(ErrorCode.REQUEST_INVALID, recordingTime + " is disabled because of storage space");
                            }
                        }

                        // A failed settings read aborts the change without sending the request,
                        // still restoring IDLE.
                        public final void onFailed(int error, String errorMessage) {
                            Debug.error(VideoLoopingRecordingTimeController.LOG_TAG, new StringBuilder("Fail ").append(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA).append(" : ").append(error).append("-").append(errorMessage != null ? errorMessage : "").toString());
                            if (VideoLoopingRecordingTimeController.this.stateManager != null) {
                                VideoLoopingRecordingTimeController.this.stateManager.changeState(null, CameraSettingState.IDLE);
                            }
                            if (callback != null) {
                                callback.onFailed(ErrorCode.convertFrom(error), errorMessage);
                            }
                        }
                    }));
                }

                // Provider failures already carry an ErrorCode, so they are forwarded without
                // mapping, after the state reset.
                public final void onFailed(ErrorCode errorCode, String errorMessage) {
                    if (VideoLoopingRecordingTimeController.this.stateManager != null) {
                        VideoLoopingRecordingTimeController.this.stateManager.changeState(null, CameraSettingState.IDLE);
                    }
                    if (callback != null) {
                        callback.onFailed(errorCode, errorMessage);
                    }
                }
            }, SupportedSetting.VIDEO_LOOPING_RECORDING_TIME);
        }
    }
}
