/*
 * Routes each Retrofit response by HTTP status. 200 and 201 go to the subclass's onResponse2. A
 * 400 whose errors are keyed by field becomes a validation event, while other 400s and any 404 go
 * to onResponseError. Auth, rate-limit, server and other statuses are turned into events on the
 * default EventBus without calling either hook. Subclasses implement only the two abstract hooks,
 * and transport failures reach the inherited onFailure. A 204 calls nothing and posts nothing, so
 * a caller waiting for an event on a no-content reply receives none.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.eventbus.ConnectionFailedEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.InternalServerErrorEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.model.Wrapper;

import okio.BufferedSource;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Api2Callback<T> extends ApiCallback<T> {

    boolean login = false;

    /**
     * Stores the flag in login; the no-argument constructor leaves it at its default of false, and
     * onResponse does not read it.
     */
    public Api2Callback(boolean bool) {
        login = bool;
    }

    public Api2Callback() {

    }

    /**
     * Called only for status 200 or 201, where response.body() holds the parsed payload.
     */
    public abstract void onResponse2(Call<T> call, Response<T> response);

    /**
     * The error body as a Wrapper, or null when it isn't JSON. The body is only peeked, so it can
     * still be read afterwards.
     */
    Wrapper errorWrapper(Response<T> response) {
        try {
            // Any exception in these three steps, such as a missing error body or text that is not
            // a Wrapper in JSON, makes the method return null instead of propagating.
            BufferedSource source = response.errorBody().source();
            // Asks Okio to buffer the whole body; for any real body this returns false once the
            // source is exhausted rather than throwing.
            source.request(Long.MAX_VALUE);
            // Parsing a clone of the buffer leaves the source's own bytes unread, so
            // onResponseError can still read errorBody() after this check.
            return GSON.instance().fromJson(source.buffer().clone().readUtf8(), Wrapper.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A 400 whose errors are keyed by field ({"name":[{"message":..}]}) is a validation error.
     */
    private GlobalEvent.ValidationErrorEvent validationError(Response<T> response) {
        Wrapper wrapper = errorWrapper(response);
        // Only an errors value that is a JSON object qualifies: an errors object keyed by field
        // name becomes a validation event, while an errors array, a primitive or no errors at all
        // falls back to onResponseError.
        if (wrapper == null || wrapper.getErrors() == null || !wrapper.getErrors().isJsonObject()) {
            return null;
        }
        GlobalEvent.ValidationErrorEvent event = new GlobalEvent.ValidationErrorEvent();
        // Code 0 marks the event as a failure, matching the 1 for success and 0 for failure that
        // the services pass to wrapper.
        event.wrapper(wrapper, 0);
        event.setValidationMessage(event.parseValidationError());
        return event;
    }

    public abstract void onResponseError(Call<T> call, Response<T> response);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // The branches are tested in order, so the expired-token 401 branch must stay above the
        // plain 401 branch or it would never be reached.
        if (response.code() == 200) {
            onResponse2(call, response);
        } else if (response.code() == 201) {
            onResponse2(call, response);
        } else if (response.code() == 204) {
            // No content: nothing to report
        } else if (response.code() == 400) {
            GlobalEvent.ValidationErrorEvent validationErrorEvent = validationError(response);
            if (validationErrorEvent != null) {
                EventBus.getDefault().post(validationErrorEvent);
            } else {
                onResponseError(call, response);
            }
        } else if (response.code() == 401 && AlmeTecApplication.getInstance().isTokenExpired()
                && !call.request().url().encodedPath().endsWith("/refresh")) {
            // An expired access token is refreshed rather than ending the session; a refused
            // refresh ends it.
            EventBus.getDefault().post(new TokenEvent.TokenExpiredEvent());
            // Neither hook runs, so callers learn of this response only through the
            // TokenExpiredEvent; a 401 on a path ending in /refresh skips this branch and lands in
            // the token-invalid branch below.
            call.cancel();
        } else if (response.code() == 401) {
            // 401 and 403 are otherwise handled the same way. Both post a token-invalid event with
            // code 0 and cancel the call, without calling the subclass.
            TokenEvent.TokenInvalidEvent tokenInvalidEvent = new TokenEvent.TokenInvalidEvent();
            tokenInvalidEvent.setCode(0);
            EventBus.getDefault().post(tokenInvalidEvent);
            call.cancel();
        } else if (response.code() == 403) {
            TokenEvent.TokenInvalidEvent tokenInvalidEvent = new TokenEvent.TokenInvalidEvent();
            tokenInvalidEvent.setCode(0);
            EventBus.getDefault().post(tokenInvalidEvent);
            call.cancel();
        } else if (response.code() == 404) {
            onResponseError(call, response);
        } else if (response.code() == 429) {
            // The event's own default message is set back onto it before posting; neither hook
            // runs for a 429.
            GlobalEvent.TooManyAttemptsEvent tooManyAttemptsEvent = new GlobalEvent.TooManyAttemptsEvent();
            tooManyAttemptsEvent.setMessage(tooManyAttemptsEvent.getMessage());
            EventBus.getDefault().post(tooManyAttemptsEvent);
        } else if (response.code() >= 500 && response.code() <= 599) {
            InternalServerErrorEvent internalServerErrorEvent = new InternalServerErrorEvent();
            internalServerErrorEvent.setCode(0);
            EventBus.getDefault().post(internalServerErrorEvent);
        } else {
            ConnectionFailedEvent connectionFailedEvent = new ConnectionFailedEvent();
            connectionFailedEvent.setCode(0);
            EventBus.getDefault().post(connectionFailedEvent);
        }

    }

}
