/*
 * Runs the app start the way the system would, and prints what results instead of asserting
 * anything. It starts StubServer and a DriverPeer, resolves the launcher activity from the package
 * manager, builds that activity with setup, and polls until its appManager loads. It then takes
 * the service intent the activity queued and creates and starts that service. Finally it prints
 * whether the driver socket connected, the windows added, the key provider rows, the activities
 * started, and the latest dialog and toast.
 */
package com.game.motionelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.android.motionelf.FloatingWindow;
import com.android.motionelf.KeyUri;
import com.tormeren.app.activity.TormerenAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import stub.DriverPeer;
import stub.StubServer;

/**
 * The README's start example (not part of the test suite): with the stub server and the driver
 * stand-in running, it launches the hall's launcher activity and the FloatingWindow service the
 * way the system does, and prints what they show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        StubServer.start();
        DriverPeer driver = new DriverPeer();
        Application app = RuntimeEnvironment.getApplication();
        // The launch intent is the one the package manager resolves for this package, so the
        // activity used is whichever one the manifest marks as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        TormerenAppActivity hall = Robolectric.buildActivity(TormerenAppActivity.class, launch).setup().get();
        // Tries up to 100 times with a 50 ms sleep, about 5 s. Each pass idles the main looper so
        // work posted by a background load can finish.
        for (int i = 0; i < 100 && hall.appManager == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("hall started, manager loaded: " + (hall.appManager != null));
        // Robolectric queues startService intents without running them, so the service is built by
        // hand from the intent the activity sent.
        Intent service = shadowOf(app).getNextStartedService();
        System.out.println("service started by the hall: " + service.getComponent().getClassName());
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(FloatingWindow.class, service).create().startCommand(0, 1);
        // Waits up to 3 s for the service to connect its driver socket.
        System.out.println("driver socket connected: " + driver.awaitClient(3000));
        shadowOf(Looper.getMainLooper()).idle();
        WindowManager wm = (WindowManager) app.getSystemService(Application.WINDOW_SERVICE);
        int windows = 0;
        // Counts every view the shadow window manager holds, but prints only the visible ones.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            windows++;
            if (view.getVisibility() == View.VISIBLE) {
                System.out.println("visible window: " + view.getClass().getSimpleName());
            }
        }
        System.out.println("windows added: " + windows);
        Cursor rows = app.getContentResolver().query(KeyUri.KEY_URI, null, null, null, null);
        while (rows.moveToNext()) {
            // Columns 1 and 2 are printed as the key and the value of each row.
            System.out.println("provider row: " + rows.getString(1) + " = " + rows.getString(2));
        }
        rows.close();
        Intent next;
        // Drains the queue of started activities, printing each one's component and extras.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            System.out.println("screen opened: " + next.getComponent() + " " + next.getExtras());
        }
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        driver.stop();
    }
}
