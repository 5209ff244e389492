/*
 * Retrofit endpoints for the asset collection under ast/assets: rename, delete, a paged list,
 * single or bulk upload registration, and confirming an upload's status. Every path ends with the
 * version query string, so Retrofit appends the @Query parameters of getPanos after it with an
 * ampersand.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.AssetModel;
import io.almetec.android.home3d.main.model.CloudPano;
import io.almetec.android.home3d.main.model.CloudPanoList;
import io.almetec.android.home3d.main.model.Wrapper;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CloudApi {

    String API_URL = "ast/assets";
    /**
     * Placed at the end of every path; a new endpoint must end with it too, or the version
     * parameter is not sent.
     */
    String API_VERSION = "?version=v100";

    @PUT(API_URL + "/{gallery_id}" + API_VERSION)
    @FormUrlEncoded
    Call<Wrapper<CloudPano>> updatePano(@Path("gallery_id")String galleryId, @Field("name")String name);

    @DELETE(API_URL + "/{gallery_id}" + API_VERSION)
    Call<Wrapper<Object>> deletePano(@Path("gallery_id")String galleryId);

    /**
     * offset pages through the results; CloudService.getList always sends desc for order and
     * updatedAt for sort.
     */
    @GET(API_URL + API_VERSION)
    Call<Wrapper<CloudPanoList>> getPanos(@Query("offset")int offset, @Query("order")String order, @Query("sort") String sort);

    @POST(API_URL + API_VERSION)
    @FormUrlEncoded
    Call<Wrapper<CloudPano>> upload(@Field("type") String type,
                                    @Field("name") String name,
                                    @Field("fileExtension") String fileExtension,
                                    @Field("fileSize") long fileSize);

    /**
     * Overload of upload that sends a JSON body instead of form fields; CloudService puts a
     * one-element AssetModel list under the key data.
     */
    @POST(API_URL + "/bulk" + API_VERSION)
    Call<Wrapper<List<CloudPano>>> upload(@Body HashMap<String, List<AssetModel>> rows);



    /**
     * galleryId fills the path and id is also sent as a form field; CloudService passes the same
     * value for both.
     */
    @FormUrlEncoded
    @POST(API_URL + "/{id}/upload" + API_VERSION)
    Call<Wrapper<CloudPano>> validate(@Path("id") String galleryId, @Field("id") String id, @Field("status") String status);
}
