/*
 * Retrofit interface for a direct multipart POST to a storage endpoint using a signed form. Each
 * policy field is sent as its own part, and the file goes in through the part map. The base URL
 * comes from the upload credential, so the relative path "." posts to that URL itself.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.XmlResponseModel;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface FileUploadApi {

    String API_VERSION = "";

    /**
     * Retrofit writes parts in parameter order, so the file map is written last, after every form
     * field.
     */
    @Multipart
    @POST(".")
    Call<XmlResponseModel> uploadFile(@Part("acl") RequestBody acl,
                                                @Part("bucket") RequestBody bucket,
                                                @Part("cache-control") RequestBody cache_control,
                                                @Part("content-disposition") RequestBody content_disposition,
                                                @Part("content-type") RequestBody content_type,
                                                @Part("key") RequestBody key,
                                                @Part("policy") RequestBody policy,
                                                @Part("success_action_status") RequestBody success_action_status,
                                                @Part("x-amz-algorithm") RequestBody x_amz_algorithm,
                                                @Part("x-amz-credential") RequestBody x_amz_credential,
                                                @Part("x-amz-date") RequestBody x_amz_date,
                                                @Part("x-amz-security-token") RequestBody x_amz_security_token,
                                                @Part("x-amz-signature") RequestBody x_amz_signature,
                                                @PartMap Map<String, RequestBody> files
    );

    /**
     * The leading slash makes the path absolute, so it replaces any path in the base URL and keeps
     * only its scheme and host.
     */
    @GET("/xml/simple.xml")
    Call<Object> getXml();
}
