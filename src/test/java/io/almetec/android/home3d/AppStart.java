package io.almetec.android.home3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The start: it starts the stand-in API server and points the app at it (almetec.api). Then,
 * under Robolectric, with the application class created as on a phone, it starts the
 * manifest's LAUNCHER activity and then every activity that the app's own code starts, printing
 * "screen: <activity class>" as each comes up. It stops when no screen has started anything for
 * the wait that -Dstart.wait (seconds, default 5) gives. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("api.port", 0));
        System.setProperty("almetec.api", server.baseUrl());
        System.out.println("stand-in API: " + server.baseUrl());
        long wait = Long.getLong("start.wait", 5) * 1000;
        Intent next = launcherIntent();
        long idleSince = System.currentTimeMillis();
        while (next != null || System.currentTimeMillis() - idleSince < wait) {
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Robolectric.buildActivity(screen, next).setup();
                System.out.println("screen: " + screen.getName());
                idleSince = System.currentTimeMillis();
            }
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
    }

    static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        ActivityInfo info = found.get(0).activityInfo;
        return main.setClassName(info.packageName, info.name);
    }
}
