/*
 * Adds one projection mode to the VR library: the custom vertical fish-eye code builds a
 * MultiFishEyeProjection with 0.745 and vertical direction.
 */
package io.almetec.android.home3d.tourcontroller.VRPlayer;

import com.asha.vrlib.common.MDDirection;
import com.asha.vrlib.strategy.projection.AbsProjectionStrategy;
import com.asha.vrlib.strategy.projection.IMDProjectionFactory;
import com.asha.vrlib.strategy.projection.MultiFishEyeProjection;

/**
 * Custom projection which is a variant of {@link com.asha.vrlib.strategy.projection.MultiFishEyeProjection}
 */

public class CustomProjectionFactory implements IMDProjectionFactory {

    /**
     * Mode value that createStrategy recognises; callers pass it to the library to select this
     * projection.
     */
    public static final int CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL = 9611;

    @Override
    public AbsProjectionStrategy createStrategy(int mode) {
        switch (mode){
            case CUSTOM_PROJECTION_FISH_EYE_RADIUS_VERTICAL:
                return new MultiFishEyeProjection(0.745f, MDDirection.VERTICAL);
        }

        // Any other mode yields null.
        return null;
    }

}
