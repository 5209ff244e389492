/*
 * Looks up a device's calibration parameters on the server and merges them into the ones stored
 * locally. One eagerly created instance builds its CalibrationApi proxy from ApiClient's shared
 * Retrofit. That proxy keeps the base URL in effect at that moment, even if the endpoint is
 * changed later. A 200 reply with data is combined with the stored calibration JSON and written
 * back. Error codes are only logged, and network failures post a ConnectionErrorEvent through
 * ApiCallback.
 */
package io.almetec.android.sdk.main.service.http.api;

import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.eventbus.CalibrationEvent;
import io.almetec.android.sdk.main.service.eventbus.GlobalEvent;
import io.almetec.android.sdk.main.service.http.ApiClient;
import io.almetec.android.sdk.main.service.model.CalParams;
import io.almetec.android.sdk.main.service.model.CalibrationModel;
import io.almetec.android.sdk.main.service.model.CalibrationParametersModel;
import io.almetec.android.sdk.main.service.model.Wrapper;
import io.almetec.android.sdk.main.util.CalibrationJsonUtility;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class CalibrationService extends Service<CalibrationApi, String> {

    private static final CalibrationService instance = new CalibrationService();
    private CalibrationService() {
        // The superclass constructor has already run, so clazz already holds CalibrationApi here.
        api = ApiClient.getClient().create(clazz);
    }
    @Override
    GlobalEvent<String> modelEvent() {
        return new CalibrationEvent();
    }

    @Override
    GlobalEvent<List<String>> listModelEvent() {
        // Returns null, because this service defines no list event.
        return null;
    }

    public static CalibrationService getInstance() {
        return instance;
    }

    public void findCalibration(CalibrationModel calibrationModel) {

        HashMap<String, String> map = new HashMap<>();
        map.put("deviceManufacturer", calibrationModel.getDeviceManufacturer());
        // The device model is sent under the query key deviceType, not deviceModel.
        map.put("deviceType", calibrationModel.getDeviceModel());

        api.findCalibration(map).enqueue(new Api2Callback<Wrapper<CalibrationParametersModel>>() {
            @Override
            public void onResponse2(Call<Wrapper<CalibrationParametersModel>> call, Response<Wrapper<CalibrationParametersModel>> response) {
                Timber.e("Success");
                // Both the wrapper body and its data must be present, so an empty 200 reply
                // changes nothing.
                if (response.body() != null && response.body().getData() != null) {
                    HashMap<String, CalParams> resultData = response.body().getData().getData();
                    // Stored parameters are updated only when some already exist. With none
                    // stored, the reply is discarded.
                    if (YouVRSDK.sdk().myDB().getCalParams() != null) {
                        Timber.e("Calibration data is updated");
                        // CalibrationJsonUtility combines the server's map, keyed by string, with
                        // the stored JSON, and the resulting string replaces what was stored.
                        String jsonStr = CalibrationJsonUtility.getJsonOfParams(resultData, YouVRSDK.sdk().myDB().getCalParams());
                        YouVRSDK.sdk().myDB().setCalParams(jsonStr);
                    }
                }

            }

            @Override
            public void onResponseError(Call<Wrapper<CalibrationParametersModel>> call, Response<Wrapper<CalibrationParametersModel>> response) {
                Timber.e("No calibration data");
            }
        });

    }

}
