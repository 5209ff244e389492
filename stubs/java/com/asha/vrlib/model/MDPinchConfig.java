// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: zoom (pinch
// scale) limits. A larger scale is a narrower field of view.
package com.asha.vrlib.model;

public class MDPinchConfig {
    private float min = 1f;
    private float max = 1f;
    private float defaultValue = 1f;
    private float sensitivity = 1f;

    public MDPinchConfig setMin(float min) {
        this.min = min;
        return this;
    }

    public MDPinchConfig setMax(float max) {
        this.max = max;
        return this;
    }

    public MDPinchConfig setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
        return this;
    }

    public MDPinchConfig setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
        return this;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getDefaultValue() {
        return defaultValue;
    }
}
