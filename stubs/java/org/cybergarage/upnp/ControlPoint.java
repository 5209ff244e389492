// Stand-in for the CyberLink (cybergarage) UPnP stack, which no registry serves in the modified
// form this SDK calls; a small working replacement with just the members called.
package org.cybergarage.upnp;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.upnp.control.ReSubscribeTask;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDP;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.util.Debug;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.ParserExceptionListener;

/**
 * A UPnP control point: finds devices with SSDP M-SEARCH (sent on every multicast interface, so
 * that a Wi-Fi Direct group is searched as well as the Wi-Fi network) and SSDP NOTIFY, reads their
 * descriptions over HTTP, and receives the GENA events of the services it subscribed to on a small
 * HTTP server of its own. Subscriptions are renewed by a ReSubscribeTask.
 */
public class ControlPoint {

    private static final int SEARCH_INTERVAL_MS = 3000;
    private static final int SEARCH_COUNT = 10;
    private static final int SUBSCRIPTION_SECONDS = 1800;
    private static final long RENEW_PERIOD_MS = SUBSCRIPTION_SECONDS * 1000L / 2;

    private final List<DeviceChangeListener> deviceChangeListeners = new CopyOnWriteArrayList<DeviceChangeListener>();
    private final List<NotifyListener> notifyListeners = new CopyOnWriteArrayList<NotifyListener>();
    private final List<SearchResponseListener> searchResponseListeners = new CopyOnWriteArrayList<SearchResponseListener>();
    private final List<ParserExceptionListener> parserExceptionListeners = new CopyOnWriteArrayList<ParserExceptionListener>();
    private final List<EventListener> eventListeners = new CopyOnWriteArrayList<EventListener>();

    private final Map<String, Device> devices = new ConcurrentHashMap<String, Device>();
    private final Set<String> locations = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Service> subscriptions = new ConcurrentHashMap<String, Service>();
    private final List<DatagramSocket> searchSockets = new CopyOnWriteArrayList<DatagramSocket>();

    private volatile boolean running;
    private volatile String userAgent;
    private String searchTarget;
    private String usn;
    private MulticastSocket notifySocket;
    private ServerSocket eventServer;
    private Thread searchThread;
    private Timer renewTimer;

    public ControlPoint() {
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.add(listener);
    }

    public void removeDeviceChangeListener(DeviceChangeListener listener) {
        deviceChangeListeners.remove(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void removeNotifyListener(NotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.add(listener);
    }

    public void removeSearchResponseListener(SearchResponseListener listener) {
        searchResponseListeners.remove(listener);
    }

    public void addParserExceptionListener(ParserExceptionListener listener) {
        parserExceptionListeners.add(listener);
    }

    public void removeParserExceptionListener(ParserExceptionListener listener) {
        parserExceptionListeners.remove(listener);
    }

    public void addEventListener(EventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(EventListener listener) {
        eventListeners.remove(listener);
    }

    String getUserAgent() {
        return userAgent;
    }

    /**
     * Starts searching.
     *
     * @param target    the search target (ST), e.g. "ssdp:all"
     * @param userAgent sent as USER-AGENT with every search and HTTP request
     * @param usn       sent as USN header with every search
     * @return false when the sockets cannot be opened
     */
    public synchronized boolean start(String target, String userAgent, String usn) {
        if (running) {
            stop();
        }
        this.searchTarget = target;
        this.userAgent = userAgent;
        this.usn = usn;
        try {
            // Binds the event server to a port the system picks, unlike CyberLink's ControlPoint,
            // which listens for GENA events on a fixed default HTTP port (8058) and moves to the
            // next port when that one is taken; here the callback URL sent in subscribe carries
            // the picked port.
            eventServer = new ServerSocket(0);
            for (InetAddress address : multicastAddresses()) {
                MulticastSocket socket = new MulticastSocket(new InetSocketAddress(address, 0));
                socket.setNetworkInterface(NetworkInterface.getByInetAddress(address));
                socket.setTimeToLive(4);
                searchSockets.add(socket);
            }
            if (searchSockets.isEmpty()) {
                searchSockets.add(new DatagramSocket());
            }
        } catch (IOException e) {
            Debug.message("ControlPoint start : " + e);
            closeSockets();
            return false;
        }
        running = true;
        openNotifySocket();

        final ServerSocket server = eventServer;
        startThread("UPnP events", new Runnable() {
            @Override
            public void run() {
                serveEvents(server);
            }
        });
        for (final DatagramSocket socket : searchSockets) {
            startThread("UPnP search", new Runnable() {
                @Override
                public void run() {
                    receive(socket);
                }
            });
        }
        if (notifySocket != null) {
            final DatagramSocket socket = notifySocket;
            startThread("UPnP notify", new Runnable() {
                @Override
                public void run() {
                    receive(socket);
                }
            });
        }
        // Sends M-SEARCH up to ten times, three seconds apart, for about thirty seconds after
        // start; CyberLink's ControlPoint sends its search once when it starts and again only when
        // search is called.
        searchThread = startThread("UPnP search sender", new Runnable() {
            @Override
            public void run() {
                // Searches a few times, since datagrams may be lost and a device may come up late.
                for (int i = 0; running && i < SEARCH_COUNT; i++) {
                    search();
                    try {
                        Thread.sleep(SEARCH_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        renewTimer = new Timer("UPnP resubscribe", true);
        renewTimer.schedule(new ReSubscribeTask(this), RENEW_PERIOD_MS, RENEW_PERIOD_MS);
        return true;
    }

    /**
     * Stops searching and receiving events, and forgets the devices found.
     */
    public synchronized boolean stop() {
        running = false;
        if (renewTimer != null) {
            renewTimer.cancel();
            renewTimer = null;
        }
        if (searchThread != null) {
            searchThread.interrupt();
            searchThread = null;
        }
        closeSockets();
        // Forgets the subscriptions only locally; no UNSUBSCRIBE goes to the devices, whereas
        // CyberLink's ControlPoint unsubscribes from every subscribed service when it stops.
        subscriptions.clear();
        devices.clear();
        locations.clear();
        return true;
    }

    /**
     * Subscribes to the events of a service; they reach the EventListeners.
     */
    public boolean subscribe(Service service) {
        ServerSocket server = eventServer;
        URL url = service.getEventSubURL();
        if (server == null || url == null) {
            return false;
        }
        try {
            String callback = "<http://" + localAddressTowards(url.getHost()).getHostAddress() + ":"
                    + server.getLocalPort() + "/evt>";
            Map<String, String> headers = service.getDevice().requestHeaders();
            headers.put("CALLBACK", callback);
            headers.put("NT", "upnp:event");
            headers.put("TIMEOUT", "Second-" + SUBSCRIPTION_SECONDS);
            HTTPMessage response = HTTPMessage.request("SUBSCRIBE", url, headers, null);
            String sid = response.getHeader("SID");
            if (response.getStatusCode() != 200 || sid == null) {
                Debug.message("SUBSCRIBE " + url + " : " + response.startLine);
                return false;
            }
            service.setSID(sid);
            subscriptions.put(sid, service);
            return true;
        } catch (IOException | SocketAddressException e) {
            Debug.message("SUBSCRIBE " + url + " : " + e);
            return false;
        }
    }

    /**
     * Renews every subscription; one the device no longer knows is made again.
     */
    public void renewSubscriberService() {
        for (Map.Entry<String, Service> entry : new ArrayList<Map.Entry<String, Service>>(subscriptions.entrySet())) {
            Service service = entry.getValue();
            boolean renewed = false;
            URL url = service.getEventSubURL();
            try {
                Map<String, String> headers = service.getDevice().requestHeaders();
                headers.put("SID", entry.getKey());
                headers.put("TIMEOUT", "Second-" + SUBSCRIPTION_SECONDS);
                renewed = HTTPMessage.request("SUBSCRIBE", url, headers, null).getStatusCode() == 200;
            } catch (IOException e) {
                Debug.message("Renew " + url + " : " + e);
            }
            if (!renewed && running) {
                subscriptions.remove(entry.getKey());
                subscribe(service);
            }
        }
    }

    void notifyParserException(ParserException exception) {
        for (ParserExceptionListener listener : parserExceptionListeners) {
            listener.occuredParserException(exception);
        }
    }

    private static Thread startThread(String name, Runnable runnable) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static List<InetAddress> multicastAddresses() throws IOException {
        List<InetAddress> addresses = new ArrayList<InetAddress>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            if (!networkInterface.isUp() || networkInterface.isLoopback() || !networkInterface.supportsMulticast()) {
                continue;
            }
            for (Enumeration<InetAddress> e = networkInterface.getInetAddresses(); e.hasMoreElements(); ) {
                InetAddress address = e.nextElement();
                if (address instanceof Inet4Address) {
                    addresses.add(address);
                }
            }
        }
        return addresses;
    }

    private void openNotifySocket() {
        try {
            MulticastSocket socket = new MulticastSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(SSDP.getPort()));
            socket.joinGroup(InetAddress.getByName(SSDP.ADDRESS));
            notifySocket = socket;
        } catch (IOException e) {
            // Searching still works; only NOTIFY announcements go unheard.
            Debug.message("SSDP notify socket : " + e);
        }
    }

    private synchronized void closeSockets() {
        for (DatagramSocket socket : searchSockets) {
            socket.close();
        }
        searchSockets.clear();
        if (notifySocket != null) {
            notifySocket.close();
            notifySocket = null;
        }
        if (eventServer != null) {
            try {
                eventServer.close();
            } catch (IOException e) {
                Debug.message("Event server close : " + e);
            }
            eventServer = null;
        }
    }

    private void search() {
        String request = "M-SEARCH * HTTP/1.1\r\n"
                + "HOST: " + SSDP.getAddress() + ":" + SSDP.getPort() + "\r\n"
                + "MAN: \"ssdp:discover\"\r\n"
                + "MX: 3\r\n"
                + "ST: " + searchTarget + "\r\n"
                + (userAgent != null ? "USER-AGENT: " + userAgent + "\r\n" : "")
                + (usn != null ? "USN: " + usn + "\r\n" : "")
                + "\r\n";
        byte[] data = request.getBytes(StandardCharsets.UTF_8);
        for (DatagramSocket socket : searchSockets) {
            try {
                socket.send(new DatagramPacket(data, data.length, InetAddress.getByName(SSDP.getAddress()), SSDP.getPort()));
            } catch (IOException e) {
                Debug.message("M-SEARCH : " + e);
            }
        }
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (running && !socket.isClosed()) {
            DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(datagram);
            } catch (IOException e) {
                return;
            }
            SSDPPacket packet = new SSDPPacket(datagram.getData(), datagram.getLength(), datagram.getAddress());
            if (packet.isNotifyRequest()) {
                for (NotifyListener listener : notifyListeners) {
                    listener.deviceNotifyReceived(packet);
                }
                if (packet.isByeBye()) {
                    removeDevice(packet.getHeaderValue("USN"));
                    continue;
                }
            } else if (packet.toString().startsWith("HTTP/")) {
                for (SearchResponseListener listener : searchResponseListeners) {
                    listener.deviceSearchResponseReceived(packet);
                }
            } else {
                continue;
            }
            addDevice(packet.getHeaderValue("LOCATION"));
        }
    }

    /**
     * Reads the description at a location not seen before and reports the device.
     */
    private void addDevice(String location) {
        if (location == null || !locations.add(location)) {
            return;
        }
        Device device;
        try {
            URL url = new URL(location);
            Map<String, String> headers = new java.util.LinkedHashMap<String, String>();
            if (userAgent != null) {
                headers.put("USER-AGENT", userAgent);
            }
            HTTPMessage response = HTTPMessage.request("GET", url, headers, null);
            if (response.getStatusCode() != 200) {
                Debug.message("Description " + location + " : " + response.startLine);
                locations.remove(location);
                return;
            }
            Node root = UPnP.getXMLParser().parse(response.getBodyText());
            device = new Device(this, url, root);
        } catch (IOException e) {
            Debug.message("Description " + location + " : " + e);
            locations.remove(location);
            return;
        } catch (ParserException e) {
            notifyParserException(e);
            return;
        }
        String key = device.getUDN().isEmpty() ? location : device.getUDN();
        if (running && devices.put(key, device) == null) {
            for (DeviceChangeListener listener : deviceChangeListeners) {
                listener.deviceAdded(device);
            }
        }
    }

    /**
     * A device leaves the list here only on an ssdp:byebye whose USN begins with its key, or on
     * stop; CyberLink's ControlPoint also runs a disposer that drops devices whose announced lease
     * (the CACHE-CONTROL max-age) has run out.
     */
    private void removeDevice(String usnHeader) {
        if (usnHeader == null) {
            return;
        }
        for (Map.Entry<String, Device> entry : devices.entrySet()) {
            if (usnHeader.startsWith(entry.getKey())) {
                Device device = devices.remove(entry.getKey());
                if (device != null) {
                    for (DeviceChangeListener listener : deviceChangeListeners) {
                        listener.deviceRemoved(device);
                    }
                }
            }
        }
    }

    private static InetAddress localAddressTowards(String host) throws IOException, SocketAddressException {
        DatagramSocket probe = new DatagramSocket();
        try {
            probe.connect(InetAddress.getByName(host), SSDP.getPort());
            InetAddress local = probe.getLocalAddress();
            if (local == null || local.isAnyLocalAddress()) {
                throw new SocketAddressException("No local address towards " + host);
            }
            return local;
        } finally {
            probe.close();
        }
    }

    /**
     * Receives GENA NOTIFY requests and hands each evented variable to the EventListeners.
     */
    private void serveEvents(ServerSocket server) {
        while (running && !server.isClosed()) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                return;
            }
            try {
                client.setSoTimeout(10000);
                HTTPMessage request = HTTPMessage.read(client.getInputStream(), false);
                boolean notify = request.startLine.toUpperCase(java.util.Locale.US).startsWith("NOTIFY");
                OutputStream out = client.getOutputStream();
                out.write(((notify ? "HTTP/1.1 200 OK" : "HTTP/1.1 405 Method Not Allowed")
                        + "\r\nCONTENT-LENGTH: 0\r\nCONNECTION: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (notify) {
                    dispatchEvent(request);
                }
            } catch (IOException e) {
                Debug.message("Event : " + e);
            } finally {
                try {
                    client.close();
                } catch (IOException e) {
                    Debug.message("Event close : " + e);
                }
            }
        }
    }

    private void dispatchEvent(HTTPMessage request) {
        String sid = request.getHeader("SID");
        long seq = 0;
        try {
            seq = Long.parseLong(request.getHeader("SEQ").trim());
        } catch (RuntimeException e) {
            seq = 0;
        }
        Node propertySet;
        try {
            propertySet = UPnP.getXMLParser().parse(request.getBodyText());
        } catch (ParserException e) {
            Debug.message("Event body : " + e);
            return;
        }
        for (int i = 0; i < propertySet.getNNodes(); i++) {
            Node property = propertySet.getNode(i);
            for (int j = 0; j < property.getNNodes(); j++) {
                Node variable = property.getNode(j);
                for (EventListener listener : eventListeners) {
                    listener.eventNotifyReceived(sid, seq, variable.getName(), variable.getValue());
                }
            }
        }
    }
}
