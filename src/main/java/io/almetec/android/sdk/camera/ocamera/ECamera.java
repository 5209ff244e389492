/*
 * Holds distinct int codes, 12 through 18, one per capture source; ALMETEC_ROTATOR takes 12, so
 * declaration order doesn't follow value.
 */
package io.almetec.android.sdk.camera.ocamera;

/**
 * Identifiers for the capture device sources.
 */
public class ECamera {

    public static final int BY_HAND = 13;
    public static final int LOCAL_GALLERY = 14;
    public static final int THETA = 15;
    public static final int GEAR360 = 16;
    public static final int LG360 = 17;
    public static final int INSTA360 = 18;
    public static final int ALMETEC_ROTATOR = 12;


}
