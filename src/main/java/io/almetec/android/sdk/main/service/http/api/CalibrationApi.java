/*
 * Declares the single calibration lookup: a GET on calibration relative to the client's base URL,
 * with every map entry sent as a query parameter.
 */
package io.almetec.android.sdk.main.service.http.api;

import io.almetec.android.sdk.main.service.model.CalibrationParametersModel;
import io.almetec.android.sdk.main.service.model.Wrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface CalibrationApi {

    @GET("calibration?")
    Call<Wrapper<CalibrationParametersModel>> findCalibration(@QueryMap() Map<String, String> fields);

}
