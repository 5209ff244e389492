package io.almetec.android.sdk.main.service.eventbus;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import io.almetec.android.sdk.main.service.model.Wrapper;

/**
 * Base event for a server response posted on the default EventBus: an int code, the status,
 * message and errors of the response, and its typed model M.
 */
public class GlobalEvent<M> {

    public static class ErrorEvent extends GlobalEvent {
        String errorMessage;

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }
    }

    public static class ValidationErrorEvent extends GlobalEvent {
        String validationMessage;

        public String getValidationMessage() {
            return validationMessage;
        }

        public void setValidationMessage(String validationMessage) {
            this.validationMessage = validationMessage;
        }
    }

    int code;

    protected String status;

    @SerializedName("msgCode")
    protected String message;

    protected JsonElement errors;

    protected M model;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public M getModel() {
        return model;
    }

    /**
     * Copies the wrapper's status, message, errors and data into this event and returns it. With
     * a null wrapper (no body) only the code is set.
     */
    public GlobalEvent<M> wrapper(final Wrapper<M> wrapper, final int code) {
        this.code = code;
        if (wrapper != null) {
            this.status = wrapper.getStatus();
            this.message = wrapper.getMessage();
            this.errors = wrapper.getErrors();
            this.model = wrapper.getData();
        }
        return this;
    }
}
