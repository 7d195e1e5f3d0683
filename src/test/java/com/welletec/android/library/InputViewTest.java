/*
 * Checks what the game view and the activity pass to the engine: touches, accelerometer readings,
 * menu and back presses, surface and frame events, and main-thread ticks. It also checks which EGL
 * config the view picks. Input is switched through the gateway, and the switch takes effect once
 * the main looper runs. Each drawn frame is followed on the main thread by a mainThreadUpdate
 * line, and on those ticks the activity's listeners run each time while a runnable queued in
 * FatApp runs once.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class InputViewTest extends GameTestBase {

    /**
     * Sends one touch down at event time 250, x 10, y 20, then one accelerometer reading of 1, 2,
     * 3. It returns only the engine lines these added.
     */
    private List<String> touchAndTilt(Sensor accelerometer) {
        int before = engine().size();
        activity.gameView.dispatchTouchEvent(MotionEvent.obtain(100, 250, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        shadowOf(activity.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1f, 2f, 3f}).build());
        return engine().subList(before, engine().size());
    }

    @Test
    public void inputReachesEngineWhileEnabled() {
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before launch, so it is present when the activity starts.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(accelerometer);
        launch();
        // The touch line carries event time 250, action 0 (ACTION_DOWN) and the coordinates. The
        // tilt line carries the three axis values.
        assertEquals(List.of("inputTouchEvent 250 0 10 20", "inputAccelerometerUpdate 1 2 3"), touchAndTilt(accelerometer));

        // Preparing the options menu is reported as an options-button press, even with a null
        // menu. The value after the name is not checked.
        activity.onPrepareOptionsMenu(null);
        assertTrue(engine().get(engine().size() - 1).startsWith("inputOptionsButtonPress "));
        activity.onBackPressed();
        // Back is handed to another stub as well as being reported to the engine.
        assertEquals("onBackPressed", logs("ChartboostStub").get(logs("ChartboostStub").size() - 1));
        assertTrue(engine().get(engine().size() - 1).startsWith("inputBackButtonPress "));

        NativeGateway.setInputEnable(false);
        // The switch reaches the view only after the main looper runs, hence the idle.
        idle();
        assertEquals(List.of(), touchAndTilt(accelerometer));
        NativeGateway.setInputEnable(true);
        idle();
        assertEquals(2, touchAndTilt(accelerometer).size());

        // the accelerometer is heard only between resume and pause
        controller.pause();
        // After pause, the touch still arrives but the tilt reading doesn't.
        assertEquals(List.of("inputTouchEvent 250 0 10 20"), touchAndTilt(accelerometer));
    }

    @Test
    public void framesReachEngineAndTickOnMainThread() {
        launch();
        // At launch the cover image is set as the view's background.
        assertNotNull(activity.gameView.getBackground());
        // Counts calls to the activity listener and to the queued runnable, in that order.
        final int ticks[] = {0, 0};
        activity.listeners.add(new Runnable() {
            @Override
            public void run() {
                ticks[0]++;
            }
        });
        FatApp.pendingRunnables.add(new Runnable() {
            @Override
            public void run() {
                ticks[1]++;
            }
        });

        int before = engine().size();
        surface();
        assertTrue(activity.hasSurface);
        assertTrue(activity.soundDone);
        frame();
        frame();
        // Each onRenderDrawFrame is followed by one mainThreadUpdate once the looper idles. The
        // last value in the surface-changed line is the orientation, which a landscape change
        // turns into 2.
        assertEquals(List.of("onRenderSurfaceCreated", "onRenderSurfaceChanged 480 800 1", "onRenderDrawFrame",
                "mainThreadUpdate", "onRenderDrawFrame", "mainThreadUpdate"), engine().subList(before, engine().size()));
        // The listener ran on both ticks, while the queued runnable ran only once.
        assertEquals(2, ticks[0]);
        assertEquals(1, ticks[1]);
        // the cover shows until the engine draws
        assertNull(activity.gameView.getBackground());
    }

    @Test
    public void ticksIssuedTogetherRunOnce() {
        launch();
        // Two issues before the looper runs give one update, not two.
        Gateway.tickTask.issue();
        Gateway.tickTask.issue();
        idle();
        assertEquals(1, java.util.Collections.frequency(engine(), "mainThreadUpdate"));
    }

    @Test
    public void eglConfigWithMostColourIsChosen() {
        launch();
        // Two distinct configs. The fake gives the first 5/6/5 colour bits with no alpha, and the
        // second 8 bits for every channel.
        final EGLConfig rgb565 = new EGLConfig() {};
        final EGLConfig rgba8888 = new EGLConfig() {};
        // EGL10's own class can't load here, so the fake implements it instead of proxying it
        EGL10 egl = new EGL10() {
            public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] count) {
                // configs is null when only the count is asked for, and both kinds of call report
                // 2.
                if (configs != null) {
                    configs[0] = rgb565;
                    configs[1] = rgba8888;
                }
                count[0] = 2;
                return true;
            }
            public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig config, int attribute, int[] value) {
                boolean full = config == rgba8888;
                // Depth 16, stencil 0 and renderable type 5 are the same for both, so only colour
                // and alpha tell the two configs apart.
                value[0] = attribute == EGL10.EGL_DEPTH_SIZE ? 16 : attribute == EGL10.EGL_RENDERABLE_TYPE ? 5
                        : attribute == EGL10.EGL_STENCIL_SIZE ? 0 : attribute == EGL10.EGL_ALPHA_SIZE ? (full ? 8 : 0)
                        : full ? 8 : attribute == EGL10.EGL_GREEN_SIZE ? 6 : 5;
                return true;
            }
            public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
            public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext s, int[] a) { return null; }
            public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return null; }
            public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return null; }
            public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return null; }
            public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return false; }
            public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return false; }
            public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] n) { return false; }
            public EGLContext eglGetCurrentContext() { return null; }
            public EGLDisplay eglGetCurrentDisplay() { return null; }
            public EGLSurface eglGetCurrentSurface(int which) { return null; }
            public EGLDisplay eglGetDisplay(Object display) { return null; }
            public int eglGetError() { return 0; }
            public boolean eglInitialize(EGLDisplay d, int[] version) { return false; }
            public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return false; }
            public boolean eglQueryContext(EGLDisplay d, EGLContext c, int a, int[] v) { return false; }
            public String eglQueryString(EGLDisplay d, int name) { return null; }
            public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int a, int[] v) { return false; }
            public boolean eglReleaseThread() { return false; }
            public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return false; }
            public boolean eglTerminate(EGLDisplay d) { return false; }
            public boolean eglWaitGL() { return false; }
            public boolean eglWaitNative(int engine, Object bindTarget) { return false; }
        };
        // With everything else equal, the config with more colour and alpha bits is chosen, and
        // its attributes are logged.
        assertSame(rgba8888, activity.gameView.chooseConfig(egl, null));
        List<String> lines = logs("GameView");
        assertEquals("EGL config { R 8 G 8 B 8 A 8 D 16 S 0 CLIENT 2}", lines.get(lines.size() - 1));
    }
}
