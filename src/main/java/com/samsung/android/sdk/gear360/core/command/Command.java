package com.samsung.android.sdk.gear360.core.command;

import java.lang.reflect.Type;

/**
 * A request sent to the camera (or an event received from it). getSendData() gives the UPnP
 * action arguments, a Map with the action name under "ActionType"; the connection hands the
 * answer back through raiseResponse (an org.cybergarage.upnp.Action) or raiseError.
 */
public interface Command {

    Type getCommandType();

    CommandId getResponseCommandId();

    CommandId getCommandId();

    Object getSendData();

    void raiseResponse(Object responseData);

    void raiseError(int errorCode, String errorMessage);
}
