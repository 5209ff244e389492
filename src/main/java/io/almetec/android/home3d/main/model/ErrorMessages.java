/*
 * One entry of an error response's errors list, with field names, messages and types each given as
 * a list of strings. Each list is null when its key is absent from the JSON and no setter has
 * filled it.
 */
package io.almetec.android.home3d.main.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ErrorMessages implements Serializable {

    @SerializedName("field")
    List<String> field;

    @SerializedName("messages")
    List<String> messages;

    @SerializedName("types")
    List<String> types;

    public void setField(List<String> field) {
        this.field = field;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getTypes() {
        return types;
    }

    public List<String> getField() {
        return field;
    }
}
