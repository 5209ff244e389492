/*
 * Describes a membership plan read from JSON: id, name and description, monthly and yearly prices,
 * tour and scene count limits, and size limits for tours, cloud storage, single files and all
 * files together. It is a plain holder, with a setter and a getter for each field and no checks
 * between them.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Membership implements Serializable {

    @SerializedName("cloudSize")
    double cloudSize;

    /**
     * description, id and name have no annotation, so Gson maps them under their field names.
     */
    String description;

    String id;

    /**
     * The explicit 0 matches the Java default for double, so an absent key reads as 0 either way.
     */
    @SerializedName("maxFileSize")
    double maxFileSize = 0;

    @SerializedName("maxTotalFileSize")
    double maxTotalFileSize = 0;

    String name;

    @SerializedName("priceMonthly")
    double priceMonthly;

    @SerializedName("priceYearly")
    double priceYearly;

    /**
     * Primitive ints and doubles, so a key missing from the JSON leaves 0 rather than null.
     */
    @SerializedName("sceneLimit")
    int sceneLimit;

    @SerializedName("tourLimit")
    int tourLimit;

    @SerializedName("tourSize")
    double tourSize;

    public Membership() {
    }

    public void setCloudSize(double cloudSize) {
        this.cloudSize = cloudSize;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMaxFileSize(double maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    public void setMaxTotalFileSize(double maxTotalFileSize) {
        this.maxTotalFileSize = maxTotalFileSize;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriceMonthly(double priceMonthly) {
        this.priceMonthly = priceMonthly;
    }

    public void setPriceYearly(double priceYearly) {
        this.priceYearly = priceYearly;
    }

    public void setSceneLimit(int sceneLimit) {
        this.sceneLimit = sceneLimit;
    }

    public void setTourLimit(int tourLimit) {
        this.tourLimit = tourLimit;
    }

    public void setTourSize(double tourSize) {
        this.tourSize = tourSize;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public double getTourSize() {
        return tourSize;
    }

    public double getCloudSize() {
        return cloudSize;
    }

    public double getMaxFileSize() {
        return maxFileSize;
    }

    public int getSceneLimit() {
        return sceneLimit;
    }

    public int getTourLimit() {
        return tourLimit;
    }

    public double getPriceMonthly() {
        return priceMonthly;
    }

    public double getPriceYearly() {
        return priceYearly;
    }

    public double getMaxTotalFileSize() {
        return maxTotalFileSize;
    }

    public String getId() {
        return id;
    }
}
