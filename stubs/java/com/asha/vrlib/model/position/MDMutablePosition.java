// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: a position with
// its orientation (degrees) that can be changed.
package com.asha.vrlib.model.position;

import com.asha.vrlib.model.MDPosition;

/**
 * Keeps yaw, pitch and roll only as plain values; unlike the library's position, no model matrix
 * is built from them.
 */
public class MDMutablePosition extends MDPosition {
    private float x, y, z, yaw, pitch, roll;

    protected MDMutablePosition() {
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getZ() {
        return z;
    }

    public MDMutablePosition setX(float x) {
        this.x = x;
        return this;
    }

    public MDMutablePosition setY(float y) {
        this.y = y;
        return this;
    }

    public MDMutablePosition setZ(float z) {
        this.z = z;
        return this;
    }

    public MDMutablePosition setYaw(float yaw) {
        this.yaw = yaw;
        return this;
    }

    public MDMutablePosition setPitch(float pitch) {
        this.pitch = pitch;
        return this;
    }

    public MDMutablePosition setRoll(float roll) {
        this.roll = roll;
        return this;
    }
}
