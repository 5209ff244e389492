/*
 * Holds a snapshot of camera settings and status as plain fields with getter/setter pairs, and
 * turns two raw calibration payloads into double arrays. setOpaxData converts a list of decimal
 * strings through parseOpaxData. setOpaiData converts a hex string through parseOpaiData, which
 * calls buildCoefficients twice; each call fills a CoefficientTable and flattens it. Every field
 * starts at its Java default, so getters return null, zero or false until the matching setter
 * runs. toString then prints the stored values, with the arrays printed through Arrays.toString.
 */
package com.samsung.android.sdk.gear360.core.data;

import com.samsung.android.sdk.gear360.util.Debug;

import java.util.Arrays;
import java.util.List;

public class SettingInformation {
    /**
     * Log tag passed to Debug.error whenever a numeric parse fails in either parser.
     */
    private final String mTag = SettingInformation.class.getSimpleName();

    private String mShootingMode;
    private String mPhotoResolution;
    private String mDualPhotoResolution;
    private String mVideoResolution;
    private String mDualVideoResolution;
    private float mExposureValue;
    private String mIsoSensitivity;
    private String mWhiteBalance;
    private String mCardStatus;
    private String mDeviceStatus;
    private String mBeepVolume;
    private boolean mIsLedOn;
    private String mAutoPowerOffTime;
    private boolean mIsPhotoHdrOn;
    private boolean mIsRecordingHdrOn;
    private boolean mIsWindCutOn;
    private String mSharpness;
    private String mLendsMode;
    private String mTimeLapseInterval;
    private String mVideoLoopingRecordingTime;
    private String mTimer;
    private String mMainLens;
    /**
     * Backing field for getBatteryLevel and setBatteryLevel; toString prints it under this
     * spelling.
     */
    private int mBatterLevel;
    private String mChargingStatus;
    private String mFwVersion;
    private String mDeviceName;
    private String mVersion;
    private int mAvailableShot;
    private long mRemainRecordingTime;
    private String mLastFileUrl;
    private int mFileCount;
    private String mTimeLapseResolution;
    private String mDualTimeLapseResolution;
    private String mVideoLoopingResolution;
    private String mDualVideoLoopingResolution;
    private String mLandscapeHdrResolution;
    private String mDualLandscapeHdrResolution;
    /**
     * setSupportedModes stores the caller's list reference and getSupportedModes hands that same
     * reference back, so edits to the list on either side are visible through this object.
     */
    private List<String> mSupportedModeList;
    private List<String> mSupportedLbcResolutionList;
    private List<String> mSupportedDualLbcResolutionList;
    /**
     * Null until setOpaxData runs, and set back to null when the payload is empty, is not version
     * 2 or has an unparsable element.
     */
    private double[] mOpaxData;
    /**
     * Null until setOpaiData succeeds; otherwise 71 values: the version, then 35 luma-derived and
     * 35 green-derived coefficients.
     */
    private double[] mOpaiData;

    public final String getShootingMode() {
        return mShootingMode;
    }

    public final void setShootingMode(final String mShootingMode) {
        this.mShootingMode = mShootingMode;
    }

    public final String getPhotoResolution() {
        return mPhotoResolution;
    }

    public final void setPhotoResolution(final String mPhotoResolution) {
        this.mPhotoResolution = mPhotoResolution;
    }

    public final String getVideoResolution() {
        return mVideoResolution;
    }

    public final void setVideoResolution(final String mVideoResolution) {
        this.mVideoResolution = mVideoResolution;
    }

    public final float getExposureValue() {
        return mExposureValue;
    }

    public final void setExposureValue(final float mExposureValue) {
        this.mExposureValue = mExposureValue;
    }

    public final String getIsoSensitivity() {
        return mIsoSensitivity;
    }

    public final void setIsoSensitivity(final String mIsoSensitivity) {
        this.mIsoSensitivity = mIsoSensitivity;
    }

    public final String getWhiteBalance() {
        return mWhiteBalance;
    }

    public final void setWhiteBalance(final String mWhiteBalance) {
        this.mWhiteBalance = mWhiteBalance;
    }

    /**
     * Card status, device status, firmware version, device name, available shots, remaining time,
     * file count and the two LBC lists have setters only; their values are read back only through
     * toString.
     */
    public final void setCardStatus(final String mCardStatus) {
        this.mCardStatus = mCardStatus;
    }

    public final void setDeviceStatus(final String mDeviceStatus) {
        this.mDeviceStatus = mDeviceStatus;
    }

    public final String getBeepVolume() {
        return mBeepVolume;
    }

    public final void setBeepVolume(final String mBeepVolume) {
        this.mBeepVolume = mBeepVolume;
    }

    public final boolean isLedOn() {
        return mIsLedOn;
    }

    public final void setLedOn(final boolean isLedOn) {
        this.mIsLedOn = isLedOn;
    }

    public final String getAutoPowerOffTime() {
        return mAutoPowerOffTime;
    }

    public final void setAutoPowerOffTime(final String mAutoPowerOffTime) {
        this.mAutoPowerOffTime = mAutoPowerOffTime;
    }

    public final boolean isPhotoHdrOn() {
        return mIsPhotoHdrOn;
    }

    public final void setPhotoHdrOn(final boolean isPhotoHdrOn) {
        this.mIsPhotoHdrOn = isPhotoHdrOn;
    }

    public final boolean isRecordingHdrOn() {
        return mIsRecordingHdrOn;
    }

    public final void setRecordingHdrOn(final boolean isRecordingHdrOn) {
        this.mIsRecordingHdrOn = isRecordingHdrOn;
    }

    public final boolean isWindCutOn() {
        return mIsWindCutOn;
    }

    public final void setWindCutOn(final boolean isWindCutOn) {
        this.mIsWindCutOn = isWindCutOn;
    }

    public final String getSharpness() {
        return mSharpness;
    }

    public final void setSharpness(final String mSharpness) {
        this.mSharpness = mSharpness;
    }

    public final String getLendsMode() {
        return mLendsMode;
    }

    public final void setLendsMode(final String mLendsMode) {
        this.mLendsMode = mLendsMode;
    }

    public final String getTimeLapseInterval() {
        return mTimeLapseInterval;
    }

    public final void setTimeLapseInterval(final String mTimeLapseInterval) {
        this.mTimeLapseInterval = mTimeLapseInterval;
    }

    public final String getVideoLoopingRecordingTime() {
        return mVideoLoopingRecordingTime;
    }

    public final void setVideoLoopingRecordingTime(final String mVideoLoopingRecordingTime) {
        this.mVideoLoopingRecordingTime = mVideoLoopingRecordingTime;
    }

    public final List<String> getSupportedModes() {
        return mSupportedModeList;
    }

    public final void setSupportedModes(List<String> supportedModeList) {
        this.mSupportedModeList = supportedModeList;
    }

    public final String getDualPhotoResolution() {
        return mDualPhotoResolution;
    }

    public final void setDualPhotoResolution(String mDualPhotoResolution) {
        this.mDualPhotoResolution = mDualPhotoResolution;
    }

    public final String getDualVideoResolution() {
        return mDualVideoResolution;
    }

    public final void setDualVideoResolution(String mDualVideoResolution) {
        this.mDualVideoResolution = mDualVideoResolution;
    }

    public final String getTimer() {
        return mTimer;
    }

    public final void setTimer(final String mTimer) {
        this.mTimer = mTimer;
    }

    public final String getMainLens() {
        return mMainLens;
    }

    public final void setMainLens(final String mainLens) {
        this.mMainLens = mainLens;
    }

    public final int getBatteryLevel() {
        return mBatterLevel;
    }

    public final void setBatteryLevel(final int batterLevel) {
        this.mBatterLevel = batterLevel;
    }

    public final String getChargingStatus() {
        return mChargingStatus;
    }

    public final void setChargingStatus(final String chargingStatus) {
        this.mChargingStatus = chargingStatus;
    }

    public final void setFwVersion(final String fwVersion) {
        this.mFwVersion = fwVersion;
    }

    public final void setDeviceName(final String deviceName) {
        this.mDeviceName = deviceName;
    }

    public final String getVersion() {
        return mVersion;
    }

    public final void setVersion(final String version) {
        this.mVersion = version;
    }

    public final void setAvailableShot(final int availableShot) {
        this.mAvailableShot = availableShot;
    }

    public final void setRemainRecordingTime(final long remainRecordingTime) {
        this.mRemainRecordingTime = remainRecordingTime;
    }

    public final String getLastFileUrl() {
        return mLastFileUrl;
    }

    public final void setLastFileUrl(final String lastFileUrl) {
        this.mLastFileUrl = lastFileUrl;
    }

    public final void setFileCount(final int fileCount) {
        this.mFileCount = fileCount;
    }

    public final String getTimeLapseResolution() {
        return mTimeLapseResolution;
    }

    public final void setTimeLapseResolution(final String timeLapseResolution) {
        this.mTimeLapseResolution = timeLapseResolution;
    }

    public final String getDualTimeLapseResolution() {
        return mDualTimeLapseResolution;
    }

    public final void setDualTimeLapseResolution(String dualTimeLapseResolution) {
        this.mDualTimeLapseResolution = dualTimeLapseResolution;
    }

    public final String getVideoLoopingResolution() {
        return mVideoLoopingResolution;
    }

    public final void setVideoLoopingResolution(final String videoLoopingResolution) {
        this.mVideoLoopingResolution = videoLoopingResolution;
    }

    public final String getDualVideoLoopingResolution() {
        return mDualVideoLoopingResolution;
    }

    public final void setDualVideoLoopingResolution(String dualVideoLoopingResolution) {
        this.mDualVideoLoopingResolution = dualVideoLoopingResolution;
    }

    public final String getLandscapeHdrResolution() {
        return mLandscapeHdrResolution;
    }

    public final void setLandscapeHdrResolution(final String landscapeHdrResolution) {
        this.mLandscapeHdrResolution = landscapeHdrResolution;
    }

    public final String getDualLandscapeHdrResolution() {
        return mDualLandscapeHdrResolution;
    }

    public final void setDualLandscapeHdrResolution(String dualLandscapeHdrResolution) {
        this.mDualLandscapeHdrResolution = dualLandscapeHdrResolution;
    }

    public final void setSupportedLbcResolutionList(List<String> lbcResolutionList) {
        this.mSupportedLbcResolutionList = lbcResolutionList;
    }

    public final void setSupportedDualLbcResolutionList(List<String> dualLbcResolutionList) {
        this.mSupportedDualLbcResolutionList = dualLbcResolutionList;
    }

    public final double[] getOpaxData() {
        return mOpaxData;
    }

    /**
     * Copies the list into an array before parsing; a null list fails with NullPointerException
     * from size(), and any parse problem leaves mOpaxData null rather than keeping the previous
     * value.
     */
    public final void setOpaxData(final List<String> rawOpaxData) {
        String[] strOpaxParams = rawOpaxData.toArray(new String[rawOpaxData.size()]);
        mOpaxData = parseOpaxData(strOpaxParams);
    }

    public final double[] getOpaiData() {
        return mOpaiData;
    }

    /**
     * The string needs at least 24 characters: only NumberFormatException is caught, so a shorter
     * string throws StringIndexOutOfBoundsException out of this setter and leaves mOpaiData
     * unchanged.
     */
    public final void setOpaiData(final String rawOpaiData) {
        mOpaiData = parseOpaiData(rawOpaiData);
    }

    /**
     * Returns a double array the same length as the input, or null. Element 0 must parse as the
     * decimal long 2; each later element is a decimal long whose bits are reinterpreted as a
     * double. Example: ["2", "4607182418800017408"] gives [2.0, 1.0], because that long is the
     * IEEE 754 bit pattern of 1.0. An empty array, a first element other than 2, or any unparsable
     * later element yields null.
     */
    private double[] parseOpaxData(final String[] strOpaxParams) {
        // Stays -1 when the first element fails to parse, so the version check below rejects it
        // and the method returns null after logging.
        long opaxVersion = -1;

        if (strOpaxParams.length > 0) {
            try {
                opaxVersion = Long.parseLong(strOpaxParams[0], 10);
            } catch (NumberFormatException e) {
                Debug.error(mTag, e.getMessage(), e);
            }

            if (opaxVersion == 2) {
                double[] opaxParams = new double[strOpaxParams.length];
                // The version is stored as the number itself, not as reinterpreted bits like the
                // other elements.
                opaxParams[0] = opaxVersion;

                for (int i = 1; i < strOpaxParams.length; i++) {
                    try {
                        // Negative decimal strings are valid here: a double with the sign bit set
                        // has a negative long bit pattern, e.g. -4616189618054758400 becomes -1.0.
                        opaxParams[i] = Double.longBitsToDouble(Long.parseLong(strOpaxParams[i], 10));
                    } catch (NumberFormatException e) {
                        Debug.error(mTag, e.getMessage(), e);
                        // One bad element discards the whole payload instead of leaving a zero in
                        // its slot.
                        return null;
                    }
                }

                return opaxParams;
            }
        }

        return null;
    }

    // Reads three little-endian 32-bit values from the first 24 hex characters.
    private double[] parseOpaiData(final String rawOpaiData) {
        int opaiVersion;
        int opaiLuma;
        int opaiGreen;

        try {
            // Each two-character pair is parsed as hex, masked to one byte and shifted into place,
            // with the first pair as the lowest byte. Example: "E8030000" gives 0x000003E8 = 1000.
            // A top byte of 0x80 or more makes the int negative, e.g. "000000FF" gives -16777216.
            opaiVersion = 0xFF & Integer.parseInt(rawOpaiData.substring(0, 2), 16);
            opaiVersion |= (0xFF00 & (Integer.parseInt(rawOpaiData.substring(2, 4), 16) << 8));
            opaiVersion |= (0xFF0000 & (Integer.parseInt(rawOpaiData.substring(4, 6), 16) << 16));
            opaiVersion |= (0xFF000000 & (Integer.parseInt(rawOpaiData.substring(6, 8), 16) << 24));

            // Characters 8 to 15 hold the luma value, which only selects which row-0 coefficient
            // set buildCoefficients uses.
            opaiLuma = 0xFF & Integer.parseInt(rawOpaiData.substring(8, 10), 16);
            opaiLuma |= (0xFF00 & (Integer.parseInt(rawOpaiData.substring(10, 12), 16) << 8));
            opaiLuma |= (0xFF0000 & (Integer.parseInt(rawOpaiData.substring(12, 14), 16) << 16));
            opaiLuma |= (0xFF000000 & (Integer.parseInt(rawOpaiData.substring(14, 16), 16) << 24));

            // Characters 16 to 23 hold the green value, decoded the same way; any characters after
            // position 24 are ignored.
            opaiGreen = 0xFF & Integer.parseInt(rawOpaiData.substring(16, 18), 16);
            opaiGreen |= (0xFF00 & (Integer.parseInt(rawOpaiData.substring(18, 20), 16) << 8));
            opaiGreen |= (0xFF0000 & (Integer.parseInt(rawOpaiData.substring(20, 22), 16) << 16));
            opaiGreen |= (0xFF000000 & (Integer.parseInt(rawOpaiData.substring(22, 24), 16) << 24));
        } catch (NumberFormatException e) {
            Debug.error(mTag, e.getMessage(), e);
            return null;
        }

        // Both calls return 35 values and differ at most in their first seven, since scaleFactor
        // affects main row 0 alone.
        double[] lumaCoeffs = buildCoefficients(opaiLuma);
        double[] greenCoeffs = buildCoefficients(opaiGreen);

        // 1 + 35 + 35 = 71 slots: version at index 0, luma coefficients at 1 to 35, green
        // coefficients at 36 to 70.
        double[] opaiParams = new double[1 + lumaCoeffs.length + greenCoeffs.length];

        // The decoded int converts exactly to double, keeping a negative sign when the top byte
        // was 0x80 or more.
        opaiParams[0] = opaiVersion;
        System.arraycopy(lumaCoeffs, 0, opaiParams, 1, lumaCoeffs.length);
        System.arraycopy(greenCoeffs, 0, opaiParams, 1 + lumaCoeffs.length, greenCoeffs.length);

        return opaiParams;
    }

    /**
     * Fills a fresh CoefficientTable and flattens five seven-entry rows into a 35-element array:
     * main rows 0 to 2 at indices 0 to 20, side row 0 at 21 to 27, tail row 0 at 28 to 34. Within
     * each row, entries 0 to 6 are copied in index order.
     */
    private double[] buildCoefficients(final int scaleFactor) {
        double[] coeffs = new double[35];
        // A new table per call means every row starts at zero, so any entry not written below
        // stays 0.
        CoefficientTable ct = new CoefficientTable();

        // Integer division truncates toward zero, so this branch takes every value below 400,
        // negatives included; for example 399 / 100 = 3. The next branch takes 1300 and above
        // (1300 / 100 = 13), and the last takes 400 to 1299, e.g. 850 / 100 = 8.
        if (scaleFactor / 100 < 4) {
            ct.mainCoefficients[0].coefficients[6] = 0.0f;
            ct.mainCoefficients[0].coefficients[5] = 12.469266f;
            ct.mainCoefficients[0].coefficients[4] = -21.930264f;
            ct.mainCoefficients[0].coefficients[3] = 13.696434f;
            ct.mainCoefficients[0].coefficients[2] = -2.6848328f;
            ct.mainCoefficients[0].coefficients[1] = 0.35713732f;
            ct.mainCoefficients[0].coefficients[0] = 1.0f;
        } else if (scaleFactor / 100 > 12) {
            ct.mainCoefficients[0].coefficients[6] = 0.0f;
            ct.mainCoefficients[0].coefficients[5] = 12.136405f;
            ct.mainCoefficients[0].coefficients[4] = -20.940197f;
            ct.mainCoefficients[0].coefficients[3] = 12.792779f;
            ct.mainCoefficients[0].coefficients[2] = -2.3722894f;
            ct.mainCoefficients[0].coefficients[1] = 0.32575238f;
            ct.mainCoefficients[0].coefficients[0] = 1.0f;
        } else {
            ct.mainCoefficients[0].coefficients[6] = 0.0f;
            ct.mainCoefficients[0].coefficients[5] = 12.556642f;
            ct.mainCoefficients[0].coefficients[4] = -22.083935f;
            ct.mainCoefficients[0].coefficients[3] = 13.79241f;
            ct.mainCoefficients[0].coefficients[2] = -2.7036464f;
            ct.mainCoefficients[0].coefficients[1] = 0.35963988f;
            ct.mainCoefficients[0].coefficients[0] = 1.0f;
        }

        // Main rows 1 and 2, the side row and the tail row get the same values whatever
        // scaleFactor is.
        ct.mainCoefficients[1].coefficients[6] = 0.0f;
        ct.mainCoefficients[1].coefficients[5] = 11.095786f;
        ct.mainCoefficients[1].coefficients[4] = -19.239775f;
        ct.mainCoefficients[1].coefficients[3] = 11.870065f;
        ct.mainCoefficients[1].coefficients[2] = -2.184522f;
        ct.mainCoefficients[1].coefficients[1] = 0.31472424f;
        ct.mainCoefficients[1].coefficients[0] = 1.0f;

        ct.mainCoefficients[2].coefficients[6] = 0.0f;
        ct.mainCoefficients[2].coefficients[5] = 9.083004f;
        ct.mainCoefficients[2].coefficients[4] = -15.132048f;
        ct.mainCoefficients[2].coefficients[3] = 8.989516f;
        ct.mainCoefficients[2].coefficients[2] = -1.3867853f;
        ct.mainCoefficients[2].coefficients[1] = 0.24483758f;
        ct.mainCoefficients[2].coefficients[0] = 1.0f;

        ct.sideCoefficients[0].coefficients[6] = 2.998551f;
        ct.sideCoefficients[0].coefficients[5] = -5.34816f;
        ct.sideCoefficients[0].coefficients[4] = 4.030108f;
        ct.sideCoefficients[0].coefficients[3] = -1.27891f;
        ct.sideCoefficients[0].coefficients[2] = 0.329584f;
        ct.sideCoefficients[0].coefficients[1] = 0.268828f;
        ct.sideCoefficients[0].coefficients[0] = 0.0f;

        ct.tailCoefficients[0].coefficients[6] = 2.603542f;
        ct.tailCoefficients[0].coefficients[5] = -7.35751f;
        ct.tailCoefficients[0].coefficients[4] = 5.981702f;
        ct.tailCoefficients[0].coefficients[3] = 1.56054f;
        ct.tailCoefficients[0].coefficients[2] = -5.3629f;
        ct.tailCoefficients[0].coefficients[1] = 3.574624f;
        ct.tailCoefficients[0].coefficients[0] = 0.0f;

        // Running write position into coeffs, shared by all three copy loops; the order of the
        // loops fixes the layout, so reordering them would move the side and tail blocks.
        int counter = 0;
        for (int region = 0; 0 + region < 3; region++) {
            for (int i = 0; 0 + i < 7; i++) {
                // Each float widens exactly to double, so coeffs holds the float values, e.g.
                // 12.469266f is not exactly the decimal 12.469266.
                coeffs[counter] = ct.mainCoefficients[0 + region].coefficients[0 + i];
                counter++;
            }
        }

        for (int region = 0; 0 + region < 1; region++) {
            for (int i = 0; 0 + i < 7; i++) {
                coeffs[counter] = ct.sideCoefficients[0 + region].coefficients[0 + i];
                counter++;
            }
        }

        for (int region = 0; 0 + region < 1; region++) {
            for (int i = 0; 0 + i < 7; i++) {
                coeffs[counter] = ct.tailCoefficients[0 + region].coefficients[0 + i];
                counter++;
            }
        }

        return coeffs;
    }

    /**
     * Arrays.toString prints null for a null opax or opai array; the mStreamQuality entry is built
     * from a literal null, so it always reads 'null'.
     */
    @Override
    public String toString() {
        return "SettingInformation{" +
                "mShootingMode='" + mShootingMode + '\'' +
                ", mExposureValue=" + mExposureValue +
                ", mIsoSensitivity='" + mIsoSensitivity + '\'' +
                ", mWhiteBalance='" + mWhiteBalance + '\'' +
                ", mCardStatus='" + mCardStatus + '\'' +
                ", mDeviceStatus='" + mDeviceStatus + '\'' +
                ", mBeepVolume='" + mBeepVolume + '\'' +
                ", mIsLedOn=" + mIsLedOn +
                ", mAutoPowerOffTime='" + mAutoPowerOffTime + '\'' +
                ", mIsPhotoHdrOn=" + mIsPhotoHdrOn +
                ", mIsRecordingHdrOn=" + mIsRecordingHdrOn +
                ", mIsWindCutOn=" + mIsWindCutOn +
                ", mSharpness='" + mSharpness + '\'' +
                ", mLendsMode='" + mLendsMode + '\'' +
                ", mTimeLapseInterval='" + mTimeLapseInterval + '\'' +
                ", mVideoLoopingRecordingTime='" + mVideoLoopingRecordingTime + '\'' +
                ", mTimer='" + mTimer + '\'' +
                ", mMainLens='" + mMainLens + '\'' +
                ", mBatterLevel=" + mBatterLevel +
                ", mChargingStatus='" + mChargingStatus + '\'' +
                ", mFwVersion='" + mFwVersion + '\'' +
                ", mDeviceName='" + mDeviceName + '\'' +
                ", mVersion='" + mVersion + '\'' +
                ", mAvailableShot=" + mAvailableShot +
                ", mRemainRecordingTime=" + mRemainRecordingTime +
                ", mStreamQuality='" + null + '\'' +
                ", mLastFileUrl='" + mLastFileUrl + '\'' +
                ", mFileCount=" + mFileCount +
                ", mPhotoResolution='" + mPhotoResolution + '\'' +
                ", mDualPhotoResolution='" + mDualPhotoResolution + '\'' +
                ", mVideoResolution='" + mVideoResolution + '\'' +
                ", mDualVideoResolution='" + mDualVideoResolution + '\'' +
                ", mTimeLapseResolution='" + mTimeLapseResolution + '\'' +
                ", mDualTimeLapseResolution='" + mDualTimeLapseResolution + '\'' +
                ", mVideoLoopingResolution='" + mVideoLoopingResolution + '\'' +
                ", mDualVideoLoopingResolution='" + mDualVideoLoopingResolution + '\'' +
                ", mLandscapeHdrResolution='" + mLandscapeHdrResolution + '\'' +
                ", mDualLandscapeHdrResolution='" + mDualLandscapeHdrResolution + '\'' +
                ", mSupportedLbcResolutionList=" + mSupportedLbcResolutionList +
                ", mSupportedDualLbcResolutionList=" + mSupportedDualLbcResolutionList +
                ", mOpaxData=" + Arrays.toString(mOpaxData) +
                ", mOpaiData=" + Arrays.toString(mOpaiData) +
                '}';
    }

    /**
     * Groups three arrays of three CoefficientRow objects, each row holding twelve floats;
     * buildCoefficients creates one per call, writes seven entries into the rows it reads and
     * copies them out.
     */
    final static class CoefficientTable {
        public CoefficientRow[] sideCoefficients;
        public CoefficientRow[] mainCoefficients;
        public CoefficientRow[] tailCoefficients;

        CoefficientTable() {
            sideCoefficients = new CoefficientRow[3];
            mainCoefficients = new CoefficientRow[3];
            tailCoefficients = new CoefficientRow[3];

            // Every slot gets its own row object, so no element is null and no two slots share a
            // coefficient array.
            for (int i = 0; i < 3; i++) {
                sideCoefficients[i] = new CoefficientRow((byte) 0);
                mainCoefficients[i] = new CoefficientRow((byte) 0);
                tailCoefficients[i] = new CoefficientRow((byte) 0);
            }
        }
    }
}
