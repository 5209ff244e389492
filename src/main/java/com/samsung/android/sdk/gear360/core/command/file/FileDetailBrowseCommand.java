/*
 * Fetches the metadata of one media object with a UPnP Browse request (BrowseMetadata, all fields,
 * one result from index 0) and delivers it as a FileDetailData. raiseResponse takes the Result
 * argument, a DIDL-Lite XML string, and parseFileDetail fills the fileDetail field from the root's
 * first item: its id attribute, dc:title, dc:date and each res element. A res whose URL contains
 * smpthumb or smpscreen supplies the thumbnail or screennail URL. Any other res supplies the file
 * URL together with its attributes, such as size, codecs and location.
 */
package com.samsung.android.sdk.gear360.core.command.file;

import com.samsung.android.sdk.gear360.core.command.AbstractCommand;
import com.samsung.android.sdk.gear360.core.command.CommandId;
import com.samsung.android.sdk.gear360.core.command.CommandListener;
import com.samsung.android.sdk.gear360.core.data.FileDetailData;
import com.samsung.android.sdk.gear360.util.Debug;

import java.util.HashMap;
import java.util.Locale;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.UPnP;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.Parser;
import org.cybergarage.xml.ParserException;

/**
 * This command Browse media file by the given object id, to get file detail(meta) information.
 */
public class FileDetailBrowseCommand extends AbstractCommand {

    private static final String logTag = FileListBrowseCommand.class.getSimpleName();

    /**
     * Together with requestedCount, sends a window of one entry from index 0, since metadata is
     * asked for a single object.
     */
    private int startIndex;

    private int requestedCount;

    /**
     * Object to describe, taken from the first extra constructor argument.
     */
    private String objectId;

    private CommandListener<FileDetailData> listener = null;

    /**
     * Result of parsing; it stays null on a first response when no Result argument arrives or
     * parsing stops before it is created, and the listener then receives null.
     */
    private FileDetailData fileDetail;

    public FileDetailBrowseCommand(CommandId id,
                                   CommandListener<FileDetailData> listener,
                                   Object... obj) {
        super(id);

        // obj[0] must be present and a String; there is no fallback.
        objectId = (String) obj[0];
        startIndex = 0;
        requestedCount = 1;
        this.listener = listener;
    }

    @Override
    public Object getSendData() {

        HashMap<String, String> params = new HashMap<>();
        params.put("ActionType", "Browse");

        params.put("ObjectID", objectId);

        params.put("BrowseFlag", "BrowseMetadata");

        params.put("Filter", "*");

        params.put("StartingIndex", Integer.toString(startIndex));

        params.put("RequestedCount", Integer.toString(requestedCount));

        // Sort criteria is sent as an empty string rather than left out.
        params.put("SortCriteria", "");

        return params;
    }

    @Override
    public void raiseResponse(Object responseData) {
        if (listener != null) {
            // Assumes the response is an Action; a missing Result argument skips parsing, but
            // onDataReceived is still called.
            Action action = (Action) responseData;
            Argument arg = action.getOutputArgumentList().getArgument("Result");
            if (arg != null) {
                String result = arg.getValue();
                Debug.debug(logTag, "Result : " + result);

                parseFileDetail(result);
            }
            // Called whenever a listener exists, even with null or a partly filled object, so
            // parsing problems never reach onFailed.
            listener.onDataReceived(fileDetail);
        }
    }

    @Override
    public void raiseError(int errorCode, String errorMessage) {
        if (listener != null) {
            listener.onFailed(errorCode, errorMessage);
        }
    }

    /**
     * Expects the DIDL root's first child to be the item, with a dc:title child. If the item is
     * absent, parsing stops early, and a missing dc:title leaves the title unset.
     */
    private void parseFileDetail(String result) {
        Parser parser = UPnP.getXMLParser();

        if (parser == null) {
            Debug.error(logTag, "parser is invalid");
            return;
        }

        Node rootNode;
        try {
            rootNode = parser.parse(result);
            if (rootNode == null) {
                Debug.error(logTag, "rootNode is null");
                return;
            }

            // Created before the item check, so a root with no children yields an empty object
            // instead of null.
            fileDetail = new FileDetailData();

            if (rootNode.getNNodes() == 0) {
                Debug.error(logTag, "item node is missing");
                return;
            }
            Node node = rootNode.getNode(0);
            // Only the root's first child is read; any further items are ignored.
            fileDetail.setId(node.getAttributeValue("id"));

            Node dcTitleNode = node.getNode("dc:title");
            if (dcTitleNode != null) {
                fileDetail.setTitle(dcTitleNode.getValue());
            }

            int size = node.getNNodes();

            // Later res elements overwrite earlier values, so when there are several full-size res
            // entries, the last one's attributes and URL win.
            for (int j = 0; j < size; j++) {
                Node dynamicNode = node.getNode(j);
                if (dynamicNode.getName().equals("res")) {
                    String url = dynamicNode.getValue();

                    // Lowercasing makes the marker match ignore case. Example: a URL containing
                    // "SMPThumb" sets only the thumbnail URL, while one with neither marker is
                    // taken as the file URL along with its attributes.
                    if (url.toLowerCase(Locale.getDefault()).contains("smpthumb")
                            || url.toLowerCase(Locale.getDefault()).contains("smpscreen")) {
                        if (url.toLowerCase(Locale.getDefault()).contains("smpthumb")) {
                            fileDetail.setThumbnailUrl(url);
                        } else if (url.toLowerCase(Locale.getDefault()).contains("smpscreen")) {
                            fileDetail.setScreennailUrl(url);
                        }
                    } else {
                        // No numeric parsing happens here; the text of each attribute goes
                        // straight to its setter.
                        fileDetail.setTakenTimeMilliseconds(dynamicNode.getAttributeValue("utc"));
                        fileDetail.setSize(dynamicNode.getAttributeValue("size"));
                        fileDetail.setOrientation(dynamicNode.getAttributeValue("orientation"));
                        fileDetail.setStitch(dynamicNode.getAttributeValue("stitch"));
                        fileDetail.setResolution(dynamicNode.getAttributeValue("resolution"));
                        fileDetail.setModel(dynamicNode.getAttributeValue("model"));
                        fileDetail.setWhiteBalance(dynamicNode.getAttributeValue("wb"));
                        fileDetail.setMaker(dynamicNode.getAttributeValue("maker"));
                        fileDetail.setBitrate(dynamicNode.getAttributeValue("bitrate"));
                        fileDetail.setLatitude(dynamicNode.getAttributeValue("latitude"));
                        fileDetail.setLongitude(dynamicNode.getAttributeValue("longitude"));
                        fileDetail.setFrameRate(dynamicNode.getAttributeValue("framerate"));
                        fileDetail.setDuration(dynamicNode.getAttributeValue("duration"));
                        fileDetail.setVideoCodec(dynamicNode.getAttributeValue("vcodec"));
                        fileDetail.setAudioCodec(dynamicNode.getAttributeValue("acodec"));
                        fileDetail.setAudioChannel(dynamicNode.getAttributeValue("achannel"));
                        fileDetail.setHead(dynamicNode.getAttributeValue("head"));
                        fileDetail.setFileUrl(url);
                    }
                } else if (dynamicNode.getName().equals("dc:date")) {
                    // dc:date is stored apart from the res utc attribute, which feeds
                    // setTakenTimeMilliseconds.
                    fileDetail.setTakenTimeDate(dynamicNode.getValue());
                }

            }
            Debug.debug(logTag, "fileItemData : " + fileDetail.toString());

        } catch (ParserException e) {
            // A parse error is only printed; parse throws before fileDetail is created, so on a
            // first response the listener receives null.
            e.printStackTrace();
        }
    }
}
