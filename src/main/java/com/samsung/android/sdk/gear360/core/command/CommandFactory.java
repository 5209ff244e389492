package com.samsung.android.sdk.gear360.core.command;

/**
 * Builds commands: request commands from a CommandId, and event commands from a notified
 * variable name and its value.
 */
public interface CommandFactory {

    Command createCommand(String key, String data);

    Command createCommand(CommandId commandId, CommandListener listener, Object... param);
}
