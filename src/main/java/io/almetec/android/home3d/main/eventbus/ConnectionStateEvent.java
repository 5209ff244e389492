/*
 * Standalone event holding one online flag that is set when it is constructed.
 */
package io.almetec.android.home3d.main.eventbus;

public class ConnectionStateEvent {
  boolean online = true;

  public ConnectionStateEvent(boolean online) {
    this.online = online;
  }

  public boolean isOnline() {
    return online;
  }
}
