/*
 * Holds two strings fixed at construction and read through getFirst and getSecond; there are no
 * setters.
 */
package com.samsung.android.sdk.gear360.core.data;

public class CommonInformation {

    private String first;
    private String second;

    public CommonInformation(String message, String first, String second) {
        this.first = first;
        this.second = second;
    }

    public final String getFirst() {
        return first;
    }

    public final String getSecond() {
        return second;
    }
}
