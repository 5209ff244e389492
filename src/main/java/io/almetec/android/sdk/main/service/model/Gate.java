/*
 * Holds the app identity and a set of host entries returned for the SDK, stored in MyDB under the
 * key gateInfo. The entries cover api, app, viewer, storage, gate, calibration, notifier and live
 * view. save only writes the object. put writes it and then asks YouVRSDK to renew its gate, so
 * callers that need the SDK to pick up new values must use put. get reads the stored object back
 * and returns null when reading fails.
 */
package io.almetec.android.sdk.main.service.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.gson.GSON;
import io.almetec.android.sdk.main.util.MyDB;

import java.io.Serializable;

public class Gate implements Serializable {

    @SerializedName("appId")
    String appId;

    @SerializedName("appVersion")
    String appVersion;

    @SerializedName("platform")
    String platform;

    @SerializedName("apiHost")
    String apiHost;

    @SerializedName("appHost")
    String appHost;

    @SerializedName("viewerHost")
    String viewerHost;

    @SerializedName("storageHost")
    String storageHost;


    /**
     * This field is read from and written to the JSON key gate, not gateHost.
     */
    @SerializedName("gate")
    String gateHost;

    @SerializedName("calibration")
    String calibration;

    @SerializedName("notifier")
    String notifier;

    @SerializedName("liveView")
    String liveView;


    public void setApiHost(String apiHost) {
        this.apiHost = apiHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setCalibration(String calibration) {
        this.calibration = calibration;
    }

    public void setGateHost(String gateHost) {
        this.gateHost = gateHost;
    }

    public void setLiveView(String liveView) {
        this.liveView = liveView;
    }

    public void setNotifier(String notifier) {
        this.notifier = notifier;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setStorageHost(String storageHost) {
        this.storageHost = storageHost;
    }

    public void setViewerHost(String viewerHost) {
        this.viewerHost = viewerHost;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String getApiHost() {
        return apiHost;
    }

    public String getAppHost() {
        return appHost;
    }

    public String getViewerHost() {
        return viewerHost;
    }

    public String getStorageHost() {
        return storageHost;
    }

    public String getGateHost() {
        return gateHost;
    }

    public String getCalibration() {
        return calibration;
    }

    public String getNotifier() {
        return notifier;
    }

    public String getLiveView() {
        return liveView;
    }

    public String toJsonString() {
        return GSON.instance().toJson(this);
    }

    /**
     * Writes under the same gateInfo key as put and get, but does not call reNewGate.
     */
    public void save(MyDB db) {
        db.putObject("gateInfo", this);
    }

    public static void put(Gate gate, MyDB db) {
        db.putObject("gateInfo", gate);
        YouVRSDK.sdk().reNewGate();
    }

    /**
     * Any exception while reading, such as a failed cast, is printed and swallowed. Callers must
     * therefore handle a null result.
     */
    public static Gate get(MyDB db) {

        Gate gate = null;

        try {
            gate = (Gate) db.getObject("gateInfo", Gate.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gate;
    }
}
