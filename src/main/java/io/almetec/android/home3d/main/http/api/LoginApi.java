/*
 * Declares the Retrofit endpoints for sign-in, social sign-in, token refresh, registration, email
 * verification, password reset and logout. Every path ends in API_VERSION, so each request carries
 * version=v100 as a fixed query parameter. The paths are relative and resolve against the base URL
 * of the client that creates the interface, which LoginService sets to its fixed host.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.UserLite;
import io.almetec.android.home3d.main.model.Wrapper;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface LoginApi {
	String URL_LOGIN = "aun/p/authn/login";
	String API_URL = "aun/p/authn/";
	String LOGOUT_URL = "aun/authn/logout";
	String API_VERSION = "?version=v100";

	/**
	 * Uses the same endpoint as login; the two differ only in whether the identifier is sent as
	 * the username field or the email field.
	 */
	@FormUrlEncoded
	@Headers({
		"Accept: application/json"
	})
	@POST(URL_LOGIN + API_VERSION)
	Call<Wrapper<UserLite>> loginWithId(@Field("username") String username, @Field("password") String password, @Field("deviceId") String deviceId);
	
	@FormUrlEncoded
	@Headers({
		"Accept: application/json"
	})
	@POST(URL_LOGIN + API_VERSION)
	Call<Wrapper<UserLite>> login(@Field("email") String email, @Field("password") String password, @Field("deviceId") String deviceId);
	
	/**
	 * The Facebook and Google calls take a prebuilt JSON body instead of form fields, so no
	 * FormUrlEncoded annotation applies.
	 */
	@Headers({
		"Accept: application/json"
	})
	@POST(API_URL + "callback/facebook" + API_VERSION)
	Call<Wrapper<UserLite>> loginFB(@Body RequestBody body);

	@Headers({
		"Accept: application/json"
	})
	@POST(API_URL + "callback/google" + API_VERSION)
	Call<Wrapper<UserLite>> loginGG(@Body RequestBody body);

	@FormUrlEncoded
	@Headers({
		"Accept: application/json"
	})
	@POST(API_URL + "refresh" + API_VERSION)
	Call<Wrapper<Token>> refreshTokens(@Field("accessToken") String accessToken, @Field("refreshToken") String refreshToken);

	/**
	 * Sends exactly the same request as refreshTokens; LoginService calls refreshTokens.
	 */
	@FormUrlEncoded
	@Headers({
		"Accept: application/json"
	})
	@POST(API_URL + "refresh" + API_VERSION)
	Call<Wrapper<Token>> refreshToken(@Field("accessToken") String accessToken, @Field("refreshToken") String refreshToken);
	
	@FormUrlEncoded
	@Headers({
		"Accept: application/json"
	})
	@POST(API_URL + "register" + API_VERSION)
	Call<Wrapper<Object>> register(@Field("deviceId") String deviceId, @Field("username") String username, @Field("firstName") String firstName, @Field("lastName") String lastName, @Field("email") String email, @Field("password") String password);
	
	@GET(API_URL + "verify/{code}" + API_VERSION)
	Call<Wrapper<Object>> verify(@Path("code") String code);
	
	@FormUrlEncoded
	@Headers({
		"Accept: application/json"
	})
	@POST(API_URL + "getpassresetlink" + API_VERSION)
	Call<Wrapper<Object>> forgotPassword(@Field("email") String email);

	/**
	 * This path sits outside API_URL's prefix and returns a bare Object instead of a Wrapper. The
	 * Authorization value is sent exactly as the caller passes it.
	 */
	@Headers({
		"Accept: application/json"
	})
	@GET(LOGOUT_URL + API_VERSION)
    Call<Object> logout(@Header("Authorization") String header);
}
