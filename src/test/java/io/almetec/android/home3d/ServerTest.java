package io.almetec.android.home3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import io.almetec.android.home3d.main.activity.MainActivity;
import io.almetec.android.home3d.main.activity.auth.LoginActivity;
import io.almetec.android.sdk.StartedScreens;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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

    protected static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Signs in on the sign-in screen as a user does, and returns the home screen that follows; the
     * sign-in screen is then closed, as it finishes itself.
     */
    protected static MainActivity signIn(String login, String password) {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.email)).setText(login);
        ((EditText) screen.get().findViewById(R.id.password)).setText(password);
        screen.get().findViewById(R.id.email_sign_in_button).performClick();
        MainActivity home = Screens.follow(MainActivity.class);
        screen.pause().stop().destroy();
        return home;
    }

    /** The page of the given type that the screen holds. */
    protected static <T extends Fragment> T tab(FragmentActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The screens each test starts are taken off the event bus after it. */
    @Rule
    public final StartedScreens screens = new StartedScreens();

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
