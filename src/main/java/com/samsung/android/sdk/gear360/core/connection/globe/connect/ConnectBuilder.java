/*
 * Declares an empty public class with no fields or methods of its own.
 */
package com.samsung.android.sdk.gear360.core.connection.globe.connect;

public class ConnectBuilder {
}
