package io.almetec.android.sdk.main.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.service.gson.GSON;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.List;

import timber.log.Timber;

/**
 * Facts about the phone the SDK runs on: maker, model, memory, and its entry in the device table
 * (assets/device_params.json, a JSON list of DeviceParams).
 */
public class AndroidDeviceUtilities {

    static final String DEVICE_TABLE = "device_params.json";

    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean isSamsungPhone() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * True when the device table marks this phone as able to drive the new Gear 360 directly
     * (its "gear" value is 1).
     */
    public static boolean isGear360SupportedDevices() {
        DeviceParams params = getDeviceParams(YouVRSDK.sdk().getContext(), Build.MODEL);
        return params != null && params.getGear() == 1;
    }

    /**
     * The device table entry whose model is the given one, or null when the table has none or
     * cannot be read.
     */
    public static DeviceParams getDeviceParams(Context context, String model) {
        if (TextUtils.isEmpty(model)) {
            return null;
        }
        try (InputStream in = context.getAssets().open(DEVICE_TABLE);
             Reader reader = new InputStreamReader(in, "UTF-8")) {
            List<DeviceParams> table = GSON.instance().fromJson(reader, new TypeToken<List<DeviceParams>>() {
            }.getType());
            if (table != null) {
                for (DeviceParams params : table) {
                    if (params != null && model.equalsIgnoreCase(params.getModel())) {
                        return params;
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            Timber.e("Device table not readable: " + e);
        }
        return null;
    }

    /**
     * Memory available now, in MiB.
     */
    public static long getAvailableRAM(Context context) {
        return memoryInfo(context).availMem / (1024 * 1024);
    }

    /**
     * Memory available now, in GiB.
     */
    public static float getRam(Context context) {
        return memoryInfo(context).availMem / 1073741824f;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (manager != null) {
            manager.getMemoryInfo(info);
        }
        return info;
    }
}
