// Stand-in for the 360 player library com.asha.vrlib, which no registry serves: base type of a
// projection. Nothing is drawn here, so a projection only carries its settings.
package com.asha.vrlib.strategy.projection;

public abstract class AbsProjectionStrategy {
}
