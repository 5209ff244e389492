/*
 * Contract for objects that can render themselves as a JSON string.
 */
package io.almetec.android.home3d.main.model;

public interface Json {
    String toJsonString();
}
