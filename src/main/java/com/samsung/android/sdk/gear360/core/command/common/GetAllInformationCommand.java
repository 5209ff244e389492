/*
 * Builds an information request with no arguments and turns the camera's UPnP control response
 * into one AllInformation, which holds setting information and stream URL values. getSendData
 * supplies the action map. When the reply arrives, raiseResponse walks the response body two
 * levels down and fills allInformation. It reports success through onDataReceived, or reports
 * failure through onFailed with code 150 when data is null, parsing throws, or no result object
 * exists. raiseError forwards transport errors unchanged.
 */
package com.samsung.android.sdk.gear360.core.command.common;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.command.SettingInformationParser;
import com.samsung.android.sdk.gear360.core.data.AllInformation;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.control.ControlResponse;
import org.cybergarage.upnp.xml.ActionData;
import org.cybergarage.xml.Node;

public class GetAllInformationCommand extends AbstractCommand {

    private static final String TAG = GetAllInformationCommand.class.getSimpleName();
    private CommandListener<AllInformation> listener;
    /**
     * Created only when the response has a body node, and kept on the instance between calls
     * rather than cleared at the start of raiseResponse.
     */
    private AllInformation allInformation;

    public GetAllInformationCommand(CommandId id, CommandListener<AllInformation> listener) {
        super(id);
        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> actionMap = new HashMap<>();
        actionMap.put("ActionType", "GetInfomation");

        return actionMap;
    }

    @Override
    public void raiseResponse(Object data) {
        // With no listener the response is ignored entirely, including the null check below.
        if (listener != null) {
            if (data == null) {
                listener.onFailed(150, "Null response data");
                return;
            }
            try {
                Action set = (Action) data;
                // The raw control response is reached through the user data attached to the action
                // node. A missing node, user data or response throws NullPointerException, which
                // the catch below reports as a parsing error.
                Node node = set.getActionNode();
                ActionData userData = (ActionData) node
                        .getUserData();
                ControlResponse httpResponse = userData.getControlResponse();

                Node nod = httpResponse.getBodyNode();
                Node node2;
                Node node3;

                // An empty body still creates allInformation. A body with no matching children
                // therefore yields an AllInformation with nothing set, and it is passed to
                // onDataReceived rather than treated as a failure.
                if (nod != null) {
                    allInformation = new AllInformation();

                    String value = null;

                    // Only grandchildren of the body are examined (body, then child, then
                    // GETINFORMATIONRESULT or StreamUrl). Elements directly under the body or
                    // nested deeper are not matched.
                    for (int i = 0; i < nod.getNNodes(); i++) {
                        node2 = nod.getNode(i);

                        for (int j = 0; j < node2.getNNodes(); j++) {
                            node3 = node2.getNode(j);
                            if(node3.getName().equals("GETINFORMATIONRESULT")) {
                                // Uses the same shared parser as GetSettingInformationCommand, but
                                // keyed on the GETINFORMATIONRESULT element instead of
                                // DevicesSettingsResult.
                                allInformation.setSettingInformation(SettingInformationParser.parseSettingInformation(node3));
                            } else if(node3.getName().equals("StreamUrl")) {
                                for (int k = 0; k < node3.getNNodes(); k++) {
                                    Node node4 = node3.getNode(k);
                                    // Each StreamUrl child is matched by element name. For
                                    // example, <QualityHighUrl>u1</QualityHighUrl> becomes
                                    // setFirstValue("u1"), QualityRecUrl sets the second value and
                                    // QualityBCHighUrl the third. If StreamUrl appears twice,
                                    // later values overwrite earlier ones.
                                    switch(node4.getName()) {
                                        case "QualityHighUrl":
                                            value = node4.getValue();
                                            allInformation.setFirstValue(value);
                                            break;
                                        case "QualityRecUrl":
                                            value = node4.getValue();
                                            allInformation.setSecondValue(value);
                                            break;
                                        case "QualityBCHighUrl":
                                            value = node4.getValue();
                                            allInformation.setThirdValue(value);
                                            break;
                                        case "QualityBCRecUrl":
                                            value = node4.getValue();
                                            break;
                                        case "QualityGearVRUrl":
                                            value = node4.getValue();
                                            break;
                                        default:
                                            break;
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (NumberFormatException | NullPointerException e) {
                Debug.error(TAG, "Parsing error: " + e.toString());
                listener.onFailed(150, "Parsing error");
                return;
            }

            // allInformation stays null only when no body node was found on this or any earlier
            // response.
            if (allInformation == null) {
                listener.onFailed(150, "Null all information");
                return;
            }

            listener.onDataReceived(allInformation);
        }
    }

    @Override
    public void raiseError(int errCode, String errMsg) {
        if (listener != null) {
            listener.onFailed(errCode, errMsg);
        }
    }
}
