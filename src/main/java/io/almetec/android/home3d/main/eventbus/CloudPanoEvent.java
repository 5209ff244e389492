/*
 * Groups cloud pano event types, each only fixing the model type GlobalEvent carries. Creation
 * carries a list of CloudPano, deletion an Object, upload a String, and validation one CloudPano.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.CloudPano;

import java.util.List;

public class CloudPanoEvent extends GlobalEvent<CloudPano> {

    public static class CloudPanoCreateCredentialEvent extends GlobalEvent<List<CloudPano>> {}

    public static class CloudPanoDeleteEvent extends GlobalEvent<Object> {}

    /**
     * Raw GlobalEvent, so its model has no declared type.
     */
    public static class CloudPanoUpdateEvent extends GlobalEvent {}

    public static class CloudPanoUploadEvent extends GlobalEvent<String> {}

    public static class CloudPanoValidatedEvent extends GlobalEvent<CloudPano> {}

}
