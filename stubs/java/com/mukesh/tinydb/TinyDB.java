// Stand-in for TinyDB (com.mukesh.tinydb), which no registry serves: typed access to the app's
// default SharedPreferences. Doubles are kept as text, objects and lists of objects as JSON.
package com.mukesh.tinydb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class TinyDB {
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** "" when nothing is stored. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putDouble(String key, double value) {
        putString(key, String.valueOf(value));
    }

    public double getDouble(String key, double defaultValue) {
        try {
            return Double.parseDouble(preferences.getString(key, ""));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putObject(String key, Object value) {
        putString(key, gson.toJson(value));
    }

    /** null when nothing is stored. */
    public Object getObject(String key, Class<?> type) {
        String json = preferences.getString(key, "");
        return TextUtils.isEmpty(json) ? null : gson.fromJson(json, type);
    }

    public void putListObject(String key, ArrayList<Object> list) {
        putString(key, gson.toJson(list));
    }

    /** Empty when nothing is stored. */
    public ArrayList<Object> getListObject(String key, Class<?> type) {
        ArrayList<Object> list = new ArrayList<>();
        String json = preferences.getString(key, "");
        if (TextUtils.isEmpty(json)) return list;
        for (JsonElement element : new JsonParser().parse(json).getAsJsonArray()) {
            list.add(gson.fromJson(element, type));
        }
        return list;
    }
}
