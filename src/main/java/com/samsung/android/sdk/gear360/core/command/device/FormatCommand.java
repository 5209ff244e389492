/*
 * Requests a storage format with one value from the caller and reports either success or a parsing
 * failure to a listener. getSendData sends the fixed action X_SetFormat with that value under
 * FormatValue, or returns null when no value was given. raiseResponse walks the UPnP control
 * response body two levels deep. It stores the "Default" entry under RecordTimeResult in
 * recordingTime and parses several numeric fields, then calls onDataReceived(null). A null node on
 * that path or a non-numeric field leads to onFailed with code 150 instead.
 */
package com.samsung.android.sdk.gear360.core.command.device;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.xml.ActionData;
import org.cybergarage.xml.Node;

/**
 * Command to format the device storage.
 */
public class FormatCommand extends AbstractCommand {
    private final String logTag = getClass().getSimpleName();

    /**
     * Never reassigned, so of the null checks in getSendData, only the one on value can fail.
     */
    private String actionName = "X_SetFormat";
    private String valueKey = "FormatValue";
    private String value;
    private CommandListener<Void> listener = null;

    /**
     * Last "Default" value found under RecordTimeResult; written by raiseResponse.
     */
    private String recordingTime;

    public FormatCommand(CommandId id,
                         CommandListener<Void> listener,
                         Object... obj) {
        // Only obj[0] is used, cast to String. A missing argument is only logged and leaves value
        // null, so getSendData returns null.
        super(id);

        if (obj != null && obj.length > 0) {
            this.value = (String) obj[0];
        } else {
            Debug.error(logTag, "No input parameter for this FormatCommand");
        }

        this.listener = listener;
    }

    @Override
    public void raiseResponse(Object responseData) {

        // With no listener the response is not parsed at all, and recordingTime stays unset.
        if (listener == null) {
            return;
        }

        try {

            // ClassCastException is not among the caught types, so a response that is not an
            // Action throws out to the caller.
            Action action = (Action) responseData;


            // The parsed control response is attached to the action node as user data. A null link
            // anywhere in this chain throws NullPointerException, which becomes the code 150
            // failure below.
            ActionData actionData = (ActionData) action.getActionNode().getUserData();

            Node bodyNode = actionData.getControlResponse().getBodyNode();
            if (bodyNode != null) {
                // Only the body's grandchildren are matched by name; nodes deeper down are read
                // only under RecordTimeResult.
                for (int i = 0; i < bodyNode.getNNodes(); i++) {
                    Node childNode = bodyNode.getNode(i);
                    for (int j = 0; j < childNode.getNNodes(); j++) {
                        Node cNode = childNode.getNode(j);
                        if (cNode == null) {
                            Debug.error(logTag, "child node is null");
                            continue;
                        }
                        switch (cNode.getName()) {
                            case "RecordTimeResult":
                                // Scans the children of RecordTimeResult's first child for one
                                // named Default, ignoring case; if several match, the last one
                                // wins.
                                Node resultNode = cNode.getNode(0);
                                for (int k = 0; k < resultNode.getNNodes(); k++) {
                                    if (resultNode.getNode(k) != null && resultNode.getNode(k).getName() != null &&
                                            resultNode.getNode(k).getName().equalsIgnoreCase("Default")) {
                                        recordingTime = resultNode.getNode(k).getValue();
                                        Debug.debug(logTag, "recording time: " + recordingTime);
                                    }
                                }
                                break;
                            case "RemainRecTime":
                                // Text here that is missing or not a number throws
                                // NumberFormatException, so the whole response is reported as
                                // failed with code 150.
                                long remainRecTime = Long.parseLong(cNode.getValue());
                                break;
                            case "CardStatusValue":
                                String cardStatusValue = cNode.getValue();
                                break;
                            case "AVAILSHOTS":
                                int availshots = Integer.parseInt(cNode.getValue());
                                break;
                            case "FileCount":
                                int fileCount = Integer.parseInt(cNode.getValue());
                                break;
                        }
                    }
                }
            }
        } catch (NullPointerException | NumberFormatException e) {
            Debug.error(logTag, "Parsing error: " + e.toString());
            // Code 150 goes with the "Parsing error" message; returning here keeps onDataReceived
            // from also firing.
            listener.onFailed(150, "Parsing error");
            return;
        }
        // Also reached when the body node is null, so a reply with no body counts as success.
        listener.onDataReceived(null);
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }

    @Override
    public Object getSendData() {
        String id;
        String value;

        HashMap<String, String> params = new HashMap<>();

        if (actionName == null || valueKey == null || this.value == null) {
            return null;
        }

        id = valueKey;
        value = this.value;

        Debug.info(logTag, "Key: " + id + " Value: " + value);

        params.put("ActionType", actionName);
        params.put(id, value);

        return params;
    }
}
