/*
 * Base class for the per-resource HTTP services. The subclass names an API interface and a model
 * type, and the constructor builds a proxy for that interface with the default client. The inner
 * callbacks turn a single-model or list response into an event from modelEvent or listModelEvent,
 * post it with code 1 or 0, then cancel the call.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.model.Wrapper;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public abstract class Service<A, M> {
	protected Class<A> clazz;
	protected A api;
	protected EventBus eventBus = EventBus.getDefault();
	abstract GlobalEvent<M> modelEvent();
	abstract GlobalEvent<List<M>> listModelEvent();

	@SuppressWarnings({ "unchecked" })
	protected Service(){
		// the API interface class is taken from the subclass's first type argument
		Type type = getClass().getGenericSuperclass();
		// This cast works only when the concrete class extends Service directly with real type
		// arguments, as in Service<TourFileApi, TourFile>. A raw subclass, or a subclass of a
		// subclass, makes getGenericSuperclass return something other than a ParameterizedType.
		this.clazz = (Class<A>) ((ParameterizedType) type).getActualTypeArguments()[0];
		this.api = ApiClient.getClient().create(this.clazz);
	}
	
	/**
	 * These are inner, non-static classes, so each callback reads modelEvent and eventBus from its
	 * enclosing service instance.
	 */
	public class Callback extends Api2Callback<Wrapper<M>> {
		@Override
		public void onResponse2(Call<Wrapper<M>> call, Response<Wrapper<M>> response) {
			GlobalEvent<M> event = modelEvent();
			event.wrapper(response.body(), 1);
			eventBus.post(event);
			
			call.cancel();
		}
		
		@Override
		public void onResponseError(Call<Wrapper<M>> call, Response<Wrapper<M>> response) {
			GlobalEvent<M> event = modelEvent();
			event.wrapper(response.body(), 0);
			eventBus.post(event);
			
			call.cancel();
		}
		
	}
	
	public class CallbackList extends Api2Callback<Wrapper<List<M>>> {
		@Override
		public void onResponse2(Call<Wrapper<List<M>>> call, Response<Wrapper<List<M>>> response) {
			GlobalEvent<List<M>> event = listModelEvent();
			event.wrapper(response.body(), 1);
			eventBus.post(event);
			
			call.cancel();
		}
		
		@Override
		public void onResponseError(Call<Wrapper<List<M>>> call, Response<Wrapper<List<M>>> response) {
			GlobalEvent<List<M>> event = listModelEvent();
			event.wrapper(response.body(), 0);
			eventBus.post(event);
			
			call.cancel();
		}
		
	}

}
