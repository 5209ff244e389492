// Stand-in for a 360 camera device (the Gear 360), for the tests: it is paired over Robolectric's
// Bluetooth shadows and answers the RFCOMM frames and the JSON handshake, plays the camera's part
// of Wi-Fi Direct as far as the shadows allow (WifiDirect, below), and serves UPnP on this
// machine's loopback: SSDP search answers, its description, the SOAP actions the commands send,
// the live stream, and the photos it takes, as real JPEG bytes.
package io.almetec.android.sdk.camera.ocamera.gear360.service;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class StandInCamera implements Closeable {

    public static final String NAME = "Gear 360 (C3F2)";
    public static final String ADDRESS = "00:16:6C:C3:F2:01";
    public static final String SERIAL = "R3AJ500C3F2";
    public static final String FIRMWARE = "R210XXU0AQK1";
    public static final String P2P_ADDRESS = "02:16:6c:c3:f2:02";
    public static final String P2P_NAME = "Gear 360(C3F2)";
    public static final long CAPACITY = 32_000_000_000L;
    private static final String SESSION = "5a1c";
    private static final UUID RFCOMM_UUID = UUID.fromString("8fdbb102-71cc-11e7-8cf7-a6006ad3dba0");
    private static final String SERVICE = "urn:schemas-upnp-org:service:ContentDirectory:1";

    /** The camera the Wi-Fi Direct shadow finds. */
    private static volatile StandInCamera current;

    /** A photo the camera took: its object id, title and JPEG bytes. */
    static final class Photo {
        final String id;
        final String title;
        final byte[] jpeg;
        final long utc = System.currentTimeMillis();

        Photo(int number, byte[] jpeg) {
            this.id = "1$" + number;
            this.title = String.format("SAM_%04d", number);
            this.jpeg = jpeg;
        }
    }

    final List<Photo> photos = new CopyOnWriteArrayList<>();
    /** The SOAP actions received, in order. */
    final List<String> actions = new CopyOnWriteArrayList<>();
    /** Set, the camera refuses the connect request with this message. */
    private final String refusal;
    private final OutputStream toPhone;
    private final InputStream fromPhone;
    private final ServerSocket http;
    private final DatagramSocket ssdp;
    /** The live streams being sent. */
    final List<Socket> streams = new CopyOnWriteArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private volatile boolean open = true;

    /**
     * Pairs the camera with the phone and starts listening on RFCOMM, SSDP and HTTP.
     *
     * @param refusal null to accept the phone, else the message the camera refuses it with
     */
    public StandInCamera(String refusal) throws IOException {
        this.refusal = refusal;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // The shadow hands every RFCOMM client the same socket: its streams are the camera's end.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(RFCOMM_UUID);
        toPhone = shadowOf(socket).getInputStreamFeeder();
        fromPhone = shadowOf(socket).getOutputStreamSink();

        http = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ssdp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        System.setProperty("ssdp.address", "127.0.0.1");
        System.setProperty("ssdp.port", String.valueOf(ssdp.getLocalPort()));
        current = this;
        start(this::serveRfcomm);
        start(this::serveSsdp);
        start(() -> {
            while (open) {
                try {
                    Socket client = http.accept();
                    start(() -> serveHttp(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private void start(Runnable runnable) {
        Thread thread = new Thread(runnable, "stand-in camera");
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    /** Turns the camera off: the Bluetooth link, the stream and the servers close. */
    @Override
    public void close() throws IOException {
        open = false;
        current = null;
        toPhone.close();
        http.close();
        ssdp.close();
        for (Socket stream : streams) {
            stream.close();
        }
        for (Thread thread : threads) {
            thread.interrupt();
        }
        System.clearProperty("ssdp.address");
        System.clearProperty("ssdp.port");
    }

    String baseUrl() {
        return "http://127.0.0.1:" + http.getLocalPort();
    }

    // --- Bluetooth: frames of 0x01, message id, 0x00, little-endian length, data, CRC-32 ---

    private void serveRfcomm() {
        try {
            DataInputStream in = new DataInputStream(fromPhone);
            while (open) {
                byte[] head = new byte[7];
                in.readFully(head);
                byte[] data = new byte[ByteBuffer.wrap(head, 3, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                in.readFully(data);
                in.readFully(new byte[4]);
                JSONObject answer = handshake(new JSONObject(new String(data, StandardCharsets.UTF_8)));
                if (answer != null) {
                    sendFrame(head[1], answer.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (IOException | JSONException e) {
            // The link is closed.
        }
    }

    private JSONObject handshake(JSONObject request) throws JSONException {
        switch (request.getString("msgId")) {
            case "connect_req":
                if (refusal != null) {
                    return new JSONObject().put("msgId", "connect_resp").put("code", 403).put("message", refusal);
                }
                return new JSONObject().put("msgId", "connect_resp").put("result", new JSONObject()
                        .put("name", NAME).put("version", FIRMWARE).put("serialNumber", SERIAL).put("sessionId", SESSION));
            case "activate_upnp_req":
                if (!SESSION.equals(request.optString("sessionId"))) {
                    return new JSONObject().put("msgId", "activate_upnp_resp").put("code", 401).put("message", "Unknown session");
                }
                return new JSONObject().put("msgId", "activate_upnp_resp").put("result", new JSONObject()
                        .put("channel", 149).put("mac", P2P_ADDRESS).put("ssid", P2P_NAME));
            default:
                return null;
        }
    }

    private void sendFrame(byte messageId, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0x01);
        frame.write(messageId);
        frame.write(0x00);
        frame.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).array());
        frame.write(data);
        CRC32 crc = new CRC32();
        crc.update(frame.toByteArray());
        frame.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) crc.getValue()).array());
        toPhone.write(frame.toByteArray());
        toPhone.flush();
    }

    // --- Wi-Fi Direct: the camera is a peer found by discovery, and joins the group it is asked to ---

    /** The camera's side of Wi-Fi Direct, on Robolectric's P2P shadow. */
    @Implements(WifiP2pManager.class)
    public static class WifiDirect extends ShadowWifiP2pManager {
        private final Handler main = new Handler(Looper.getMainLooper());

        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
            // Discovery in this shadow always reports success, ignores the channel, and then posts
            // a peers-changed broadcast at once. The real WifiP2pManager can call onFailure with a
            // reason instead.
            main.post(() -> {
                listener.onSuccess();
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
            });
        }

        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            // The peer list here holds only this camera, and only while one is open, because close
            // clears current. The real manager reports the devices discovery actually found.
            ArrayList<WifiP2pDevice> peers = new ArrayList<>();
            if (current != null) {
                WifiP2pDevice camera = new WifiP2pDevice();
                camera.deviceAddress = P2P_ADDRESS;
                camera.deviceName = P2P_NAME;
                peers.add(camera);
            }
            main.post(() -> listener.onPeersAvailable(new WifiP2pDeviceList(peers)));
        }

        @Implementation
        @Override
        protected void connect(WifiP2pManager.Channel channel, WifiP2pConfig config, WifiP2pManager.ActionListener listener) {
            super.connect(channel, config, listener);
            if (current == null || !P2P_ADDRESS.equalsIgnoreCase(config.deviceAddress)) {
                return;
            }
            WifiP2pInfo info = new WifiP2pInfo();
            info.groupFormed = true;
            // The group owner address is loopback, so the phone reaches this machine's HTTP and
            // SSDP servers. On a device it is the owner's Wi-Fi Direct interface address.
            info.groupOwnerAddress = InetAddress.getLoopbackAddress();
            setConnectionInfo(channel, info);
            // The connection broadcast here carries only this NetworkInfo, typed TYPE_WIFI. On a
            // device the Wi-Fi Direct service reports TYPE_WIFI_P2P and also adds
            // EXTRA_WIFI_P2P_INFO and EXTRA_WIFI_P2P_GROUP.
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            main.post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION)
                            .putExtra(WifiP2pManager.EXTRA_NETWORK_INFO, network)));
        }
    }

    // --- UPnP: SSDP, descriptions, SOAP control, events, stream and files over HTTP ---

    private void serveSsdp() {
        byte[] buffer = new byte[2048];
        while (open) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                ssdp.receive(packet);
                if (!new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).startsWith("M-SEARCH")) {
                    continue;
                }
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\n"
                        + "LOCATION: " + baseUrl() + "/description.xml\r\n"
                        + "SERVER: Linux UPnP/1.0 Gear360/1.0\r\n"
                        + "ST: urn:schemas-upnp-org:device:MediaServer:1\r\n"
                        + "USN: uuid:" + SERIAL + "::urn:schemas-upnp-org:device:MediaServer:1\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8);
                ssdp.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveHttp(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
            byte[] body = new byte[Integer.parseInt(headers.getOrDefault("CONTENT-LENGTH", "0"))];
            new DataInputStream(in).readFully(body);
            String path = request[1];
            OutputStream out = client.getOutputStream();
            if (path.equals("/live")) {
                streams.add(client);
                stream(out);
                return;
            }
            if (request[0].equals("SUBSCRIBE")) {
                respond(out, "200 OK", "SID: uuid:" + UUID.randomUUID() + "\r\nTIMEOUT: Second-1800\r\n", new byte[0]);
            } else if (request[0].equals("POST") && path.equals("/control")) {
                control(out, new String(body, StandardCharsets.UTF_8));
            } else if (path.equals("/description.xml")) {
                respond(out, "200 OK", "", description().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/ContentDirectory.xml")) {
                respond(out, "200 OK", "", serviceDescription().getBytes(StandardCharsets.UTF_8));
            } else {
                Photo photo = null;
                for (Photo p : photos) {
                    if (path.equals("/DCIM/100PHOTO/" + p.title + ".JPG")) {
                        photo = p;
                    }
                }
                respond(out, photo != null ? "200 OK" : "404 Not Found", "", photo != null ? photo.jpeg : new byte[0]);
            }
            client.close();
        } catch (IOException | RuntimeException e) {
            // The client went away.
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void respond(OutputStream out, String status, String headers, byte[] body) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + headers + "CONTENT-LENGTH: " + body.length
                + "\r\nCONNECTION: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private String description() {
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>"
                + "<friendlyName>" + NAME + "</friendlyName><UDN>uuid:" + SERIAL + "</UDN><serviceList><service>"
                + "<serviceType>" + SERVICE + "</serviceType><serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>"
                + "<SCPDURL>/ContentDirectory.xml</SCPDURL><controlURL>/control</controlURL><eventSubURL>/event</eventSubURL>"
                + "</service></serviceList></device></root>";
    }

    /** The actions, with their input arguments, then their output arguments. */
    private static final String[][] ACTIONS = {
            {"X_SetSDKSupport", "SDKSupportValue", ""},
            {"X_SetControllerInformation", "InformationResult", ""},
            {"X_GetSettingInformation", "", "DevicesSettingsResult"},
            {"GetInfomation", "", "GETINFORMATIONRESULT StreamUrl"},
            {"X_GetRemainStorageInfo", "", "RemainRecTime AVAILSHOTS CardStatusValue"},
            {"X_GetStorage", "", "TotalSpaceValue UsedSpaceValue AvaiableSpaceValue"},
            {"X_GetDeviceStatus", "StateEvent", "ErrorCodeValue"},
            {"SetOperationState", "StateEvent", "ChargingStatus DeviceName"},
            {"StopStreaming", "Quality", "Quality"},
            {"X_TimerlOperation", "OperationValue", ""},
            {"Shot", "GPSINFO", "AFSHOTRESULT AVAILSHOTS RemainRecTime FileCount"},
            {"X_ShotOnly", "GPSINFO", "AFSHOTRESULT AVAILSHOTS RemainRecTime FileCount"},
            {"X_SyncList", "", ""},
            {"Browse", "ObjectID BrowseFlag Filter StartingIndex RequestedCount SortCriteria",
                    "Result NumberReturned TotalMatches"},
    };

    private static String serviceDescription() {
        StringBuilder scpd = new StringBuilder("<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                + "<specVersion><major>1</major><minor>0</minor></specVersion><actionList>");
        for (String[] action : ACTIONS) {
            scpd.append("<action><name>").append(action[0]).append("</name><argumentList>");
            for (int direction = 1; direction <= 2; direction++) {
                for (String argument : action[direction].split(" ")) {
                    if (!argument.isEmpty()) {
                        scpd.append("<argument><name>").append(argument).append("</name><direction>")
                                .append(direction == 1 ? "in" : "out").append("</direction></argument>");
                    }
                }
            }
            scpd.append("</argumentList></action>");
        }
        return scpd.append("</actionList></scpd>").toString();
    }

    /** Runs one SOAP action; output values are escaped text unless the action gives nested XML. */
    private void control(OutputStream out, String soap) throws IOException {
        Element action;
        try {
            Node body = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(soap.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement().getElementsByTagName("s:Body").item(0);
            action = (Element) body.getFirstChild();
        } catch (Exception e) {
            fault(out, 402, "Invalid Args");
            return;
        }
        String name = action.getTagName().substring(action.getTagName().indexOf(':') + 1);
        Map<String, String> in = new LinkedHashMap<>();
        for (Node arg = action.getFirstChild(); arg != null; arg = arg.getNextSibling()) {
            in.put(arg.getNodeName(), arg.getTextContent());
        }
        actions.add(name + (in.containsKey("StateEvent") ? " " + in.get("StateEvent") : ""));
        Map<String, String> result = new LinkedHashMap<>();
        switch (name) {
            case "X_SetSDKSupport":
            case "X_SetControllerInformation":
            case "X_TimerlOperation":
            case "X_SyncList":
            case "SetOperationState":
                break;
            case "X_GetSettingInformation":
                result.put("DevicesSettingsResult", settings());
                break;
            case "GetInfomation":
                result.put("GETINFORMATIONRESULT", settings());
                result.put("StreamUrl", "<QualityHighUrl>" + baseUrl() + "/live</QualityHighUrl><QualityRecUrl>"
                        + baseUrl() + "/live</QualityRecUrl>");
                break;
            case "X_GetRemainStorageInfo":
                result.put("RemainRecTime", "3600");
                result.put("AVAILSHOTS", String.valueOf(999 - photos.size()));
                result.put("CardStatusValue", "External");
                break;
            case "X_GetStorage":
                long used = 0;
                for (Photo photo : photos) {
                    used += photo.jpeg.length;
                }
                result.put("TotalSpaceValue", String.valueOf(CAPACITY));
                result.put("UsedSpaceValue", String.valueOf(used));
                result.put("AvaiableSpaceValue", String.valueOf(CAPACITY - used));
                break;
            case "X_GetDeviceStatus":
                result.put("ErrorCodeValue", "100");
                break;
            case "StopStreaming":
                for (Socket stream : streams) {
                    stream.close();
                }
                result.put("Quality", in.get("Quality"));
                break;
            case "Shot":
            case "X_ShotOnly":
                photos.add(new Photo(photos.size() + 1, takePicture(photos.size() + 1)));
                result.put("AFSHOTRESULT", "1");
                result.put("AVAILSHOTS", String.valueOf(999 - photos.size()));
                result.put("RemainRecTime", "3600");
                result.put("FileCount", String.valueOf(photos.size()));
                break;
            case "Browse":
                if (!browse(in, result)) {
                    fault(out, 701, "No such object");
                    return;
                }
                break;
            default:
                fault(out, 401, "Invalid Action");
                return;
        }
        StringBuilder answer = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:")
                .append(name).append("Response xmlns:u=\"").append(SERVICE).append("\">");
        for (Map.Entry<String, String> value : result.entrySet()) {
            answer.append('<').append(value.getKey()).append('>').append(value.getValue())
                    .append("</").append(value.getKey()).append('>');
        }
        answer.append("</u:").append(name).append("Response></s:Body></s:Envelope>");
        respond(out, "200 OK", "CONTENT-TYPE: text/xml; charset=\"utf-8\"\r\n", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void fault(OutputStream out, int code, String description) throws IOException {
        String answer = "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<s:Body><s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + code + "</errorCode>"
                + "<errorDescription>" + description + "</errorDescription></UPnPError></detail></s:Fault></s:Body></s:Envelope>";
        respond(out, "500 Internal Server Error", "", answer.getBytes(StandardCharsets.UTF_8));
    }

    private String settings() {
        return "<Version>2</Version><FWVersion>" + FIRMWARE + "</FWVersion><DeviceName>" + NAME + "</DeviceName>"
                + "<BatteryLevel>80</BatteryLevel><ChargingStatus>Off</ChargingStatus><CardStatusValue>External</CardStatusValue>"
                + "<AVAILSHOTS>" + (999 - photos.size()) + "</AVAILSHOTS><RemainRecTime>3600</RemainRecTime>"
                + "<FileCount>" + photos.size() + "</FileCount>"
                + setting("DialModeValue", "Photo", "Video", "Photo", "Time lapse", "Looping Video", "Landscape HDR")
                + setting("TimerValue", "Off", "Off", "2sec", "5sec", "10sec")
                + setting("SwitchLensValue", "Dual", "Dual", "Front", "Rear")
                + setting("MainLensValue", "Front", "Front", "Rear")
                + setting("WBValue", "Auto", "Auto", "Daylight", "Cloudy")
                + setting("ISOValue", "Auto", "Auto", "100", "200", "400")
                + setting("EVValue", "0.0", "-1.0", "-0.5", "0.0", "0.5", "1.0");
    }

    private static String setting(String name, String current, String... supported) {
        StringBuilder xml = new StringBuilder("<").append(name).append("><Default>").append(current).append("</Default><Supports>");
        for (String value : supported) {
            xml.append("<S>").append(value).append("</S>");
        }
        return xml.append("</Supports></").append(name).append('>').toString();
    }

    /** Folder "0" holds the photo folder "1"; its photos are listed newest first. */
    private boolean browse(Map<String, String> in, Map<String, String> result) {
        String objectId = in.get("ObjectID");
        List<Photo> items = new ArrayList<>();
        StringBuilder didl = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        int total;
        if ("0".equals(objectId)) {
            didl.append("<container id=\"1\" parentID=\"0\" childCount=\"").append(photos.size())
                    .append("\" restricted=\"1\"><dc:title>100PHOTO</dc:title><upnp:class>object.container</upnp:class></container>");
            total = 1;
        } else if ("1".equals(objectId)) {
            List<Photo> newestFirst = new ArrayList<>(photos);
            Collections.reverse(newestFirst);
            int from = Math.min(Integer.parseInt(in.get("StartingIndex")), newestFirst.size());
            int count = Integer.parseInt(in.get("RequestedCount"));
            items = newestFirst.subList(from, count > 0 ? Math.min(from + count, newestFirst.size()) : newestFirst.size());
            total = newestFirst.size();
        } else {
            for (Photo photo : photos) {
                if (photo.id.equals(objectId)) {
                    items.add(photo);
                }
            }
            if (items.isEmpty()) {
                return false;
            }
            total = 1;
        }
        for (Photo photo : items) {
            didl.append("<item id=\"").append(photo.id).append("\" parentID=\"1\" restricted=\"1\"><dc:title>")
                    .append(photo.title).append("</dc:title><dc:date>")
                    .append(new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US).format(photo.utc))
                    .append("</dc:date><upnp:class>object.item.imageItem.photo</upnp:class>")
                    .append("<res protocolInfo=\"http-get:*:image/jpeg:*\" size=\"").append(photo.jpeg.length)
                    .append("\" utc=\"").append(photo.utc).append("\" resolution=\"64x32\" directory=\"/DCIM/100PHOTO\">")
                    .append(baseUrl()).append("/DCIM/100PHOTO/").append(photo.title).append(".JPG</res></item>");
        }
        didl.append("</DIDL-Lite>");
        result.put("Result", escape(didl.toString()));
        result.put("NumberReturned", String.valueOf("0".equals(objectId) ? 1 : items.size()));
        result.put("TotalMatches", String.valueOf(total));
        return true;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A small JPEG whose colour tells the shots apart. */
    private static byte[] takePicture(int number) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Color color = new Color(Color.HSBtoRGB(number / 7f, 0.8f, 0.9f));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, x < 32 ? color.getRGB() : color.darker().getRGB());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return jpeg.toByteArray();
    }

    /**
     * The live stream: a header for one HEVC track, then a key frame every 100 ms until the
     * phone stops the stream.
     */
    private void stream(OutputStream socketOut) throws IOException {
        DataOutputStream out = new DataOutputStream(socketOut);
        out.write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes("TTTS");
        out.writeInt(0);
        out.writeInt(1); // video only
        out.writeBytes("VID0");
        out.writeInt(96);
        for (int i = 0; i < 4; i++) {
            out.writeInt(0);
        }
        out.writeInt(1); // HEVC
        out.writeInt(4_000_000);
        out.writeInt(30);
        out.writeInt(0);
        out.writeInt(90000);
        out.writeBytes("VD00");
        out.writeInt(0);
        out.writeInt(30);
        out.writeInt(1);
        for (int i = 0; i < 6; i++) {
            out.writeInt(0);
        }
        out.writeInt(1280);
        out.writeInt(640);
        out.writeInt(0);
        out.writeInt(0);
        out.writeBytes("LIST");
        out.writeInt(0);
        out.writeBytes("movi");
        byte[] nal = {0, 0, 0, 1, 0x26, 1, (byte) 0xaf, 0x10, 0x20, 0x30};
        for (long frame = 0; open; frame++) {
            out.writeBytes("00VD");
            out.writeInt(5 + nal.length);
            out.writeLong(frame * 3000);
            out.write(new byte[]{0, 0, 0, 0, 0x40});
            out.write(nal);
            out.flush();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
