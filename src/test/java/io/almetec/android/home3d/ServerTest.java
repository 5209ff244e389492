package io.almetec.android.home3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Base of the tests that talk to the stand-in API server: one server per test JVM, and the
 * almetec.api setting pointing the app's hosts at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static final StandInServer server = start();

    private static StandInServer start() {
        try {
            StandInServer started = StandInServer.start(0);
            System.setProperty("almetec.api", started.baseUrl());
            return started;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds: network answers arrive on other threads
     * and are delivered through it.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
