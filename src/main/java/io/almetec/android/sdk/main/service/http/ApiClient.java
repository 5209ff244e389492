/*
 * Builds and holds one shared Retrofit instance for the SDK's HTTP calls. The endpoint comes from
 * YouVRSDK when the class loads, and the client itself is built lazily on the first getClient()
 * call. setEndPoint or getClient(String) replaces the endpoint and rebuilds straight away. Every
 * request passes through ApiTokenInterceptor, and replies are converted with the shared GSON
 * instance.
 */
package io.almetec.android.sdk.main.service.http;

import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.gson.GSON;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import timber.log.Timber;

public class ApiClient {
    private static Retrofit retrofit = null;
    private static String endPoint = null;

    static {
        endPoint = YouVRSDK.sdk().getCalibrationApiEndPoint();
    }

    /**
     * Rebuilds with the new endpoint before returning. API proxies created from an earlier
     * Retrofit instance keep the old base URL.
     */
    public static Retrofit getClient(String endPoint) {
        ApiClient.setEndPoint(endPoint);
        return retrofit;
    }

    public static Retrofit getClient() {
        if (retrofit == null)
            ApiClient.reNewClient();
        return retrofit;
    }

    public static void reNewClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new ApiTokenInterceptor())
                .build();
        Timber.e("endPoint = " + ApiClient.endPoint);
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("almetec.api", ApiClient.endPoint))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GSON.instance()))
                .build();
    }

    public static void setEndPoint(String endPoint) {
        ApiClient.endPoint = endPoint;
        ApiClient.reNewClient();
    }

}
