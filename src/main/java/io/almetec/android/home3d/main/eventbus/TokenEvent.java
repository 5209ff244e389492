/*
 * Event with a User model that can also carry a Retrofit Call and Callback, plus nested marker
 * events for credential and token outcomes. Of these, only TokenRefreshed holds a model, a Token.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.Token;
import io.almetec.android.home3d.main.model.User;

import retrofit2.Call;
import retrofit2.Callback;

public class TokenEvent extends GlobalEvent<User> {

  public static class InvalidCredential extends GlobalEvent {

  }

  public static class NotConfirmed extends GlobalEvent {

  }

  public static class TokenExpiredEvent extends GlobalEvent {

  }

  public static class TokenInvalidEvent extends GlobalEvent {

  }

  public static class TokenRefreshed extends GlobalEvent<Token> {

  }

  /**
   * Stored and returned unchanged through the setters and getters below, so that subscribers can
   * reach the call and callback the sender attached.
   */
  Call call;
  Callback callback;

  public void setCall(final Call call) {
    this.call = call;
  }

  public void setCallback(final Callback callback) {
    this.callback = callback;
  }

  public Call getCall() {
    return this.call;
  }

  public Callback getCallback() {
    return this.callback;
  }
}
