package io.almetec.android.sdk.main.service.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response envelope of the SDK's REST calls: data holds the typed payload; errors is kept as raw
 * JSON because its shape is not fixed.
 */
public class Wrapper<T> implements Serializable {

    T data;
    String status;
    JsonElement errors;
    @SerializedName("msgCode") String message;

    public T getData() {
        return data;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getErrors() {
        return errors;
    }
}
