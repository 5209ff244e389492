/*
 * Writes Android log lines prefixed with the caller's simple class name, method and line number,
 * taken from a fixed stack frame; debug lines go out only after enable(true), while error lines
 * always go out.
 */
package com.samsung.android.meta360.util;

import android.os.Build;
import android.util.Log;

public class Debug {
    private static int stackDepth = 5;
    private static boolean isEnable = false;
    static {
        Build.TYPE.equals("eng");
    }
    public static void enable(boolean value) {
        isEnable = value;
    }

    public static void logDebug(String TAG, String message) {
        // The stack lookup runs before the enable check, so debug calls still pay for it while
        // logging is disabled.
        String rstMsg = buildMessage(message);
        if(isEnable) {
            Log.d(TAG, rstMsg);
        }
    }

    public static void logError(String TAG, String message) {
        String rstMsg = buildMessage(message);
        Log.e(TAG, rstMsg);
    }

    private static String buildMessage(String msg) {
        StringBuilder buff = new StringBuilder();
        // For com.x.Foo, lastIndexOf('.') + 1 keeps Foo; a name without a dot gives 0 and stays
        // whole.
        buff.append("[").append(Thread.currentThread().getStackTrace()[stackDepth].getClassName().substring(Thread.currentThread().getStackTrace()[stackDepth].getClassName().lastIndexOf('.') + 1)).append("]");
        buff.append(Thread.currentThread().getStackTrace()[stackDepth].getMethodName()).append("(").append("" + Thread.currentThread().getStackTrace()[stackDepth].getLineNumber()).append(") ").append(msg);
        return buff.toString();
    }

}
