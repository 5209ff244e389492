/*
 * Fetches gate information for one platform, app id and app version, and reports the result on the
 * default EventBus. The class is a singleton: its constructor replaces the client the base class
 * built, and getGateInfo enqueues the request. The callback posts a GateEvent carrying the
 * returned Gate on success, or a GlobalEvent.ErrorEvent with a parsed validation message on
 * failure.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.eventbus.GateEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.model.Wrapper;
import io.almetec.android.sdk.main.service.model.Gate;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class GateService extends Service<GateApi, Gate> {
	private GateService(){
		// This runs after the Service constructor has already built api with the default client,
		// so it overwrites that proxy with one aimed at the fixed host. clazz already holds
		// GateApi by then.
		api = ApiClient.getClient("https://api2.service.example/").create(clazz);
	}
	
	private static final GateService instance = new GateService();
	public static GateService getInstance() { return instance; }
	
	public void getGateInfo(Gate gate) {
		HashMap<String, String> qs = new HashMap<>();
		qs.put("platform", gate.getPlatform());
		qs.put("appId", gate.getAppId());
		qs.put("appVersion", gate.getAppVersion());
		api.getInfo(qs).enqueue(new Api2Callback<Wrapper<Gate>>() {
			@Override
			public void onResponse2(Call<Wrapper<Gate>> call, Response<Wrapper<Gate>> response) {
				GateEvent event = new GateEvent();
				event.wrapper(response.body(), 1);
				Gate model = response.body().getData();
				event.setModel(model);
				eventBus.post(event);
			}

			@Override
			public void onResponseError(Call<Wrapper<Gate>> call, Response<Wrapper<Gate>> response) {
				GlobalEvent.ErrorEvent event = new GlobalEvent.ErrorEvent();
				// Code 0 marks the failure. The message comes from the error body's validation errors;
				// body() is null on an error status.
				event.wrapper(errorWrapper(response), 0);

				String message = event.parseValidationError();
				event.setErrorMessage(message);

				eventBus.post(event);
			}
		});
	}

	@Override
	GlobalEvent<Gate> modelEvent() {
		return null;
	}

	@Override
	GlobalEvent<List<Gate>> listModelEvent() {
		return null;
	}
}
