package com.samsung.android.meta360.globe;

import com.samsung.android.meta360.LscRgbInfo;

/**
 * Builds the flat coefficient array passed to the video PWL engine.
 */
public class LscParam {
    static {
        LscParam.class.getSimpleName();
    }

    public enum LSCMode {
        VIDEO,
        IMAGE
    }


    // Set PWL Info
    public static double[] buildLscParams(int _color_temperature) {
        // 35 slots = 3 groups from rgb × 7 + 7 from blue[0] + 7 from gain[0]. The copy loops below
        // must fill exactly this many, or trailing slots stay zero or idx runs past the end.
        double[] lsc_param_info = new double[35];
        LscRgbInfo pwl_info = new LscRgbInfo();

        // Temperature Condition
        {
            // Integer division picks the bucket: below 400 (negatives included) takes this branch,
            // 1300 and up the next, and 400 to 1299 the last. For example 399 gives 3, 1299 gives
            // 12 and 1300 gives 13. Only rgb[0] depends on temperature.
            if (_color_temperature / 100 < 4) {
                // R
                pwl_info.rgb[0].coefs[3 * 2] = 0.000000f;
                pwl_info.rgb[0].coefs[5] = 12.469266f;
                // 7 - 3 is index 4, and 3 * 2 above is index 6, so each group sets all seven
                // indices 0 to 6.
                pwl_info.rgb[0].coefs[7 - 3] = -21.930264f;
                pwl_info.rgb[0].coefs[3] = 13.696434f;
                pwl_info.rgb[0].coefs[2] = -2.6848328f;
                pwl_info.rgb[0].coefs[1] = 0.35713732f;
                pwl_info.rgb[0].coefs[0] = 1.0f;
            } else if (_color_temperature / 100 > 12) {
                // R
                pwl_info.rgb[0].coefs[3 * 2] = 0.000000f;
                pwl_info.rgb[0].coefs[5] = 12.136405f;
                pwl_info.rgb[0].coefs[7 - 3] = -20.940197f;
                pwl_info.rgb[0].coefs[3] = 12.792779f;
                pwl_info.rgb[0].coefs[2] = -2.3722894f;
                pwl_info.rgb[0].coefs[1] = 0.32575238f;
                pwl_info.rgb[0].coefs[0] = 1.0f;
            } else {
                // R
                pwl_info.rgb[0].coefs[3 * 2] = 0.000000f;
                pwl_info.rgb[0].coefs[5] = 12.556642f;
                pwl_info.rgb[0].coefs[7 - 3] = -22.083935f;
                pwl_info.rgb[0].coefs[3] = 13.792410f;
                pwl_info.rgb[0].coefs[2] = -2.7036464f;
                pwl_info.rgb[0].coefs[1] = 0.35963988f;
                pwl_info.rgb[0].coefs[0] = 1.0f;
            }
        }

        {
            // GR
            pwl_info.rgb[1].coefs[3 * 2] = 0.0000f;
            pwl_info.rgb[1].coefs[5] = 11.095786f;
            pwl_info.rgb[1].coefs[7 - 3] = -19.239775f;
            pwl_info.rgb[1].coefs[3] = 11.870065f;
            pwl_info.rgb[1].coefs[2] = -2.184522f;
            pwl_info.rgb[1].coefs[1] = 0.31472424f;
            pwl_info.rgb[1].coefs[0] = 1.0f;
        }

        {
            // GB
            pwl_info.rgb[2].coefs[3 * 2] = 0.0000f;
            pwl_info.rgb[2].coefs[5] = 9.083004f;
            pwl_info.rgb[2].coefs[7 - 3] = -15.132048f;
            pwl_info.rgb[2].coefs[3] = 8.989516f;
            pwl_info.rgb[2].coefs[2] = -1.3867853f;
            pwl_info.rgb[2].coefs[1] = 0.24483758f;
            pwl_info.rgb[2].coefs[0] = 1.0f;
        }

        {
            // B
            pwl_info.blue[0].coefs[3 * 2] = 2.998551f;
            pwl_info.blue[0].coefs[5] = -5.348160f;
            pwl_info.blue[0].coefs[7 - 3] = 4.030108f;
            pwl_info.blue[0].coefs[3] = -1.278910f;
            pwl_info.blue[0].coefs[2] = 0.329584f;
            pwl_info.blue[0].coefs[1] = 0.268828f;
            pwl_info.blue[0].coefs[0] = 0.000000f;
        }

        {
            // Gain
            pwl_info.gain[0].coefs[3 * 2] = 2.603542f;
            pwl_info.gain[0].coefs[5] = -7.357510f;
            pwl_info.gain[0].coefs[7 - 3] = 5.981702f;
            pwl_info.gain[0].coefs[3] = 1.560540f;
            pwl_info.gain[0].coefs[2] = -5.362900f;
            pwl_info.gain[0].coefs[1] = 3.574624f;
            pwl_info.gain[0].coefs[0] = 0.000000f;
        }

        //////////////////////////////////////// 비디오 PWL 엔진 입력 ////////////////////////////////////////

        // RGB
        int idx = 0;
        // The order is fixed: rgb[0], rgb[1], rgb[2], then blue[0], then gain[0], each copied as
        // coefficient 0 to 6. So rgb[1].coefs[0] lands at 7, blue[0].coefs[0] at 21 and
        // gain[0].coefs[0] at 28, and idx ends at 35.
        for (int ch = 0; ch < 3; ch++) {
            for (int coef = 0; coef < 7; coef++) {
                lsc_param_info[idx++] = pwl_info.rgb[ch].coefs[coef];
            }
        }

        // B
        for (int ch = 0; ch < 1; ch++) {
            for (int coef = 0; coef < 7; coef++) {
                lsc_param_info[idx++] = pwl_info.blue[ch].coefs[coef];
            }
        }

        // Gain
        for (int ch = 0; ch < 1; ch++) {
            for (int coef = 0; coef < 7; coef++) {
                lsc_param_info[idx++] = pwl_info.gain[ch].coefs[coef];
            }
        }
        return lsc_param_info;
    }


}
