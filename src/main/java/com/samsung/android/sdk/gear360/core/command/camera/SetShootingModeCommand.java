/*
 * Sends a SetDialMode action with the chosen shooting mode and, unlike the other setting commands,
 * returns the camera's updated settings. The response handler takes the SOAP control response
 * stored on the returned Action's node, searches two levels below its body for a
 * GETINFORMATIONRESULT element, and hands that element to SettingInformationParser. Parse failures
 * that raise IllegalArgumentException are reported through onFailed with code 150.
 */
package com.samsung.android.sdk.gear360.core.command.camera;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.command.SettingInformationParser;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ControlResponse;
import org.cybergarage.upnp.xml.ActionData;
import org.cybergarage.xml.Node;

public class SetShootingModeCommand extends AbstractCommand {
    private static final String TAG = SetShootingModeCommand.class.getSimpleName();

    private CommandListener<SettingInformation> listener;
    private String shootingMode;

    public SetShootingModeCommand(CommandId commandId, CommandListener<SettingInformation> listener, Object... params) {
        super(commandId);
        this.listener = listener;
        // params must hold at least one element, and the first must be a String or null.
        shootingMode = (String) params[0];
    }

    @Override
    public Object getSendData() {
        Map<String, String> sendData = new HashMap<>();
        sendData.put("ActionType", "SetDialMode");
        sendData.put("DialModeValue", shootingMode);
        return sendData;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            try {
                Action action = (Action) data;
                // The returned action node's user data must be an ActionData holding the control
                // response; otherwise the cast throws ClassCastException, which the catch below
                // does not handle.
                ControlResponse response = ((ActionData) action.getActionNode().getUserData())
                        .getControlResponse();
                Node root = response.getBodyNode();
                // A missing body is turned into an IllegalArgumentException so that it reaches the
                // same onFailed path as the catch below.
                if (root == null) {
                    Debug.error(TAG, "Fail to parse response message. message body is null");
                    throw new IllegalArgumentException("Fail to parse response message. message body is null");
                }
                // Stays null if no GETINFORMATIONRESULT element is found, and the listener then
                // receives null as a success.
                SettingInformation settingInfo = null;
                // Search order is body, then each child, then each grandchild; only grandchildren
                // are matched by name.
                for (int i = 0; i < root.getNNodes(); ++i) {
                    Node child = root.getNode(i);
                    for (int j = 0; j < child.getNNodes(); ++j) {
                        Node result = child.getNode(j);
                        if (!result.getName().equals("GETINFORMATIONRESULT")) {
                            continue;
                        }
                        // If several result elements exist, each is parsed and the last one wins.
                        settingInfo = SettingInformationParser.parseSettingInformation(result);
                    }
                }
                listener.onDataReceived(settingInfo);
            } catch (IllegalArgumentException e) {
                listener.onFailed(150, e.getMessage());
            }
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMsg) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMsg);
        }
    }
}
