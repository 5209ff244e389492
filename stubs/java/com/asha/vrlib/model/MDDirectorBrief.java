// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: the camera's
// angles in degrees. yaw is 90 - ath and pitch is -atv in the app's CornerF terms.
package com.asha.vrlib.model;

public class MDDirectorBrief {
    private final float yaw, pitch, roll;

    public MDDirectorBrief(float yaw, float pitch, float roll) {
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    public float getYaw() {
        return yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }
}
