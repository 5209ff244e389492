/*
 * Declares the tour endpoints: a paged, filtered and sorted list, a single tour by id, an upload
 * request returning credentials for a zip of the given size, a validation call and a status
 * update. Paths are relative to the client's base URL and carry version=v100.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.TourList;
import io.almetec.android.home3d.main.model.UploadCredential;
import io.almetec.android.home3d.main.model.Wrapper;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TourApi {
	String API_URL = "tor/tours";
	String API_VERSION = "?version=v100";
	
	@GET(API_URL + API_VERSION)
	Call<Wrapper<TourList>> tours(@Query("status") String status, @Query("offset") int offset, @Query("order") String order, @Query("sort") String sort);
	
	@GET(API_URL + "/{id}" + API_VERSION)
	Call<Wrapper<Tour>> tour(@Path("id") String id);
	
	@FormUrlEncoded
	@POST(API_URL + "/zipupload" + API_VERSION)
	Call<Wrapper<UploadCredential>> createTour(@Field("size") String size);
	
	/**
	 * The id goes both into the path and into the form field id.
	 */
	@FormUrlEncoded
	@POST(API_URL + "/{id}/validate" + API_VERSION)
	Call<Wrapper<Tour>> validate(@Path("id") String id, @Field("id") String tourId, @Field("status") String status);

	@FormUrlEncoded
	@PUT(API_URL + "/{id}/status" + API_VERSION)
	Call<Wrapper<Tour>> update(@Path("id") String id, @Field("status") String status);
}
