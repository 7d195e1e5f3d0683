package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;

/**
 * Keeps the current GameActivity for Gateway, and runs posted work on the main thread.
 */
public class ActivityHolder {
    private volatile GameActivity activity;

    public GameActivity getActivity() {
        return activity;
    }

    public void setActivity(GameActivity inActivity) {
        activity = inActivity;
    }

    public void clear() {
        activity = null;
    }

    public void post(Runnable inRunnable) {
        new Handler(Looper.getMainLooper()).post(inRunnable);
    }

    public void postDelayed(Runnable inRunnable, int inDelay) {
        new Handler(Looper.getMainLooper()).postDelayed(inRunnable, inDelay);
    }
}
