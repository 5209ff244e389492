/*
 * Turns any network-level failure of a Retrofit call into a ConnectionErrorEvent on the default
 * EventBus. Completed responses are left to subclasses.
 */
package io.almetec.android.sdk.main.service.http.api;

import android.util.Log;

import io.almetec.android.sdk.main.service.eventbus.ConnectionErrorEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        ConnectionErrorEvent error = new ConnectionErrorEvent();
        // Code 0 marks a failure that has no HTTP status. The message may be null, as with the
        // bare IOException from ApiTokenInterceptor when offline.
        error.setCode(0);
        error.setMessage(t.getMessage());
        Log.e(getClass().getName(), "ApiCallback Failure", t);
        EventBus.getDefault().post(error);
        Log.e(getClass().getSimpleName(), call.request().url().toString());
        call.cancel();
    }

}
