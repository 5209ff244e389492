// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: base type of what
// the player shows over the panorama.
package com.asha.vrlib.plugins;

public abstract class MDAbsPlugin {
    /** Called by the player when the plugin is added. */
    public void onAdded() {
    }
}
