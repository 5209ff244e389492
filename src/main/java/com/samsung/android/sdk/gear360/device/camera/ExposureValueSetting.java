/*
 * Reads and changes the camera's exposure value over the connection. The supported exposure values
 * arrive asynchronously from the supported-list provider as strings and are treated as ascending:
 * the first and last entries give the minimum and maximum, and the gap between the first two gives
 * the step. Reading the current value sends a setting-information command. Setting a value first
 * claims the setting state through the guard, checks the range, snaps the value to a listed entry
 * and sends that entry; after a successful claim, each reported outcome returns the guard to IDLE.
 * Results reach callers only through listener callbacks, and a null listener is skipped.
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
import com.samsung.android.sdk.gear360.core.state.ShootingState;
import com.samsung.android.sdk.gear360.device.SupportedListProvider;
import com.samsung.android.sdk.gear360.device.data.ExposureValueRange;
import com.samsung.android.sdk.gear360.util.Debug;

import java.math.BigDecimal;
import java.util.List;

/**
 * The {@code ExposureValueSetting} class allows you to manage the exposure value of the camera module.
 */
class ExposureValueSetting {

    /**
     * Log tag passed to every Debug call in this class.
     */
    static final String TAG = "a";

    final ConnectionManager connectionManager;
    final CommandFactory commandFactory;
    private final SupportedListProvider supportedListProvider;
    /**
     * May be null; each use is null-checked, and with no guard setExposureValue neither claims nor
     * releases the setting state.
     */
    final SettingStateController stateGuard;

    /**
     * Constructor for the {@code ExposureValueSetting} class.
     *
     * @param connectionManager   the {@link ConnectionManager} used to send commands
     * @param commandFactory      the {@link CommandFactory} used to create commands
     */
    ExposureValueSetting(ConnectionManager connectionManager, CommandFactory commandFactory, SupportedListProvider supportedListProvider, SettingStateController stateGuard) {
        this.connectionManager = connectionManager;
        this.commandFactory = commandFactory;
        this.supportedListProvider = supportedListProvider;
        this.stateGuard = stateGuard;
    }

    /**
     * Gets the supported exposure value range.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getSupportedExposureValueRange(final ResponseListener<ExposureValueRange> listener) {

        // The range is built inside the provider's success callback, so this method returns before
        // any result exists.
        supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {
            @Override
            public void onSucceed(final List<String> exposureValues) {
                Debug.debug(TAG, "Success Supported exposure value list : " + exposureValues);
                // A null or empty list cannot yield a minimum or maximum, so it is reported as
                // RESPONSE_INVALID instead of as a range.
                if (exposureValues == null || exposureValues.isEmpty()) {
                    if (listener != null) {
                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "Supported exposure values is invalid");
                    }
                } else {
                    if (listener != null) {
                        // The range is only built when a listener exists to receive it.
                        final ExposureValueRange exposureValueRange = new ExposureValueRange();
                        exposureValueRange.setMin(Float.parseFloat(exposureValues.get(0)));
                        exposureValueRange.setMax(Float.parseFloat(exposureValues.get(exposureValues.size() - 1)));
                        // The step is the difference between the first two entries. For example,
                        // ["-2.0","-1.5",...,"2.0"] gives min -2.0, max 2.0 and step 0.5.
                        // Subtracting as BigDecimal from the strings avoids float rounding in the
                        // difference, so "0.3" minus "0.1" is exactly 0.2 before conversion. A
                        // single-entry list gives step 0. Only the first gap is measured.
                        float step = exposureValues.size() > 1 ? new BigDecimal(exposureValues.get(1)).subtract(new BigDecimal(exposureValues.get(0))).floatValue() : 0;
                        exposureValueRange.setStep(step);
                        Debug.debug(TAG, "exposureValueRange : " + exposureValueRange.toString());
                        listener.onSucceed(exposureValueRange);
                    }
                }
            }

            @Override
            public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getSupportedExposureValueRange : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                if (listener != null) {
                    // The provider's error code and message are passed through unchanged.
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.EXPOSURE_VALUE);
    }

    /**
     * Gets the exposure value currently applied to the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     */
    final void getExposureValue(final ResponseListener<Float> listener) {
        CommandListener commandListener = new CommandListener() {
            @Override
            public void onDataReceived(Object data) {
                // The current exposure value is taken from the whole setting-information reply.
                SettingInformation settingInformation = (SettingInformation)data;
                Debug.debug(TAG, "Success getExposureValue : " + settingInformation.getExposureValue());
                if (listener!= null) {
                    listener.onSucceed(settingInformation.getExposureValue());
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                Debug.error(TAG, "Fail getExposureValue : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                if (listener != null) {
                    // The command layer's int error code is mapped to a ResponseListener.ErrorCode
                    // before it is reported.
                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                }
            }
        };
        // The reply to this command is routed to the commandListener above.
        connectionManager.sendMessage(commandFactory.createCommand(CommandId.GET_SETTING_INFORMATION_PHONE_CAMERA, commandListener));
    }

    /**
     * Sets the given exposure value to the camera.
     *
     * @param listener the response listener to notify the response of this action (success or failure)
     * @param exposureValue exposure value to be applied on the camera
     * @see ExposureValueRange
     */
    final void setExposureValue(final ResponseListener<Void> listener, final float exposureValue) {

        // The guard is asked to move to SETTING, with LANDSCAPE_HDR passed as the shooting-state
        // argument. When it returns false, the method stops here, and this method sends the
        // listener no callback of its own.
        if (stateGuard != null && !stateGuard.changeSettingState(listener, CameraSettingState.SETTING, ShootingState.LANDSCAPE_HDR)) {
            return;
        }

        supportedListProvider.getSupportedValues(new ResponseListener<List<String>>() {
            @Override
            public void onSucceed(final List<String> exposureValues) {
                if (exposureValues == null || exposureValues.isEmpty()) {
                    if (stateGuard != null) {
                        // Each failure branch below resets the guard to IDLE before notifying the
                        // listener, passing null as the guard's listener.
                        stateGuard.changeState(null, CameraSettingState.IDLE);
                    }
                    if (listener != null) {
                        listener.onFailed(ResponseListener.ErrorCode.RESPONSE_INVALID, "Supported exposure values is invalid");
                    }
                } else {

                    float minValue = Float.parseFloat(exposureValues.get(0));
                    float maxValue = Float.parseFloat(exposureValues.get(exposureValues.size() - 1));

                    // The bounds are inclusive. With -2.0..2.0, a request of 2.0 passes and 2.5
                    // fails as REQUEST_INVALID.
                    if ((exposureValue < minValue) || (exposureValue > maxValue)) {
                        if (stateGuard != null) {
                            stateGuard.changeState(null, CameraSettingState.IDLE);
                        }
                        if (listener != null) {
                            listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "Out of exposure value range");
                        }
                        return;
                    }

                    // Rounds the requested value to the nearest supported step
                    final String correctValue = new Object() {
                        // Rounds to the nearest entry by adding half a step and then finding the
                        // entry whose interval [v(i), v(i+1)) holds the shifted value. With step
                        // 0.5, 0.3 becomes 0.55, which lies in [0.5, 1.0), so "0.5" is chosen. A
                        // request of 0.2 becomes 0.45, which gives "0.0". A tie such as 0.25
                        // becomes exactly 0.5, so ties round up. The result is the list's own
                        // string, not a reformatted float.
                        String convertToExposureValueFormat(final float step, final float exposureValue, final List<String> exposureValues) {
                            String convertedValue = null;
                            // An exact maximum, or a value within half a step below it, maps to
                            // the last entry. For example, 1.8 + 0.25 = 2.05 >= 2.0 gives "2.0".
                            if (exposureValue == maxValue) {
                                convertedValue = exposureValues.get(exposureValues.size() - 1);
                            } else if ((exposureValue + step / 2) >= maxValue) {
                                convertedValue = exposureValues.get(exposureValues.size() - 1);
                            } else {
                                // The loop checks only intervals up to the second-to-last entry,
                                // because values at or above the maximum were handled above.
                                for (int i = 0; i < exposureValues.size() - 1; i++) {
                                    if (((exposureValue + step / 2) >= Float.parseFloat(exposureValues.get(i))) &&
                                            ((exposureValue + step / 2) < Float.parseFloat(exposureValues.get(i + 1)))) {
                                        convertedValue = exposureValues.get(i);
                                        break;
                                    }
                                }
                                // If no interval holds the shifted value, null is returned, and
                                // the caller reports it as out of range.
                                if (convertedValue == null) {
                                    return null;
                                }
                            }
                            return convertedValue;
                        }
                    }.convertToExposureValueFormat(exposureValues.size() > 1 ? new BigDecimal(exposureValues.get(1)).subtract(new BigDecimal(exposureValues.get(0))).floatValue() : 0, exposureValue, exposureValues);

                    // A null match is treated like an out-of-range request: the state returns to
                    // IDLE and REQUEST_INVALID is reported.
                    if (correctValue == null) {
                        if (stateGuard != null) {
                            stateGuard.changeState(null, CameraSettingState.IDLE);
                        }
                        if (listener != null) {
                            listener.onFailed(ResponseListener.ErrorCode.REQUEST_INVALID, "Out of exposure value range");
                        }
                    } else {
                        CommandListener commandListener = new CommandListener() {
                            @Override
                            public void onDataReceived(Object data) {
                                Debug.debug(TAG, "Success " + CommandId.EXPOSURE_VALUE_REQUEST_PHONE_CAMERA);
                                if (stateGuard != null) {
                                    // The guard returns to IDLE whether the camera accepts or
                                    // rejects the value.
                                    stateGuard.changeState(null, CameraSettingState.IDLE);
                                }
                                if (listener != null) {
                                    listener.onSucceed(null);
                                }
                            }

                            @Override
                            public void onFailed(int errorCode, String errorMessage) {
                                Debug.error(TAG, "Fail " + CommandId.EXPOSURE_VALUE_REQUEST_PHONE_CAMERA + " : " + errorCode + "-" + (errorMessage != null ? errorMessage : ""));
                                if (stateGuard != null) {
                                    stateGuard.changeState(null, CameraSettingState.IDLE);
                                }
                                if (listener != null) {
                                    listener.onFailed(ResponseListener.ErrorCode.convertFrom(errorCode), errorMessage);
                                }
                            }
                        };
                        // The matched supported string goes to the camera as the command argument,
                        // not the raw float the caller passed in.
                        connectionManager.sendMessage(commandFactory.createCommand(CommandId.EXPOSURE_VALUE_REQUEST_PHONE_CAMERA, commandListener, correctValue));
                    }

                }
            }

            @Override
            public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
                // A failure to fetch the supported list also releases the SETTING state before the
                // error is passed on unchanged.
                if (stateGuard != null) {
                    stateGuard.changeState(null, CameraSettingState.IDLE);
                }
                if (listener != null) {
                    listener.onFailed(errorCode, errorMessage);
                }
            }
        }, SupportedSetting.EXPOSURE_VALUE);
    }

}
