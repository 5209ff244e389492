package io.almetec.android.sdk.camera.ocamera;

public class Constants {
    /**
     * Constants for the camera type
     */
    public static final int THETA_S = 1;
    /**
     * Camera type codes run from 1 to 4.
     */
    public static final int THETA_V = 2;
    public static final int GEAR_360 = 3;
    public static final int LG_360 = 4;

    /**
     * These reuse values 1 and 2 from the camera types, so they are a separate numbering and must
     * not be compared with them.
     */
    public static final int NEWGEAR360 = 2;
    public static final int GEAR360 = 1;

    public static String IP_ADDRESS_THETA = "192.168.1.1";
    public static String IP_ADDRESS_NEW_GEAR_360 = "192.168.43.1";
    public static String IP_ADDRESS_LG_360 = "192.168.43.1:6624";
    public static String IP_ADDRESS_GEAR_360 = "192.168.107.1";
    public String IP_ADDRESS_UNKNOWN_DEVICE = "192.168.0.100";
    public static String DIR_NAME = "PanoCapture";

    public static String IP_ADDRESS_INSTA360 = "192.168.42.1";
    /**
     * System property (host[:port]) that, when set, replaces every camera address above, for
     * example to reach a stand-in camera on this machine.
     */
    public static final String OSC_HOST_PROPERTY = "almetec.osc.host";
    public static int THETA_TIMEOUT = 4000;
    public static final String PUBLIC_THETA_FOLDER = "/THETA";

}
