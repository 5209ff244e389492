/*
 * Uploads a local file straight to storage using the signed form fields of an upload credential,
 * then reports the result as an event. Each of the three entry points builds a Retrofit client for
 * the credential's URL, wraps every form field as a text part and the file as a part whose name
 * carries the filename, and enqueues one multipart POST. Only a 201 reply counts as success (code
 * 1). Any other status, a transport failure or an exception while building the request posts code
 * 0. The variants differ in where the credential comes from and in the event they post:
 * CloudPanoUploadEvent with the asset id, GlobalEvent.FileUploadEvent with the user id, or the
 * eventbus FileUploadEvent with no id.
 */
package io.almetec.android.home3d.main.http.api;

import android.net.Uri;
import android.support.annotation.NonNull;

import io.almetec.android.home3d.main.eventbus.CloudPanoEvent;
import io.almetec.android.home3d.main.eventbus.FileUploadEvent;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.http.ApiClient;
import io.almetec.android.home3d.main.model.CloudPano;
import io.almetec.android.home3d.main.model.UploadCredential;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.model.XmlResponseModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class FileUploadService  {

    /**
     * Created eagerly; the constructor is protected, so a subclass could still create further
     * instances.
     */
    private static final FileUploadService instance = new FileUploadService();

    protected EventBus eventBus = EventBus.getDefault();
    protected FileUploadApi api;
    private String TAG = this.getClass().getSimpleName();

    protected FileUploadService() {

    }

    public static FileUploadService getInstance() {
        return instance;
    }



    /**
     * Only fileUri.getPath() is used, so the file is read from that file-system path.
     */
    public void uploadFile(final CloudPano cloudPano, Uri fileUri){

        // These lines run before the try, so a null credential or fields object throws out of the
        // method and no failure event is posted.
        String url = cloudPano.getUploadCredential().getUrl();

        FileUploadApi uploadApis;

        CloudPano.UploadCredential.Fields fields = cloudPano.getUploadCredential().getFields();

        File originalFile = new File(fileUri.getPath());

        // Any exception while building the request is printed, and an upload event with code 0 is posted.
        // For example, a null XAmzCredential or XAmzSecurityToken throws at trim().
        try{
            Map<String, RequestBody> map = new HashMap<>();

            // Retrofit places the map key inside name="..." of the part header, so for a file
            // pano.jpg the key file";filename="pano.jpg" yields Content-Disposition: form-data;
            // name="file";filename="pano.jpg", which gives the part a filename.
            final String extension = "\";filename=\"" + originalFile.getName() + "\"";

            // The body reads the file only when the request is written, so a missing or unreadable
            // file surfaces in onFailure rather than in the catch below.
            RequestBody file = prepareFile(fileUri.getPath());

            map.put("file"+extension, file);

            // create upload service client
            uploadApis = ApiClient.getXmlClient(url).create(FileUploadApi.class);

            // finally, execute the request

                Call<XmlResponseModel> call = uploadApis.uploadFile(createPartFromString(fields.getAcl()),
                        createPartFromString(fields.getBucket()),
                        createPartFromString(fields.getCacheControl()),
                        createPartFromString(fields.getContentDisposition()),
                        createPartFromString(fields.getContentType()),
                        createPartFromString(fields.getKey()),
                        createPartFromString(fields.getPolicy()),
                        createPartFromString(String.valueOf(fields.getSuccessActionStatus())),
                        createPartFromString(fields.getXAmzAlgorithm()),
                        createPartFromString(fields.getXAmzCredential().trim()),
                        createPartFromString(fields.getXAmzDate()),
                        createPartFromString(fields.getXAmzSecurityToken().trim()),
                        createPartFromString(fields.getXAmzSignature()),
                        map);

                // Enqueued, so the method returns before the upload finishes, and its result
                // arrives only as an event.
                call.enqueue(new Callback<XmlResponseModel>() {
                    @Override
                    public void onResponse(Call<XmlResponseModel> call, Response<XmlResponseModel> response) {
                        // Only 201 counts as success; any other status, 200 included, posts code
                        // 0.
                        if (response.code() == 201) {
                            Timber.e("Success");
                            CloudPanoEvent.CloudPanoUploadEvent cloudPanoUploadEvent = new CloudPanoEvent.CloudPanoUploadEvent();
                            cloudPanoUploadEvent.setCode(1);
                            // Only the success event carries the asset id, so listeners can tell
                            // which upload finished; failure events carry just the code.
                            cloudPanoUploadEvent.setModel(cloudPano.getId());
                            eventBus.post(cloudPanoUploadEvent);
                            call.cancel();
                        } else {
                            Timber.e("onResponse, Error");
                            CloudPanoEvent.CloudPanoUploadEvent cloudPanoUploadEvent = new CloudPanoEvent.CloudPanoUploadEvent();
                            cloudPanoUploadEvent.setCode(0);
                            eventBus.post(cloudPanoUploadEvent);
                            call.cancel();
                        }
                    }

                    @Override
                    public void onFailure(Call<XmlResponseModel> call, Throwable t) {
                        Timber.e("onFailure");
                        CloudPanoEvent.CloudPanoUploadEvent cloudPanoUploadEvent = new CloudPanoEvent.CloudPanoUploadEvent();
                        cloudPanoUploadEvent.setCode(0);
                        eventBus.post(cloudPanoUploadEvent);
                        call.cancel();
                    }
                });
        }catch(Exception e){
            // Reached for any exception while building the request, for example a null form field
            // rejected by RequestBody.create, and posts the same code-0 event as a failed upload.
            e.printStackTrace();
            CloudPanoEvent.CloudPanoUploadEvent cloudPanoUploadEvent = new CloudPanoEvent.CloudPanoUploadEvent();
            cloudPanoUploadEvent.setCode(0);
            eventBus.post(cloudPanoUploadEvent);
        }
    }
    /**
     * Same flow as the CloudPano upload, but driven by the user's upload credential; success posts
     * GlobalEvent.FileUploadEvent carrying the user id.
     */
    public void uploadPhoto(final User user, Uri fileUri){

        // As in the CloudPano variant, a null credential throws here, outside the try, so no event
        // is posted.
        String url = user.getUploadCredential().getUrl();

        FileUploadApi uploadApis;

        User.UploadCredential.Fields fields = user.getUploadCredential().getFields();

        File originalFile = new File(fileUri.getPath());

        try{
            Map<String, RequestBody> map = new HashMap<>();

            final String extension = "\";filename=\"" + originalFile.getName() + "\"";

            RequestBody file = prepareFile(fileUri.getPath());

            map.put("file"+extension, file);

            // create upload service client
            uploadApis = ApiClient.getXmlClient(url).create(FileUploadApi.class);

            // finally, execute the request

            Call<XmlResponseModel> call = uploadApis.uploadFile(createPartFromString(fields.getAcl()),
                    createPartFromString(fields.getBucket()),
                    createPartFromString(fields.getCacheControl()),
                    createPartFromString(fields.getContentDisposition()),
                    createPartFromString(fields.getContentType()),
                    createPartFromString(fields.getKey()),
                    createPartFromString(fields.getPolicy()),
                    createPartFromString(String.valueOf(fields.getSuccessActionStatus())),
                    createPartFromString(fields.getXAmzAlgorithm()),
                    createPartFromString(fields.getXAmzCredential().trim()),
                    createPartFromString(fields.getXAmzDate()),
                    createPartFromString(fields.getXAmzSecurityToken().trim()),
                    createPartFromString(fields.getXAmzSignature()),
                    map);

            call.enqueue(new Callback<XmlResponseModel>() {
                @Override
                public void onResponse(Call<XmlResponseModel> call, Response<XmlResponseModel> response) {
                    if (response.code() == 201) {
                        Timber.e("Success");
                        GlobalEvent.FileUploadEvent fileUploadEvent = new GlobalEvent.FileUploadEvent();
                        fileUploadEvent.setCode(1);
                        // The user id lets listeners match the success to the user whose photo was
                        // uploaded.
                        fileUploadEvent.setModel(user.getId());
                        eventBus.post(fileUploadEvent);
                        call.cancel();
                    } else {
                        Timber.e("onResponse, Error");
                        GlobalEvent.FileUploadEvent fileUploadEvent = new GlobalEvent.FileUploadEvent();
                        fileUploadEvent.setCode(0);
                        eventBus.post(fileUploadEvent);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<XmlResponseModel> call, Throwable t) {
                    Timber.e("onFailure");
                    GlobalEvent.FileUploadEvent fileUploadEvent = new GlobalEvent.FileUploadEvent();
                    fileUploadEvent.setCode(0);
                    eventBus.post(fileUploadEvent);
                    call.cancel();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            GlobalEvent.FileUploadEvent fileUploadEvent = new GlobalEvent.FileUploadEvent();
            fileUploadEvent.setCode(0);
            eventBus.post(fileUploadEvent);
        }
    }

    /**
     * Variant driven by a bare credential and a file path. Success and failure both post
     * FileUploadEvent from the eventbus package, with code 1 and 0.
     */
    public void uploadFile(UploadCredential uploadCredential, String filePath) {

        // A null credential throws here, before the try, so no event is posted.
        String url = uploadCredential.getUrl();

        FileUploadApi uploadApis;

        UploadCredential.Fields fields = uploadCredential.getFields();

        // filePath is taken as a plain path here and in prepareFile.
        File originalFile = new File(filePath);

        try{
            Map<String, RequestBody> map = new HashMap<>();

            final String extension = "\";filename=\"" + originalFile.getName() + "\"";

            // prepareFile builds the body straight from this path, and the file is read only when
            // the request is sent.
            RequestBody file = prepareFile(filePath);

            map.put("file"+extension, file);

            // create upload service client
            uploadApis = ApiClient.getXmlClient(url).create(FileUploadApi.class);

            // finally, execute the request

            Call<XmlResponseModel> call = uploadApis.uploadFile(createPartFromString(fields.getAcl()),
                    createPartFromString(fields.getBucket()),
                    createPartFromString(fields.getCacheControl()),
                    createPartFromString(fields.getContentDisposition()),
                    createPartFromString(fields.getContentType()),
                    createPartFromString(fields.getKey()),
                    createPartFromString(fields.getPolicy()),
                    createPartFromString(String.valueOf(fields.getSuccessActionStatus())),
                    createPartFromString(fields.getXAmzAlgorithm()),
                    createPartFromString(fields.getXAmzCredential().trim()),
                    createPartFromString(fields.getXAmzDate()),
                    createPartFromString(fields.getXAmzSecurityToken().trim()),
                    createPartFromString(fields.getXAmzSignature()),
                    map);

            call.enqueue(new Callback<XmlResponseModel>() {
                @Override
                public void onResponse(Call<XmlResponseModel> call, Response<XmlResponseModel> response) {
                    // Neither the success nor the failure event carries an id, only the code.
                    if (response.code() == 201) {
                        Timber.e("onResponse(): Success");
                        FileUploadEvent cloudPanoUploadEvent = new FileUploadEvent();
                        cloudPanoUploadEvent.setCode(1);
                        eventBus.post(cloudPanoUploadEvent);
                        call.cancel();
                    } else {
                        Timber.e("onResponse(): Error");
                        FileUploadEvent cloudPanoUploadEvent = new FileUploadEvent();
                        cloudPanoUploadEvent.setCode(0);
                        eventBus.post(cloudPanoUploadEvent);
                        call.cancel();
                    }
                }

                @Override
                public void onFailure(Call<XmlResponseModel> call, Throwable t) {
                    Timber.e("onFailure()");
                    FileUploadEvent cloudPanoUploadEvent = new FileUploadEvent();
                    cloudPanoUploadEvent.setCode(0);
                    eventBus.post(cloudPanoUploadEvent);
                    call.cancel();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
            FileUploadEvent cloudPanoUploadEvent = new FileUploadEvent();
            cloudPanoUploadEvent.setCode(0);
            eventBus.post(cloudPanoUploadEvent);
        }
    }

    /**
     * Each form field is sent with multipart/form-data as its part content type; a null value
     * throws from RequestBody.create, which lands in the caller's catch and posts code 0.
     */
    @NonNull
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MediaType.parse("multipart/form-data"), descriptionString);
    }

    @NonNull
    private RequestBody prepareFile(String filePath) {
        File file = new File(filePath);

        return  RequestBody.create(
                MediaType.parse("image/*"), file);
    }
}
