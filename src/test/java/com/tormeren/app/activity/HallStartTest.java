/*
 * Checks a launcher start of the hall after HallStarter has cleared static state. The start must
 * set the runtime flag and the JNI context, create the manager and worker handler, and start the
 * FloatingWindow service. Only after the main looper has been advanced ten seconds may the driver
 * MainActivity be started, with an install request.
 */
package com.tormeren.app.activity;

import android.content.Intent;

import com.android.motionelf.FloatingWindow;
import com.app.runtime.RuntimeState;
import com.tormeren.app.jni.JniInterface;
import com.tormeren.drivermanage.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HallStartTest {

    @Before
    public void setUp() throws Exception {
        // The static flags checked below outlive each test in the same process, so they are
        // cleared before each launch.
        HallStarter.reset();
    }

    /** Launcher start loads the manager, starts the service, and opens the driver install screen 10 s later. */
    @Test
    public void launcherStartLoadsManagerStartsServiceAndChecksDriver() throws Exception {
        TormerenAppActivity a = HallStarter.launch(null).get();

        assertTrue(RuntimeState.onCreateActivity);
        assertSame(a, JniInterface.mContext);
        assertNotNull(a.appManager);
        assertNotNull(a.workerHandler);
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(FloatingWindow.class.getName(), service.getComponent().getClassName());

        // No driver package on this (non-MiBox) box: the install check waits 10 s.
        assertNull(shadowOf(a).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // getNextStartedActivity consumes the recorded intent, unlike the peek above, so this is
        // the first activity the hall started.
        Intent driver = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), driver.getComponent().getClassName());
        assertEquals("install", driver.getStringExtra("type"));
    }
}
