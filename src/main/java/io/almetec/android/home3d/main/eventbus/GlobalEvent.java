/*
 * Base event that holds an int code, a status, a message, error details and a typed model, with
 * nested subclasses naming specific outcomes. wrapper copies a server response Wrapper into the
 * event and returns the same instance for chaining. parseValidationError turns the first entry of
 * errors into readable text. ProfileUpdateEvent converts its model to a User on first request and
 * caches the result.
 */
package io.almetec.android.home3d.main.eventbus;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import io.almetec.android.home3d.main.gson.ErrorMessage;
import io.almetec.android.home3d.main.gson.GSON;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.model.Wrapper;

import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class GlobalEvent<T> {

  /**
   * Keeps its own error string apart from the inherited message field.
   */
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

  public static class FileUploadEvent extends GlobalEvent<String> {}

  public static class ProfilePhotoUpdateEvent extends GlobalEvent<User> {}

  public static class ProfileUpdateEvent extends GlobalEvent<User> {

    User user;

    /**
     * The model is serialised with the shared Gson and parsed back as a User, and the result is
     * cached in user so later calls skip the round trip. A null model returns null without caching
     * anything. Invalid JSON is caught and also gives null.
     */
    public User getUser() {
      try {
        if (this.user == null) {
          if (getModel() == null) {
            return null;
          }
          final String jsonElement = GSON.instance().toJson(getModel());
          Log.e("ProfileUpdateEvent", jsonElement);
          this.user = GSON.instance().fromJson(jsonElement, User.class);

          return this.user;
        }

        return this.user;

      } catch (JsonSyntaxException e) {
        return null;
      }
    }
  }

  //General event
  public static class InternalServerErrorEvent extends GlobalEvent {

  }

  public static class TooManyAttemptsEvent extends GlobalEvent {

  }

  public static class PleaseDepositEvent extends GlobalEvent {

  }

  public static class ProfileEvent extends GlobalEvent<User> {

  }

  public static class ChangePasswordEvent extends GlobalEvent {

  }

  public static class ForgotPasswordEvent extends GlobalEvent {

  }

  public static class RegisterEvent extends GlobalEvent {

  }

  int code;

  protected String status;

  /**
   * When Gson builds this object from JSON, the key msgCode fills this field.
   */
  @SerializedName("msgCode")
  protected String message;

  protected JsonElement errors;
  protected JSONArray errorBody;

  protected T model;

  public int getCode() {
    return code;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public JsonElement getErrors() {
    return errors;
  }

  public JSONArray getErrorBody() {
    return errorBody;
  }

  public void setErrorBody(JSONArray errorBody) {
    this.errorBody = errorBody;
  }

  public T getModel() {
    return this.model;
  }

  public void setModel(T model) {
    this.model = model;
  }

  /**
   * code is stored in every case, while the other four fields are overwritten only from a non-null
   * wrapper. A null wrapper therefore leaves them as they were.
   */
  public GlobalEvent<T> wrapper(final Wrapper<T> wrapper, final int code) {
    this.code = code;
    if (wrapper != null) {
      this.status = wrapper.getStatus();
      this.message = wrapper.getMessage();
      this.errors = wrapper.getErrors();
      this.model = wrapper.getData();
    }
    return this;
  }

  /**
   * Takes the value of the first entry of the errors object, reads it again as an ErrorMessage
   * array, and returns messages() of element 0. For example, errors {"email":[…]} yields the first
   * email message. Null errors, a non-object, no entries or an empty array all throw inside the
   * try and give null.
   */
  public String parseValidationError() {
    try {

      final JsonObject jsonObject = getErrors().getAsJsonObject();
      final Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
      final JsonElement jsonElement = entrySet.iterator().next().getValue();

      final String error = GSON.instance().toJson(jsonElement);
      return GSON.instance().fromJson(error, ErrorMessage[].class)[0].messages();

    } catch (Exception e) {
      return null;
    }
  }

  //Some Constants to use globally
  public static final int STATUS_CODE_FAILED = 0;
  public static final int STATUS_CODE_SUCCESS = 1;
}
