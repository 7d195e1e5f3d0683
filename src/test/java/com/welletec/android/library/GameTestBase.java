package com.welletec.android.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Launches the app's launcher activity with the engine stand-in, as the host would. Robolectric
 * resets Android's state between tests but not the app's statics, so each test first makes FatApp
 * set its services up again, as a fresh process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected ActivityController<LauncherActivity> controller;
    protected LauncherActivity activity;

    @Before
    public void freshProcess() throws Exception {
        Field started = FatApp.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setBoolean(FatApp.instance, false);
        AppExit.exiting = false;
        GameActivity.defaultName = "Default";
    }

    protected LauncherActivity launch() {
        controller = Robolectric.buildActivity(LauncherActivity.class).create().start().resume().visible().windowFocusChanged(true);
        activity = controller.get();
        idle();
        return activity;
    }

    /** Plays the GL thread's part: a surface, then one frame. */
    protected void surface() {
        activity.gameView.onSurfaceCreated(null, null);
        activity.gameView.onSurfaceChanged(null, 480, 800);
        idle();
    }

    protected void frame() {
        activity.gameView.onDrawFrame(null);
        idle();
    }

    protected static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    protected static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    /** What the engine stand-in received. */
    protected static List<String> engine() {
        return logs("FatApp");
    }
}
