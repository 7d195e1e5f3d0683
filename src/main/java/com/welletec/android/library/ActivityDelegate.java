package com.welletec.android.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Hands the activity's lifecycle callbacks to its ActivityListener.
 */
public class ActivityDelegate {
    private final ActivityListener listener;

    public ActivityDelegate(ActivityListener inListener) {
        listener = inListener;
    }

    /**
     * Returns the content to set, or null when initialize sets it itself.
     */
    public View create(Activity inActivity, Bundle inIcicle) {
        listener.initialize(inIcicle);
        return null;
    }

    public void start() {
        listener.start();
    }

    public void resume() {
        listener.resume();
    }

    public void pause() {
        listener.pause();
    }

    public void stop() {
        listener.stop();
    }

    public void destroy() {
        listener.destroy();
    }

    public void windowFocusChanged(boolean inHasFocus) {
        listener.setWindowFocus(inHasFocus);
    }
}
