/*
 * Retrofit endpoint that fetches Gate info from the info path relative to the client's base URL,
 * sending each map entry as a query parameter.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.Wrapper;
import io.almetec.android.sdk.main.service.model.Gate;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface GateApi {

    @GET("info")
    Call<Wrapper<Gate>> getInfo(@QueryMap Map<String, String> options);
}
