package io.almetec.android.home3d.main;

/**
 * Remembers when a kind of data was last brought up to date.
 */
public class Updater {

    public static void updated(String key) {
        AlmeTecApplication.getInstance().myDB().putLong(key, System.currentTimeMillis());
    }
}
