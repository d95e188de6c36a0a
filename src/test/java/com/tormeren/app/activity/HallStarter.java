package com.tormeren.app.activity;

import android.content.Intent;
import android.os.Build;

import com.app.runtime.RuntimeState;
import com.tormeren.app.manager.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;

import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Test support: resets the hall's static state and starts the hall from the launcher as the system does. */
public final class HallStarter {
    private HallStarter() {
    }

    public static void reset() throws Exception {
        try {
            StubServer.start();
        } catch (BindException servedByAnotherSandbox) {
        }
        RuntimeState.exiting = false;
        RuntimeState.onCreateActivity = false;
        RuntimeState.engineStateChanged = false;
        RuntimeState.engineOper = false;
        RuntimeState.gameRestarted = false;
        AppConfig.launchPackage = "";
        AppConfig.startPage = 0;
        MobclickAgent.events.clear();
        UmengUpdateAgent.checks = 0;
        UmengUpdateAgent.updateOnlyWifi = true;
        UmengUpdateAgent.downloadListener = null;
        // A 32-bit TV box, as the hall was made for.
        ReflectionHelpers.setStaticField(Build.class, "SUPPORTED_64_BIT_ABIS", new String[0]);
    }

    /**
     * Launches the hall and waits (bounded) until initApp and the driver check ran and the manager
     * has fetched the store's latest version (so no fetch of this hall runs on into later tests).
     */
    public static ActivityController<TormerenAppActivity> launch(Intent extras) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (extras != null) {
            intent.putExtras(extras);
        }
        ActivityController<TormerenAppActivity> c = Robolectric.buildActivity(TormerenAppActivity.class, intent).setup();
        TormerenAppActivity a = c.get();
        for (int i = 0; i < 1000 && !(a.appManager != null && (a.timeoutHandler != null
                || shadowOf(a).peekNextStartedActivity() != null)
                && a.appManager.getEngineVersionJson().contains("\"version\":\"1.0\"")); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return c;
    }
}
