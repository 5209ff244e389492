/*
 * Gson exclusion strategy that leaves out any field or class carrying the Skip annotation,
 * whichever direction it is registered for.
 */
package io.almetec.android.home3d.main.gson;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

public class AnnotationSkipStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return f.getAnnotation(Skip.class) != null;
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return clazz.getAnnotation(Skip.class) != null;
    }

}
