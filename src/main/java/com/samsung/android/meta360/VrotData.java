/*
 * Declares an empty public class with no fields or methods.
 */
package com.samsung.android.meta360;

public class VrotData {
}
