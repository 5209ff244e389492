/*
 * Describes a user's device and lens setup for calibration. It carries a JSON mapping for each
 * field and a map of files keyed by integer.
 */
package io.almetec.android.sdk.main.service.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.service.gson.GSON;

import java.io.Serializable;
import java.util.HashMap;

public class CalibrationModel implements Serializable {

    @SerializedName("user_id")
    @Expose
    int userId;

    @SerializedName("lens_type")
    @Expose
    int lensType;

    @SerializedName("client_id")
    @Expose
    int clientId;

    @SerializedName("device_manufacturer")
    @Expose
    String deviceManufacturer;

    @SerializedName("device_model")
    @Expose
    String deviceModel;

    HashMap<Integer, String> files;

    public void setClientId(int clientId) {
        this.clientId = clientId;
    }

    public void setDeviceManufacturer(String deviceManufacturer) {
        this.deviceManufacturer = deviceManufacturer;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setFiles(HashMap<Integer, String> files) {
        this.files = files;
    }

    public void setLensType(int lensType) {
        this.lensType = lensType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }

    public int getClientId() {
        return clientId;
    }

    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    /**
     * CalibrationService.findCalibration sends this value under the query key deviceType, and the
     * manufacturer under deviceManufacturer.
     */
    public String getDeviceModel() {
        return deviceModel;
    }

    public int getLensType() {
        return lensType;
    }

    public HashMap<Integer, String> getFiles() {
        return files;
    }

    public String toJsonString() {
        return GSON.instance().toJson(this);
    }
}
