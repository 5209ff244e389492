/*
 * Adds headers to every outgoing request. When the SDK reports it is offline, it fails at once,
 * and the thrown IOException reaches the call's onFailure.
 */
package io.almetec.android.sdk.main.service.http;

import android.util.Log;

import io.almetec.android.sdk.main.YouVRSDK;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class ApiTokenInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        if (!YouVRSDK.sdk().isOnline())
            throw new IOException();
        Request.Builder builder = chain.request().newBuilder();
        // OkHttp matches header names case-insensitively, so a caller's own Authorization header
        // is kept and no bearer token is added. A null stored token also skips this step.
        if (this.token() != null && chain.request().header("Authorization") == null) {
            Log.e(this.getClass().getSimpleName(), "Bearer token attached");
            builder.addHeader("authorization", "Bearer " + this.token());

        }
        return chain.proceed(builder.addHeader("Content-Type", "application/json").build());
    }

    private String token() {
        return YouVRSDK.sdk().myDB().getToken();
    }

}
