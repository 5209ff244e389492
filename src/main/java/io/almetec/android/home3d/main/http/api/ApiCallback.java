/*
 * Base Retrofit callback whose transport-failure path posts a ConnectionErrorEvent with code 0 and
 * the throwable's message on the default EventBus, logs the error and the request URL, and then
 * cancels the call; subclasses supply onResponse.
 */
package io.almetec.android.home3d.main.http.api;

import android.util.Log;

import io.almetec.android.home3d.main.eventbus.ConnectionErrorEvent;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;

import timber.log.Timber;

/**
 * Abstract callback class for API calls.
 */

public abstract class ApiCallback<T> implements Callback<T> {

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        ConnectionErrorEvent connectionErrorEvent = new ConnectionErrorEvent();
        connectionErrorEvent.setCode(0);
        connectionErrorEvent.setMessage(t.getMessage());
        Timber.e(t, "Fail");
        EventBus.getDefault().post(connectionErrorEvent);
        Log.e(this.getClass().getSimpleName(), call.request().url().toString());
        call.cancel();
    }
}
