// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: makes the
// projection for a custom projection mode.
package com.asha.vrlib.strategy.projection;

public interface IMDProjectionFactory {
    AbsProjectionStrategy createStrategy(int mode);
}
