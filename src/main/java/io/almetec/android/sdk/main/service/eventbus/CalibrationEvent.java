package io.almetec.android.sdk.main.service.eventbus;

/**
 * Result of a calibration request handled by CalibrationService's generic callbacks.
 */
public class CalibrationEvent extends GlobalEvent<String> {
}
