/*
 * Holds one row of twelve float coefficients, all starting at zero.
 */
package com.samsung.android.sdk.gear360.core.data;

class CoefficientRow {
    float[] coefficients = new float[12];

    private CoefficientRow() {}

    CoefficientRow(byte marker) {
        this();
    }
}
