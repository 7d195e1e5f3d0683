/*
 * Activity that hosts the game view and forwards each Android lifecycle callback to an
 * ActivityDelegate. It implements the ActivityListener methods initialize, start, resume, pause,
 * stop and destroy. Those methods set flags such as resumed and windowFocused, then call
 * updateState. updateState matches the engine's input state, music, audio session, view attachment
 * and redraws to those flags. Each side effect has its own flag, so repeated passes perform each
 * step once. renderTask wraps updateState so it can be issued later, and it does nothing after
 * destroy. The activity also builds version strings from string resources.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;

public class GameActivity extends Activity implements ActivityListener {

    /**
     * The lifecycle overrides at the end of the class pass each event to this delegate, which is
     * created with this activity.
     */
    private ActivityDelegate activityDelegate;
    // The cover name; one set by the engine is the cover of the next activity in this process.
    protected static String defaultName = "Default";
    public ArrayList<Runnable> listeners;


    public ReviewTracker reviewTracker;
    public com.welletec.android.library.view.GameView gameView;
    protected boolean started;
    public boolean resumed;
    public boolean hasSurface;
    protected boolean windowFocused;
    protected boolean inputPaused;
    protected boolean audioStarted;
    protected boolean soundDone;
    protected boolean viewAttached;
    protected boolean pendingRedraw;
    protected boolean destroyed;
    protected boolean loadingScreen;
    public boolean uncaughtExceptionDetected;

    /**
     * Issued from setLoadingScreen and from MainThreadDispatcher's issue message, so updateState
     * can also run outside the lifecycle calls.
     */
    public UpdateAction renderTask;

    /* the SensorManager */
    private android.hardware.SensorManager sensorManager;


    public GameActivity() {
        listeners = new ArrayList<Runnable>();
        started = false;
        resumed = false;
        hasSurface = false;
        windowFocused = false;
        inputPaused = false;
        audioStarted = false;
        soundDone = false;
        viewAttached = false;
        pendingRedraw = false;
        destroyed = false;
        loadingScreen = false;
        gameView = null;

        reviewTracker = null;
        activityDelegate = new ActivityDelegate(this);

        appName = null;
        renderTask = new UpdateAction() {
            @Override
            public void Action() {
                if (!destroyed) {
                    updateState();
                }
            }

        };
    }

    final void updateState() {
        if (resumed) {
            // inputActivityPauseResume(true) is sent once per resumed period; inputPaused records
            // that it was sent, so later passes skip it.
            if (!inputPaused) {
                Gateway.inputActivityPauseResume(true);
                inputPaused = true;
            }

            // Music waits for both a surface and the music setting. If music is disabled,
            // soundDone stays false and every later pass checks again.
            if ((!soundDone)&&(hasSurface)) {
                if (FatApp.inputHandler.musicEnabled) {
                    FatApp.audioManager.startMusic();
                    soundDone = true;
                }
            }

            // The audio session begins at most once until the paused branch clears audioStarted
            // when it detaches the view.
            if (!audioStarted) {
                if (FatApp.inputHandler.audioEnabled) {
                    AudioSession.begin();
                    audioStarted = true;
                }
            }

            // Attaching waits for window focus; setWindowFocus calls updateState, so focus that
            // arrives after resume still attaches the view.
            if (!viewAttached) {
                if (windowFocused) {
                    gameView.attach();
                    viewAttached = true;
                }
            }

            // A redraw request waits while there is no surface; the flag stays set until a pass
            // finds one.
            if (pendingRedraw && hasSurface) {
                gameView.redraw();
                pendingRedraw = false;
            }
        } else {
            if (viewAttached) {
                // While the loading screen is up, a pause leaves the view attached and hasSurface
                // and audioStarted unchanged. Clearing the loading screen issues renderTask, which
                // detaches the view then if the activity is still paused.
                if (!loadingScreen) {
                    gameView.detach(false);
                    hasSurface = false;
                    viewAttached = false;

                    // audio no longer in use
                    audioStarted = false;
                }
            }

            // Input is reported paused only after the view has detached, so while the loading
            // screen keeps it attached, input stays in its resumed state.
            if (inputPaused && (!viewAttached)) {
                Gateway.inputActivityPauseResume(false);
                inputPaused = false;
            }

            // Music stops on any paused pass that finds it started, even while the loading screen
            // keeps the view attached.
            if (soundDone) {
                FatApp.audioManager.stopMusic();
                soundDone = false;
            }
        }
    }

    /**
     * destroy detaches with true, where a pause detaches with false. destroyed is set last, so
     * renderTask ignores any issue that runs afterwards.
     */
    @Override
    public void destroy() {
        if (viewAttached) {
            gameView.detach(true);
            viewAttached = false;
        }

        Gateway.onActivityDestroy();
        FatApp.instance.onActivityDestroy(this);

        destroyed = true;
    }

    /**
     * sensorManager and reviewTracker must be set here, because resume registers the sensor and
     * start uses the tracker.
     */
    @Override
    public void initialize(Bundle inIcicle) {
        FatApp.instance.onActivityCreate(this);

        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        sensorManager = (android.hardware.SensorManager) getSystemService(Context.SENSOR_SERVICE);

        reviewTracker = new ReviewTracker();

        // Initialise pointer activity
        Gateway.setActivity(this);

        // Create output view
        gameView = new com.welletec.android.library.view.GameView(getResources().getConfiguration());

        setContentView(gameView);

        // defaultName is static, so a value set before this activity is created becomes this
        // view's name.
        gameView.setName(defaultName);

        Gateway.onActivityCreate();
    }

    String appName;

    protected void setAppName(String name)  {
        appName = name;
    }

    /**
     * The decor view is handed to the game view only when focus is gained; losing focus keeps the
     * one given last.
     */
    public void setWindowFocus(boolean inValue) {
        if (inValue) {
            gameView.setDecorView(getWindow().getDecorView());
        }

        windowFocused = inValue;
        updateState();
    }


    public void start() {
        FatApp.instance.onStart(this);

        started = true;
        gameView.hostStarted();
        reviewTracker.setActive(true);
    }
    public void stop() {
        FatApp.instance.onStop(this);

        reviewTracker.setActive(false);
        gameView.hostStopped();
        started = false;
    }

    public void resume() {
        FatApp.instance.onResume(this);

        // The accelerometer is registered here and unregistered in pause, so reviewTracker
        // receives sensor events only while the activity is resumed.
        sensorManager.registerListener(reviewTracker, sensorManager.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), android.hardware.SensorManager.SENSOR_DELAY_GAME);

        FatApp.audioManager.resumeAudio();
        gameView.hostResumed();
        // resumed is set after the audio and view are resumed, and before updateState, which reads
        // it.
        resumed = true;
        updateState();
    }
    public void pause() {
        FatApp.instance.onPause(this);

        sensorManager.unregisterListener(reviewTracker);

        FatApp.audioManager.pauseAudio();
        resumed = false;
        updateState();
    }

    public void setLoadingScreen(boolean inV) {
        Log.i("rar", "set loading screen on  - " + inV);

        // Only a change of value issues renderTask; setting the current value again does nothing.
        if (loadingScreen!=inV) {
            loadingScreen = inV;
            renderTask.issue();
        }
    }



    /**
     * getIdentifier returns 0 for a missing resource, and a placeholder string is then used. Found
     * values give "Ver " followed by the two strings separated by a space.
     */
    public String getVersionString() {
        String pack = getPackageName();
        Resources res = getResources();

        int perforceId = res.getIdentifier("Perforce_Number", "string", pack);
        int svnId = res.getIdentifier("SVN_Number", "string", pack);

        String perforce = perforceId==0 ? "P-?????" : res.getString(perforceId);
        String svn = svnId==0 ? "S-?????" : res.getString(svnId);

        return "Ver " + perforce + " " + svn;
    }

    /**
     * Removes every "P-" and parses the rest as a decimal int: "P-1234" gives 1234, and any text
     * left that is not a number throws NumberFormatException.
     */
    public int getPerforceNumber(){

        String pack = getPackageName();
        Resources res = getResources();

        int perforceId = res.getIdentifier("Perforce_Number", "string", pack);

        String perforce = perforceId==0 ? "P-?????" : res.getString(perforceId);
        perforce = perforce.replaceAll("P-", "");

        return Integer.parseInt(perforce);

    }

    /**
     * Returns an empty string when the package info cannot be found.
     */
    public String getVersionName(){

        String pack = getPackageName();

        String versionName = "";

        try {
            versionName = getPackageManager().getPackageInfo(pack, 0).versionName;

        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;

    }




    ///// Activity life cycle overrides:

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // FatApp gets the result first; the superclass sees it only when FatApp returns false.
        if (!FatApp.instance.onActivityResult(this, requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Unless FatApp handles the back press, it is passed to the engine with the current uptime
        // in milliseconds.
        if (!FatApp.instance.handleBackPressed()) {
            Gateway.inputBackButtonPress(SystemClock.uptimeMillis());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration inConfig) {
        super.onConfigurationChanged(inConfig);
        gameView.onConfigurationChanged(inConfig);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        View content = activityDelegate.create(this, icicle);
        // The content view is set only when the delegate returns a view.
        if (content!=null) setContentView(content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        activityDelegate.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();

        activityDelegate.pause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu inMenu) {
        // Each time the menu is prepared, an options-button press goes to the engine; returning
        // false keeps the menu from showing.
        Gateway.inputOptionsButtonPress(SystemClock.uptimeMillis());
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        activityDelegate.resume();
    }

    @Override
    public void onStart() {
        super.onStart();

        activityDelegate.start();
    }

    @Override
    public void onStop() {
        super.onStop();

        activityDelegate.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean inHasFocus) {
        super.onWindowFocusChanged(inHasFocus);

        activityDelegate.windowFocusChanged(inHasFocus);
    }
}
