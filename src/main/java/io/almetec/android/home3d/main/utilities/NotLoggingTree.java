/*
 * Timber tree whose log method discards every message, so nothing is logged.
 */
package io.almetec.android.home3d.main.utilities;

import timber.log.Timber;

public class NotLoggingTree extends Timber.Tree {
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

    }
}
