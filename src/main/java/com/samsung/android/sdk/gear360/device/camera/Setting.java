package com.samsung.android.sdk.gear360.device.camera;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.core.command.CommandFactory;
import com.samsung.android.sdk.gear360.core.connection.ConnectionManager;
import com.samsung.android.sdk.gear360.core.state.StateManager;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.ExposureValueRange;
import com.samsung.android.sdk.gear360.device.data.IsoSensitivity;
import com.samsung.android.sdk.gear360.device.data.LensCount;
import com.samsung.android.sdk.gear360.device.data.LensMode;
import com.samsung.android.sdk.gear360.device.data.MainLens;
import com.samsung.android.sdk.gear360.device.data.PhotoResolution;
import com.samsung.android.sdk.gear360.device.data.RecordingResolution;
import com.samsung.android.sdk.gear360.device.data.Sharpness;
import com.samsung.android.sdk.gear360.device.data.ShootingMode;
import com.samsung.android.sdk.gear360.device.data.TimeLapseInterval;
import com.samsung.android.sdk.gear360.device.data.Timer;
import com.samsung.android.sdk.gear360.device.data.VideoLoopingRecordingTime;
import com.samsung.android.sdk.gear360.device.data.WhiteBalance;

import java.util.List;

/**
 * The {@code Setting} class manages camera settings.
 */
class Setting {

    /**
     * Field names do not all match their controller types: booleanSetting holds the
     * CameraHdrSettings controller and toggleSetting holds the WindCutSettings controller. Each
     * field is final and assigned once, in the constructor.
     */
    private final WhiteBalanceSettings whiteBalanceSetting;
    private final ExposureValueSetting exposureSetting;
    private final CameraHdrSettings booleanSetting;
    private final TimeLapseSettings timeLapseSetting;
    private final VideoLoopingRecordingTimeController videoLoopingSetting;
    private final LensModeController lensModeSetting;
    private final IsoSensitivitySettings isoSetting;
    private final TimerSetting timerSetting;
    private final SharpnessSetting sharpnessSetting;
    private final WindCutSettings toggleSetting;
    private final MainLensController mainLensSetting;
    private final ResolutionController resolutionSetting;
    private final ShootingModeSetting shootingModeSetting;

    /**
     * Every controller gets the same ConnectionManager, CommandFactory and SupportedListProvider.
     * Commands from all settings therefore go out through one connection manager, and supported
     * lists come from one provider.
     */
    Setting(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, StateManager stateManager) {
        // The guard is built first because eleven of the controllers below take it. Those eleven
        // share this one instance, so any setting state it holds is common to all of them rather
        // than kept per setting.
        SettingStateController stateGuard = new SettingStateController(stateManager);
        exposureSetting = new ExposureValueSetting(connectionManager, commandFactory, supportedListProvider, stateGuard);
        whiteBalanceSetting = new WhiteBalanceSettings(connectionManager, commandFactory, supportedListProvider, stateGuard);
        booleanSetting = new CameraHdrSettings(connectionManager, commandFactory, supportedListProvider, stateGuard);
        timeLapseSetting = new TimeLapseSettings(connectionManager, commandFactory, supportedListProvider, stateGuard);
        videoLoopingSetting = new VideoLoopingRecordingTimeController(connectionManager, commandFactory, supportedListProvider, stateGuard);
        // LensModeController receives the StateManager itself instead of the shared guard, so lens
        // mode calls do not go through that SettingStateController instance.
        lensModeSetting = new LensModeController(connectionManager, commandFactory, supportedListProvider, stateManager);
        isoSetting = new IsoSensitivitySettings(connectionManager, commandFactory, supportedListProvider, stateGuard);
        timerSetting = new TimerSetting(connectionManager, commandFactory, supportedListProvider, stateGuard);
        sharpnessSetting = new SharpnessSetting(connectionManager, commandFactory, supportedListProvider, stateGuard);
        toggleSetting = new WindCutSettings(connectionManager, commandFactory, supportedListProvider, stateGuard);
        mainLensSetting = new MainLensController(connectionManager, commandFactory, supportedListProvider, stateGuard);
        resolutionSetting = new ResolutionController(connectionManager, commandFactory, supportedListProvider, stateGuard);
        // ShootingModeSetting also receives the StateManager directly rather than the shared
        // guard, like LensModeController.
        shootingModeSetting = new ShootingModeSetting(connectionManager, commandFactory, supportedListProvider, stateManager);
    }

    /**
     * Gets the range, step and minimum and maximum values of the exposure value.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see ExposureValueRange
     */
    final void getExposureValueRange(ResponseListener<ExposureValueRange> listener) {
        // The range is built from the supported exposure list. The first entry is the minimum, the
        // last entry is the maximum, and the step is the gap between the first two entries. A
        // one-entry list gives step 0, and a null or empty list reports RESPONSE_INVALID.
        exposureSetting.getSupportedExposureValueRange(listener);
    }

    /**
     * Gets the applied exposure value.
     * To know the exposure range, use the {@link Setting#getExposureValueRange(ResponseListener)} method.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getExposureValue(ResponseListener<Float> listener) {
        // The value is read from the camera setting information reply, not from a separate
        // exposure query.
        exposureSetting.getExposureValue(listener);
    }

    /**
     * Sets the applied exposure value.
     * To know the exposure value, use the {@link Setting#getExposureValue(ResponseListener)} method.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param exposureValue the value to be set
     */
    final void setExposureValue(ResponseListener<Void> listener, float exposureValue) {
        // The float is not sent as given. It must lie between the first and last supported
        // entries, otherwise the call fails with REQUEST_INVALID. Before sending, it is snapped to
        // the nearest supported entry, with ties rounding up.
        exposureSetting.setExposureValue(listener, exposureValue);
    }

    /**
     * Gets the list of supported white balance.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see WhiteBalance
     */
    final void getSupportedWhiteBalances(ResponseListener<List<WhiteBalance>> listener) {
        // Like every method here, this returns nothing; the result or failure arrives only through
        // the listener.
        whiteBalanceSetting.getSupportedWhiteBalanceList(listener);
    }

    /**
     * Gets the applied white balance.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see WhiteBalance
     */
    final void getWhiteBalance(ResponseListener<WhiteBalance> listener) {
        whiteBalanceSetting.getWhiteBalance(listener);
    }

    /**
     * Sets the applied white balance.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param whiteBalance the value to be set
     */
    final void setWhiteBalance(ResponseListener<Void> listener, WhiteBalance whiteBalance) {
        // No check happens at this level; the value is passed to WhiteBalanceSettings unchanged.
        whiteBalanceSetting.setWhiteBalance(listener, whiteBalance);
    }

    /**
     * Gets the state of the photo High Dynamic Range (HDR).
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getBooleanSetting(ResponseListener<Boolean> listener) {
        // This pair handles photo HDR, and getBooleanSettingValue/setBooleanSettingValue handle
        // recording HDR. Both pairs use the same CameraHdrSettings instance and differ only by the
        // Value suffix, so swapping them changes the other HDR flag.
        booleanSetting.getPhotoHdrEnabled(listener);
    }

    /**
     * Sets the state of the photo High Dynamic Range (HDR).
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param isOn the boolean value indicating the new state (enabled or disabled)
     */
    final void setBooleanSetting(ResponseListener<Void> listener, boolean isOn) {
        // Sets photo HDR only; recording HDR is set through setBooleanSettingValue.
        booleanSetting.setPhotoHdrEnabled(listener, isOn);
    }

    /**
     * Gets the state of the recording High Dynamic Range (HDR).
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getBooleanSettingValue(ResponseListener<Boolean> listener) {
        // Reads recording HDR, not photo HDR, from the same controller as getBooleanSetting.
        booleanSetting.getRecordingHdrEnabled(listener);
    }

    /**
     * Sets the state of the recording High Dynamic Range (HDR).
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param isOn the boolean value indicating the new state (enabled or disabled)
     */
    final void setBooleanSettingValue(ResponseListener<Void> listener, boolean isOn) {
        // Sets recording HDR only; photo HDR is set through setBooleanSetting.
        booleanSetting.setRecordingHdrEnabled(listener, isOn);
    }

    /**
     * Gets the list of supported Time-Lapse intervals.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see TimeLapseInterval
     */
    final void getSupportedTimeLapseIntervals(ResponseListener<List<TimeLapseInterval>> listener) {
        timeLapseSetting.getSupportedTimeLapseIntervalList(listener);
    }

    /**
     * Gets the applied Time-Lapse interval.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see TimeLapseInterval
     */
    final void getTimeLapseInterval(ResponseListener<TimeLapseInterval> listener) {
        timeLapseSetting.getTimeLapseInterval(listener);
    }

    /**
     * Sets the applied Time-Lapse interval.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param timeLapseInterval the value to be set
     */
    final void setTimeLapseInterval(ResponseListener<Void> listener, TimeLapseInterval timeLapseInterval) {
        timeLapseSetting.setTimeLapseInterval(listener, timeLapseInterval);
    }

    /**
     * Gets the list of supported video looping durations.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see VideoLoopingRecordingTime
     */
    final void getSupportedVideoLoopingRecordingTimes(ResponseListener<List<VideoLoopingRecordingTime>> listener) {
        videoLoopingSetting.getSupportedVideoLoopingRecordingTimeList(listener);
    }

    /**
     * Gets the applied video looping duration.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see VideoLoopingRecordingTime
     */
    final void getVideoLoopingRecordingTime(ResponseListener<VideoLoopingRecordingTime> listener) {
        videoLoopingSetting.getVideoLoopingRecordingTime(listener);
    }

    /**
     * Sets the applied video looping duration.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param videoLoopingRecordingTime the value to be set
     */
    final void setVideoLoopingRecordingTime(ResponseListener<Void> listener, VideoLoopingRecordingTime videoLoopingRecordingTime) {
        videoLoopingSetting.setVideoLoopingRecordingTime(listener, videoLoopingRecordingTime);
    }

    /**
     * Gets the list of supported lens mode.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see LensMode
     */
    final void getSupportedLensModes(ResponseListener<List<LensMode>> listener) {
        lensModeSetting.getSupportedLensModeList(listener);
    }

    /**
     * Gets the lens mode setting of the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see LensMode
     */
    final void getLensMode(ResponseListener<LensMode> listener) {
        // Lens mode is read and written through the controller built with the StateManager, not
        // through the shared guard.
        lensModeSetting.getLensMode(listener);
    }

    /**
     * Sets the lens mode of the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param lensMode the mode to be applied
     */
    final void setLensMode(ResponseListener<Void> listener, LensMode lensMode) {
        lensModeSetting.setLensMode(listener, lensMode);
    }

    /**
     * Gets the list of supported ISO sensitivities.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see IsoSensitivity
     */
    final void getSupportedIsoSensitivities(ResponseListener<List<IsoSensitivity>> listener) {
        isoSetting.getSupportedIsoSensitivityList(listener);
    }

    /**
     * Gets the applied ISO sensitivity.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see IsoSensitivity
     */
    final void getIsoSensitivity(ResponseListener<IsoSensitivity> listener) {
        isoSetting.getIsoSensitivity(listener);
    }

    /**
     * Sets the applied ISO sensitivity.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param isoSensitivity the value to be set
     */
    final void setIsoSensitivity(ResponseListener<Void> listener, IsoSensitivity isoSensitivity) {
        isoSetting.setIsoSensitivity(listener, isoSensitivity);
    }

    /**
     * Gets the list of supported timers.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see Timer
     */
    final void getSupportedTimers(ResponseListener<List<Timer>> listener) {
        timerSetting.getSupportedTimerList(listener);
    }

    /**
     * Gets the applied timer.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see Timer
     */
    final void getTimer(ResponseListener<Timer> listener) {
        timerSetting.getTimer(listener);
    }

    /**
     * Sets the applied timer.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param timer the value to be set
     */
    final void setTimer(ResponseListener<Void> listener, Timer timer) {
        timerSetting.setTimer(listener, timer);
    }

    /**
     * Gets the list of supported Sharpness.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see Sharpness
     */
    final void getSupportedSharpnesses(ResponseListener<List<Sharpness>> listener) {
        sharpnessSetting.getSupportedSharpnessList(listener);
    }

    /**
     * Gets the applied sharpness type.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see Sharpness
     */
    final void getSharpness(ResponseListener<Sharpness> listener) {
        sharpnessSetting.getSharpness(listener);
    }

    /**
     * Sets the applied sharpness type.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param sharpness the value to be set
     */
    final void setSharpness(ResponseListener<Void> listener, Sharpness sharpness) {
        sharpnessSetting.setSharpness(listener, sharpness);
    }

    /**
     * Gets the state of the Wind cut.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getToggleSetting(ResponseListener<Boolean> listener) {
        // toggleSetting is the wind cut controller. The enabled state comes back through the
        // listener, not as a return value.
        toggleSetting.isWindCutEnabled(listener);
    }

    /**
     * Sets the state of the Wind cut.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param isOn the boolean value indicating the new state (enabled or disabled)
     */
    final void setToggleSetting(ResponseListener<Void> listener, boolean isOn) {
        // Sets wind cut on the same controller that getToggleSetting reads.
        toggleSetting.setWindCutEnabled(listener, isOn);
    }

    /**
     * Gets the list of supported main lens.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see MainLens
     */
    final void getSupportedMainLenses(ResponseListener<List<MainLens>> listener) {
        mainLensSetting.getSupportedMainLensList(listener);
    }

    /**
     * Gets the applied main lens.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @see MainLens
     */
    final void getMainLens(ResponseListener<MainLens> listener) {
        mainLensSetting.getMainLens(listener);
    }

    /**
     * Sets the applied main lens.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param mainLens the value to be set
     */
    final void setMainLens(ResponseListener<Void> listener, MainLens mainLens) {
        mainLensSetting.setMainLens(listener, mainLens);
    }

    /**
     * Gets the list of supported photo resolutions of the given shooting mode and lens count of the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode requested shooting mode
     * @param lensCount requested lens count
     * @see LensCount
     * @see PhotoResolution
     */
    final void getSupportedPhotoResolutions(ResponseListener<List<PhotoResolution>> listener, ShootingMode shootingMode, LensCount lensCount) {
        // Both the shooting mode and the lens count are passed through unchanged. The resolution
        // calls need both keys to pick the list or value.
        resolutionSetting.getSupportedPhotoResolutionList(listener, shootingMode, lensCount);
    }

    /**
     * Gets the photo resolution of the given shooting mode of camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode requested shooting mode
     * @param lensCount requested lens count
     * @see LensCount
     * @see PhotoResolution
     */
    final void getPhotoResolution(ResponseListener<PhotoResolution> listener, ShootingMode shootingMode, LensCount lensCount) {
        resolutionSetting.getPhotoResolution(listener, shootingMode, lensCount);
    }

    /**
     * Sets the applied photo resolution of the given shooting mode.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode the shooting mode for which the resolution that must be changed
     * @param lensCount lens number
     * @param photoResolution the value to be set
     * @see ShootingMode
     * @see LensCount
     * @see PhotoResolution
     */
    final void setPhotoResolution(ResponseListener<Void> listener, ShootingMode shootingMode, LensCount lensCount, PhotoResolution photoResolution) {
        // The resolution is set for the given shooting mode and lens count pair; this layer does
        // not check it against the supported list.
        resolutionSetting.setPhotoResolution(listener, shootingMode, lensCount, photoResolution);
    }

    /**
     * Gets the list of resolutions for video of the given shooting mode.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode the shooting mode for which you want the supported video resolution
     * @param lensCount lens number
     * @see LensCount
     * @see RecordingResolution
     */
    final void getSupportedRecordingResolutions(ResponseListener<List<RecordingResolution>> listener, ShootingMode shootingMode, LensCount lensCount) {
        resolutionSetting.getSupportedRecordingResolutionList(listener, shootingMode, lensCount);
    }

    /**
     * Gets the video resolution of the given shooting mode.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode the shooting mode for which you want the supported video resolution
     * @param lensCount lens number
     * @see LensCount
     * @see RecordingResolution
     */
    final void getRecordingResolution(ResponseListener<RecordingResolution> listener, ShootingMode shootingMode, LensCount lensCount) {
        resolutionSetting.getRecordingResolution(listener, shootingMode, lensCount);
    }

    /**
     * Sets the applied resolution for video of the given shooting mode.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode the shooting mode for which the resolution that must be changed
     * @param lensCount lens number
     * @param recordingResolution the value to be set
     * @see ShootingMode
     * @see LensCount
     * @see RecordingResolution
     */
    final void setRecordingResolution(ResponseListener<Void> listener, ShootingMode shootingMode, LensCount lensCount, RecordingResolution recordingResolution) {
        // The recording resolution is set for the given shooting mode and lens count pair; this
        // layer does not check it against the supported list.
        resolutionSetting.setRecordingResolution(listener, shootingMode, lensCount, recordingResolution);
    }

    /**
     * Gets the list of supported shooting modes.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getSupportedShootingModes(ResponseListener<List<ShootingMode>> listener) {
        shootingModeSetting.getSupportedShootingModeList(listener);
    }

    /**
     * Gets the applied shooting mode of the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getShootingMode(ResponseListener<ShootingMode> listener) {
        shootingModeSetting.getShootingMode(listener);
    }

    /**
     * Sets the applied shooting mode of the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param shootingMode shooting mode to be applied
     * @see ShootingMode
     */
    final void setShootingMode(ResponseListener<ShootingMode> listener, ShootingMode shootingMode) {
        // Unlike the other setters, this listener is typed ShootingMode, so a success delivers a
        // ShootingMode value instead of Void.
        shootingModeSetting.setShootingMode(listener, shootingMode);
    }

}
