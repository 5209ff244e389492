/*
 * Holds an error or status response read from JSON: a single error string, a list of per-field
 * ErrorMessages, status, message and message code, plus optional user and tokens objects. It has
 * only getters, so its values come from deserialization.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ErrorHandlerWrapper implements Serializable {

    @SerializedName("error")
    String error;

    @SerializedName("errors")
    List<ErrorMessages> errors;

    String status;
    @SerializedName("msg")
    String message;

    @SerializedName("msgCode")
    String messageCode;

    User user;
    Token tokens;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageCode() {
        return messageCode;
    }

    public String getError() {
        return error;
    }

    public List<ErrorMessages> getErrors() {
        return errors;
    }

    public User getUser() {
        return user;
    }

    public Token getTokens() {
        return tokens;
    }
}
