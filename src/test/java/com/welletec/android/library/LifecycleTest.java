/*
 * Follows the launcher activity through the process's life. It covers the engine lines sent on
 * create, resume, pause and destroy, and when the game view is attached. It also covers how a
 * loading screen holds back a pause and how exit requests finish the activity and may kill the
 * process. Last come how uncaught exceptions and orientation changes are passed on. The services
 * held in FatApp outlive one activity and are reused by the next one in the same process.
 */
package com.welletec.android.library;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.AudioManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class LifecycleTest extends GameTestBase {

    @Test
    public void launchesAndShutsDown() {
        launch();
        MainThreadDispatcher services = FatApp.mainTasks;
        // Launch sends exactly these four lines in this order, which is why the other tests skip
        // the first four engine lines.
        assertEquals(asList("getFlurryIdentifier", "getChartboostIdentifierSignatureAndPrefix",
                "nativeActivityCreate com.welletec.android.library.NativeGateway with activity",
                "inputActivityPauseResume true"), engine());
        assertTrue(activity.viewAttached);
        // Launch also requests audio focus from the audio manager.
        assertNotNull(shadowOf(activity.getSystemService(AudioManager.class)).getLastAudioFocusRequest());

        // A cover name with no image takes effect on the next launch: that launch logs the miss
        // and leaves the view without a background.
        NativeGateway.SetCoverName("Missing");
        controller.pause().stop().destroy();
        assertFalse(activity.viewAttached);
        assertEquals(asList("inputActivityPauseResume false", "nativeActivityDestroy"), engine().subList(4, 6));
        // Destroying the activity alone doesn't kill the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        // the next activity of the same process reuses the services and takes the cover name set
        launch();
        assertSame(services, FatApp.mainTasks);
        assertEquals(asList("no cover image Missing"), logs("GameView"));
        assertNull(activity.gameView.getBackground());
    }

    @Test
    public void viewAttachesOnlyAfterFocus() {
        // Built without the focus step that launch adds, to show that attaching waits for focus.
        controller = org.robolectric.Robolectric.buildActivity(LauncherActivity.class).create().start().resume().visible();
        activity = controller.get();
        assertFalse(activity.viewAttached);
        controller.windowFocusChanged(true);
        assertTrue(activity.viewAttached);
    }

    @Test
    public void loadingScreenKeepsViewAttachedWhilePaused() {
        launch();
        NativeGateway.SetInLoadingScreen(true);
        idle();
        // While in the loading screen, pause neither detaches the view nor tells the engine.
        controller.pause();
        assertTrue(activity.viewAttached);
        assertFalse(engine().contains("inputActivityPauseResume false"));

        // Leaving the loading screen while paused carries out the pause that was held back: the
        // view detaches and the engine gets its line.
        NativeGateway.SetInLoadingScreen(false);
        idle();
        assertFalse(activity.viewAttached);
        assertTrue(engine().contains("inputActivityPauseResume false"));
    }

    @Test
    public void exitsCleanlyOrPlainly() {
        launch();
        // false finishes the activity, and after destroy the process is still alive.
        NativeGateway.requestToExit(false);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        launch();
        // true also finishes the activity, but the process is killed only at destroy, once
        // nativeActivityDestroy has been sent.
        NativeGateway.requestToExit(true);
        assertTrue(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        controller.pause().stop().destroy();
        assertTrue(engine().contains("nativeActivityDestroy"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void uncaughtExceptionFlagsActivity() throws Exception {
        launch();
        Thread engineThread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("thrown on purpose");
            }
        });
        engineThread.start();
        // join returns only after the thread has died and its uncaught-exception handler has run,
        // so the flag is already set when it is read.
        engineThread.join();
        assertTrue(activity.uncaughtExceptionDetected);
    }

    @Test
    public void configurationChangeReachesView() {
        launch();
        surface();
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        // The new size is reported with 2, the landscape value, as its last field.
        activity.gameView.onSurfaceChanged(null, 800, 480);
        assertEquals("onRenderSurfaceChanged 800 480 2", engine().get(engine().size() - 1));
    }
}
