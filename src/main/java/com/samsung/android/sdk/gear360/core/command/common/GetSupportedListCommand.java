/*
 * Sends the same X_GetSettingInformation request as GetSettingInformationCommand but reads the
 * reply differently. The DevicesSettingsResult element is passed to parseSupportedSettings, which
 * builds a map from each SupportedSetting to a list of strings. Parsing and the listener callback
 * both sit inside one try block, and every local failure ends in onFailed with code 150.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.command.SettingInformationParser;
import com.samsung.android.sdk.gear360.core.data.SupportedSetting;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ControlResponse;
import org.cybergarage.upnp.xml.ActionData;
import org.cybergarage.xml.Node;

public class GetSupportedListCommand extends AbstractCommand {

    private static final String TAG = GetSupportedListCommand.class.getSimpleName();
    private CommandListener<Map<SupportedSetting, List<String>>> listener;
    /**
     * The last parsed map, kept on the instance between calls and replaced only when a
     * DevicesSettingsResult element is found.
     */
    private Map<SupportedSetting, List<String>> supportedSettings;

    public GetSupportedListCommand(CommandId id, CommandListener<Map<SupportedSetting, List<String>>> listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> actionMap = new HashMap<>();
        // Identical action type to the settings query; the two commands differ only in which
        // parser reads the response.
        actionMap.put("ActionType", "X_GetSettingInformation");

        return actionMap;
    }

    @Override
    public void raiseResponse(Object data) {
        if (listener != null) {
            try {
                // There is no separate null check. Null data passes the cast and then throws
                // NullPointerException at getActionNode, so it is reported as "Parsing error"
                // rather than "Null response data".
                Action set = (Action) data;

                Node node = set.getActionNode();
                ActionData userData = (ActionData) node.getUserData();
                ControlResponse httpResponse = userData.getControlResponse();

                Node nod = httpResponse.getBodyNode();
                Node node2;
                Node node3;

                if (nod != null) {
                    // Only the path body, then child, then DevicesSettingsResult is matched, and a
                    // later match overwrites an earlier one.
                    for (int i = 0; i < nod.getNNodes(); i++) {
                        node2 = nod.getNode(i);
                        for (int j = 0; j < node2.getNNodes(); j++) {
                            node3 = node2.getNode(j);
                            if (node3.getName().equals("DevicesSettingsResult")) {
                                // Only null is tested below, so a non-null but empty map returned
                                // here still counts as success.
                                supportedSettings = SettingInformationParser.parseSupportedSettings(node3);
                            }
                        }
                    }
                }

                // Runs inside the try; a missing DevicesSettingsResult is reported as a
                // failure, and a NullPointerException or NumberFormatException thrown by
                // the listener also ends in onFailed.
                if (supportedSettings == null) {
                    Debug.error(TAG, "Parsing error: no DevicesSettingsResult");
                    listener.onFailed(150, "Parsing error");
                    return;
                }
                listener.onDataReceived(supportedSettings);

            } catch (NumberFormatException | NullPointerException e) {
                Debug.error(TAG, "Parsing error: " + e.toString());
                listener.onFailed(150, "Parsing error");
                return;
            }

        }
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }

}
