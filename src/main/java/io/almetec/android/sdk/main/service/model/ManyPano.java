/*
 * Wraps a list of panoramas read from the JSON key images.
 */
package io.almetec.android.sdk.main.service.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ManyPano implements Serializable {

    @SerializedName("images")
    ArrayList<Pano> images;

    /**
     * Starting with an empty list means a reply without images gives an empty list rather than
     * null.
     */
    public ManyPano() {
        images = new ArrayList<>();
    }

    public void setImages(ArrayList<Pano> images) {
        this.images = images;
    }

    public ArrayList<Pano> getImages() {
        return images;
    }
}
