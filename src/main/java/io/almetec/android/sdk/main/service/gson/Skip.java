package io.almetec.android.sdk.main.service.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field or class that GSON.instance() leaves out of JSON in both directions. RUNTIME
 * retention is needed because Gson reads it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
public @interface Skip {
}
