/*
 * Holds only a static initializer that builds a local table of double values when the class is
 * loaded.
 */
package com.samsung.android.meta360.globe;

public class CalibrationInfo {

    static {

        // The table is laid out in rows of three, and its last row holds a single value, for
        // nineteen entries in all.
        double []   R_PWLInfoRI_table          =
        {
             1.109177E+07,    3.222845E+07,   -4.907757E+06,
              2.4806251E+07,    -28662,  289858,
             2.005918701E+09,    2.049321044E+09,   7.7023956E+07,
             -5854,    -413265,   -604595,
             -404086,    -212252,    -400000,
             -416653,    -607725,    -404657,
             -209534,
        };
    }

}
