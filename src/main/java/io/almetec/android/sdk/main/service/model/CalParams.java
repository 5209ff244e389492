/*
 * Holds one set of calibration values read from and written to JSON by Gson: a status, a
 * horizontal field of view, and k1 to k3.
 */
package io.almetec.android.sdk.main.service.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.service.gson.GSON;

import java.io.Serializable;

public class CalParams implements Serializable {

    @SerializedName("status")
    int status;

    @SerializedName("HFoV")
    float hFoV;

    @SerializedName("k1")
    float k1;

    @SerializedName("k2")
    float k2;

    @SerializedName("k3")
    float k3;

    public void setHFoV(float hFoV) {
        this.hFoV = hFoV;
    }

    public void setK1(float k1) {
        this.k1 = k1;
    }

    public void setK2(float k2) {
        this.k2 = k2;
    }

    public void setK3(float k3) {
        this.k3 = k3;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CalParams() {

    }

    public CalParams(int status, float hFoV, float k1, float k2, float k3) {
        this.status = status;
        this.hFoV = hFoV;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
    }

    public int getStatus() {
        return status;
    }

    public float getHFoV() {
        return hFoV;
    }

    public float getK1() {
        return k1;
    }

    public float getK2() {
        return k2;
    }

    public float getK3() {
        return k3;
    }

    /**
     * Serializes with the shared GSON instance, so that instance's settings decide the output.
     */
    public String toJsonString() {
        return GSON.instance().toJson(this);
    }

}
