/*
 * Singleton that starts tour HTTP requests through the inherited api field and reports each
 * outcome only through events posted on eventBus, so callers subscribe rather than read return
 * values. Each public method enqueues one asynchronous call. onResponse2 builds an event from the
 * response body with wrapper(body, 1), while onResponseError builds the same event type with code
 * 0 and no body. Both paths post the event and then cancel the call. Each operation has its own
 * event type, so subscribers tell results apart by class.
 */
package io.almetec.android.home3d.main.http.api;

import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.TourEvent;
import io.almetec.android.home3d.main.eventbus.TourListEvent;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.TourList;
import io.almetec.android.home3d.main.model.UploadCredential;
import io.almetec.android.home3d.main.model.Wrapper;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TourService extends Service<TourApi,Tour> {

    /**
     * Created eagerly when the class loads; with the private constructor this is the only
     * instance, and getInstance returns it.
     */
    private static final TourService instance = new TourService();

    /**
     * Default constructors
     */

    private TourService() {
    }

    /**
     * Service methods
     */

    public static TourService getInstance() {
        return instance;
    }

    /**
     * Http method to get list of tours
     */
    public void tours(String userId, int page) {
        // The page is sent along with the fixed values "published", "desc" and "updatedAt", so
        // only the page number changes between requests.
        api.tours("published",page,"desc","updatedAt").enqueue(new Api2Callback<Wrapper<TourList>>(){
            @Override
            public void onResponse2(Call<Wrapper<TourList>> call, Response<Wrapper<TourList>> response) {
                TourListEvent toursEvent = new TourListEvent();
                toursEvent.wrapper(response.body(),1);
                eventBus.post(toursEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<TourList>> call, Response<Wrapper<TourList>> response) {
                TourListEvent toursEvent =  new TourListEvent();
                // The error event carries only code 0 and no wrapped body, so subscribers must
                // check the code before reading tour data.
                toursEvent.setCode(0);
                eventBus.post(toursEvent);
                call.cancel();
            }
        });
    }

    /**
     * Http method to get tour
     */
    public void tour(String id) {
        api.tour(id).enqueue(new Api2Callback<Wrapper<Tour>>(){
            @Override
            public void onResponse2(Call<Wrapper<Tour>> call, Response<Wrapper<Tour>> response) {
                TourEvent.SingleTourEvent tourEvent = new TourEvent.SingleTourEvent();
                tourEvent.wrapper(response.body(),1);
                eventBus.post(tourEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<Tour>> call, Response<Wrapper<Tour>> response) {
                TourEvent.SingleTourEvent tourEvent =  new TourEvent.SingleTourEvent();
                tourEvent.setCode(0);
                eventBus.post(tourEvent);
                call.cancel();
            }
        });
    }

    /**
     * Returns null; this service does not use the generic events and instead posts its own event
     * types from each callback.
     */
    @Override
    GlobalEvent<Tour> modelEvent() {
        return null;
    }

    @Override
    GlobalEvent<List<Tour>> listModelEvent() {
        return null;
    }

    /**
     * Http method to create new tour
     */
    public void createTour(String name) {
        // The response is typed as upload credentials rather than a Tour. It is posted as a plain
        // TourEvent, unlike the subclasses the other methods use.
        api.createTour(name).enqueue(new Api2Callback<Wrapper<UploadCredential>>(){
            @Override
            public void onResponse2(Call<Wrapper<UploadCredential>> call, Response<Wrapper<UploadCredential>> response) {
                TourEvent tourEvent = new TourEvent();
                tourEvent.wrapper(response.body(),1);
                eventBus.post(tourEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<UploadCredential>> call, Response<Wrapper<UploadCredential>> response) {
                TourEvent tourEvent =  new TourEvent();
                tourEvent.setCode(0);
                eventBus.post(tourEvent);
                call.cancel();
            }
        });
    }

    /**
     * Http method to report the upload status of a tour
     */
    public void validate(String id,String status) {
        // The same id is passed as both of the first two arguments, alongside the status string.
        api.validate(id,id,status).enqueue(new Api2Callback<Wrapper<Tour>>(){
            @Override
            public void onResponse2(Call<Wrapper<Tour>> call, Response<Wrapper<Tour>> response) {
                TourEvent.TourUploadEvent tourEvent = new TourEvent.TourUploadEvent();
                tourEvent.wrapper(response.body(),1);
                eventBus.post(tourEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<Tour>> call, Response<Wrapper<Tour>> response) {
                TourEvent.TourUploadEvent tourEvent =  new TourEvent.TourUploadEvent();
                tourEvent.setCode(0);
                eventBus.post(tourEvent);
                call.cancel();
            }
        });
    }

    /**
     * Http method to delete tour
     */
    public void update(String id) {
        // Always sends the fixed status "deleted", so this method only ever deletes, and its
        // result arrives as a DeleteTourEvent.
        api.update(id,"deleted").enqueue(new Api2Callback<Wrapper<Tour>>(){
            @Override
            public void onResponse2(Call<Wrapper<Tour>> call, Response<Wrapper<Tour>> response) {
                TourEvent.DeleteTourEvent tourEvent = new TourEvent.DeleteTourEvent();
                tourEvent.wrapper(response.body(),1);
                eventBus.post(tourEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<Tour>> call, Response<Wrapper<Tour>> response) {
                TourEvent.DeleteTourEvent tourEvent =  new TourEvent.DeleteTourEvent();
                tourEvent.setCode(0);
                eventBus.post(tourEvent);
                call.cancel();
            }
        });
    }
}
