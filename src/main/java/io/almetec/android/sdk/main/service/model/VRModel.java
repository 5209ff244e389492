package io.almetec.android.sdk.main.service.model;

import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.service.gson.GSON;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the SDK's models that travel in intents: serializable, stamped with their creation time
 * and convertible to JSON.
 */
public abstract class VRModel implements Serializable {

    @SerializedName("createdAt")
    protected Date created = new Date();

    public Date getCreated() {
        return created;
    }

    /**
     * toJson(Object) uses the runtime class, so the subclass's fields are written too.
     */
    public String toJsonString() {
        return GSON.instance().toJson(this);
    }
}
