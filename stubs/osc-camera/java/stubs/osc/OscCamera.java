/*
 * Stand-in for an OSC 360 camera, a device on the phone's Wi-Fi that can't be had here. It serves
 * the Open Spherical Camera HTTP API on 127.0.0.1 (a free port): /osc/info, commands/execute
 * (camera.startSession, camera.takePicture, camera.listImages, camera.listFiles, camera.getImage,
 * the live preview as an MJPEG multipart stream) and commands/status, and the files by URL. The
 * pictures it takes are small JPEGs made at run time and kept in memory. It can be set to a full
 * store and to not answering. Tests only: it is not compiled into the app.
 */
package stubs.osc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OscCamera {
    private static final String BOUNDARY = "---osc-live-preview---";
    private static final long SHOT_TIME_MS = 300;

    private final int apiLevel;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** Stored pictures by their path on the camera, oldest first. */
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    /** Shots in progress by command id: the path the picture gets and when it is done. */
    private final Map<String, Object[]> shots = new HashMap<>();
    private String sessionId;
    private int counter;
    private volatile boolean storeFull;
    private volatile boolean answering = true;

    /**
     * @param apiLevel 1: commands in a session, files by URI; 2: no session, files by URL
     */
    public OscCamera(int apiLevel) throws IOException {
        this.apiLevel = apiLevel;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** host:port, the value for the almetec.osc.host setting. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void setStoreFull(boolean storeFull) {
        this.storeFull = storeFull;
    }

    /** A camera that doesn't answer drops every request unanswered. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The bytes of the pictures taken, oldest first. */
    public synchronized List<byte[]> pictures() {
        return new ArrayList<>(files.values());
    }

    public void stop() {
        answering = false;
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (!answering) {
            // Thrown out of the handler, it makes the server close the connection with no reply.
            throw new IOException("not answering");
        }
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.equals("/osc/info")) {
                sendJson(exchange, 200, new JSONObject().put("manufacturer", "stand-in")
                        .put("model", "OSC 360 stand-in").put("apiLevel", new JSONArray().put(apiLevel)));
            } else if (path.equals("/osc/commands/execute")) {
                execute(exchange, new JSONObject(read(exchange.getRequestBody())));
            } else if (path.equals("/osc/commands/status")) {
                sendJson(exchange, 200, status(new JSONObject(read(exchange.getRequestBody())).getString("id")));
            } else if (path.startsWith("/files/") && file(path.substring(7)) != null) {
                sendJpeg(exchange, file(path.substring(7)));
            } else {
                sendJson(exchange, 404, error("", "unknownCommand", path));
            }
        } catch (JSONException e) {
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            send(exchange, 400, "{\"state\":\"error\",\"error\":{\"code\":\"invalidParameterValue\"}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
    }

    private void execute(HttpExchange exchange, JSONObject command) throws IOException, JSONException {
        String name = command.getString("name");
        JSONObject parameters = command.optJSONObject("parameters");
        if (parameters == null) {
            parameters = new JSONObject();
        }
        switch (name) {
            case "camera.startSession":
                synchronized (this) {
                    sessionId = "SID_" + (++counter);
                }
                // The requested timeout parameter is never read, so every session reports 180
                // seconds and never ends; a new startSession only replaces the one session id the
                // stub keeps.
                sendJson(exchange, 200, done(name, new JSONObject().put("sessionId", sessionId).put("timeout", 180)));
                break;
            case "camera.takePicture":
                if (apiLevel == 1 && !parameters.optString("sessionId").equals(sessionId)) {
                    sendJson(exchange, 400, error(name, "invalidSessionId", "no such session"));
                } else if (storeFull) {
                    sendJson(exchange, 503, error(name, "serviceUnavailable", "no space left on the storage"));
                } else {
                    sendJson(exchange, 200, new JSONObject().put("name", name).put("state", "inProgress")
                            .put("id", startShot()).put("progress", new JSONObject().put("completion", 0)));
                }
                break;
            case "camera.listImages":
            case "camera.listFiles":
                // Only entryCount is read, so paging parameters such as startPosition or a
                // continuation token are ignored and each listing starts again at the newest file.
                sendJson(exchange, 200, done(name, list(name.equals("camera.listImages"), parameters.optInt("entryCount", 10))));
                break;
            case "camera.getImage":
                byte[] data = file(parameters.optString("fileUri"));
                if (data == null) {
                    sendJson(exchange, 400, error(name, "invalidParameterValue", "no such file"));
                } else {
                    sendJpeg(exchange, data);
                }
                break;
            case "camera.getLivePreview":
            case "camera._getLivePreview":
                livePreview(exchange);
                break;
            default:
                sendJson(exchange, 400, error(name, "unknownCommand", name));
        }
    }

    private synchronized String startShot() {
        String id = String.valueOf(++counter);
        String path = String.format(Locale.US, "100OSC/PIC_%04d.JPG", counter);
        shots.put(id, new Object[]{path, System.currentTimeMillis() + SHOT_TIME_MS, jpeg(counter)});
        return id;
    }

    /** A shot is stored once its time has passed, as the status poll then tells. */
    private synchronized JSONObject status(String id) throws JSONException {
        Object[] shot = shots.get(id);
        if (shot == null) {
            return error("camera.takePicture", "invalidParameterValue", "no such command");
        }
        if (System.currentTimeMillis() < (Long) shot[1]) {
            return new JSONObject().put("name", "camera.takePicture").put("state", "inProgress").put("id", id)
                    .put("progress", new JSONObject().put("completion", 0.5));
        }
        String path = (String) shot[0];
        // A picture joins the stored files only when a status poll finds its time has passed, so a
        // shot that is never polled never appears in listings or by URL, whereas a real camera
        // stores the picture whether or not anyone asks its status.
        files.put(path, (byte[]) shot[2]);
        JSONObject results = apiLevel == 1 ? new JSONObject().put("fileUri", path) : new JSONObject().put("fileUrl", url(path));
        return done("camera.takePicture", results).put("id", id);
    }

    private synchronized JSONObject list(boolean byUri, int entryCount) throws JSONException {
        List<String> paths = new ArrayList<>(files.keySet());
        JSONArray entries = new JSONArray();
        // Every entry gets the time of the listing rather than the time its picture was taken,
        // unlike a real camera, whose dateTimeZone is when the file was captured.
        String date = new SimpleDateFormat("yyyy:MM:dd HH:mm:ssXXX", Locale.US).format(new Date());
        for (int i = paths.size() - 1; i >= 0 && entries.length() < entryCount; i--) {
            String path = paths.get(i);
            entries.put(new JSONObject().put("name", path.substring(path.lastIndexOf('/') + 1))
                    .put(byUri ? "uri" : "fileUrl", byUri ? path : url(path))
                    .put("size", files.get(path).length).put("dateTimeZone", date));
        }
        return new JSONObject().put("entries", entries).put("totalEntries", paths.size());
    }

    private synchronized byte[] file(String path) {
        return files.get(path);
    }

    private String url(String path) {
        return "http://" + address() + "/files/" + path;
    }

    /** Frames until the viewer closes the stream or the camera stops answering. */
    private void livePreview(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=\"" + BOUNDARY + "\"");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int frame = 1; answering; frame++) {
                byte[] jpeg = jpeg(frame);
                out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.length
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(jpeg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static JSONObject done(String name, JSONObject results) throws JSONException {
        return new JSONObject().put("name", name).put("state", "done").put("results", results);
    }

    private static JSONObject error(String name, String code, String message) throws JSONException {
        return new JSONObject().put("name", name).put("state", "error")
                .put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static void sendJson(HttpExchange exchange, int code, JSONObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        send(exchange, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJpeg(HttpExchange exchange, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        send(exchange, 200, data);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** A small equirectangular-shaped JPEG whose colour tells picture n from the others. */
    static byte[] jpeg(int n) {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Color colour = new Color(Color.HSBtoRGB((n * 0.13f) % 1f, 0.8f, 0.9f));
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, y < image.getHeight() / 2 ? colour.getRGB() : colour.darker().getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
