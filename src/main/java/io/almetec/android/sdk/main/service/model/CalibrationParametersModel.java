/*
 * Carries the server's calibration reply for one device: its manufacturer and model, plus a map
 * from string keys to CalParams.
 */
package io.almetec.android.sdk.main.service.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.service.gson.GSON;

import java.io.Serializable;
import java.util.HashMap;

public class CalibrationParametersModel implements Serializable {

    @SerializedName("deviceManufacturer")
    String deviceManufacturer;

    @SerializedName("deviceModel")
    String deviceModel;

    @SerializedName("data")
    HashMap<String, CalParams> data;


    /**
     * Gson calls this no-argument constructor, so a reply without a data key still yields an empty
     * map. An explicit null in the JSON sets the field to null.
     */
    public CalibrationParametersModel() {
        data = new HashMap<>();
    }

    public void setData(HashMap<String, CalParams> data) {
        this.data = data;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public HashMap<String, CalParams> getData() {
        return data;
    }

    public String toJsonString() {
        return GSON.instance().toJson(this);
    }

}
