// Stand-in for the app's API server, which can't be had here: a small working HTTP server (the
// JDK's HttpServer, Gson for JSON) that answers the app's routes - sign-up and sign-in, tokens,
// the user profile, tours and their zips, the online viewer, cloud assets, the upload storage, gate
// info and calibration - with the status codes and JSON the app's client code reads. Everything is kept in
// memory. The app's hosts are all pointed at the one base URL, so routes go by path only.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.hashids.Hashids;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    /** Items per page of the tour and asset lists. */
    public static final int PAGE_SIZE = 10;
    /** Shortest password that register and password change accept. */
    public static final int PASSWORD_MIN = 6;
    private static final String[] PROFILE_KEYS = {"alias", "gender", "description", "phone", "address",
            "officePosition", "officeName", "officePhone", "officeAddress", "officeDetailAddress", "officeEmail",
            "officeWebSite", "agentLicense"};

    private final Store store = new Store();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        for (String key : new String[]{"apiHost", "appHost", "viewerHost", "gate", "calibration", "notifier", "liveView"}) {
            store.gate.addProperty(key, base);
        }
        store.gate.addProperty("storageHost", base + "storage/");
    }

    /** Starts a server on 127.0.0.1 at port (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in API server at " + server.baseUrl());
    }

    /** "http://127.0.0.1:<port>/", the base URL every app host is pointed at. */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- seeding and inspection, for tests and the start command

    /** Makes the next session's access token one that has already expired; later ones live. */
    public static void expireNextAccessToken() {
        Store.expireNextAccessToken = true;
    }

    /** Adds a confirmed account and returns its id. */
    public String addUser(String username, String email, String password) {
        synchronized (store) {
            return store.addAccount(username, email, password).id;
        }
    }

    /** Marks the account (user name or e-mail) unconfirmed; returns the code that verify takes. */
    public String markUnconfirmed(String login) {
        synchronized (store) {
            Store.Account a = store.byLogin(login);
            a.confirmed = false;
            a.verifyCode = Store.newId();
            return a.verifyCode;
        }
    }

    /** Gives the user another plan (sizes in MB). */
    public void setMembership(String userId, String name, double cloudSize, double maxFileSize,
                              double maxTotalFileSize, int sceneLimit, int tourLimit, double tourSize) {
        synchronized (store) {
            Store.Membership m = new Store.Membership();
            m.id = name.toLowerCase(Locale.ROOT);
            m.name = name;
            m.description = name + " plan";
            m.cloudSize = cloudSize;
            m.maxFileSize = maxFileSize;
            m.maxTotalFileSize = maxTotalFileSize;
            m.sceneLimit = sceneLimit;
            m.tourLimit = tourLimit;
            m.tourSize = tourSize;
            store.accounts.get(userId).membership = m;
        }
    }

    /** Opens a session for the user, as a sign-in does: {accessToken, refreshToken}. */
    public String[] tokensFor(String userId) {
        synchronized (store) {
            JsonObject t = store.newSession(userId);
            return new String[]{t.get("accessToken").getAsString(), t.get("refreshToken").getAsString()};
        }
    }

    /** Adds a tour of one area with a scene per image; returns its id. */
    public String addTour(String userId, String name, String status, byte[]... sceneImages) {
        synchronized (store) {
            return TourZip.seed(store, userId, name, status, false, sceneImages).id;
        }
    }

    /** Adds a tour with an area per scene image, each scene linked to the next; returns its id. */
    public String addTourInAreas(String userId, String name, String status, byte[]... sceneImages) {
        synchronized (store) {
            return TourZip.seed(store, userId, name, status, true, sceneImages).id;
        }
    }

    /** The user's tours, deleted ones included, as the API serves them. */
    public List<JsonObject> tours(String userId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.TourRec t : store.tours.values()) {
                if (t.userId.equals(userId)) list.add(TourZip.apiJson(store, t, base));
            }
            return list;
        }
    }

    /** Adds an uploaded and validated cloud image; returns its id. */
    public String addAsset(String userId, String name, byte[] image) {
        synchronized (store) {
            Store.Asset a = new Store.Asset(userId);
            a.name = name;
            a.type = "photo360";
            a.fileExtension = "jpg";
            a.fileSize = image.length;
            a.key = "assets/" + a.id + "/" + a.id + ".jpg";
            a.status = "success";
            store.files.put(a.key, image);
            store.assets.put(a.id, a);
            return a.id;
        }
    }

    /** The user's cloud assets that are not deleted, pending ones included, with their status. */
    public List<JsonObject> assets(String userId) {
        synchronized (store) {
            List<JsonObject> list = new ArrayList<>();
            for (Store.Asset a : store.assets.values()) {
                if (a.userId.equals(userId) && !a.deleted) list.add(assetJson(a, null));
            }
            return list;
        }
    }

    public List<String> storedKeys() {
        synchronized (store) {
            return new ArrayList<>(store.files.keySet());
        }
    }

    public byte[] storedFile(String key) {
        synchronized (store) {
            return store.files.get(key);
        }
    }

    /** The e-mail addresses a password reset link was asked for, in order. */
    public List<String> passwordResets() {
        synchronized (store) {
            return new ArrayList<>(store.resetRequests);
        }
    }

    /** Stores one set of calibration parameters for a device. */
    public void putCalibration(String manufacturer, String model, String key, int status,
                               float hFoV, float k1, float k2, float k3) {
        synchronized (store) {
            String device = (manufacturer + "|" + model).toLowerCase(Locale.ROOT);
            JsonObject params = store.calibrations.get(device);
            if (params == null) store.calibrations.put(device, params = new JsonObject());
            JsonObject p = new JsonObject();
            p.addProperty("status", status);
            p.addProperty("HFoV", hFoV);
            p.addProperty("k1", k1);
            p.addProperty("k2", k2);
            p.addProperty("k3", k3);
            params.add(key, p);
        }
    }

    /** Changes one value of the gate info (apiHost, viewerHost, ...). */
    public void setGate(String key, String value) {
        synchronized (store) {
            store.gate.addProperty(key, value);
        }
    }

    // ---- HTTP

    private static final class Req {
        final String method, path, rawQuery;
        final String[] segments;
        final Headers headers;
        final byte[] body;
        final Map<String, String> query, form;
        String userId;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            segments = path.split("/");
            headers = ex.getRequestHeaders();
            body = TourZip.readAll(ex.getRequestBody());
            rawQuery = ex.getRequestURI().getRawQuery();
            query = decodeForm(rawQuery);
            String type = headers.getFirst("Content-Type");
            form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? decodeForm(new String(body, StandardCharsets.UTF_8)) : new HashMap<String, String>();
        }

        String form(String key) {
            return form.get(key);
        }

        JsonObject json() {
            try {
                return new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (JsonParseException | IllegalStateException e) {
                throw new IllegalArgumentException("body must be a JSON object");
            }
        }
    }

    private static final class Res {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req req = new Req(ex);
            synchronized (store) {
                res = route(req);
            }
        } catch (IllegalArgumentException e) {
            res = invalid("body", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            res = error(500, "INTERNAL_SERVER_ERROR", null);
        }
        if (res.type != null) ex.getResponseHeaders().set("Content-Type", res.type);
        if (res.location != null) ex.getResponseHeaders().set("Location", res.location);
        int length = res.body == null ? 0 : res.body.length;
        ex.sendResponseHeaders(res.status, length == 0 ? -1 : length);
        if (length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        }
        ex.close();
    }

    /** The wildcard ("*") segments when method and path match the pattern, else null. */
    private static String[] match(Req r, String method, String pattern) {
        String[] p = pattern.split("/");
        if (!r.method.equals(method) || p.length != r.segments.length) return null;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) args.add(r.segments[i]);
            else if (!p[i].equals(r.segments[i])) return null;
        }
        return args.toArray(new String[0]);
    }

    private Res route(Req r) throws IOException {
        String[] a;
        if (match(r, "POST", "aun/p/authn/register") != null) return register(r);
        if (match(r, "POST", "aun/p/authn/login") != null) return login(r);
        if ((a = match(r, "POST", "aun/p/authn/callback/*")) != null) return social(r, a[0]);
        if (match(r, "POST", "aun/p/authn/refresh") != null) return refresh(r);
        if (match(r, "POST", "aun/p/authn/getpassresetlink") != null) return resetLink(r);
        if ((a = match(r, "GET", "aun/p/authn/verify/*")) != null) return verify(a[0]);
        if ((a = match(r, "GET", "usr/p/users/is_unique_alias/*")) != null) return aliasUnique(r, a[0]);
        if (match(r, "GET", "info") != null) return gate(r);
        if (match(r, "GET", "calibration") != null) return calibration(r);
        if (match(r, "POST", "storage") != null) return storagePost(r);
        if (r.method.equals("GET") && r.path.startsWith("storage/")) return storageGet(r.path.substring(8));
        if (r.method.equals("GET") && r.path.startsWith("tour/")) return viewer(r);

        r.userId = store.userOf(token(r));
        if (r.userId == null) return error(401, "INVALID_TOKEN", null);
        Store.Account me = store.accounts.get(r.userId);
        if (match(r, "GET", "aun/authn/logout") != null) return logout(r);
        if (match(r, "GET", "usr/users") != null) return userModel(me);
        if (match(r, "PUT", "usr/users") != null) return updateProfile(r, me);
        if (match(r, "PUT", "usr/users/password") != null) return changePassword(r, me);
        if ((a = match(r, "POST", "usr/users/*/upload")) != null) return photoUploaded(r, me, a[0]);
        if (match(r, "GET", "tor/tours") != null) return tours(r);
        if (match(r, "POST", "tor/tours/zipupload") != null) return zipUpload(r, me);
        if ((a = match(r, "GET", "tor/tours/*")) != null) return tour(r, a[0]);
        if ((a = match(r, "PUT", "tor/tours/*/status")) != null) return tourStatus(r, a[0]);
        if ((a = match(r, "POST", "tor/tours/*/validate")) != null) return tour(r, a[0]);
        if ((a = match(r, "GET", "zip/zipdownloads/tour/*")) != null) return tourDownload(r, a[0]);
        if (match(r, "GET", "ast/assets") != null) return assetList(r);
        if (match(r, "POST", "ast/assets") != null) return createAssets(me, Collections.singletonList(formRow(r)), false);
        if (match(r, "POST", "ast/assets/bulk") != null) return bulkAssets(r, me);
        if ((a = match(r, "PUT", "ast/assets/*")) != null) return renameAsset(r, a[0]);
        if ((a = match(r, "DELETE", "ast/assets/*")) != null) return deleteAsset(r, a[0]);
        if ((a = match(r, "POST", "ast/assets/*/upload")) != null) return assetUploaded(r, a[0]);
        return error(404, "NOT_FOUND", null);
    }

    // ---- auth

    private Res register(Req r) {
        String username = r.form("username"), email = r.form("email"), password = r.form("password");
        JsonArray errors = new JsonArray();
        if (blank(username)) fieldError(errors, "username", "any.required", "username is required");
        else if (store.find(username, true) != null) fieldError(errors, "username", "unique", "username is already taken");
        if (blank(email)) fieldError(errors, "email", "any.required", "email is required");
        else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) fieldError(errors, "email", "string.email", "email must be a valid email");
        else if (store.find(email, false) != null) fieldError(errors, "email", "unique", "email is already taken");
        if (password == null || password.length() < PASSWORD_MIN) {
            fieldError(errors, "password", "string.min", "password must be at least " + PASSWORD_MIN + " characters");
        }
        if (errors.size() > 0) {
            JsonObject body = new JsonObject();
            body.addProperty("status", "ERROR");
            body.addProperty("error", "VALIDATION_FAILED");
            body.addProperty("msg", "Validation failed");
            body.addProperty("msgCode", "VALIDATION_FAILED");
            body.add("errors", errors);
            return json(400, body);
        }
        Store.Account a = store.addAccount(username, email, password);
        a.firstName = r.form("firstName") == null ? "" : r.form("firstName");
        a.lastName = r.form("lastName") == null ? "" : r.form("lastName");
        JsonObject data = new JsonObject();
        data.addProperty("id", a.id);
        data.addProperty("username", a.username);
        data.addProperty("email", a.email);
        return json(201, envelope("USER_CREATED", data));
    }

    private Res login(Req r) {
        String login = blank(r.form("username")) ? r.form("email") : r.form("username");
        Store.Account a = store.byLogin(login);
        if (a == null || a.password == null || !a.password.equals(store.hash(r.form("password")))) {
            return error(404, "INVALID_CREDENTIALS", null);
        }
        if (!a.confirmed) return error(400, "NOT_CONFIRMED", null);
        return ok(userLite(a));
    }

    private Res social(Req r, String provider) {
        if (!provider.equals("facebook") && !provider.equals("google")) return error(404, "NOT_FOUND", null);
        JsonObject body = r.json();
        String clientId = TourZip.str(body, "clientId"), accessToken = TourZip.str(body, "access_token");
        if (blank(clientId) || blank(accessToken)) return error(404, "INVALID_CREDENTIALS", null);
        String social = provider + ":" + clientId;
        Store.Account found = null;
        for (Store.Account a : store.accounts.values()) {
            if (social.equals(a.social)) found = a;
        }
        if (found == null) {
            found = new Store.Account();
            found.username = provider + "_" + clientId;
            found.social = social;
            store.accounts.put(found.id, found);
        }
        return ok(userLite(found));
    }

    private Res refresh(Req r) {
        String sid = store.refreshTokens.get(r.form("refreshToken"));
        JsonObject claims = store.claims(r.form("accessToken"));
        if (sid == null || claims == null || !sid.equals(TourZip.str(claims, "sid"))) {
            return error(401, "INVALID_TOKEN", null);
        }
        String userId = store.sessions.get(sid);
        store.endSession(sid);
        return ok(store.newSession(userId));
    }

    private Res resetLink(Req r) {
        Store.Account a = store.find(r.form("email"), false);
        if (a == null) return error(404, "USER_NOT_FOUND", null);
        store.resetRequests.add(a.email);
        JsonObject data = new JsonObject();
        data.addProperty("email", a.email);
        return ok(data);
    }

    private Res verify(String code) {
        for (Store.Account a : store.accounts.values()) {
            if (code.equals(a.verifyCode)) {
                a.confirmed = true;
                a.verifyCode = null;
                JsonObject data = new JsonObject();
                data.addProperty("id", a.id);
                data.addProperty("confirmed", true);
                return ok(data);
            }
        }
        return error(404, "USER_NOT_FOUND", null);
    }

    private Res logout(Req r) {
        store.endSession(TourZip.str(store.claims(token(r)), "sid"));
        return json(200, envelope("LOGGED_OUT", null));
    }

    // ---- users

    private Res aliasUnique(Req r, String alias) {
        Store.Account owner = store.byAlias(alias);
        JsonObject data = new JsonObject();
        data.addProperty("is_unique", owner == null || owner.id.equals(store.userOf(token(r))));
        return ok(data);
    }

    private Res userModel(Store.Account me) {
        JsonObject data = new JsonObject();
        data.add("user", userJson(me, null));
        data.add("membership", me.membership.json());
        JsonObject body = new JsonObject();
        body.add("data", data);
        return json(200, body);
    }

    private Res updateProfile(Req r, Store.Account me) {
        Map<String, String> f = r.form;
        String alias = f.get("alias");
        if (!blank(alias) && store.byAlias(alias) != null && store.byAlias(alias) != me) {
            return invalid("alias", "alias is already taken");
        }
        JsonElement links = null;
        if (f.containsKey("links")) {
            try {
                links = new JsonParser().parse(f.get("links"));
            } catch (JsonParseException e) {
                links = null;
            }
            if (links == null || !links.isJsonObject()) return invalid("links", "links must be a JSON object");
        }
        JsonObject credential = null;
        if ("true".equalsIgnoreCase(f.get("updateFile"))) {
            String ext = f.get("fileExtension");
            if (blank(ext)) return invalid("fileExtension", "fileExtension is required");
            me.photoPrefix = "users/" + me.id + "/" + Store.newId() + "/";
            credential = store.credential(base + "storage/", new Store.Upload(me.photoPrefix, "photo", me.id, me.id,
                    (long) (me.membership.maxFileSize * Store.MB)), contentType("x." + ext));
        }
        if (f.containsKey("firstName")) me.firstName = f.get("firstName");
        if (f.containsKey("lastName")) me.lastName = f.get("lastName");
        if (links != null) me.profile.add("links", links);
        for (String key : PROFILE_KEYS) {
            if (f.containsKey(key)) me.profile.addProperty(key, f.get(key));
        }
        me.updated = System.currentTimeMillis();
        return ok(userJson(me, credential));
    }

    private Res changePassword(Req r, Store.Account me) {
        if (me.password == null || !me.password.equals(store.hash(r.form("password")))) {
            return error(400, "PASSWORD_INCORRECT", validation("password", "password is incorrect"));
        }
        String next = r.form("newPassword");
        if (next == null || next.length() < PASSWORD_MIN) {
            return invalid("newPassword", "newPassword must be at least " + PASSWORD_MIN + " characters");
        }
        if (!next.equals(r.form("newPasswordConfirmation"))) {
            return invalid("newPasswordConfirmation", "newPasswordConfirmation must match newPassword");
        }
        me.password = store.hash(next);
        me.updated = System.currentTimeMillis();
        return json(200, envelope("PASSWORD_CHANGED", null));
    }

    /** The report that the photo upload is done: status "success" makes it the user's picture. */
    private Res photoUploaded(Req r, Store.Account me, String id) {
        if (!id.equals(me.id)) return error(404, "USER_NOT_FOUND", null);
        if ("success".equalsIgnoreCase(r.form("status"))) {
            if (me.photoKey == null) return invalid("file", "no photo was uploaded");
            if (me.imageKey != null) store.files.remove(me.imageKey);
            me.imageKey = me.photoKey;
        } else if (me.photoKey != null) {
            store.files.remove(me.photoKey);
        }
        me.photoKey = null;
        me.photoPrefix = null;
        me.updated = System.currentTimeMillis();
        return ok(userJson(me, null));
    }

    // ---- tours

    private Res tours(Req r) {
        String status = r.query.get("status");
        List<Store.TourRec> list = new ArrayList<>();
        for (Store.TourRec t : store.tours.values()) {
            if (t.userId.equals(r.userId) && !t.status.equalsIgnoreCase("deleted")
                    && (blank(status) || status.equalsIgnoreCase(t.status))) {
                list.add(t);
            }
        }
        String sort = r.query.get("sort");
        Comparator<Store.TourRec> by = "name".equals(sort) ? (x, y) -> x.name.compareToIgnoreCase(y.name)
                : "createdAt".equals(sort) ? (x, y) -> Long.compare(x.created, y.created)
                : (x, y) -> Long.compare(x.updated, y.updated);
        list.sort("asc".equalsIgnoreCase(r.query.get("order")) ? by : by.reversed());
        JsonArray page = new JsonArray();
        for (Store.TourRec t : page(list, r)) page.add(TourZip.apiJson(store, t, base));
        JsonObject data = new JsonObject();
        data.add("tours", page);
        return ok(data);
    }

    /** The caller's tour, unless it is unknown, someone else's or deleted. */
    private Store.TourRec ownTour(Req r, String id) {
        Store.TourRec t = store.tours.get(id);
        return t == null || !t.userId.equals(r.userId) || t.status.equalsIgnoreCase("deleted") ? null : t;
    }

    private Res tour(Req r, String id) {
        Store.TourRec t = ownTour(r, id);
        return t == null ? error(404, "NOT_FOUND", null) : ok(TourZip.apiJson(store, t, base));
    }

    private Res tourStatus(Req r, String id) {
        Store.TourRec t = ownTour(r, id);
        if (t == null) return error(404, "NOT_FOUND", null);
        String status = r.form("status");
        if (blank(status)) return invalid("status", "status is required");
        t.status = status;
        t.updated = System.currentTimeMillis();
        if (status.equalsIgnoreCase("deleted") && t.downloadKey != null) store.files.remove(t.downloadKey);
        return ok(TourZip.apiJson(store, t, base));
    }

    /** A credential for the tour zip; the tour is made when the zip arrives at the storage. */
    private Res zipUpload(Req r, Store.Account me) {
        long size;
        try {
            size = Long.parseLong(r.form("size"));
        } catch (NumberFormatException e) {
            return invalid("size", "size must be a number of bytes");
        }
        int count = 0;
        for (Store.TourRec t : store.tours.values()) {
            if (t.userId.equals(me.id) && !t.status.equalsIgnoreCase("deleted")) count++;
        }
        if (count >= me.membership.tourLimit) return error(400, "MAX_PROJECT_CREATION_EXCEEDED", null);
        long max = (long) (me.membership.tourSize * Store.MB);
        if (size > max) return limit("size", "tour size must be at most {{max}} MB", me.membership.tourSize);
        String prefix = "uploads/" + Store.newId() + "/";
        return ok(store.credential(base + "storage/", new Store.Upload(prefix, "tour", me.id, null, max), "application/zip"));
    }

    private Res tourDownload(Req r, String id) throws IOException {
        Store.TourRec t = ownTour(r, id);
        if (t == null) return error(404, "NOT_FOUND", null);
        if (t.downloadKey != null) store.files.remove(t.downloadKey);
        t.downloadKey = "downloads/" + t.id + "/" + Store.newId() + ".zip";
        store.files.put(t.downloadKey, TourZip.build(store, t));
        JsonObject data = new JsonObject();
        data.addProperty("id", t.id);
        data.addProperty("name", t.name);
        data.addProperty("createdAt", Store.iso(t.created));
        data.addProperty("updatedAt", Store.iso(t.updated));
        data.addProperty("offline", false);
        data.addProperty("url", Store.fileUrl(base, t.downloadKey));
        return ok(data);
    }

    // ---- the online viewer

    /**
     * A stored tour in the web viewer, open to all as the viewer host is: tour/<id> sends the
     * browser on to the viewer page (src/main/viewer, read from the project's root) with the idx
     * and userId that the page reads; under tour/<id>/, as in the offline viewer's folder, the
     * page's relative fetches get the tour's folder listing, its tour.json (as in the zip
     * download) and its media.
     */
    private Res viewer(Req r) throws IOException {
        String[] s = r.path.split("/", 3);
        Store.TourRec t = store.tours.get(s[1]);
        if (t == null || t.status.equalsIgnoreCase("deleted")) return error(404, "NOT_FOUND", null);
        String rest = s.length > 2 ? s[2] : "", projects = "uploads/" + t.userId + "/projects/", folder = projects + t.id + "/";
        if (rest.isEmpty()) {
            Res res = new Res(302, null, null);
            res.location = base + "tour/" + t.id + "/viewer.html?" + (r.rawQuery == null ? "" : r.rawQuery + "&")
                    + "idx=" + new Hashids("io.almetec.android.home3d").encodeHex(t.id) + "&userId=" + t.userId;
            return res;
        }
        String page = null;
        if (rest.equals("viewer.html")) {
            page = new String(Files.readAllBytes(Paths.get("src/main/viewer/viewer.html")), StandardCharsets.UTF_8)
                    .replace("<title>Tour</title>", "<title>" + xml(t.name) + "</title>");
        } else if (rest.equals(projects)) {
            page = "<a href=\"" + t.id + "/\">" + t.id + "/</a>";
        }
        if (page != null) return new Res(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        if (rest.equals(folder + "tour.json")) return json(200, TourZip.tourJson(t));
        return rest.startsWith(folder) ? storageGet("tours/" + t.id + "/" + rest.substring(folder.length())) : error(404, "NOT_FOUND", null);
    }

    // ---- cloud assets

    private Res assetList(Req r) {
        List<Store.Asset> list = new ArrayList<>();
        for (Store.Asset a : store.assets.values()) {
            if (a.userId.equals(r.userId) && !a.deleted && a.status.equals("success")) list.add(a);
        }
        String sort = r.query.get("sort");
        Comparator<Store.Asset> by = "name".equals(sort) ? (x, y) -> x.name.compareToIgnoreCase(y.name)
                : "createdAt".equals(sort) ? (x, y) -> Long.compare(x.created, y.created)
                : (x, y) -> Long.compare(x.updated, y.updated);
        list.sort("asc".equalsIgnoreCase(r.query.get("order")) ? by : by.reversed());
        JsonArray page = new JsonArray();
        for (Store.Asset a : page(list, r)) page.add(assetJson(a, null));
        JsonObject data = new JsonObject();
        data.add("assets", page);
        return ok(data);
    }

    private static JsonObject formRow(Req r) {
        JsonObject row = new JsonObject();
        for (String key : new String[]{"name", "type", "fileExtension", "fileSize"}) {
            if (r.form(key) != null) row.addProperty(key, r.form(key));
        }
        return row;
    }

    private Res bulkAssets(Req r, Store.Account me) {
        JsonElement data = r.json().get("data");
        if (data == null || !data.isJsonArray() || data.getAsJsonArray().size() == 0) {
            return invalid("data", "data must be a non-empty list");
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray()) {
            if (!e.isJsonObject()) return invalid("data", "data must hold objects");
            rows.add(e.getAsJsonObject());
        }
        return createAssets(me, rows, true);
    }

    /** Creates pending assets with upload credentials, within the plan's file and cloud sizes. */
    private Res createAssets(Store.Account me, List<JsonObject> rows, boolean list) {
        Store.Membership m = me.membership;
        long used = 0;
        for (Store.Asset a : store.assets.values()) {
            if (a.userId.equals(me.id) && !a.deleted) used += a.fileSize;
        }
        long[] sizes = new long[rows.size()];
        for (int i = 0; i < rows.size(); i++) {
            try {
                sizes[i] = rows.get(i).get("fileSize").getAsLong();
            } catch (RuntimeException e) {
                return invalid("fileSize", "fileSize must be a number of bytes");
            }
            if (blank(TourZip.str(rows.get(i), "fileExtension"))) return invalid("fileExtension", "fileExtension is required");
            if (sizes[i] > m.maxFileSize * Store.MB) return sizeLimit("a file may be at most " + m.maxFileSize + " MB");
            used += sizes[i];
            if (used > m.cloudSize * Store.MB) return sizeLimit("the cloud holds at most " + m.cloudSize + " MB");
        }
        JsonArray created = new JsonArray();
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            Store.Asset a = new Store.Asset(me.id);
            a.name = blank(TourZip.str(row, "name")) ? "360 image" : TourZip.str(row, "name");
            a.type = blank(TourZip.str(row, "type")) ? "photo360" : TourZip.str(row, "type");
            a.fileExtension = TourZip.str(row, "fileExtension");
            a.fileSize = sizes[i];
            store.assets.put(a.id, a);
            created.add(assetJson(a, store.credential(base + "storage/", new Store.Upload("assets/" + a.id + "/",
                    "asset", me.id, a.id, (long) (m.maxFileSize * Store.MB)), contentType("x." + a.fileExtension))));
        }
        return ok(list ? created : created.get(0));
    }

    /**
     * 400 for assets over the plan's sizes. The errors are a list, not keyed by field: the app
     * reads this answer as the credential step's code 0 and shows its own size message.
     */
    private static Res sizeLimit(String message) {
        JsonArray errors = new JsonArray();
        fieldError(errors, "fileSize", "number.max", message);
        return error(400, "FILE_SIZE_EXCEEDED", errors);
    }

    private Store.Asset ownAsset(Req r, String id) {
        Store.Asset a = store.assets.get(id);
        return a == null || a.deleted || !a.userId.equals(r.userId) ? null : a;
    }

    private Res renameAsset(Req r, String id) {
        Store.Asset a = ownAsset(r, id);
        if (a == null) return error(404, "NOT_FOUND", null);
        if (blank(r.form("name"))) return invalid("name", "name is required");
        a.name = r.form("name");
        a.updated = System.currentTimeMillis();
        return ok(assetJson(a, null));
    }

    private Res deleteAsset(Req r, String id) {
        Store.Asset a = ownAsset(r, id);
        if (a == null) return error(404, "NOT_FOUND", null);
        a.deleted = true;
        if (a.key != null) store.files.remove(a.key);
        JsonObject data = new JsonObject();
        data.addProperty("id", a.id);
        data.addProperty("deleted", true);
        return ok(data);
    }

    /** The report that an asset's upload is done: status "success" needs the file to be stored. */
    private Res assetUploaded(Req r, String id) {
        Store.Asset a = ownAsset(r, id);
        if (a == null) return error(404, "NOT_FOUND", null);
        String status = r.form("status");
        if (blank(status)) return invalid("status", "status is required");
        if (status.equalsIgnoreCase("success") && a.key == null) return invalid("file", "no file was uploaded");
        if (!status.equalsIgnoreCase("success") && a.key != null) {
            store.files.remove(a.key);
            a.key = null;
        }
        a.status = status.toLowerCase(Locale.ROOT);
        a.updated = System.currentTimeMillis();
        return ok(assetJson(a, null));
    }

    // ---- storage

    private static final class Part {
        String name, filename, type;
        byte[] data;
    }

    /** A browser-style POST upload: the policy fields, then the file; keeps the bytes under key. */
    private Res storagePost(Req r) throws IOException {
        // Every named part is kept wherever it sits in the body, so form fields placed after the
        // file part still count here. Amazon S3 is different: it ignores any form fields that come
        // after the file.
        Map<String, Part> parts = multipart(r);
        Part file = parts.get("file");
        if (file == null) return storageError(400, "InvalidArgument", "the file part is missing");
        String key = field(parts, "key");
        if (key != null) key = key.replace("${filename}", file.filename == null ? "file" : file.filename);
        Store.Upload upload;
        try {
            upload = store.checkPolicy(field(parts, "policy"), field(parts, "x-amz-signature"), key, file.data.length);
        } catch (IllegalArgumentException e) {
            return storageError(e.getMessage().equals("EntityTooLarge") ? 400 : 403, e.getMessage(), "the upload was refused");
        }
        store.files.put(key, file.data);
        String type = field(parts, "content-type");
        store.fileTypes.put(key, blank(type) ? file.type : type);
        if (upload != null) stored(upload, key, file.data);
        String status = field(parts, "success_action_status");
        // A success_action_status of 200 or 201 both get the XML PostResponse here, sent with that
        // status. Amazon S3 returns that XML document only for 201 and answers 200 with an empty
        // body. A missing or other value gives 204 in both.
        if (!"200".equals(status) && !"201".equals(status)) return new Res(204, null, null);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<PostResponse><Location>"
                + xml(Store.fileUrl(base, key)) + "</Location><Bucket>" + xml(field(parts, "bucket")) + "</Bucket><Key>"
                + xml(key) + "</Key><ETag>\"" + md5(file.data) + "\"</ETag></PostResponse>";
        return new Res(Integer.parseInt(status), "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    /** Hands a stored upload to what it was for: a tour zip, an asset's file or a user photo. */
    private void stored(Store.Upload upload, String key, byte[] data) {
        if (upload.kind.equals("tour")) {
            try {
                if (TourZip.ingest(store, upload.userId, data) == null) {
                    System.err.println("stand-in API server: tour zip " + key + " holds no tour.json");
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("stand-in API server: tour zip " + key + " can't be read: " + e);
            }
        } else if (upload.kind.equals("asset")) {
            Store.Asset a = store.assets.get(upload.refId);
            if (a != null && !a.deleted) {
                if (a.key != null && !a.key.equals(key)) store.files.remove(a.key);
                a.key = key;
                a.fileSize = data.length;
            }
        } else {
            Store.Account a = store.accounts.get(upload.userId);
            if (a != null && upload.prefix.equals(a.photoPrefix)) a.photoKey = key;
        }
    }

    private Res storageGet(String key) {
        byte[] data = store.files.get(key);
        if (data == null) return storageError(404, "NoSuchKey", "the key does not exist");
        String type = store.fileTypes.get(key);
        return new Res(200, blank(type) || type.endsWith("/*") ? contentType(key) : type, data);
    }

    private static Res storageError(int status, String code, String message) {
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
                + message + "</Message></Error>";
        return new Res(status, "application/xml", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String field(Map<String, Part> parts, String name) {
        Part p = parts.get(name);
        return p == null ? null : new String(p.data, StandardCharsets.UTF_8);
    }

    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

    private static Map<String, Part> multipart(Req r) {
        Map<String, Part> parts = new HashMap<>();
        String type = r.headers.getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) throw new IllegalArgumentException("a multipart body is expected");
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        while (pos >= 0) {
            int start = pos + delimiter.length - 2;
            if (start + 1 >= body.length || body[start] == '-' && body[start + 1] == '-') break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headerEnd < 0 ? -1 : indexOf(body, delimiter, headerEnd + 4);
            if (next < 0) throw new IllegalArgumentException("the multipart body is cut short");
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    Matcher n = NAME.matcher(line), f = FILENAME.matcher(line);
                    if (n.find()) p.name = n.group(1);
                    if (f.find()) p.filename = f.group(1);
                } else if (lower.startsWith("content-type:")) {
                    p.type = line.substring(13).trim();
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + 4, next);
            if (p.name != null) parts.put(p.name, p);
            pos = next + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ---- gate and calibration

    private Res gate(Req r) {
        for (String key : new String[]{"platform", "appId", "appVersion"}) {
            if (blank(r.query.get(key))) return invalid(key, key + " is required");
        }
        JsonObject g = new JsonParser().parse(store.gate.toString()).getAsJsonObject();
        for (String key : new String[]{"platform", "appId", "appVersion"}) g.addProperty(key, r.query.get(key));
        return ok(g);
    }

    private Res calibration(Req r) {
        String manufacturer = r.query.get("deviceManufacturer"), model = r.query.get("deviceType");
        if (blank(manufacturer)) return invalid("deviceManufacturer", "deviceManufacturer is required");
        if (blank(model)) return invalid("deviceType", "deviceType is required");
        JsonObject params = store.calibrations.get((manufacturer + "|" + model).toLowerCase(Locale.ROOT));
        JsonObject data = new JsonObject();
        data.addProperty("deviceManufacturer", manufacturer);
        data.addProperty("deviceModel", model);
        data.add("data", params == null ? new JsonObject() : new JsonParser().parse(params.toString()));
        return ok(data);
    }

    // ---- JSON

    private JsonObject userLite(Store.Account a) {
        JsonObject data = new JsonObject();
        data.add("user", userJson(a, null));
        data.add("token", store.newSession(a.id));
        return data;
    }

    /** model.User JSON; credential, when given, is the photo upload's. */
    private JsonObject userJson(Store.Account a, JsonObject credential) {
        JsonObject o = new JsonParser().parse(a.profile.toString()).getAsJsonObject();
        o.addProperty("id", a.id);
        String name = (a.firstName + " " + a.lastName).trim();
        o.addProperty("name", name.isEmpty() ? a.username : name);
        o.addProperty("username", a.username);
        o.addProperty("firstName", a.firstName);
        o.addProperty("lastName", a.lastName);
        o.addProperty("email", a.email);
        if (a.imageKey != null) {
            o.addProperty("imageUrl", Store.fileUrl(base, a.imageKey));
            o.addProperty("thumbUrl", Store.fileUrl(base, a.imageKey));
        }
        o.addProperty("membershipId", a.membership.id);
        o.add("membership", a.membership.json());
        o.addProperty("createdAt", Store.iso(a.created));
        o.addProperty("updatedAt", Store.iso(a.updated));
        o.addProperty("offline", false);
        if (credential != null) o.add("uploadCredential", credential);
        return o;
    }

    /** model.CloudPano JSON; credential, when given, is the upload's. */
    private JsonObject assetJson(Store.Asset a, JsonObject credential) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("userId", a.userId);
        o.addProperty("type", a.type);
        o.addProperty("fileExtension", a.fileExtension);
        o.addProperty("fileSize", a.fileSize);
        o.addProperty("status", a.status);
        if (a.status.equals("success") && a.key != null) {
            o.addProperty("imageUrl", Store.fileUrl(base, a.key));
            o.addProperty("thumbUrl", Store.fileUrl(base, a.key));
        }
        o.addProperty("createdAt", Store.iso(a.created));
        o.addProperty("updatedAt", Store.iso(a.updated));
        o.addProperty("offline", false);
        if (credential != null) o.add("uploadCredential", credential);
        return o;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int offset;
        try {
            offset = Math.max(0, Integer.parseInt(r.query.get("offset")));
        } catch (NumberFormatException e) {
            offset = 0;
        }
        return offset >= list.size() ? Collections.<T>emptyList() : list.subList(offset, Math.min(list.size(), offset + PAGE_SIZE));
    }

    private static JsonObject envelope(String msgCode, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        o.addProperty("msgCode", msgCode);
        if (data != null) o.add("data", data);
        return o;
    }

    private static Res ok(JsonElement data) {
        return json(200, envelope("OK", data));
    }

    private static Res json(int status, JsonElement body) {
        return new Res(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Res error(int status, String msgCode, JsonElement errors) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        o.addProperty("error", msgCode);
        o.addProperty("msgCode", msgCode);
        if (errors != null) o.add("errors", errors);
        return json(status, o);
    }

    /** 400 VALIDATION_FAILED with the errors shape GlobalEvent.parseValidationError reads. */
    private static Res invalid(String field, String message) {
        return error(400, "VALIDATION_FAILED", validation(field, message));
    }

    /** 400 VALIDATION_FAILED for a plan limit; {{max}} in message is the limit. */
    private static Res limit(String field, String message, double max) {
        JsonObject errors = validation(field, message);
        errors.getAsJsonArray(field).get(0).getAsJsonObject().getAsJsonArray("attributes").get(0)
                .getAsJsonObject().addProperty("max", max == Math.rint(max) ? (Number) (long) max : max);
        return error(400, "VALIDATION_FAILED", errors);
    }

    /** {field: [{message: [message], attributes: [{}]}]} */
    private static JsonObject validation(String field, String message) {
        JsonObject entry = new JsonObject();
        JsonArray messages = new JsonArray();
        messages.add(new JsonPrimitive(message));
        entry.add("message", messages);
        JsonArray attributes = new JsonArray();
        attributes.add(new JsonObject());
        entry.add("attributes", attributes);
        JsonArray list = new JsonArray();
        list.add(entry);
        JsonObject errors = new JsonObject();
        errors.add(field, list);
        return errors;
    }

    /** One ErrorHandlerWrapper entry: {field: [..], types: [..], messages: [..]}. */
    private static void fieldError(JsonArray errors, String field, String type, String message) {
        JsonObject e = new JsonObject();
        for (String[] kv : new String[][]{{"field", field}, {"types", type}, {"messages", message}}) {
            JsonArray a = new JsonArray();
            a.add(new JsonPrimitive(kv[1]));
            e.add(kv[0], a);
        }
        errors.add(e);
    }

    // ---- small helpers

    private static String token(Req r) {
        String h = r.headers.getFirst("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : h;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static Map<String, String> decodeForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                throw new IllegalArgumentException("malformed form or query: " + pair);
            }
        }
        return map;
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".mp4")) return "video/mp4";
        if (n.endsWith(".zip")) return "application/zip";
        if (n.endsWith(".json")) return "application/json";
        return "application/octet-stream";
    }

    private static String xml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String md5(byte[] data) {
        try {
            return Store.hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
