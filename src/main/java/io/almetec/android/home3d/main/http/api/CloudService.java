/*
 * Singleton that issues the CloudApi asset calls and reports each outcome as an event on the bus,
 * so screens react to events rather than holding callbacks. Each public method enqueues one call
 * with an Api2Callback whose two hooks post the same event type: code 1 from onResponse2 and code
 * 0 from onResponseError. Statuses that reach neither hook, such as 401, 429 or 5xx, are reported
 * by Api2Callback's own global events instead. The api and eventBus fields are inherited from
 * Service.
 */
package io.almetec.android.home3d.main.http.api;

import android.net.Uri;
import android.support.annotation.NonNull;

import io.almetec.android.home3d.main.eventbus.CloudPanoEvent;
import io.almetec.android.home3d.main.eventbus.CloudPanoListEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.model.AssetModel;
import io.almetec.android.home3d.main.model.CloudPano;
import io.almetec.android.home3d.main.model.CloudPanoList;
import io.almetec.android.home3d.main.model.Wrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class CloudService extends Service<CloudApi,CloudPano> {

    /**
     * Created eagerly when the class loads, and the private constructor keeps it the only
     * instance.
     */
    private static final CloudService instance = new CloudService();
    private String TAG = this.getClass().getSimpleName();

    private CloudService() {

    }

    public static CloudService getInstance() {
        return instance;
    }

    @Override
    GlobalEvent<CloudPano> modelEvent() {
        return new CloudPanoEvent();
    }

    @Override
    GlobalEvent<List<CloudPano>> listModelEvent() {
        return null;
    }

    /**
     * The request always asks for updatedAt in descending order, newest first; offset selects the
     * page.
     */
    public void getList(final String order, final int offset){
        api.getPanos(offset, "desc", "updatedAt").enqueue(new Api2Callback<Wrapper<CloudPanoList>>() {
            @Override
            public void onResponse2(Call<Wrapper<CloudPanoList>> call, Response<Wrapper<CloudPanoList>> response) {
                CloudPanoListEvent cloudEvent = new CloudPanoListEvent();
                // The whole Wrapper is handed over with code 1, so listeners unwrap the
                // CloudPanoList from the event.
                cloudEvent.wrapper(response.body(), 1);
                eventBus.post(cloudEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<CloudPanoList>> call, Response<Wrapper<CloudPanoList>> response) {
                CloudPanoListEvent cloudEvent = new CloudPanoListEvent();
                // In onResponseError body() is null, because Retrofit parses only successful
                // bodies; the event carries code 0 and no payload, and the server's error text is
                // left in errorBody().
                cloudEvent.wrapper(response.body(), 0);
                eventBus.post(cloudEvent);
                call.cancel();
            }
        });
    }

    /**
     * Posts a CloudPanoDeleteEvent; if the server answers the delete with 204, Api2Callback drops
     * the reply and no event is posted at all.
     */
    public void delete(String galleryId) {
        api.deletePano(galleryId)
                .enqueue(new Api2Callback<Wrapper<Object>>() {

            @Override
            public void onResponse2(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
                CloudPanoEvent.CloudPanoDeleteEvent cloudPanoDeleteEvent = new CloudPanoEvent.CloudPanoDeleteEvent();
                cloudPanoDeleteEvent.wrapper(response.body(), 1);
                eventBus.post(cloudPanoDeleteEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<Object>> call, Response<Wrapper<Object>> response) {
                CloudPanoEvent.CloudPanoDeleteEvent cloudPanoDeleteEvent = new CloudPanoEvent.CloudPanoDeleteEvent();
                cloudPanoDeleteEvent.wrapper(response.body(), 0);
                eventBus.post(cloudPanoDeleteEvent);
                call.cancel();
            }
        });
    }

    /**
     * Only cloudPano's name is sent, as the name form field, and all its other fields are ignored.
     */
    public void update(String galleryId, CloudPano cloudPano) {

        api.updatePano(galleryId, cloudPano.getName())
                .enqueue(new Api2Callback<Wrapper<CloudPano>>() {

            @Override
            public void onResponse2(Call<Wrapper<CloudPano>> call, Response<Wrapper<CloudPano>> response) {
                CloudPanoEvent.CloudPanoUpdateEvent cloudPanoUpdateEvent = new CloudPanoEvent.CloudPanoUpdateEvent();
                cloudPanoUpdateEvent.wrapper(response.body(), 1);
                eventBus.post(cloudPanoUpdateEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<CloudPano>> call, Response<Wrapper<CloudPano>> response) {
                CloudPanoEvent.CloudPanoUpdateEvent cloudPanoUpdateEvent = new CloudPanoEvent.CloudPanoUpdateEvent();
                cloudPanoUpdateEvent.wrapper(response.body(), 0);
                eventBus.post(cloudPanoUpdateEvent);
                call.cancel();
            }
        });
    }

    /**
     * Registers a single asset through the bulk endpoint. Four fields are copied into an
     * AssetModel and the body is sent as an object whose data key holds a one-element list. The
     * reply is a list and is posted as a CloudPanoCreateCredentialEvent.
     */
    public void uploadCloudBulk(CloudPano cloudPano) {

        List<AssetModel> assetList = new ArrayList<>();
        AssetModel asset = new AssetModel();
        asset.setFileExtension(cloudPano.getFileExtension());
        asset.setFileSize(cloudPano.getFileSize());
        asset.setName(cloudPano.getName());
        asset.setType(cloudPano.getType());
        assetList.add(asset);

        HashMap<String, List<AssetModel>> rows = new HashMap<>();
        // Gson serializes this map as a JSON object with one key, data, holding the list.
        rows.put("data",  assetList);


        api.upload(rows)
                .enqueue(new Api2Callback<Wrapper<List<CloudPano>>>() {
            @Override
            public void onResponse2(Call<Wrapper<List<CloudPano>>> call, Response<Wrapper<List<CloudPano>>> response) {
                CloudPanoEvent.CloudPanoCreateCredentialEvent cloudPanoCreateCredentialEvent = new CloudPanoEvent.CloudPanoCreateCredentialEvent();
                cloudPanoCreateCredentialEvent.wrapper(response.body(), 1);
                eventBus.post(cloudPanoCreateCredentialEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<List<CloudPano>>> call, Response<Wrapper<List<CloudPano>>> response) {
                CloudPanoEvent.CloudPanoCreateCredentialEvent cloudPanoCreateCredentialEvent = new CloudPanoEvent.CloudPanoCreateCredentialEvent();
                cloudPanoCreateCredentialEvent.wrapper(response.body(), 0);
                eventBus.post(cloudPanoCreateCredentialEvent);
                call.cancel();
            }
        });
    }
    
    /**
     * Registers one asset through the form-encoded endpoint, and the reply's CloudPano is posted
     * with code 1. FileUploadService.uploadFile reads its upload credential from such a CloudPano.
     */
    public void upload(CloudPano cloudPano) {

        api.upload(cloudPano.getType(),
                cloudPano.getName(),
                cloudPano.getFileExtension(),
                cloudPano.getFileSize()).enqueue(new Api2Callback<Wrapper<CloudPano>>() {
            @Override
            public void onResponse2(Call<Wrapper<CloudPano>> call, Response<Wrapper<CloudPano>> response) {
                CloudPanoEvent cloudPanoEvent = new CloudPanoEvent();
                cloudPanoEvent.wrapper(response.body(), 1);
                eventBus.post(cloudPanoEvent);
                call.cancel();
            }

            @Override
            public void onResponseError(Call<Wrapper<CloudPano>> call, Response<Wrapper<CloudPano>> response) {
                CloudPanoEvent cloudPanoEvent = new CloudPanoEvent();
                cloudPanoEvent.wrapper(response.body(), 0);
                eventBus.post(cloudPanoEvent);
                call.cancel();
            }
        });
    }
    
    /**
     * Reports status for asset id; listeners get a CloudPanoValidatedEvent with no payload,
     * carrying code 1 only when the server answers 200.
     */
    public void validate(String id, String status){
        api.validate(id, id, status).enqueue(new Api2Callback<Wrapper<CloudPano>>() {
            @Override
            public void onResponse2(Call<Wrapper<CloudPano>> call, Response<Wrapper<CloudPano>> response) {
                // onResponse2 runs for both 200 and 201, so a 201 reply takes the else branch and
                // posts code 0.
                if (response.code() == 200) {
                    CloudPanoEvent.CloudPanoValidatedEvent cloudPanoValidatedEvent = new CloudPanoEvent.CloudPanoValidatedEvent();
                    cloudPanoValidatedEvent.setCode(1);
                    eventBus.post(cloudPanoValidatedEvent);
                    call.cancel();
                } else{
                    CloudPanoEvent.CloudPanoValidatedEvent cloudPanoValidatedEvent = new CloudPanoEvent.CloudPanoValidatedEvent();
                    cloudPanoValidatedEvent.setCode(0);
                    eventBus.post(cloudPanoValidatedEvent);
                    call.cancel();
                }
            }

            @Override
            public void onResponseError(Call<Wrapper<CloudPano>> call, Response<Wrapper<CloudPano>> response) {
                CloudPanoEvent.CloudPanoValidatedEvent cloudPanoValidatedEvent = new CloudPanoEvent.CloudPanoValidatedEvent();
                cloudPanoValidatedEvent.setCode(0);
                eventBus.post(cloudPanoValidatedEvent);
                call.cancel();
            }
        });
    }


    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
        MediaType.parse("multipart/form-data"), descriptionString);
    }

    @NonNull
    private RequestBody prepareFile(String filePath) {
        File file = new File(Uri.parse(filePath).getPath());

        return  RequestBody.create(
        MediaType.parse("multipart/form-data"), file);
    }
}
