/*
 * Retrofit interface for the user endpoints. Every path is relative to the client's base URL and
 * ends with the version=v100 query string, and all but the alias check sit under usr/users.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.model.Wrapper;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi {

    /**
     * Query Parameters
     */
    String API_VERSION = "?version=v100";

    /**
     * Api endpoint
     */
    String API_URL = "usr/users";

    /**
     * Http method to get user
     */
    @GET(API_URL + API_VERSION)
    Call<UserModel> user();

    /**
     * POSTs to usr/users/{id}/upload, putting photoId into the path and sending status and type as
     * form fields.
     */
    @FormUrlEncoded
    @POST(API_URL+"/{id}"+"/upload" + API_VERSION)
    Call<Wrapper<User>> validate(@Path("id") String photoId,
                                 @Field("status") String status,
                                 @Field("type") String type);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @PUT(API_URL + "/password" + API_VERSION)
    Call<Object> changePassword(@Field("password") String oldPassword,
                                @Field("newPassword") String newPassword,
                                @Field("newPasswordConfirmation") String newPasswordConfirmation);

    @FormUrlEncoded
    @Headers("Accept: application/json")
    @PUT(API_URL + API_VERSION)
    Call<Wrapper<User>> updateProfile(@Field("firstName") String firstName, @Field("lastName") String lastName);

    /**
     * Uses the same URL as the two-field overload; updateFile goes out as a string form field, so
     * callers pass "true" rather than a boolean.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @PUT(API_URL + API_VERSION)
    Call<Wrapper<User>> updateProfile(@Field("firstName") String firstName, @Field("lastName") String lastName,
                                      @Field("updateFile") String updateFile,@Field("fileExtension") String fileExtension);

    /**
     * Each map entry becomes one form field, which lets callers send any subset of profile fields
     * to the same PUT.
     */
    @FormUrlEncoded
    @Headers("Accept: application/json")
    @PUT(API_URL + API_VERSION)
    Call<Wrapper<User>> updateProfile(@FieldMap Map<String, Object> fields);

    @GET("usr/p/users/is_unique_alias/{alias}" + API_VERSION)
    Call<Wrapper<Object>> checkAlias(@Path("alias") String alias);

}
