package com.welletec.android.library.view;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;

import com.welletec.android.library.EglConfigInfo;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.GameActivity;
import com.welletec.android.library.Gateway;
import com.welletec.android.library.MyLog;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's surface. The renderer's callbacks run on the GL thread and go to Gateway; each
 * drawn frame issues Gateway.tickTask, whose Action calls onTick on the main thread. The cover
 * image named by setName shows until the engine draws.
 */
public class GameView extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLConfigChooser {

    private Configuration configuration;
    private volatile boolean covered = false;

    public GameView(Configuration inConfig) {
        super(Gateway.getActivity());
        configuration = inConfig;

        setEGLContextClientVersion(2);
        setEGLConfigChooser(this);
        setRenderer(this);
    }

    public void attach() {
        onResume();
    }

    /**
     * A pause keeps the EGL context for the next attach; the final detach lets it go.
     */
    public void detach(boolean inFinal) {
        setPreserveEGLContextOnPause(!inFinal);
        onPause();
    }

    public void redraw() {
        requestRender();
    }

    public void hostStarted() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void hostStopped() {
        // nothing is seen while stopped, so frames are drawn only when asked for
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void hostResumed() {
        requestRender();
    }

    public void setDecorView(View inDecor) {
        inDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Shows the asset inName + ".png" as the cover.
     */
    public void setName(String inName) {
        try {
            InputStream in = getContext().getAssets().open(inName + ".png");
            setBackground(Drawable.createFromStream(in, inName));
            in.close();
            covered = true;
        } catch (IOException e) {
            MyLog.i("GameView", "no cover image " + inName);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration inConfig) {
        super.onConfigurationChanged(inConfig);
        configuration = inConfig;
    }

    /**
     * Runs the activity's listeners and FatApp's pending tasks, once a frame on the main thread.
     */
    public void onTick() {
        GameActivity activity = Gateway.getActivity();
        for (Runnable listener : activity.listeners) {
            listener.run();
        }
        FatApp.runPendingTasks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent inEvent) {
        if (Gateway.getActivity().reviewTracker.acceptsInput()) {
            Gateway.inputTouchEvent(inEvent.getEventTime(), inEvent.getActionMasked(), inEvent.getX(), inEvent.getY());
        }
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 inGl, EGLConfig inConfig) {
        Gateway.onRenderSurfaceCreated();
    }

    /**
     * Reports every new surface, also one that returns to a context kept over a pause, which
     * onSurfaceCreated does not see.
     */
    @Override
    public void onSurfaceChanged(GL10 inGl, int inWidth, int inHeight) {
        Gateway.onRenderSurfaceChanged(inWidth, inHeight, configuration.orientation);

        // With a surface, updateState runs again: music may start now.
        Gateway.getActivity().hasSurface = true;
        FatApp.mainTasks.scheduleIssue();
    }

    @Override
    public void onDrawFrame(GL10 inGl) {
        if (Gateway.onRenderDrawFrame() && covered) {
            covered = false;
            Gateway.post(new Runnable() {
                @Override
                public void run() {
                    setBackground(null);
                }
            });
        }
        Gateway.tickTask.issue();
    }

    /**
     * Of the OpenGL ES 2 candidates with a depth buffer, takes the one with the most colour bits.
     */
    @Override
    public EGLConfig chooseConfig(EGL10 inEgl, EGLDisplay inDisplay) {
        int attribs[] = {EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE};
        int count[] = new int[1];
        inEgl.eglChooseConfig(inDisplay, attribs, null, 0, count);
        EGLConfig configs[] = new EGLConfig[count[0]];
        inEgl.eglChooseConfig(inDisplay, attribs, configs, configs.length, count);

        EGLConfig chosen = null;
        EglConfigInfo chosenInfo = null;
        for (EGLConfig config : configs) {
            EglConfigInfo info = new EglConfigInfo(inEgl, inDisplay, config);
            if ((chosenInfo == null) || (colourBits(info) > colourBits(chosenInfo))) {
                chosen = config;
                chosenInfo = info;
            }
        }
        MyLog.i("GameView", "EGL config " + chosenInfo);
        return chosen;
    }

    private static int colourBits(EglConfigInfo inInfo) {
        return inInfo.redBits + inInfo.greenBits + inInfo.blueBits + inInfo.alphaBits;
    }
}
