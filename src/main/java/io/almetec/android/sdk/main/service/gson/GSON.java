/*
 * Builds one Gson when the class loads, and every caller of instance() shares it. The exclusion
 * rule therefore applies wherever the SDK serializes through this object.
 */
package io.almetec.android.sdk.main.service.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDK's shared Gson. Fields and classes marked with {@link Skip} are neither written nor read.
 */
public class GSON {

    private static final Gson GSON_LOCAL = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Skip.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // Fields whose declared type carries Skip are also left out, and such an
                    // object converted on its own comes out as JSON null.
                    return clazz.getAnnotation(Skip.class) != null;
                }
            })
            .create();

    public static Gson instance() {
        return GSON_LOCAL;
    }
}
