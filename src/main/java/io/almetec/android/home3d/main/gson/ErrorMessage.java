/*
 * Gson model of an error body that holds matching lists of message templates and attribute
 * objects. messages() fills each template's {{key}} placeholders from the attribute object at the
 * same index, then joins the results with no separator.
 */
package io.almetec.android.home3d.main.gson;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class ErrorMessage {
    @SerializedName("message")
    List<String> messages;
    List<JsonObject> attributes;

    public List<String> getMessages() {
        return messages;
    }

    public List<JsonObject> getAttributes() {
        return attributes;
    }

    private String message(String message, JsonObject jsonObject) {
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Each value must be a JSON primitive, since getAsString throws on a nested object or
            // array.
            message = message.replace("{{" + entry.getKey()+ "}}", entry.getValue().getAsString());
        }
        return message;
    }

    public String messages() {
        StringBuilder messages = new StringBuilder();
        int i=0;
        for (String message: this.messages) {
            // Needs at least as many attribute entries as messages; for example, "Min {{n}}" with
            // attributes[0] {"n":8} gives "Min 8".
            messages.append(message(message, attributes.get(i)));
            i++;
        }
        return  messages.toString();
    }


}
