package io.almetec.android.sdk.main.service.eventbus;

/**
 * Posted when a request could not reach the server: code 0 and the transport error's message.
 */
public class ConnectionErrorEvent extends GlobalEvent {
}
