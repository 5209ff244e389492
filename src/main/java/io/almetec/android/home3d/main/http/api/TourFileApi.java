/*
 * Requests a download for one tour; the absolute URL in the annotation fixes the host regardless
 * of the client's base URL.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.TourFile;
import io.almetec.android.home3d.main.model.Wrapper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TourFileApi {
	@GET("https://api2.service.example/zip/zipdownloads/tour/{id}")
	Call<Wrapper<TourFile>> downloadRequest(@Path("id") String id, @Query("response") String response);
}
