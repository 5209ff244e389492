package com.samsung.android.meta360;

/**
 * Lens shading coefficients of the video PWL engine, filled by LscParam: b holds the R, GR and GB
 * rows, a the B row and c the gain row. Every row starts at zero.
 */
public class LscRgbInfo {
    public Row[] a = rows();
    public Row[] b = rows();
    public Row[] c = rows();

    /** One row of coefficients. */
    public static class Row {
        public float[] a = new float[12];
    }

    private static Row[] rows() {
        Row[] rows = new Row[3];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Row();
        }
        return rows;
    }
}
