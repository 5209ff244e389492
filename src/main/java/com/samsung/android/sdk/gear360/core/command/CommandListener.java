package com.samsung.android.sdk.gear360.core.command;

/**
 * Receives the parsed answer of a command, or its error code and message.
 *
 * @param <T> type of the answer
 */
public interface CommandListener<T> {

    void onDataReceived(T data);

    void onFailed(int errorCode, String errorMessage);
}
