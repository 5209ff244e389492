/*
 * Checks that CalibrationService.findCalibration, given a maker and a model, fetches the lens
 * parameters the test server holds and stores them in MyDB as calibration JSON.
 */
package io.almetec.android.sdk.main.service.http.api;

import static org.junit.Assert.assertTrue;

import io.almetec.android.home3d.ServerTest;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.CalibrationModel;
import io.almetec.android.sdk.main.util.CalibrationJsonUtility;
import io.almetec.android.sdk.main.util.MyDB;

import org.junit.Test;

public class CalibrationServiceTest extends ServerTest {

    /** The API's calibration endpoint, answering with one lens's parameters for this device. */
    @Test
    public void findCalibrationStoresTheParametersTheApiSends() {
        // The server holds one lens entry for this maker and phone. The value 150.5 is what the
        // final check looks for as HFoV.
        server.putCalibration("maker", "phone", "fisheye150", 1, 150.5f, 0.1f, 0.01f, 0.001f);
        MyDB db = YouVRSDK.sdk().myDB();
        CalibrationModel model = new CalibrationModel();
        model.setDeviceManufacturer("maker");
        model.setDeviceModel("phone");
        CalibrationService.getInstance().findCalibration(model);
        // Polls until isCalibrated accepts the stored JSON, rather than checking right after the
        // call.
        waitUntil(() -> CalibrationJsonUtility.isCalibrated(db.getCalParams()));
        // The stored text is also the failure message, so a failure shows what was saved.
        assertTrue(db.getCalParams(), db.getCalParams().contains("\"HFoV\":150.5"));
    }
}
