// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: a pick ray from
// the eye at the centre of the sphere. Its direction points from the looked-at point back to the
// eye, the way the app's CornerF(MDRay) reads it (direction (0, 0, 1) is ath 90, atv 0).
package com.asha.vrlib.model;

public class MDRay {
    private final MDVector3D dir;

    public MDRay(MDVector3D dir) {
        this.dir = dir;
    }

    public MDVector3D getDir() {
        return dir;
    }
}
