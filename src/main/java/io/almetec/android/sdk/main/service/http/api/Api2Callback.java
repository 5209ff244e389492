/*
 * Splits a completed Retrofit response into success and error callbacks. Network failures still go
 * to ApiCallback.onFailure.
 */
package io.almetec.android.sdk.main.service.http.api;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Api2Callback<T> extends ApiCallback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only status 200 counts as success. 201, 204 and every other code go to onResponseError.
        if (response.code() == 200) {
            onResponse2(call, response);
        } else {
            onResponseError(call, response);
        }
    }

    public abstract void onResponse2(Call<T> call, Response<T> response);

    public abstract void onResponseError(Call<T> call, Response<T> response);

}
