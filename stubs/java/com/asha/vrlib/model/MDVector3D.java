// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: a 3D vector.
package com.asha.vrlib.model;

public class MDVector3D {
    private final float x, y, z;

    public MDVector3D(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
