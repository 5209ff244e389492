package com.samsung.android.sdk.gear360.util;

import android.os.Build;
import android.util.Log;

/**
 * Debug tools that prefix messages with the calling class, method and line.
 */
public class Debug {

    private static String tag = "GEAR360_SDK";
    private static int stackDepth = 4;
    /**
     * Only debug output is gated on an "eng" build; error, info and warning always log.
     */
    private static boolean enabled = Build.TYPE.equals("eng");

    /**
     * Prints debug message with debug tag.
     */
    public static void debug(String tag, String message, Throwable t) {
        // This overload does not prefix caller details; only the two-argument form formats.
        if (enabled) {
            if (t != null) {
                Log.d(tag, message, t);
            } else {
                Log.d(tag, message);
            }
        }
    }

    /**
     * Prints debug message with debug tag.
     */
    public static void debug(String tag, String message) {
        debug(tag, formatMessage(message), null);
    }

    /**
     * Prints debug message with global debug tag.
     */
    public static void debug(String message) {
        debug(tag, formatMessage(message), null);
    }

    /**
     * Prints error message and throwable with error tag.
     */
    public static void error(String tag, String message, Throwable t) {
        if (t != null) {
            Log.e(tag, message, t);
        } else {
            Log.e(tag, message);
        }
    }

    /**
     * Prints error message with error tag.
     */
    public static void error(String tag, String message) {
        error(tag, formatMessage(message), null);
    }

    /**
     * Prints error message with global err tag.
     */
    public static void error(String message) {
        error(tag, formatMessage(message), null);
    }

    /**
     * Prints error message and throwable with global err tag.
     */
    public static void error(Throwable t) {
        // Logs the throwable with an empty message and no caller prefix.
        error(tag, "", t);
    }

    /**
     * Prints info message with info tag.
     */
    public static void info(String tag, String message) {
        Log.i(tag, formatMessage(message));
    }

    /**
     * Prints info message with global debug tag.
     */
    public static void info(String message) {
        Log.i(tag, formatMessage(message));
    }

    /**
     * Prints warn message with warn tag.
     */
    public static void warning(String tag, String message) {
        Log.w(tag, formatMessage(message));
    }

    /**
     * The caller is read at a fixed index of the current stack trace. It names the right frame
     * only while each public method calls formatMessage directly, so adding a wrapper layer shifts
     * the label. The class name is cut after its last dot, e.g. "a.b.Foo" gives "Foo".
     */
    private static String formatMessage(String message) {
        return "["
                + Thread.currentThread().getStackTrace()[stackDepth].getClassName().substring(
                    Thread.currentThread().getStackTrace()[stackDepth].getClassName().lastIndexOf('.') + 1)
                + "]" + Thread.currentThread().getStackTrace()[stackDepth].getMethodName() + "("
                + Thread.currentThread().getStackTrace()[stackDepth].getLineNumber() + ") " + message;
    }
}
