// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: a plugin that rays
// can hit and taps can reach.
package com.asha.vrlib.plugins.hotspot;

import com.asha.vrlib.model.MDHitPoint;
import com.asha.vrlib.model.MDRay;

public interface IMDHotspot {
    String getTag();

    MDHitPoint hit(MDRay ray);

    /** Called by the player when a tap's ray hits this hotspot first. */
    void onTouchHit(MDRay ray);
}
