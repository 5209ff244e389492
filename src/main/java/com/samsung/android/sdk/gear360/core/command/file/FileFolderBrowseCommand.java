/*
 * Browses the direct children of the root container (object id "0", up to 100 entries from index
 * 0) and reports one folder id to the listener. raiseResponse hands the Result DIDL-Lite string to
 * parseFolderList, which stores the id, parentID and title of each child in turn. The fields
 * therefore end up describing the last child. The listener then receives that id, or an empty
 * string when no child was ever read.
 */
package com.samsung.android.sdk.gear360.core.command.file;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;

/**
 * "Browse" command to get the folder of the root container from a camera.
 */
public class FileFolderBrowseCommand extends AbstractCommand {
    private static final String logTag = FileFolderBrowseCommand.class.getSimpleName();

    private int startIndex = 0;

    /**
     * At most 100 children are requested from index 0, and no further pages are requested.
     */
    private int requestedCount = 100;

    /**
     * Set by parseFolderList; getObjectId turns null into an empty string for the listener.
     */
    private String objectId;
    private String parentId;
    private String title;

    private CommandListener<String> listener;

    public FileFolderBrowseCommand(CommandId id, CommandListener<String> listener) {
        super(id);
        this.listener = listener;
    }

    private String getObjectId() {
        return this.objectId != null ? this.objectId : "";
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("ActionType", "Browse");

        // Always browses the root, whatever objectId holds.
        params.put("ObjectID", "0");

        params.put("BrowseFlag", "BrowseDirectChildren");

        params.put("Filter", "*");

        params.put("StartingIndex",
                   Integer.toString(startIndex));

        params.put("RequestedCount",
                   Integer.toString(requestedCount));

        params.put("SortCriteria", "");

        return params;
    }

    @Override
    public void raiseResponse(Object responseData) {
        if (listener == null) {
            return;
        }

        Action action = (Action) responseData;
        // A null result skips parsing, and the listener gets whatever id is already stored, the
        // empty string if none.
        String result = action.getArgumentValue("Result");
        Debug.debug(logTag, "result : " + result);

        if (result != null) {
            parseFolderList(result);
        }

        // Reported as success even when parsing failed or found no children.
        listener.onDataReceived(getObjectId());
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }

    private void parseFolderList(String result) {
        Parser parser = UPnP.getXMLParser();

        if (parser == null) {
            Debug.error(logTag, "parser is invalid");
            return;
        }

        Node rootNode;

        try {
            // ParserException is caught below and only printed, leaving the fields unchanged.
            rootNode = parser.parse(result);
            if (rootNode != null) {
                int nodeSize = rootNode.getNNodes();
                // The last child node determines the reported folder
                for (int i = 0; i < nodeSize; i++) {
                    Node node = rootNode.getNode(i);

                    objectId = node.getAttributeValue("id");
                    parentId = node.getAttributeValue("parentID");

                    // A child without a dc:title node leaves the title as it was; the title is
                    // only logged.
                    Node dcTitleNode = node.getNode("dc:title");
                    if (dcTitleNode != null) {
                        title = dcTitleNode.getValue();
                    }
                }

                // parentId, like the title, is only logged; the listener sees just the id.
                Debug.debug(logTag, "id : " + getObjectId());
                Debug.debug(logTag, "parentID : " + (parentId != null ? parentId : ""));
                Debug.debug(logTag, "dc:title : " + (title != null ? title : ""));
            }
        } catch (ParserException e) {
            e.printStackTrace();
        }
    }
}
