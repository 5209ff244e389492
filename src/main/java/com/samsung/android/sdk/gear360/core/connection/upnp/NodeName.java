/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.sdk.gear360.core.connection.upnp;

public class NodeName {
}
