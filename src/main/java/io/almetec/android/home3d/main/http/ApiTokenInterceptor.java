/*
 * OkHttp interceptor on the shared JSON client that rewrites each request before sending it. It
 * fails at once when the app reports no connection. It moves scheme, host and port to the
 * almetec.api property when that is set, and adds the stored access token as Authorization unless
 * the request already has one. It also adds a JSON Content-Type header.
 */
package io.almetec.android.home3d.main.http;

import io.almetec.android.home3d.main.AlmeTecApplication;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        if (!getApp().isOnline()) {
            // Throwing IOException sends the call down the normal network-failure path instead of
            // waiting for a timeout.
            throw new IOException();
        }

        Request.Builder builder = chain.request().newBuilder();
        // The almetec.api setting points every host at one server, absolute URLs included.
        HttpUrl api = HttpUrl.parse(System.getProperty("almetec.api", ""));
        // HttpUrl.parse returns null for the empty default, so nothing is rewritten when the
        // property is unset; path and query are kept.
        if (api != null) {
            builder.url(chain.request().url().newBuilder().scheme(api.scheme()).host(api.host()).port(api.port()).build());
        }
        if(getApp().getToken() !=null) {
            String accessToken = getApp().getToken().getAccessToken();
            if (accessToken != null) {
                if(chain.request().header("Authorization") == null) {
                    // The token is sent as stored, with no scheme prefix added here.
                    builder.addHeader("Authorization", accessToken);
                }
            }
        }
        Request request = builder
                .addHeader("Content-Type", "application/json")
                .build();
        return chain.proceed(request);
    }

    private AlmeTecApplication getApp() {
        return AlmeTecApplication.getInstance();
    }
}
