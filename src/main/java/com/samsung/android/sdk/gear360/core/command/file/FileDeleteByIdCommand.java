/*
 * Deletes camera files chosen by object id. The constructor takes a count and a comma-separated id
 * string, and removes one pair of enclosing brackets so that "[a, b]" is handled as "a, b".
 * getSendData splits that string and wraps each trimmed id in an ObjectID element inside a
 * DIDL-Lite block, sent as DeleteListValue. The delete option is always Select, and any response
 * is reported as success with null.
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
 * Command to delete files by their object ids.
 */
public class FileDeleteByIdCommand extends AbstractCommand {
    private static final String logTag = FileDeleteByIdCommand.class.getSimpleName();
    private String deleteOption;
    private String objectIds;
    private CommandListener<Void> listener = null;

    private int deleteCount;

    public FileDeleteByIdCommand(CommandId id,
                                 CommandListener<Void> listener,
                                 Object... obj) {
        super(id);

        // Both arguments are required: fewer than two throws ArrayIndexOutOfBoundsException, and
        // obj[0] must be an Integer so the cast can unbox it.
        deleteCount = (int) obj[0];
        objectIds = (String) obj[1];
        if (objectIds.startsWith("[") && objectIds.endsWith("]")) {
            objectIds = objectIds.substring(1, objectIds.length() - 1);
        }
        deleteOption = "Select";

        this.listener = listener;
    }

    @Override
    public Object getSendData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("ActionType", "X_DeleteFileByID");

        params.put("DeleteOptionValue", deleteOption);

        // The count is sent as given and is not checked against the number of ids.
        params.put("DeleteFileNum", Integer.toString(deleteCount));

        // Example: "12, 34" splits into "12" and " 34", and trimming in toDidlObjectIds yields
        // <DIDL-Lite><ObjectID>12</ObjectID><ObjectID>34</ObjectID></DIDL-Lite>.
        String[] ids = objectIds.split(",");
        ArrayList<String> idList = new ArrayList<>(Arrays.asList(ids));
        String didlObjectIdChain = FileDeleteByIdCommand.toDidlObjectIds(idList);

        params.put("DeleteListValue", didlObjectIdChain);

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

    /**
     * An empty list gives an empty string. Split always returns at least one element, though, so
     * calls from getSendData always get the DIDL-Lite wrapper.
     */
    private static String toDidlObjectIds(ArrayList<String> idList) {
        StringBuilder builder = new StringBuilder();
        if (idList.size() > 0) {
            builder.append("<DIDL-Lite>");
            for (int i = 0; i < idList.size(); ++i) {
                String data = "<ObjectID>" + idList.get(i).trim() + "</ObjectID>";
                Debug.debug(logTag, "data : " + data);
                builder.append(data);
            }
            builder.append("</DIDL-Lite>");
        }

        String didlObjectIdChain = builder.toString();
        Debug.debug(logTag, "DeleteListValue : " + didlObjectIdChain);
        return didlObjectIdChain;
    }
}
