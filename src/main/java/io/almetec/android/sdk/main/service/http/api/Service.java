/*
 * Base for the API services. It resolves the Retrofit interface from the subclass's generic
 * declaration and creates its proxy from ApiClient. It also offers two callbacks that turn a reply
 * into an event on the default EventBus. Subclasses supply the event objects through modelEvent
 * and listModelEvent. Callback handles single-model replies and CallbackList handles list replies.
 */
package io.almetec.android.sdk.main.service.http.api;

import io.almetec.android.sdk.main.service.eventbus.GlobalEvent;
import io.almetec.android.sdk.main.service.http.ApiClient;
import io.almetec.android.sdk.main.service.model.Wrapper;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Service<A, M> {

    protected EventBus eventBus = EventBus.getDefault();
    protected A api;
    protected Class<A> clazz;

    @SuppressWarnings("unchecked")
    protected Service() {
        // Reads the first type argument of the direct superclass declaration. For example,
        // CalibrationService extends Service<CalibrationApi, String>, which gives
        // CalibrationApi.class. A subclass that extends Service raw makes this cast fail.
        clazz = (Class<A>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        api = ApiClient.getClient().create(clazz);
    }

    abstract GlobalEvent<M> modelEvent();

    abstract GlobalEvent<List<M>> listModelEvent();

    public class Callback extends Api2Callback<Wrapper<M>> {

        public Callback() {

        }

        @Override
        public void onResponse2(Call<Wrapper<M>> call, Response<Wrapper<M>> response) {
            GlobalEvent<M> modelEvent = modelEvent();
            // Status 1 marks a 200 reply. The error path passes 0, and there Retrofit's body() is
            // null.
            modelEvent.wrapper(response.body(), 1);
            eventBus.post(modelEvent);
            // Cancelling after the event is posted has no effect on the already delivered reply.
            call.cancel();
        }

        @Override
        public void onResponseError(Call<Wrapper<M>> call, Response<Wrapper<M>> response) {
            GlobalEvent<M> modelEvent = modelEvent();
            modelEvent.wrapper(response.body(), 0);
            eventBus.post(modelEvent);
            call.cancel();
        }

    }

    public class CallbackList extends Api2Callback<Wrapper<List<M>>> {

        public CallbackList() {
        }

        @Override
        public void onResponse2(Call<Wrapper<List<M>>> call, Response<Wrapper<List<M>>> response) {
            GlobalEvent<List<M>> modelEvent = listModelEvent();
            modelEvent.wrapper(response.body(), 1);
            eventBus.post(modelEvent);
            call.cancel();
        }

        @Override
        public void onResponseError(Call<Wrapper<List<M>>> call, Response<Wrapper<List<M>>> response) {
            GlobalEvent<List<M>> modelEvent = listModelEvent();
            modelEvent.wrapper(response.body(), 0);
            eventBus.post(modelEvent);
            call.cancel();
        }
    }

}
