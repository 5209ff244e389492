/*
 * Builds and holds the app's shared Retrofit JSON client, whose HTTP client adds
 * ApiTokenInterceptor and uses 25-second connect and read timeouts. getClient() builds it on first
 * use, and changing the endpoint rebuilds it at once. getXmlClient makes a separate XML client for
 * each call.
 */
package io.almetec.android.home3d.main.http;

import io.almetec.android.home3d.main.gson.GSON;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class ApiClient {
    /**
     * There is one shared instance, and the last reNewClient decides what getClient() returns.
     */
    private static Retrofit retrofit = null;
    private static String endPoint = "https://api.app-backend.example/";

    /**
     * Changing the global endpoint here also redirects later calls to getClient().
     */
    public static Retrofit getClient(String baseUrl) {
        setEndPoint(baseUrl);
        return retrofit;
    }

    public static Retrofit getClient() {
        if (retrofit == null) {
            reNewClient();
        }
        return retrofit;
    }

    /**
     * A separate XML client with no token interceptor; the shared instance stays as it is.
     */
    public static Retrofit getXmlClient(String baseUrl) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();
    }

    public static void reNewClient() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(25, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .addInterceptor(new ApiTokenInterceptor())
                .build();

        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("almetec.api", endPoint))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(GSON.instance()))
                .build();
    }

    public static void setEndPoint(String endPoint) {
        ApiClient.endPoint = endPoint;
        // The client is rebuilt because a Retrofit instance keeps the base URL it was built with.
        reNewClient();
    }
}
