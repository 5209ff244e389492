/*
 * Deletes either selected files or all files on the camera, depending on the command id. For a
 * selective delete, the constructor takes a count and a comma-separated list of names, which may
 * be enclosed in brackets. getSendData turns each trimmed name into a URI element with a leading
 * slash inside a DIDL-Lite block. For delete-all, it sends option All, count 0 and the literal
 * list value NA. Responses are reported as success with null, and errors are passed on.
 */
package com.samsung.android.sdk.gear360.core.command.file;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Command to delete selected files or all files.
 */
public class FileDeleteCommand extends AbstractCommand {
    private static final String logTag = FileDeleteCommand.class.getSimpleName();
    private String deleteOption;
    private String objectIds;
    private CommandListener<Void> listener = null;

    private int deleteCount;

    public FileDeleteCommand(CommandId id,
                             CommandListener<Void> listener,
                             Object... obj) {
        super(id);

        if (mCommandId == CommandId.FILE_DELETE_REQUEST_PHONE_CAMERA) {
            // Needs at least two extra arguments, an Integer count and then the list string;
            // enclosing brackets are stripped once, so "[a, b]" becomes "a, b".
            deleteCount = (int) obj[0];
            objectIds = (String) obj[1];
            if (objectIds.startsWith("[") && objectIds.endsWith("]")) {
                objectIds = objectIds.substring(1, objectIds.length() - 1);
            }
            deleteOption = "Select";
        } else if (mCommandId == CommandId.FILE_DELETE_ALL_REQUEST_PHONE_CAMERA) {
            deleteCount = 0;
            deleteOption = "All";
        }

        this.listener = listener;
    }

    @Override
    public Object getSendData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("ActionType", "X_DeleteFile");

        params.put("DeleteOptionValue", deleteOption);

        params.put("DeleteFileNum", Integer.toString(deleteCount));

        String data;
        // Only the selective id builds a list; every other id, including delete-all, sends NA.
        if (mCommandId == CommandId.FILE_DELETE_REQUEST_PHONE_CAMERA) {
            String[] ids = objectIds.split(",");
            ArrayList<String> idList = new ArrayList<>(Arrays.asList(ids));
            data = FileDeleteCommand.toDidlUris(idList);
        } else {
            data = "NA";
        }

        params.put("DeleteListValue", data);

        return params;
    }

    @Override
    public void raiseResponse(Object responseData) {
        if (listener != null) {
            listener.onDataReceived(null);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }

    private static String toDidlUris(ArrayList<String> idList) {
        StringBuilder builder = new StringBuilder();
        if (idList.size() > 0) {
            builder.append("<DIDL-Lite>");
            for (int i = 0; i < idList.size(); ++i) {
                // Example: " x.jpg" becomes <URI>/x.jpg</URI> after trimming; the slash is always
                // added in front.
                String data = "<URI>" + "/" + idList.get(i).trim() + "</URI>";
                Debug.debug(logTag, "data : " + data);
                builder.append(data);
            }
            builder.append("</DIDL-Lite>");
        }

        String deleteListValueStr = builder.toString();
        Debug.debug(logTag, "DeleteListValue : " + deleteListValueStr);
        return deleteListValueStr;
    }
}
