/*
 * Marker for types and fields, kept at runtime so AnnotationSkipStrategy can find it by
 * reflection.
 */
package io.almetec.android.home3d.main.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD })
public @interface Skip {
}
