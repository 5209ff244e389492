// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: where a plugin
// sits in the sphere (y up, ath 90 straight ahead along -z).
package com.asha.vrlib.model;

public abstract class MDPosition {
    public abstract float getX();

    public abstract float getY();

    public abstract float getZ();
}
