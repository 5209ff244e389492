// Test helper: runs the app's screens as a user goes through them - lets the main looper and the
// app's threads run, opens the screen an activity started, hands its result back, and answers
// the SDK's dialogs.
package io.almetec.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import io.almetec.android.sdk.main.ui.ScanActivity;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public final class Screens {
    private static final Map<Activity, Intent> requests = new IdentityHashMap<>();

    private Screens() {
    }

    /** The user allows what the capture flow asks for. */
    public static void allowCapture() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAPTURE_PERMISSIONS);
    }

    public static final String[] CAPTURE_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};

    /** Runs the main looper until the condition holds; fails after 20 seconds. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            pause(5);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the view and lets what it started run. */
    public static void tap(View view) {
        view.performClick();
        until(() -> true);
    }

    /** The screen the activity started for a result, which must be of the given type, brought up. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        requests.put(screen, intent);
        return screen;
    }

    /** Hands the finished screen's result to the activity that started it. */
    public static void back(Activity from, Activity finished) {
        until(finished::isFinishing);
        shadowOf(from).receiveResult(requests.remove(finished), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** The SDK dialog that is showing. */
    public static AlertDialog dialog() {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the SDK dialog that is showing. */
    public static void answer(int button) {
        tap(dialog().getButton(button));
    }

    /**
     * In the device picker that the activity started: taps the stand-in rotator and, once it has
     * made its test turn, saves it.
     */
    public static void pickRotator(Activity from, StandInRotator rotator) {
        ScanActivity scan = next(from, ScanActivity.class);
        RecyclerView list = scan.findViewById(io.almetec.android.sdk.R.id.scan_results);
        until(() -> list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        tap(list.getChildAt(0));
        dialog();
        until(() -> !rotator.busy());
        answer(Dialog.BUTTON_POSITIVE);
        back(from, scan);
    }
}
