/*
 * Parses flat double arrays of lens calibration data into per-lens colour gain tables and one set
 * of optical axis parameters. The constructor slices the colour array into 35-value blocks that
 * start after index 0. OpticalColor splits each block into five 7-value strips, and OpticalAxis
 * reads the axis array. Callers get the first block for the front lens, the second for the rear,
 * and the axis values through getAxisInformation. Short input gives fewer colour blocks, or an
 * axis whose fields are left unset.
 */
package com.samsung.android.sdk.gear360.device.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OpticalCalibration {

    public enum LensDirection {
        FRONT,
        REAR
    }

    public class OpticalColor {
        private double[] mRedGain;
        private double[] mGreenGain;
        private double[] mBlueGain;
        private double[] mGainGamma;
        private double[] mGainDeGamma;

        /**
         * If rawData holds fewer than five strips, this returns early and every gain array stays
         * null. Strips are copied in the order red, green, blue, then de-gamma from 3*dataCount
         * and gamma from 4*dataCount; with dataCount 7 the offsets are 0, 7, 14, 21 and 28.
         */
        OpticalColor(double[] rawData, int dataCount) {
            if (rawData.length < (dataCount * 5)) {
                return;
            }
            mRedGain = new double[dataCount];
            mGreenGain = new double[dataCount];
            mBlueGain = new double[dataCount];
            mGainGamma = new double[dataCount];
            mGainDeGamma = new double[dataCount];
            System.arraycopy(rawData, 0, mRedGain, 0, dataCount);
            System.arraycopy(rawData, dataCount, mGreenGain, 0, dataCount);
            System.arraycopy(rawData, (dataCount << 1), mBlueGain, 0, dataCount);
            System.arraycopy(rawData, (dataCount * 3), mGainDeGamma, 0, dataCount);
            System.arraycopy(rawData, (dataCount << 2), mGainGamma, 0, dataCount);
        }

        public double[] getRedGain() {
            return mRedGain;
        }

        public double[] getGreenGain() {
            return mGreenGain;
        }

        public double[] getBlueGain() {
            return mBlueGain;
        }

        public double[] getGainGamma() {
            return mGainGamma;
        }

        public double[] getGainDeGamma() {
            return mGainDeGamma;
        }
    }

    public class OpticalAxis {
        private double mCenterX1;
        private double mCenterY1;
        private double mCenterX2;
        private double mCenterY2;
        private double mMinRadiusLeft;
        private double mMinRadiusRight;
        private double[] mAffineLeft;
        private double[] mAffineRight;

        /**
         * Needs at least 13 values and a first value of exactly 2; otherwise every double stays 0
         * and both affine arrays stay null. Indices 1 to 6 fill the centres and radii, 7 to 9 the
         * left affine values and 10 to 12 the right.
         */
        OpticalAxis(double[] mRawData) {
            if (mRawData == null || mRawData.length < 13 || mRawData[0] != 2) {
                return;
            }
            mCenterX1 = mRawData[1];
            mCenterY1 = mRawData[2];
            mCenterX2 = mRawData[3];
            mCenterY2 = mRawData[4];
            mMinRadiusLeft = mRawData[5];
            mMinRadiusRight = mRawData[6];
            mAffineLeft = new double[3];
            System.arraycopy(mRawData, 7, mAffineLeft, 0, 3);
            mAffineRight = new double[3];
            System.arraycopy(mRawData, 10, mAffineRight, 0, 3);
        }

        public double getCenterX1() {
            return mCenterX1;
        }

        public double getCenterY1() {
            return mCenterY1;
        }

        public double getCenterX2() {
            return mCenterX2;
        }

        public double getCenterY2() {
            return mCenterY2;
        }

        public double getMinRadiusLeft() {
            return mMinRadiusLeft;
        }

        public double getMinRadiusRight() {
            return mMinRadiusRight;
        }

        public double[] getAffineLeft() {
            return mAffineLeft;
        }

        public double[] getAffineRight() {
            return mAffineRight;
        }
    }

    private static final int OPTICAL_COLOR_STRIP_SIZE = 7;
    private static final int OPTICAL_COLOR_TOTAL_SIZE = 35;
    private final List<OpticalColor> mColors = new ArrayList<>();
    private final OpticalAxis mAxis;

    /**
     * colorData must be non-null, and its index 0 is skipped. A block of 35 values is read only
     * while a full block fits; a length of 71 yields blocks at 1 and 36, while a length of 70
     * yields one block and drops the partial rest.
     */
    public OpticalCalibration(double[] colorData, double[] axisData) {
        int dataIndex = 1;
        while (dataIndex < colorData.length) {
            if (colorData.length < (dataIndex + OPTICAL_COLOR_TOTAL_SIZE)) {
                break;
            }
            mColors.add(new OpticalColor(Arrays.copyOfRange(colorData, dataIndex, dataIndex + OPTICAL_COLOR_TOTAL_SIZE), OPTICAL_COLOR_STRIP_SIZE));
            dataIndex += OPTICAL_COLOR_TOTAL_SIZE;
        }
        mAxis = new OpticalAxis(axisData);
    }

    public OpticalCalibration.OpticalAxis getAxisInformation() {
        return mAxis;
    }

    /**
     * FRONT maps to the first parsed block and REAR to the second; null is returned when that
     * block was not parsed.
     */
    public OpticalCalibration.OpticalColor getColorInformation(LensDirection direction) {
        switch (direction) {
            case FRONT:
                if (mColors != null && mColors.size() > 0) {
                    return mColors.get(0);
                }
                break;
            case REAR:
                if (mColors != null && mColors.size() > 1) {
                    return mColors.get(1);
                }
                break;
            default:
                return null;
        }
        return null;
    }
}
