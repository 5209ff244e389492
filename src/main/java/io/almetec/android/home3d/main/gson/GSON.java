package io.almetec.android.home3d.main.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Shared Gson instances. Fields marked with {@link Skip} are left out of both directions.
 */
public class GSON {

    public static final Gson GSON_LOCAL = new GsonBuilder()
            .setExclusionStrategies(new AnnotationSkipStrategy())
            .create();

    public static Gson instance() {
        return GSON_LOCAL;
    }
}
