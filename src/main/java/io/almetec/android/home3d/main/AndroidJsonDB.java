package io.almetec.android.home3d.main;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.almetec.android.home3d.jsondb.JsonDBException;
import io.almetec.android.home3d.main.gson.GSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A small document store: one JSON file per class under the app's files folder, each holding
 * the saved objects by their id.
 */
public class AndroidJsonDB {

    /**
     * What can be saved: an object that knows its own id.
     */
    public interface HasId {
        Object id();
    }

    private final File folder;
    private final Map<Class<?>, JsonObject> collections = new HashMap<>();

    public AndroidJsonDB(Context context) {
        folder = new File(context.getFilesDir(), "jsondb");
    }

    public synchronized <T> T get(Class<T> type, String id) {
        JsonElement element = collection(type).get(String.valueOf(id));
        return element == null ? null : GSON.instance().fromJson(element, type);
    }

    public synchronized boolean contains(Class<?> type, String id) {
        return collection(type).has(String.valueOf(id));
    }

    public synchronized <T> List<T> list(Class<T> type) {
        List<T> items = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : collection(type).entrySet()) {
            items.add(GSON.instance().fromJson(entry.getValue(), type));
        }
        return items;
    }

    public synchronized void save(Object object) {
        if (!(object instanceof HasId)) {
            throw new JsonDBException(object.getClass().getName() + " has no id");
        }
        JsonObject collection = collection(object.getClass());
        collection.add(String.valueOf(((HasId) object).id()), GSON.instance().toJsonTree(object));
        write(object.getClass(), collection);
    }

    public synchronized void delete(Class<?> type, String id) {
        JsonObject collection = collection(type);
        if (collection.remove(String.valueOf(id)) != null) {
            write(type, collection);
        }
    }

    public void delete(Object object) {
        delete(object.getClass(), String.valueOf(((HasId) object).id()));
    }

    private JsonObject collection(Class<?> type) {
        JsonObject collection = collections.get(type);
        if (collection == null) {
            collection = new JsonObject();
            File file = file(type);
            if (file.exists()) {
                try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                    collection = new JsonParser().parse(reader).getAsJsonObject();
                } catch (IOException | RuntimeException e) {
                    throw new JsonDBException("Cannot read " + file, e);
                }
            }
            collections.put(type, collection);
        }
        return collection;
    }

    private void write(Class<?> type, JsonObject collection) {
        folder.mkdirs();
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file(type)), StandardCharsets.UTF_8)) {
            writer.write(collection.toString());
        } catch (IOException e) {
            throw new JsonDBException("Cannot write " + file(type), e);
        }
    }

    private File file(Class<?> type) {
        return new File(folder, type.getName() + ".json");
    }
}
