/*
 * Builds a UPnP Browse request for the direct children of one object and turns the device's reply
 * into a FileListData for the listener. The constructor takes the start index, count and object id
 * from a positional varargs array. getSendData packs them into a string map of Browse arguments.
 * raiseResponse reads NumberReturned, TotalMatches and the Result XML from the returned Action,
 * and parseItems walks that XML into FileItemData entries. The items list is kept across responses
 * and cleared at the start of each one, while listData is replaced per response.
 */
package com.samsung.android.sdk.gear360.core.command.file;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.FileItemData;
import com.samsung.android.sdk.gear360.core.data.FileListData;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;

public class FileListBrowseCommand extends AbstractCommand {

    private static final String TAG = FileListBrowseCommand.class.getSimpleName();
    private CommandListener<FileListData> listener;

    private String objectId;
    private int startIndex;
    private int requestedCount;

    private FileListData listData;
    private List<FileItemData> items = new ArrayList<FileItemData>();

    /**
     * params must hold an Integer start index, an Integer count and a String object id, in that
     * order. Fewer entries or other types throw before the listener is stored.
     */
    public FileListBrowseCommand(CommandId commandId, CommandListener<FileListData> listener, Object... params) {
        super(commandId);
        this.startIndex = (int) params[0];
        this.requestedCount = (int) params[1];
        this.objectId = (String) params[2];

        this.listener = listener;
    }

    @Override
    public Object getSendData() {
        HashMap<String, String> dataInfo = new HashMap<String, String>();

        dataInfo.put("ActionType", "Browse");
        dataInfo.put("ObjectID", objectId);
        dataInfo.put("BrowseFlag", "BrowseDirectChildren");
        // A filter of "*" asks the device to return all metadata properties for each child.
        dataInfo.put("Filter", "*");
        dataInfo.put("StartingIndex", Integer.toString(startIndex));
        dataInfo.put("RequestedCount", Integer.toString(requestedCount));
        dataInfo.put("SortCriteria", "");

        return dataInfo;
    }

    @Override
    public void raiseResponse(Object object) {
        // With no listener the whole reply is ignored, including the XML parsing.
        if (listener != null) {
            Action action = (Action) object;
            ArgumentList argList = action.getOutputArgumentList();

            Argument numberReturned = argList.getArgument("NumberReturned");
            Argument totalMatches = argList.getArgument("TotalMatches");
            Argument result = argList.getArgument("Result");

            listData = new FileListData();

            // Clearing keeps entries from an earlier response out of this one's list when the
            // command object is reused.
            if (items != null) {
                items.clear();
            }

            // A missing count is only logged, and the FileListData default is left in place. A
            // non-numeric value makes Integer.parseInt throw NumberFormatException, which leaves
            // raiseResponse before the listener is called.
            if (numberReturned != null) {
                Debug.debug(TAG, "NumberReturned : " + numberReturned.getValue());
                listData.setReturnedCount(Integer.parseInt(numberReturned.getValue()));
            } else {
                Debug.error(TAG, "No NumberReturned");
            }

            if (totalMatches != null) {
                Debug.debug(TAG, "TotalMatches : " + totalMatches.getValue());
                listData.setTotalCount(Integer.parseInt(totalMatches.getValue()));
            } else {
                Debug.error(TAG, "No TotalMatches");
            }

            // Without a Result argument no items are set on listData, but the listener is still
            // notified below.
            if (result != null) {
                String xml = result.getValue();
                Debug.debug(TAG, "Result : " + xml);

                parseItems(xml);
            }

            listener.onDataReceived(listData);
        }

    }

    @Override
    public void raiseError(int errorCode, String message) {
        if (listener != null) {
            listener.onFailed(errorCode, message);
        }
    }

    /**
     * Expects a root node whose children are items. Each item carries an id attribute, optional
     * dc:title and dc:date children, and res children holding URLs. A missing parser or root, or a
     * ParserException, returns without calling setItems. Items added before a parse failure stay
     * in the items list.
     */
    private void parseItems(String xml) {
        Parser parser = UPnP.getXMLParser();

        if (parser == null) {
            Debug.error(TAG, "parser is invalid");
            return;
        }

        try {
            Node rootNode = parser.parse(xml);
            if (rootNode == null) {
                Debug.error(TAG, "rootNode is null");
                return;
            }

            int numItems = rootNode.getNNodes();

            for (int i = 0; i < numItems; i++) {
                Node itemNode = rootNode.getNode(i);

                FileItemData fileItemData = new FileItemData();
                fileItemData.setId(itemNode.getAttributeValue("id"));

                Node titleNode = itemNode.getNode("dc:title");
                if (titleNode != null) {
                    fileItemData.setItemTitle(titleNode.getValue());
                }

                Node dateNode = itemNode.getNode("dc:date");
                if (dateNode != null) {
                    fileItemData.setDate(dateNode.getValue());
                }

                int resNodes = itemNode.getNNodes();
                for (int j = 0; j < resNodes; j++) {
                    Node resourceNode = itemNode.getNode(j);
                    // Each res URL is sorted by a case-insensitive substring check, with the
                    // thumbnail test first. For example, ".../SMPTHUMB/a.jpg" lowercases to
                    // contain "smpthumb" and becomes the thumbnail. Any URL without either marker
                    // is taken as the original along with its size and directory attributes. When
                    // several such res nodes exist, the last one wins.
                    if (resourceNode.getName().equals("res")) {
                        String url = resourceNode.getValue();
                        if (url.toLowerCase(Locale.getDefault()).contains("smpthumb")) {
                            fileItemData.setThumbnailPath(url);
                        } else if (url.toLowerCase(Locale.getDefault()).contains("smpscreen")) {
                            fileItemData.setScreenNailPath(url);
                        } else {
                            fileItemData.setOriginalPath(url);
                            fileItemData.setOriginalFileSize(resourceNode.getAttributeValue("size"));
                            fileItemData.setDirectory(resourceNode.getAttributeValue("directory"));
                        }
                    }
                }

                this.items.add(fileItemData);
                Debug.debug(TAG, "fileItemData : " + fileItemData.toString());
            }

            // Reached only after every item has been parsed, so listData gets the list only on a
            // complete parse.
            listData.setItems(items);

        } catch (ParserException e) {
            e.printStackTrace();
        }
    }

}
