/*
 * Holds a device description that Gson maps to and from JSON: two strings and four ints, each with
 * a public getter and setter. The JSON keys come from the @SerializedName annotations, so renaming
 * a Java field does not change the wire format.
 */
package io.almetec.android.sdk.main.util;

import com.google.gson.annotations.SerializedName;

public class DeviceParams {
    @SerializedName("name")
    String name;

    @SerializedName("model")
    String model;

    @SerializedName("hdr")
    int hdr;

    /**
     * Stored in JSON under "manual_focus" even though the field and its accessors use the short
     * name mf.
     */
    @SerializedName("manual_focus")
    int mf;

    @SerializedName("exposure")
    int exposure;

    @SerializedName("gear")
    int gear;

    public void setExposure(int exposure) {
        this.exposure = exposure;
    }

    public void setGear(int gear) {
        this.gear = gear;
    }



    public void setHdr(int hdr) {
        this.hdr = hdr;
    }

    public void setMf(int mf) {
        this.mf = mf;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getModel() {
        return model;
    }

    public int getHdr() {
        return hdr;
    }

    public int getMf() {
        return mf;
    }

    public int getExposure() {
        return exposure;
    }

    public int getGear() {
        return gear;
    }
}
