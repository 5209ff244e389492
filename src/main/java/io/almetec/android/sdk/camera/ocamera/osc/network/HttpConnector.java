/*
 * Sends Open Spherical Camera API commands to the camera over plain HTTP, using org.json bodies.
 * Every call goes through open(), which sets timeouts and JSON headers and writes the body;
 * request() or getImage() then read the answer. For level 1 cameras connect() must come first,
 * because it stores the session id in a static field that takePicture, getLastItem and
 * getLivePreview read to choose session commands and parameters. A shot not done at once is
 * followed by a daemon Timer that polls /osc/commands/status every second and reports to an
 * HttpEventListener; downloads report progress to an HttpDownloadListener.
 */
package io.almetec.android.sdk.camera.ocamera.osc.network;

import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.camera.ocamera.ECamera;
import io.almetec.android.sdk.main.YouVRSDK;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Client of a camera's Open Spherical Camera HTTP API: /osc/info, /osc/commands/execute and
 * /osc/commands/status. Cameras of API level 1 work in a session opened by connect(); the others
 * take commands without one.
 */
public class HttpConnector {

    /**
     * Outcome of starting a shot. SUCCESS means the camera accepted it; the new file's id then
     * reaches the listener, at once or through polling.
     */
    public enum ShootResult {
        SUCCESS,
        FAIL_CAMERA_DISCONNECTED,
        FAIL_STORE_FULL,
        FAIL_DEVICE_BUSY
    }

    /**
     * Read timeout in milliseconds for every request, downloads included.
     */
    private static final int READ_TIMEOUT = 10000;
    /**
     * Delay before the first status poll and period between polls, in milliseconds.
     */
    private static final int STATUS_CHECK_PERIOD = 1000;

    /**
     * Session opened by the last connect(), shared by the connectors made afterwards; null for
     * cameras that need none.
     */
    private static String sessionId;

    private final String baseUrl;
    /**
     * Replaced by each startCheckStatus, so stopTimer cancels only the latest timer.
     */
    private Timer checkStatusTimer;

    public HttpConnector(int deviceType) {
        baseUrl = "http://" + cameraAddress(deviceType);
    }

    static String cameraAddress(int deviceType) {
        // A non-empty system property overrides the address chosen by device type.
        String host = System.getProperty(Constants.OSC_HOST_PROPERTY);
        if (host != null && !host.isEmpty()) {
            return host;
        }
        switch (deviceType) {
            case ECamera.THETA:
                return Constants.IP_ADDRESS_THETA;
            case ECamera.GEAR360:
                // Gear360Activity stores which model the user picked.
                return YouVRSDK.sdk().myDB().getGear360Type() == Constants.NEWGEAR360
                        ? Constants.IP_ADDRESS_NEW_GEAR_360 : Constants.IP_ADDRESS_GEAR_360;
            case ECamera.LG360:
                return Constants.IP_ADDRESS_LG_360;
            case ECamera.INSTA360:
                return Constants.IP_ADDRESS_INSTA360;
            default:
                return new Constants().IP_ADDRESS_UNKNOWN_DEVICE;
        }
    }

    /**
     * Reads the camera's info and opens a session when the camera speaks API level 1.
     *
     * @return the session id, or null when the camera needs no session or can't be reached
     */
    public String connect() {
        // Cleared first so that a failed connect leaves no stale session for later calls.
        sessionId = null;
        try {
            JSONObject info = new JSONObject(request("GET", "/osc/info", null));
            // Level 1 cameras predate the apiLevel field.
            JSONArray levels = info.optJSONArray("apiLevel");
            // A missing apiLevel counts as level 1; otherwise level 1 is chosen when any listed
            // level equals 1. For example, [1, 2] gives true and [2] gives false.
            boolean level1 = levels == null;
            for (int i = 0; levels != null && i < levels.length(); i++) {
                level1 |= levels.getInt(i) == 1;
            }
            // Kept for OSCTaskController: a later null from a session camera means it is not there.
            YouVRSDK.sdk().myDB().putCamera360Type(level1 ? Constants.THETA_S : Constants.THETA_V);
            if (level1) {
                // Opens the session with empty parameters and reads the id from results.sessionId.
                JSONObject output = execute(command("camera.startSession", new JSONObject()));
                sessionId = output.getJSONObject("results").getString("sessionId");
            }
        } catch (IOException | JSONException e) {
            Timber.e("connect: " + e);
        }
        return sessionId;
    }

    /**
     * Starts a shot. When the camera answers that it is still working, its status is polled every
     * second until it is done; stopTimer() ends the polling.
     */
    public ShootResult takePicture(HttpEventListener listener) {
        JSONObject output;
        try {
            // Without a session the parameters are {}, so level 2 cameras get no sessionId.
            output = execute(command("camera.takePicture", sessionParameters()));
        } catch (IOException | JSONException e) {
            Timber.e("takePicture: " + e);
            return ShootResult.FAIL_CAMERA_DISCONNECTED;
        }
        String state = output.optString("state");
        if ("error".equals(state)) {
            // The text is "code: message" in lower case and is classified by substring: any
            // "storage" or "space" means storage is full, any "session" means disconnected, and
            // the rest means busy.
            String error = errorText(output).toLowerCase(Locale.US);
            Timber.e("takePicture: " + error);
            if (error.contains("storage") || error.contains("space")) {
                return ShootResult.FAIL_STORE_FULL;
            }
            if (error.contains("session")) {
                return ShootResult.FAIL_CAMERA_DISCONNECTED;
            }
            // Any other refusal, such as cameraInExclusiveUse or disabledCommand while shooting.
            return ShootResult.FAIL_DEVICE_BUSY;
        }
        // "done" carries the result at once; any other state, such as inProgress, starts polling
        // with the command id.
        if ("done".equals(state)) {
            onDone(output, listener);
        } else {
            startCheckStatus(output.optString("id"), listener);
        }
        return ShootResult.SUCCESS;
    }

    private void startCheckStatus(String commandId, HttpEventListener listener) {
        // Daemon timer, so polling never keeps the process alive; the first poll comes one period
        // after the start.
        checkStatusTimer = new Timer(true);
        checkStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    // The status body is {"id": commandId}, using the id from the takePicture
                    // answer.
                    JSONObject output = new JSONObject(request("POST", "/osc/commands/status",
                            new JSONObject().put("id", commandId)));
                    String state = output.optString("state");
                    if ("done".equals(state)) {
                        stopTimer();
                        onDone(output, listener);
                    } else if ("error".equals(state)) {
                        stopTimer();
                        listener.onError(errorText(output));
                    } else {
                        // Each poll that finds the camera still working reports false.
                        listener.onCheckStatus(false);
                    }
                } catch (IOException | JSONException e) {
                    // Network or parse failures also end polling and reach the listener through
                    // onError with the exception text.
                    stopTimer();
                    listener.onError(e.toString());
                }
            }
        }, STATUS_CHECK_PERIOD, STATUS_CHECK_PERIOD);
    }

    private static void onDone(JSONObject output, HttpEventListener listener) {
        JSONObject results = output.optJSONObject("results");
        // A "done" answer without results is reported as an error.
        if (results == null) {
            listener.onError("no results");
            return;
        }
        // Level 2 cameras give the file's URL, level 1 cameras its URI.
        listener.onObjectChanged(results.has("fileUrl") ? results.optString("fileUrl") : results.optString("fileUri"));
        listener.onCheckStatus(true);
        listener.onCompleted();
    }

    public void stopTimer() {
        if (checkStatusTimer != null) {
            // Cancelling a cancelled timer does nothing; a poll already running is left to finish.
            checkStatusTimer.cancel();
        }
    }

    /**
     * @return the newest file on the camera, or null when there is none or the list can't be had
     */
    public ImageInfo getLastItem() {
        try {
            // entryCount 1 asks for the newest entry only; the command-specific keys are then
            // added to the same object.
            JSONObject parameters = new JSONObject().put("entryCount", 1);
            JSONObject output;
            // A session means level 1, so camera.listImages is used; otherwise camera.listFiles
            // lists all file types with thumbnails of size 0.
            if (sessionId != null) {
                output = execute(command("camera.listImages", parameters.put("includeThumb", false)));
            } else {
                output = execute(command("camera.listFiles", parameters.put("fileType", "all").put("maxThumbSize", 0)));
            }
            JSONArray entries = output.getJSONObject("results").getJSONArray("entries");
            if (entries.length() == 0) {
                return null;
            }
            JSONObject entry = entries.getJSONObject(0);
            // Level 2 entries carry fileUrl and level 1 entries carry uri; a missing size, name or
            // date becomes 0 or an empty string.
            return new ImageInfo(entry.has("fileUrl") ? entry.getString("fileUrl") : entry.getString("uri"),
                    entry.optLong("size"), entry.optString("name"), entry.optString("dateTimeZone"));
        } catch (IOException | JSONException e) {
            Timber.e("getLastItem: " + e);
            return null;
        }
    }

    /**
     * Downloads a file given by its URL (level 2) or its URI on the camera (level 1).
     *
     * @return the file, whose raw data is null when the download failed
     */
    public ImageData getImage(String fileId, HttpDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            // A URL is fetched directly with GET; anything else is treated as a level 1 URI and
            // sent in camera.getImage.
            if (fileId.startsWith("http")) {
                connection = open("GET", fileId, null);
            } else {
                connection = open("POST", baseUrl + "/osc/commands/execute",
                        command("camera.getImage", new JSONObject().put("fileUri", fileId)));
            }
            // A non-200 answer gives ImageData with null data rather than an exception.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return new ImageData(null);
            }
            // -1 when the camera sends no length, in which case onTotalSize is skipped.
            long totalSize = connection.getContentLengthLong();
            if (totalSize > 0) {
                listener.onTotalSize(totalSize);
            }
            byte[] data = readAll(connection.getInputStream(), listener);
            listener.onDataFinished(data);
            return new ImageData(data);
        } catch (IOException | JSONException e) {
            Timber.e("getImage: " + e);
            return new ImageData(null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * @return the camera's multipart MJPEG live preview stream
     */
    public InputStream getLivePreview() throws IOException, JSONException {
        // Level 1 uses the underscore-prefixed camera._getLivePreview with the session; level 2
        // uses the standard command with empty parameters.
        JSONObject body = sessionId != null
                ? command("camera._getLivePreview", sessionParameters())
                : command("camera.getLivePreview", new JSONObject());
        HttpURLConnection connection = open("POST", baseUrl + "/osc/commands/execute", body);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            throw new IOException("live preview refused: " + connection.getResponseCode());
        }
        // The connection is left open here, because the caller reads frames from this stream.
        return connection.getInputStream();
    }

    private static JSONObject sessionParameters() throws JSONException {
        JSONObject parameters = new JSONObject();
        if (sessionId != null) {
            parameters.put("sessionId", sessionId);
        }
        return parameters;
    }

    private static JSONObject command(String name, JSONObject parameters) throws JSONException {
        // Example: command("camera.takePicture", {}) gives
        // {"name":"camera.takePicture","parameters":{}}.
        return new JSONObject().put("name", name).put("parameters", parameters);
    }

    private JSONObject execute(JSONObject command) throws IOException, JSONException {
        return new JSONObject(request("POST", "/osc/commands/execute", command));
    }

    private static String errorText(JSONObject output) {
        JSONObject error = output.optJSONObject("error");
        // Example: an error with code storageFull and message "no space" gives "storageFull: no
        // space"; with no error object the text is just "error".
        return error == null ? "error" : error.optString("code") + ": " + error.optString("message");
    }

    /**
     * @return the response body; the camera's JSON error body for HTTP errors
     */
    private String request(String method, String path, JSONObject body) throws IOException {
        HttpURLConnection connection = open(method, baseUrl + path, body);
        try {
            int code = connection.getResponseCode();
            // Codes 400 and above read the error stream, so the camera's error JSON still parses
            // and callers see state "error".
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            // The error stream can be null when there is no body; that case becomes an IOException
            // carrying the code.
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            return new String(readAll(in, null), "UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static HttpURLConnection open(String method, String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(Constants.THETA_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("X-XSRF-Protected", "1");
        if (body != null) {
            // The body is written here, which sends the request; the response is read later by the
            // caller.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
        }
        return connection;
    }

    private static byte[] readAll(InputStream in, HttpDownloadListener listener) throws IOException {
        // The input is closed when reading ends, whether it finished or failed.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = input.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                if (listener != null) {
                    // Reports each chunk's byte count, up to 8192, for download progress.
                    listener.onDataReceived(length);
                }
            }
            return out.toByteArray();
        }
    }
}
