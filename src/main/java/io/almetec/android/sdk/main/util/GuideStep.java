/*
 * Lists guide steps, each tied to a fixed integer code: END is 0 and the rest run from 1 to 7 in
 * declaration order.
 */
package io.almetec.android.sdk.main.util;

public enum GuideStep {
    END(0),
    BATTERY_LEVEL(1),
    FISHEYE(2),
    HDR(3),
    BRIGHTNESS(4),
    AUTO_FOCUS(5),
    CAPTURE(6),
    FLICKER(7);

    private int value;

    private GuideStep(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
