/*
 * Reads one page of cloud panoramas from the answer's "assets" array into cloudPanos. The list is
 * null when that key is absent.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's cloud panoramas.
 */
public class CloudPanoList implements Serializable {

    @SerializedName("assets") List<CloudPano> cloudPanos;

    public List<CloudPano> getCloudPanos() {
        return cloudPanos;
    }
}
