/*
 * The test checks how the vendor camera SDK behaves under Robolectric, where the device has none
 * of its features. It checks, in order, that the SDK rejects use before initialize, reports each
 * feature as disabled, and returns no filter manager. It also checks that the processor manager
 * throws SecurityException until the CAMERA permission is granted, and returns null after that.
 */
package io.almetec.android.home3d.vendor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.samsung.android.sdk.camera.SCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone camera SDK on a device without its features, as this machine is. */
@RunWith(RobolectricTestRunner.class)
public class SCameraTest {

    @Test
    public void reportsEveryFeatureUnsupported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SCamera camera = new SCamera();
        try {
            camera.isFeatureEnabled(SCamera.SCAMERA_FILTER);
            fail("usable before initialize");
        } catch (IllegalStateException expected) {
        }
        // Only after initialize do feature queries return instead of throwing.
        camera.initialize(app);

        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_FILTER));
        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_PROCESSOR));
        assertFalse(camera.isFeatureEnabled(SCamera.SCAMERA_IMAGE));
        assertNull(camera.getSCameraFilterManager());
        try {
            camera.getSCameraProcessorManager();
            fail("processor manager without the camera permission");
        } catch (SecurityException expected) {
        }
        // Granting the permission through the Robolectric shadow turns the SecurityException into
        // a plain null, so the permission check runs before the feature check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertNull(camera.getSCameraProcessorManager());
    }
}
