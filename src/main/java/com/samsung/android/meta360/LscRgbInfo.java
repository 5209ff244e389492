package com.samsung.android.meta360;

/**
 * Lens shading coefficients of the video PWL engine, filled by LscParam: rgb holds the R, GR and
 * GB rows, blue the B row and gain the gain row. Every row starts at zero.
 */
public class LscRgbInfo {
    public Row[] blue = rows();
    public Row[] rgb = rows();
    public Row[] gain = rows();

    /** One row of coefficients. */
    public static class Row {
        public float[] coefs = new float[12];
    }

    private static Row[] rows() {
        Row[] rows = new Row[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Row();
        }
        return rows;
    }
}
