package com.welletec.android.library;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import com.welletec.android.library.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the launcher activity in Robolectric as the Android host would, plays the GL
 * thread's part for a few frames, and prints every log line as it comes.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        ShadowLog.stream = System.out;

        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class);
        controller.create().start().resume().visible().windowFocusChanged(true);
        shadowOf(getMainLooper()).idle();

        GameView view = controller.get().gameView;
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 1080, 1920);
        for (int frame = 0; frame < 3; ++frame) {
            view.onDrawFrame(null);
            shadowOf(getMainLooper()).idle();
        }

        controller.pause().stop().destroy();
        shadowOf(getMainLooper()).idle();
    }
}
