/*
 * Requests the camera's current settings with X_GetSettingInformation and extracts a
 * SettingInformation from the DevicesSettingsResult element of the control response. raiseResponse
 * walks the body two levels deep and hands the matching element to SettingInformationParser. It
 * calls onDataReceived only when a result exists. Null data, NumberFormatException or
 * NullPointerException during parsing, and a missing element all end in onFailed with code 150.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.command.SettingInformationParser;
import com.samsung.android.sdk.gear360.core.data.SettingInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ControlResponse;
import org.cybergarage.upnp.xml.ActionData;
import org.cybergarage.xml.Node;

/**
 * <p>GetSettingInformationCommand class to get settings of Gear 360.</p>
 */
public class GetSettingInformationCommand extends AbstractCommand {

    private final String tag = getClass().getSimpleName();

    private CommandListener<SettingInformation> listener;
    /**
     * Kept on the instance between calls; it is assigned only when a DevicesSettingsResult element
     * is found.
     */
    private SettingInformation settingInformation;

    public GetSettingInformationCommand(CommandId id, CommandListener<SettingInformation> listener) {
        super(id);

        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> actionMap = new HashMap<>();
        actionMap.put("ActionType", "X_GetSettingInformation");

        return actionMap;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            if (data == null) {
                listener.onFailed(150, "Null response data");
                return;
            }
            try {
                Action set = (Action) data;
                Node node = set.getActionNode();
                // A missing action node, user data or control response throws
                // NullPointerException, which is caught below as a parsing error.
                ActionData userData = (ActionData) node.getUserData();
                ControlResponse httpResponse = userData.getControlResponse();

                Node nod = httpResponse.getBodyNode();
                Node node2;
                Node node3;

                if (nod != null) {
                    // Only grandchildren of the body are searched. If more than one
                    // DevicesSettingsResult is present, the last one found wins.
                    for (int i = 0; i < nod.getNNodes(); i++) {
                        node2 = nod.getNode(i);
                        for (int j = 0; j < node2.getNNodes(); j++) {
                            node3 = node2.getNode(j);
                            if (node3.getName().equals("DevicesSettingsResult")) {
                                // A NumberFormatException raised while parsing is caught below.
                                // Exception types other than the two caught ones propagate to the
                                // caller.
                                settingInformation = SettingInformationParser.parseSettingInformation(node3);
                            }
                        }
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                Debug.error(tag, "Parsing error: " + e.toString());
                listener.onFailed(150, "Parsing error");
                return;
            }

            // Happens when the body is null or has no DevicesSettingsResult grandchild, and no
            // earlier call set the field. In the same case GetAllInformationCommand succeeds with
            // an empty result instead.
            if (settingInformation == null) {
                listener.onFailed(150, "Null setting information");
                return;
            }
            listener.onDataReceived(settingInformation);
        }
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
