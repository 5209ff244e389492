/*
 * Checks Gear360Activity as a chooser between two camera models. Each button starts
 * CaptureMoreActivity with camera type 16 and stores the choice in MyDB: 2 for the new model, 1
 * for the other. A second instance opened after a choice starts capture without a tap. It passes
 * the pano returned by capture on as its own OK result, then finishes.
 */
package io.almetec.android.sdk.main.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.camera.ocamera.osc.CaptureMoreActivity;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.Pano;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Gear360ActivityTest {

    /**
     * Pops the next start-for-result and checks its target and camera type. The default 0 returned
     * for a missing extra cannot match 16.
     */
    private static Intent started(Activity chooser) {
        Intent next = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(CaptureMoreActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(16, next.getIntExtra(CaptureMoreActivity.EXTRA_CAMERA_TYPE, 0));
        return next;
    }

    @Test
    public void choosesTheModelRemembersItAndRelaysThePano() {
        Gear360Activity chooser = Robolectric.buildActivity(Gear360Activity.class).setup().get();
        Screens.tap(chooser.findViewById(R.id.btn_new_gear360));
        // This phone is not in the device table, so the new model is reached over Wi-Fi as well.
        started(chooser);
        assertEquals(2, YouVRSDK.sdk().myDB().getGear360Type());
        Screens.tap(chooser.findViewById(R.id.btn_gear360));
        started(chooser);
        assertEquals(1, YouVRSDK.sdk().myDB().getGear360Type());

        // With a model already stored, setup alone starts the capture.
        Gear360Activity again = Robolectric.buildActivity(Gear360Activity.class).setup().get();
        Intent capture = started(again);
        Pano pano = new Pano("/sdcard/pano.jpg");
        // Passes the result back through the shadow as capture would, with the Pano under the key
        // pano.
        shadowOf(again).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("pano", pano));
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertEquals(pano.getPath(), ((Pano) shadowOf(again).getResultIntent().getSerializableExtra("pano")).getPath());
    }
}
