// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: what the eye (the
// view centre) rests on. The player reuses one event; its timestamp is reset when the eye moves
// to another hotspot or the pick is reset, and a listener may set it too.
package com.asha.vrlib.model;

import com.asha.vrlib.plugins.hotspot.IMDHotspot;

public class MDHitEvent {
    private IMDHotspot hotspot;
    private MDRay ray;
    private long timestamp;

    public void set(IMDHotspot hotspot, MDRay ray) {
        this.hotspot = hotspot;
        this.ray = ray;
    }

    public IMDHotspot getHotspot() {
        return hotspot;
    }

    public MDRay getRay() {
        return ray;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
