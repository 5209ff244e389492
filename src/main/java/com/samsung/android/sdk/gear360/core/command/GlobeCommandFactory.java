/*
 * Builds the command objects the SDK sends or receives, in one of two ways. The string overload
 * takes a key and its raw data from the camera, maps the key to an update CommandId and wraps both
 * in a NotifyCommand. The CommandId overload maps a request id, plus a listener and optional
 * parameters, to the concrete command class that handles it, and returns null for ids it does not
 * build here. Both overloads are stateless; the only shared state is the single lazily created
 * factory instance that getInstance hands out.
 */
package com.samsung.android.sdk.gear360.core.command;

import com.samsung.android.sdk.gear360.core.command.camera.CameraSettingCommand;
import com.samsung.android.sdk.gear360.core.command.camera.RecordingOperationCommand;
import com.samsung.android.sdk.gear360.core.command.camera.SetLensModeCommand;
import com.samsung.android.sdk.gear360.core.command.camera.SetResolutionCommand;
import com.samsung.android.sdk.gear360.core.command.camera.SetShootingModeCommand;
import com.samsung.android.sdk.gear360.core.command.camera.SetStreamQualityCommand;
import com.samsung.android.sdk.gear360.core.command.camera.StartRecordingVideoCommand;
import com.samsung.android.sdk.gear360.core.command.camera.StopRecordingVideoCommand;
import com.samsung.android.sdk.gear360.core.command.camera.StopStreamingCommand;
import com.samsung.android.sdk.gear360.core.command.camera.TakePhotoCommand;
import com.samsung.android.sdk.gear360.core.command.camera.TakePhotoOnlyCommand;
import com.samsung.android.sdk.gear360.core.command.camera.TimeLapseOperationCommand;
import com.samsung.android.sdk.gear360.core.command.camera.TimerOperationCommand;
import com.samsung.android.sdk.gear360.core.command.common.GetAllInformationCommand;
import com.samsung.android.sdk.gear360.core.command.common.GetDeviceStatusCommand;
import com.samsung.android.sdk.gear360.core.command.common.GetRemainingStorageCommand;
import com.samsung.android.sdk.gear360.core.command.common.GetSettingInformationCommand;
import com.samsung.android.sdk.gear360.core.command.common.GetSupportedListCommand;
import com.samsung.android.sdk.gear360.core.command.common.OperationStateCommand;
import com.samsung.android.sdk.gear360.core.command.common.SetControllerInformationCommand;
import com.samsung.android.sdk.gear360.core.command.device.DeviceControlCommand;
import com.samsung.android.sdk.gear360.core.command.device.FormatCommand;
import com.samsung.android.sdk.gear360.core.command.device.StorageInformationCommand;
import com.samsung.android.sdk.gear360.core.command.file.DataBaseSyncCommand;
import com.samsung.android.sdk.gear360.core.command.file.FileDeleteByIdCommand;
import com.samsung.android.sdk.gear360.core.command.file.FileDeleteCommand;
import com.samsung.android.sdk.gear360.core.command.file.FileDetailBrowseCommand;
import com.samsung.android.sdk.gear360.core.command.file.FileFolderBrowseCommand;
import com.samsung.android.sdk.gear360.core.command.file.FileListBrowseCommand;
import com.samsung.android.sdk.gear360.core.command.notify.NotifyCommand;

/**
 * Holds no per-call state, so one shared instance can serve all callers; the concrete command
 * classes do the per-command work.
 */
public class GlobeCommandFactory extends AbstractCommandFactory {
    /**
     * Stays null until the first getInstance call creates the factory.
     */
    private static GlobeCommandFactory instance = null;

    /**
     * Private, so getInstance is the only way to obtain a factory.
     */
    private GlobeCommandFactory() {

    }

    /**
     * The synchronized lock keeps two threads from both seeing a null instance and each creating a
     * factory; after the first call every caller gets the same object.
     */
    public static synchronized GlobeCommandFactory getInstance() {
        if (instance != null) {
            return instance;
        }
        instance = new GlobeCommandFactory();
        return instance;
    }

    @Override
    public Command createCommand(final String key, final String data) {

        // Starts as null and keeps that value when no case matches.
        CommandId commandId = null;

        switch(key){
            case "RVF_AUTO_POWER_OFF_SETUP_VALUE":
                commandId = CommandId.AUTO_POWER_OFF_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_BATTERY_LEVEL_VALUE":
                commandId = CommandId.BATTERY_LEVEL_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_BEEP_SETUP_VALUE":
                commandId = CommandId.BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_CHARGING_STATUS":
                commandId = CommandId.CHARGING_STATUS_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_DEVICE_ERROR_STATUS":
                commandId = CommandId.DEVICE_ERROR_UPDATE_CAMERA_PHONE;
                break;
            // The dial mode key reports the shooting mode, so it maps to the shooting mode update
            // rather than to an id with "dial" in its name.
            case "RVF_DIAL_MODE_SETUP_VALUE":
                commandId = CommandId.SHOOTING_MODE_UPDATE_CAMERA_PHONE;
                break;
            // Unlike every other key here, this one has no "RVF_" prefix and is mixed-case, so it
            // must be sent in exactly this form.
            case "OperationState":
                commandId = CommandId.OPERATION_STATE_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_INTERVAL_SETUP_VALUE":
                commandId = CommandId.TIME_LAPSE_INTERVAL_TIME_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_SWITCH_LENS_SETUP_VALUE":
                commandId = CommandId.LENS_MODE_UPDATE_CAMERA_PHONE;
                break;
            // The recording time setup key maps to the video looping record time update, not to a
            // general recording time id.
            case "RVF_RECORDING_TIME_SETUP_VALUE":
                commandId = CommandId.VIDEO_LOOPING_RECORD_TIME_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_TIMER_SETUP_VALUE":
                commandId = CommandId.TIMER_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_PHOTO_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.PHOTO_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_DUAL_PHOTO_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.DUAL_PHOTO_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_VIDEO_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_DUAL_VIDEO_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.DUAL_VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_TIMELAPSE_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_DUAL_TIMELAPSE_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.DUAL_TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_LOOPING_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.VIDEO_LOOPING_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_DUAL_LOOPING_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.DUAL_VIDEO_LOOPING_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            // Both HDR resolution keys map to the landscape HDR ids.
            case "RVF_HDR_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.LANDSCAPE_HDR_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_DUAL_HDR_RESOLUTION_SETUP_VALUE":
                commandId = CommandId.DUAL_LANDSCAPE_HDR_RESOLUTION_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_BUTTON_ACTION":
                commandId = CommandId.BUTTON_PRESS_CAMERA_PHONE;
                break;
            case "RVF_MOVIE_RECORD_TIME":
                commandId = CommandId.VIDEO_RECORD_TIME_UPDATE_CAMERA_PHONE;
                break;
            case "RVF_MOVIE_TOTAL_RECORD_TIME":
                commandId = CommandId.VIDEO_TOTAL_RECORD_TIME_UPDATE_CAMERA_PHONE;
                break;
            // The controller information key maps to the power-off time check update.
            case "RVF_REQ_CONTROLLER_INFO":
                commandId = CommandId.POWER_OFF_TIME_CHECK_UPDATE_CAMERA_PHONE;
                break;
            default:
                break;
        }
        // Every path reaches this line, so the string overload never returns null; it passes data
        // along without parsing it.
        return new NotifyCommand(commandId, data);
    }

    /**
     * Switches on the enum, so a null commandId throws NullPointerException. There is no default
     * case: ids that no case builds leave command null and the method returns null. Callers must
     * check for null before using the result. The listener and param array are passed only to the
     * constructors that take them.
     */
    @Override
    public Command createCommand(final CommandId commandId, final CommandListener listener,
                                 final Object... param) {
        Command command = null;
        switch (commandId) {
        // Six device-setting ids share DeviceControlCommand, which receives the id itself to tell
        // them apart, plus the caller's parameters.
        case RESET_ALL_REQUEST_PHONE_CAMERA:
        case RESET_CONNECTION_REQUEST_PHONE_CAMERA:
        case RESET_DEVICE_SETTINGS_REQUEST_PHONE_CAMERA:
        case AUTO_POWER_OFF_CHANGE_REQUEST_PHONE_CAMERA:
        case LED_STATUS_CHANGE_REQUEST_PHONE_CAMERA:
        case BEEP_STATUS_CHANGE_REQUEST_PHONE_CAMERA:
            command = new DeviceControlCommand(commandId, listener, param);
            break;
        // Storage information needs no parameters, so param is not passed on even when the caller
        // supplies it.
        case STORAGE_INFO_REQUEST_PHONE_CAMERA:
            command = new StorageInformationCommand(commandId, listener);
            break;
        case ALL_INFO_REQUEST_PHONE_CAMERA:
            command = new GetAllInformationCommand(commandId, listener);
            break;
        case GET_SETTING_INFORMATION_PHONE_CAMERA:
            command = new GetSettingInformationCommand(commandId, listener);
            break;
        case FORMAT_DEVICE_REQUEST_PHONE_CAMERA:
            command = new FormatCommand(commandId, listener, param);
            break;
        // Deleting selected files passes param on, while delete-all at the next case uses the same
        // class without parameters; both keep their own id.
        case FILE_DELETE_REQUEST_PHONE_CAMERA:
            command = new FileDeleteCommand(commandId, listener, param);
            break;
        // Deleting by id uses a separate class from deleting by the params passed to
        // FileDeleteCommand.
        case FILE_DELETE_BY_ID_REQUEST_PHONE_CAMERA:
            command = new FileDeleteByIdCommand(commandId, listener, param);
            break;
        case FILE_DELETE_ALL_REQUEST_PHONE_CAMERA:
            command = new FileDeleteCommand(commandId, listener);
            break;
        case FILE_FOLDER_BROWSE_REQUEST_PHONE_CAMERA:
            command = new FileFolderBrowseCommand(commandId, listener);
            break;
        case FILE_LIST_BROWSE_REQUEST_PHONE_CAMERA:
            command = new FileListBrowseCommand(commandId, listener, param);
            break;
        case FILE_DETAIL_INFORMATION_PHONE_CAMERA:
            command = new FileDetailBrowseCommand(commandId, listener, param);
            break;
        case DATABASE_SYNC_REQUEST_PHONE_CAMERA:
            command = new DataBaseSyncCommand(commandId, listener);
            break;
        case OPERATION_STATE_REQUEST_PHONE_CAMERA:
            command = new OperationStateCommand(commandId, listener, param);
            break;
        case GET_CHANGEABLE_STATUS_PHONE_CAMERA:
            command = new GetDeviceStatusCommand(commandId, listener, param);
            break;
        case GET_SUPPORTED_LIST_PHONE_CAMERA:
            command = new GetSupportedListCommand(commandId, listener);
            break;
        // These eleven camera setting ids share CameraSettingCommand, which gets the id and param
        // to know which setting to change and to what value.
        case TIMER_REQUEST_PHONE_CAMERA:
        case MAIN_LENS_REQUEST_PHONE_CAMERA:
        case WIND_CUT_REQUEST_PHONE_CAMERA:
        case SHARPNESS_REQUEST_PHONE_CAMERA:
        case RECORDING_TIME_REQUEST_PHONE_CAMERA:
        case INTERVAL_TIME_REQUEST_PHONE_CAMERA:
        case RECORDING_HDR_REQUEST_PHONE_CAMERA:
        case PHOTO_HDR_REQUEST_PHONE_CAMERA:
        case ISO_SENSITIVITY_REQUEST_PHONE_CAMERA:
        case WHITE_BALANCE_REQUEST_PHONE_CAMERA:
        case EXPOSURE_VALUE_REQUEST_PHONE_CAMERA:
            command = new CameraSettingCommand(commandId, listener, param);
            break;
        // Lens mode is a camera setting too, but it is built by its own class rather than
        // CameraSettingCommand.
        case LENS_MODE_REQUEST_PHONE_CAMERA:
            command = new SetLensModeCommand(commandId, listener, param);
            break;
        // This id builds no command here, so the method returns null for it.
        case DESCRIPTION_URL_UPDATE_CAMERA_PHONE:
            break;
        // These ten resolution request ids, single and dual for each capture mode, share
        // SetResolutionCommand.
        case PHOTO_RESOLUTION_REQUEST_PHONE_CAMERA:
        case PHOTO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
        case VIDEO_RESOLUTION_REQUEST_PHONE_CAMERA:
        case VIDEO_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
        case TIME_LAPSE_RESOLUTION_REQUEST_PHONE_CAMERA:
        case TIME_LAPSE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
        case VIDEO_LOOPING_RESOLUTION_REQUEST_PHONE_CAMERA:
        case VIDEO_LOOPING_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
        case LANDSCAPE_RESOLUTION_REQUEST_PHONE_CAMERA:
        case LANDSCAPE_DUAL_RESOLUTION_REQUEST_PHONE_CAMERA:
            command = new SetResolutionCommand(commandId, listener, param);
            break;
        // Both overheat updates build no command here, so the method returns null for them.
        case OVERHEAT_WARNING_UPDATE_CAMERA_PHONE:
            break;
        case OVERHEAT_POWER_OFF_UPDATE_CAMERA_PHONE:
            break;
        case SET_SHOOTING_MODE_REQUEST_PHONE_CAMERA:
            command = new SetShootingModeCommand(commandId, listener, param);
            break;
        case TAKE_PHOTO_REQUEST_PHONE_CAMERA:
            command = new TakePhotoCommand(commandId, listener, param);
            break;
        case TAKE_PHOTO_ONLY_REQUEST_PHONE_CAMERA:
            command = new TakePhotoOnlyCommand(commandId, listener, param);
            break;
        case SET_STREAM_QUALITY_REQUEST_PHONE_CAMERA:
            command = new SetStreamQualityCommand(commandId, listener, param);
            break;
        // Starting a recording takes parameters, while pause, resume and stop below are built from
        // the id and listener only.
        case START_RECORDING_VIDEO_REQUEST_PHONE_CAMERA:
            command = new StartRecordingVideoCommand(commandId, listener, param);
            break;
        // Pause and resume share one class, which tells them apart by the id.
        case PAUSE_RECORDING_VIDEO_REQUEST_PHONE_CAMERA:
        case RESUME_RECORDING_VIDEO_REQUEST_PHONE_CAMERA:
            command = new RecordingOperationCommand(commandId, listener);
            break;
        case STOP_RECORDING_VIDEO_REQUEST_PHONE_CAMERA:
            command = new StopRecordingVideoCommand(commandId, listener);
            break;
        // Starting and stopping the timer share one class and take no parameters.
        case START_TIMER_REQUEST_PHONE_CAMERA:
        case STOP_TIMER_REQUEST_PHONE_CAMERA:
            command = new TimerOperationCommand(commandId, listener);
            break;
        // Neither controller-information id passes the listener on. Setting the date uses the id
        // alone, while setting the touch time also forwards param.
        case SET_DATE_INFORMATION_PHONE_CAMERA:
            command = new SetControllerInformationCommand(commandId);
            break;
        case SET_TOUCH_TIME_INFORMATION_PHONE_CAMERA:
            command = new SetControllerInformationCommand(commandId, param);
            break;
        case STOP_STREAMING_CAMERA_PHONE:
            command = new StopStreamingCommand(commandId, listener);
            break;
        // Pausing and resuming a time lapse build no command here and return null, while start and
        // stop below share TimeLapseOperationCommand with parameters.
        case RESUME_TIME_LAPSE_REQUEST_PHONE_CAMERA:
            break;
        case PAUSE_TIME_LAPSE_REQUEST_PHONE_CAMERA:
            break;
        case STOP_TIME_LAPSE_REQUEST_PHONE_CAMERA:
        case START_TIME_LAPSE_REQUEST_PHONE_CAMERA:
            command = new TimeLapseOperationCommand(commandId, listener, param);
            break;
        // Each update case from here down to the power-off time check leaves command null, so the
        // method returns null for them. The string-keyed overload creates NotifyCommand objects
        // for every one of these ids except the two recording-status ids.
        case LENS_MODE_UPDATE_CAMERA_PHONE:
            break;
        case VIDEO_RECORD_TIME_UPDATE_CAMERA_PHONE:
            break;
        case TIME_LAPSE_RECORDING_STATUS_UPDATE_CAMERA_PHONE:
            break;
        case VIDEO_RECORDING_STATUS_UPDATE_CAMERA_PHONE:
            break;
        case TIME_LAPSE_INTERVAL_TIME_UPDATE_CAMERA_PHONE:
            break;
        case BEEP_STATUS_CHANGE_UPDATE_CAMERA_PHONE:
            break;
        case BUTTON_PRESS_CAMERA_PHONE:
            break;
        case AUTO_POWER_OFF_UPDATE_CAMERA_PHONE:
            break;
        case BATTERY_LEVEL_UPDATE_CAMERA_PHONE:
            break;
        case CHARGING_STATUS_UPDATE_CAMERA_PHONE:
            break;
        case VIDEO_TOTAL_RECORD_TIME_UPDATE_CAMERA_PHONE:
            break;
        case DEVICE_ERROR_UPDATE_CAMERA_PHONE:
            break;
        case SHOOTING_MODE_UPDATE_CAMERA_PHONE:
            break;
        case TIMER_UPDATE_CAMERA_PHONE:
            break;
        case VIDEO_LOOPING_RECORD_TIME_UPDATE_CAMERA_PHONE:
            break;
        case PHOTO_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case DUAL_PHOTO_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case DUAL_VIDEO_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case DUAL_TIME_LAPSE_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case VIDEO_LOOPING_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case DUAL_VIDEO_LOOPING_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case LANDSCAPE_HDR_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case DUAL_LANDSCAPE_HDR_RESOLUTION_UPDATE_CAMERA_PHONE:
            break;
        case OPERATION_STATE_UPDATE_CAMERA_PHONE:
            break;
        case POWER_OFF_TIME_CHECK_UPDATE_CAMERA_PHONE:
            break;
        // The only case after the update block that builds a command; it takes the listener but no
        // parameters.
        case GET_REMAIN_STORAGE_INFORMATION_PHONE_CAMERA:
            command = new GetRemainingStorageCommand(commandId, listener);
            break;
        }
        // Null here means the id reached a case with no constructor, or no case at all.
        return command;
    }
}
