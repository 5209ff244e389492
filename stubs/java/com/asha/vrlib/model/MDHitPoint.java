// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: where a ray meets
// a hotspot, as the distance from the eye.
package com.asha.vrlib.model;

public class MDHitPoint {
    private final float distance;

    public MDHitPoint(float distance) {
        this.distance = distance;
    }

    public static MDHitPoint notHit() {
        return new MDHitPoint(Float.MAX_VALUE);
    }

    public boolean isNotHit() {
        return distance == Float.MAX_VALUE;
    }

    public boolean nearThen(MDHitPoint other) {
        return distance < other.distance;
    }
}
