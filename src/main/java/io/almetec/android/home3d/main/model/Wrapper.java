/*
 * Generic envelope for server replies: data holds the typed payload, while status, error, msgCode,
 * a free-form errors tree, user and tokens sit beside it. The subclasses fix T to a concrete type
 * so Gson can recover it despite erasure.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Wrapper<T> implements Serializable {

    @SerializedName("error") String error;
    T data;
    String status;
    /**
     * Kept as a raw JsonElement, so any error shape parses and callers must inspect it themselves.
     */
    JsonElement errors;
    @SerializedName("msgCode") String message;

    User user;

    Token tokens;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getError() {
        return error;
    }

    public T getData() {
        return data;
    }

    public User getUser() {
        return user;
    }

    public Token getTokens() {
        return tokens;
    }

    public JsonElement getErrors() {
        return errors;
    }

    public static class WrapperScenes extends Wrapper<Integer> {
    }

    public static class WrapperScene extends Wrapper<Scene> {
    }
}
