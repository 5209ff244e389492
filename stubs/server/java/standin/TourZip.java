// Stand-in for the app's API server, which can't be had here: its tour files. It unpacks the zip
// the app uploads (tour.json beside a data/ folder of scene and tag media, as TourCreatorActivity
// builds it), serves a stored tour under the app's model keys, and packs it back into a zip of the
// same layout for download (its tour.json serves the online viewer too).
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

final class TourZip {
    /** tour.json keys and the keys of the app's Tour model. */
    private static final String[][] KEYS = {
            {"sections", "v2_sections"}, {"scenes", "v2_scenes"}, {"hotspots", "v2_hotspots"}, {"tags", "v2_tags"}};

    private TourZip() {
    }

    /** Creates, or replaces, the uploader's tour from the zip; null when it holds no tour.json. */
    static Store.TourRec ingest(Store store, String userId, byte[] zip) throws IOException {
        JsonObject json = null;
        Map<String, byte[]> media = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String name = e.getName().replace('\\', '/').replaceFirst("^/+", "");
                if (e.isDirectory() || name.contains("..") || name.toUpperCase(Locale.ROOT).contains("MACOS")) continue;
                byte[] bytes = readAll(in);
                if (name.equals("tour.json")) {
                    json = new JsonParser().parse(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                } else {
                    media.put(name, bytes);
                }
            }
        }
        if (json == null) return null;
        String appId = str(json, "id");
        Store.TourRec old = appId == null ? null : store.tours.get(appId);
        String id = appId == null || appId.isEmpty() || old != null && !old.userId.equals(userId) ? Store.newId() : appId;
        Store.TourRec rec = new Store.TourRec(id, userId);
        if (old != null && old.userId.equals(userId)) {
            rec.created = old.created;
            removeFiles(store, "tours/" + id + "/");
        }
        rec.json = json;
        rec.uploadTempId = appId;
        rec.name = str(json, "name") != null ? str(json, "name") : "Tour";
        rec.status = str(json, "status") != null ? str(json, "status") : "published";
        for (Map.Entry<String, byte[]> m : media.entrySet()) {
            store.files.put("tours/" + id + "/" + m.getKey(), m.getValue());
        }
        store.tours.put(id, rec);
        return rec;
    }

    /**
     * A tour made on the server side (for seeding), one scene per image: all in one area, or with
     * areaEach, each scene in an area of its own with a hotspot (ahead, at ath 0) to the next scene.
     */
    static Store.TourRec seed(Store store, String userId, String name, String status, boolean areaEach, byte[]... images) {
        Store.TourRec rec = new Store.TourRec(Store.newId(), userId);
        rec.name = name;
        rec.status = status;
        JsonObject json = new JsonObject();
        JsonArray sections = new JsonArray();
        JsonArray scenes = new JsonArray();
        JsonObject hotspots = new JsonObject();
        String[] ids = new String[images.length];
        for (int i = 0; i < images.length; i++) ids[i] = Store.newId();
        JsonObject section = null;
        for (int i = 0; i < images.length; i++) {
            if (section == null || areaEach) {
                section = new JsonObject();
                section.addProperty("id", Store.newId());
                section.addProperty("tourId", rec.id);
                section.addProperty("name", (sections.size() + 1) + "F");
                section.add("scenesOrder", new JsonArray());
                sections.add(section);
            }
            String sectionId = str(section, "id");
            JsonObject scene = new JsonObject();
            String path = "data/scene" + (i + 1) + ".jpg";
            scene.addProperty("id", ids[i]);
            scene.addProperty("name", "Scene " + (i + 1));
            scene.addProperty("tourId", rec.id);
            scene.addProperty("sectionId", sectionId);
            scene.addProperty("type", "photo360");
            scene.addProperty("localPath", path);
            scene.addProperty("local_path", path);
            scenes.add(scene);
            section.getAsJsonArray("scenesOrder").add(new JsonPrimitive(ids[i]));
            JsonArray links = new JsonArray();
            if (areaEach && images.length > 1) {
                JsonObject h = new JsonObject();
                h.addProperty("id", Store.newId());
                h.addProperty("tourId", rec.id);
                h.addProperty("sectionId", sectionId);
                h.addProperty("sceneId", ids[i]);
                h.addProperty("linkedSceneId", ids[(i + 1) % images.length]);
                for (String k : new String[]{"ath", "atv", "linkedSceneAth", "linkedSceneAtv"}) h.addProperty(k, 0);
                links.add(h);
            }
            hotspots.add(ids[i], links);
            store.files.put("tours/" + rec.id + "/" + path, images[i]);
            if (i == 0) json.addProperty("mainSceneId", ids[i]);
        }
        json.add("sections", sections);
        json.add("scenes", scenes);
        json.add("hotspots", hotspots);
        json.add("tags", new JsonArray());
        rec.json = json;
        store.tours.put(rec.id, rec);
        return rec;
    }

    /**
     * The tour as model.Tour reads it: the v2_ keys back, v2_floors rebuilt with each area's
     * scenes (their hotspots and tags attached), and media paths turned into stored-file URLs.
     */
    static JsonObject apiJson(Store store, Store.TourRec rec, String base) {
        JsonObject o = copy(rec.json);
        for (String[] k : KEYS) {
            if (o.has(k[0])) o.add(k[1], o.remove(k[0]));
        }
        String prefix = "tours/" + rec.id + "/";
        JsonArray scenes = o.has("v2_scenes") && o.get("v2_scenes").isJsonArray() ? o.getAsJsonArray("v2_scenes") : new JsonArray();
        JsonArray tags = o.has("v2_tags") && o.get("v2_tags").isJsonArray() ? o.getAsJsonArray("v2_tags") : new JsonArray();
        JsonObject hotspots = o.has("v2_hotspots") && o.get("v2_hotspots").isJsonObject() ? o.getAsJsonObject("v2_hotspots") : new JsonObject();
        for (JsonElement t : tags) {
            String path = str(t.getAsJsonObject(), "localPath");
            if (path != null && store.files.containsKey(prefix + path)) {
                t.getAsJsonObject().addProperty("fileUrl", Store.fileUrl(base, prefix + path));
            }
        }
        JsonArray floors = new JsonArray();
        Map<String, JsonArray> floorScenes = new HashMap<>();
        if (o.has("v2_sections") && o.get("v2_sections").isJsonArray()) {
            for (JsonElement s : o.getAsJsonArray("v2_sections")) {
                JsonArray list = new JsonArray();
                s.getAsJsonObject().add("scenes", list);
                floorScenes.put(str(s.getAsJsonObject(), "id"), list);
                floors.add(s);
            }
        }
        String cover = null;
        for (JsonElement e : scenes) {
            JsonObject scene = e.getAsJsonObject();
            String sceneId = str(scene, "id");
            String path = str(scene, "localPath");
            if (path != null && store.files.containsKey(prefix + path)) {
                String url = Store.fileUrl(base, prefix + path);
                scene.addProperty("local_path", url);
                scene.addProperty("thumbnail", url);
                if (cover == null || sceneId != null && sceneId.equals(str(o, "mainSceneId"))) cover = url;
            }
            scene.addProperty("tourId", rec.id);
            scene.add("hotspots", sceneId != null && hotspots.has(sceneId) ? hotspots.get(sceneId) : new JsonArray());
            JsonArray own = new JsonArray();
            for (JsonElement t : tags) {
                JsonElement visible = t.getAsJsonObject().get("visibleScenes");
                if (sceneId != null && visible != null && visible.isJsonArray() && visible.getAsJsonArray().contains(new JsonPrimitive(sceneId))) {
                    own.add(t);
                }
            }
            scene.add("tags", own);
            JsonArray list = floorScenes.get(str(scene, "sectionId"));
            if (list == null) {
                if (floors.size() == 0) floors.add(defaultArea(rec.id, floorScenes));
                list = floors.get(0).getAsJsonObject().getAsJsonArray("scenes");
            }
            list.add(scene);
        }
        o.add("v2_floors", floors);
        o.add("v2_sections", floors);
        o.add("v2_scenes", scenes);
        o.add("v2_tags", tags);
        o.add("v2_hotspots", hotspots);
        if (cover != null) {
            o.addProperty("imageUrl", cover);
            o.addProperty("thumbUrl", cover);
            o.addProperty("sharedThumbUrl", cover);
        }
        o.addProperty("id", rec.id);
        o.addProperty("userId", rec.userId);
        o.addProperty("name", rec.name);
        o.addProperty("status", rec.status);
        o.addProperty("createdAt", Store.iso(rec.created));
        o.addProperty("updatedAt", Store.iso(rec.updated));
        o.addProperty("offline", false);
        if (!o.has("inactive") || o.get("inactive").isJsonNull()) o.addProperty("inactive", 0);
        o.addProperty("onProcess", false);
        o.addProperty("ascProcessing", false);
        o.addProperty("upload_temp_id", rec.uploadTempId);
        o.addProperty("files_path", Store.fileUrl(base, "tours/" + rec.id) + "/");
        return o;
    }

    /** tour.json: the stored upload, with the server's id, name and status. */
    static JsonObject tourJson(Store.TourRec rec) {
        JsonObject json = copy(rec.json);
        json.addProperty("id", rec.id);
        json.addProperty("userId", rec.userId);
        json.addProperty("name", rec.name);
        json.addProperty("status", rec.status);
        json.addProperty("createdAt", Store.iso(rec.created));
        json.addProperty("updatedAt", Store.iso(rec.updated));
        return json;
    }

    /** tour.json and the tour's media. */
    static byte[] build(Store store, Store.TourRec rec) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry("tour.json"));
            out.write(tourJson(rec).toString().getBytes(StandardCharsets.UTF_8));
            String prefix = "tours/" + rec.id + "/";
            for (Map.Entry<String, byte[]> f : store.files.entrySet()) {
                if (f.getKey().startsWith(prefix)) {
                    out.putNextEntry(new ZipEntry(f.getKey().substring(prefix.length())));
                    out.write(f.getValue());
                }
            }
        }
        return bytes.toByteArray();
    }

    static void removeFiles(Store store, String prefix) {
        for (Iterator<String> it = store.files.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(prefix)) it.remove();
        }
    }

    private static JsonObject defaultArea(String tourId, Map<String, JsonArray> floorScenes) {
        JsonObject area = new JsonObject();
        String id = Store.newId();
        area.addProperty("id", id);
        area.addProperty("tourId", tourId);
        area.addProperty("name", "1F");
        area.addProperty("type", "none");
        area.addProperty("is_public", 1);
        area.addProperty("lat", 0);
        area.addProperty("lng", 0);
        area.addProperty("zoom", 1);
        area.add("scenesOrder", new JsonArray());
        JsonArray scenes = new JsonArray();
        area.add("scenes", scenes);
        floorScenes.put(id, scenes);
        return area;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
