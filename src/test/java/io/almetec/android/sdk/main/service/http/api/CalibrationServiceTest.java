package io.almetec.android.sdk.main.service.http.api;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import io.almetec.android.sdk.Screens;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.model.CalibrationModel;
import io.almetec.android.sdk.main.util.CalibrationJsonUtility;
import io.almetec.android.sdk.main.util.MyDB;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalibrationServiceTest {

    /** The API's calibration endpoint, answering with one lens's parameters as the API does. */
    @Test
    public void findCalibrationStoresTheParametersTheApiSends() throws Exception {
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            asked.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("authorization"));
            byte[] body = ("{\"data\":{\"deviceManufacturer\":\"maker\",\"deviceModel\":\"phone\",\"data\":"
                    + "{\"fisheye150\":{\"status\":1,\"HFoV\":150.5,\"k1\":0.1,\"k2\":0.01,\"k3\":0.001}}}}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        System.setProperty("almetec.api", "http://127.0.0.1:" + api.getAddress().getPort() + "/");
        try {
            MyDB db = YouVRSDK.sdk().myDB();
            db.putToken("token-1");
            CalibrationModel model = new CalibrationModel();
            model.setDeviceManufacturer("maker");
            model.setDeviceModel("phone");
            CalibrationService.getInstance().findCalibration(model);
            Screens.until(() -> CalibrationJsonUtility.isCalibrated(db.getCalParams()));

            String request = asked.get(0);
            assertTrue(request, request.startsWith("/calibration?"));
            assertTrue(request, request.contains("deviceManufacturer=maker") && request.contains("deviceType=phone"));
            assertTrue(request, request.endsWith(" Bearer token-1"));
            assertTrue(db.getCalParams().contains("\"HFoV\":150.5"));
        } finally {
            api.stop(0);
            System.clearProperty("almetec.api");
        }
    }
}
