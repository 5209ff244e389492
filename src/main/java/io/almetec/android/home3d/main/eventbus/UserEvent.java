/*
 * Event carrying a UserLite, together with a nested social variant. Both classes override wrapper
 * with the base class's copying logic, storing code in every case and copying status, message,
 * errors and model only from a non-null wrapper.
 */
package io.almetec.android.home3d.main.eventbus;

import io.almetec.android.home3d.main.model.UserLite;
import io.almetec.android.home3d.main.model.Wrapper;

public class UserEvent extends GlobalEvent<UserLite> {

  public static class UserLiteSocialEvent extends GlobalEvent<UserLite> {

    @Override
    public GlobalEvent<UserLite> wrapper(Wrapper<UserLite> wrapper, int code) {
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

  public UserEvent() {
  }

  /**
   * Returns this, so a caller can build and post the event in one expression.
   */
  @Override
  public GlobalEvent<UserLite> wrapper(Wrapper<UserLite> wrapper, int code) {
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
