package io.almetec.android.sdk.main.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import io.almetec.android.sdk.main.service.gson.GSON;
import io.almetec.android.sdk.main.service.model.CalParams;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * The calibration JSON kept in MyDB (CALIB_PARAMS) and handed to the stitchers: an object that
 * maps a calibration key to its CalParams, {"key":{"status":1,"HFoV":..,"k1":..,"k2":..,"k3":..}},
 * the same shape as the data of the calibration service's reply.
 */
public class CalibrationJsonUtility {

    /**
     * Asset with the calibration the app starts from, before the service sends any.
     */
    static final String CONFIG_FILE = "calibration_config.json";

    private static final Type PARAMS_TYPE = new TypeToken<HashMap<String, CalParams>>() {
    }.getType();

    /**
     * The stored JSON with every entry of params added, replacing stored entries of the same key.
     */
    public static String getJsonOfParams(HashMap<String, CalParams> params, String storedJson) {
        Map<String, CalParams> merged = parse(storedJson);
        if (params != null) {
            merged.putAll(params);
        }
        return GSON.instance().toJson(merged, PARAMS_TYPE);
    }

    /**
     * True when the JSON holds at least one entry with a positive status, i.e. a lens this phone
     * has calibration parameters for.
     */
    public static boolean isCalibrated(String json) {
        for (CalParams params : parse(json).values()) {
            if (params != null && params.getStatus() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The calibration JSON shipped in the assets, or "{}" when it cannot be read.
     */
    public static String readConfigFile(Context context) {
        StringBuilder json = new StringBuilder();
        try (InputStream in = context.getAssets().open(CONFIG_FILE);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append('\n');
            }
        } catch (IOException e) {
            Timber.e("Calibration config not readable: " + e);
            return "{}";
        }
        return json.toString();
    }

    private static Map<String, CalParams> parse(String json) {
        Map<String, CalParams> map = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                map = GSON.instance().fromJson(json, PARAMS_TYPE);
            } catch (JsonParseException e) {
                Timber.e("Calibration JSON not readable: " + e);
            }
        }
        return map != null ? map : new HashMap<>();
    }
}
