package com.samsung.android.sdk.gear360.core.connection.rfcomm;

/**
 * SafeRunnable
 * <p>Runnable without the need to deal with try catch all the time.
 *
 * @hide
 */
abstract class SafeRunnable implements Runnable {

    SafeRunnable() {}

    abstract void execute();

    @Override
    public void run() {
        try {
            execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
