/*
 * Asks the server to prepare a download for a tour and reports the returned TourFile as a
 * TourFileEvent on the default EventBus. The singleton's private constructor adds nothing, so the
 * Service constructor alone builds the TourFileApi proxy. downloadRequest then uses its own
 * callback, whose success path wraps the body with code 1.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.TourFileEvent;
import io.almetec.android.home3d.main.model.TourFile;
import io.almetec.android.home3d.main.model.Wrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Uses the default client built by Service. The absolute URL in TourFileApi decides the host,
 * unless the almetec.api setting points every host at one server (ApiTokenInterceptor).
 */
public class TourFileService extends Service<TourFileApi, TourFile> {
	private static final TourFileService instance = new TourFileService();
	public static TourFileService getInstance() { return instance; }
	private String TAG = getClass().getSimpleName();

	private TourFileService(){}
	
	@Override
	GlobalEvent<TourFile> modelEvent() {
		return new TourFileEvent();
	}

	@Override
	GlobalEvent<List<TourFile>> listModelEvent() {
		return null;
	}
	
	public void downloadRequest(String id) {
		api.downloadRequest(id, "now").enqueue(new Api2Callback<Wrapper<TourFile>>() {
			@Override
			public void onResponse2(Call<Wrapper<TourFile>> call, Response<Wrapper<TourFile>> response) {
				Timber.e("onResponse2");
				TourFileEvent event = new TourFileEvent();
				event.wrapper(response.body(), 1);
				eventBus.post(event);

				call.cancel();
			}

			@Override
			public void onResponseError(Call<Wrapper<TourFile>> call, Response<Wrapper<TourFile>> response) {
				Timber.e("onResponseError");
				TourFileEvent event = new TourFileEvent();
				// The error path sets code 0 without wrapping the body, so the event carries no
				// server data.
				event.setCode(0);
				eventBus.post(event);
				call.cancel();
			}
		});
	}
}
